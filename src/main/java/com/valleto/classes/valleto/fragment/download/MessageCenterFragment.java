/*
 * Lists the IM conversations of the signed-in account in a two-line list and opens team or
 * one-to-one chat on a tap. initViews binds the views, installs the click handler and makes the
 * first call to refreshMessages. refreshMessages stops early until the views exist or when sign-in
 * failed, and otherwise asks the SDK for recent contacts. Its callback refills the shared contacts
 * list and builds a new adapter from it, so row positions and list indexes always match.
 */
package com.valleto.classes.valleto.fragment.download;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM message centre: the conversations the IM SDK holds for the signed-in account, each with its
 * last message; a tap opens that conversation. The host passes "yunxin-login", whether the IM
 * sign-in succeeded.
 */
public class MessageCenterFragment extends BaseFragment {

    private TextView emptyView;
    private ListView contactList;
    /**
     * Kept in the order shown on screen; the click handler indexes it by row position, so it must
     * only change together with a new adapter.
     */
    private final List<RecentContact> contacts = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_center;
    }

    @Override
    protected void initViews(View rootView) {
        emptyView = findView(rootView, R.id.tv_empty);
        contactList = findView(rootView, R.id.lv_contacts);
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into contacts because every adapter row was built
                // from contacts in the same order.
                RecentContact contact = contacts.get(position);
                // Only Team sessions open as team chat; every other session type goes to the
                // one-to-one path with the same contact id.
                if (contact.getSessionType() == SessionTypeEnum.Team) {
                    NimUIKit.startTeamSession(getBaseActivity(), contact.getContactId());
                } else {
                    NimUIKit.startP2PSession(getBaseActivity(), contact.getContactId());
                }
            }
        });
        // The first load runs here, after emptyView is bound, since refreshMessages returns at
        // once while emptyView is null.
        refreshMessages(false);
    }

    /** Reloads the conversations from the SDK. */
    public void refreshMessages(boolean force) {
        // A null emptyView means initViews has not run yet, so a call from the host before the
        // view exists does nothing.
        if (emptyView == null) {
            return;
        }
        // A missing argument counts as false, so no SDK query is made and only the not-signed-in
        // text is shown.
        if (!getArgBoolean("yunxin-login", false)) {
            emptyView.setText("消息服务未登录");
            return;
        }
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                // The answer can arrive after the fragment has left its activity; the adapter
                // below needs that activity as its Context.
                if (getActivity() == null) {
                    return;
                }
                // On any code other than 200, or on an exception, the previous rows stay and only
                // the empty text changes.
                if (code != 200 || exception != null) {
                    emptyView.setText("消息加载失败");
                    return;
                }
                // Clearing first stops repeated refreshes from adding duplicates, and a null
                // result leaves the list empty.
                contacts.clear();
                if (result != null) {
                    contacts.addAll(result);
                }
                List<Map<String, String>> rows = new ArrayList<>();
                for (RecentContact contact : contacts) {
                    Map<String, String> row = new HashMap<>();
                    row.put("name", contact.getContactId());
                    row.put("content", contact.getContent());
                    rows.add(row);
                }
                // The "name" and "content" keys of each row map to text1 and text2 of the two-line
                // layout.
                contactList.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                        new String[]{"name", "content"}, new int[]{android.R.id.text1, android.R.id.text2}));
                emptyView.setText(contacts.isEmpty() ? "暂无消息" : "");
            }
        });
    }

    @Override
    protected void onViewClick(int viewId) {
    }

    @Override
    protected String getPageName() {
        return "MessageCenterFragment";
    }
}
