/*
 * Shows a paged list of notification messages fetched from the server, with pull-to-refresh and
 * load-more. initViews wires the list and its listeners, then loads page 1. Pull-to-refresh resets
 * pageNumber to 1. Load-more increments pageNumber while the adapter holds fewer items than
 * totalCount. loadMessages builds the URL for one page; its callback replaces the adapter data for
 * page 1, appends it for later pages, or rolls pageNumber back on a business error. Clicking a
 * message marks it checked, redraws its row and opens a detail screen with its id and JSON.
 */
package com.valleto.classes.valleto.fragment.download;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.MessageListAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.data.GetDataTask;
import com.valleto.classes.valleto.common.data.OnPzDataCompletedListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.NotificationMessage;
import com.valleto.classes.valleto.model.NotificationMessageResponse;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.GsonUtils;

import java.util.List;

/**
 * 消息中心
 */

public class HomeMessageFragment extends BaseFragment {
    private SuperRecyclerView messageList;
    private View placeholderView;
    private TextView titleView;

    /**
     * Total message count the server reported on the latest successful load. Load-more compares
     * the adapter's item count against it to decide whether another page exists.
     */
    private int totalCount = 0;
    /**
     * Page most recently requested, starting at 1. The refresh, load-more and error handlers all
     * read or change it.
     */
    private int pageNumber = 1;
    private MessageListAdapter messageAdapter;
    /**
     * Latest request; each call of loadMessages replaces it with a new task.
     */
    private GetDataTask loadTask;

    private void loadMessages(final int page) {
        String url = ApiUrls.buildMessageListUrl(page);
        loadTask = new GetDataTask(9, url, false, new OnPzDataCompletedListener(getBaseActivity()) {
            @Override
            public void onBusinessError(int errorCode, String errorMessage) {
                AppLog.logInfo("onBusinessError", errorMessage);
                // Rolls the counter back only if the failed page is still the latest one
                // requested. A failed page 3 leaves pageNumber at 2, so the next load-more asks
                // for page 3 again. A failed page 1 is never rolled back, so the counter stays at
                // 1.
                if (page > 1 && pageNumber == page) {
                    pageNumber = page - 1;
                }
                messageList.hideMoreProgress();
            }

            @Override
            public void onCompleted(int code, String data) {
                BaseResponse<NotificationMessageResponse> response = GsonUtils.fromJsonStringType(data, new TypeToken<BaseResponse<NotificationMessageResponse>>() {
                }.getType());

                List<NotificationMessage> messages = response.getData().getList();
                totalCount = response.getData().getCount();

                // Page 1 (the first load or a pull-to-refresh) replaces everything shown; every
                // later page is appended to the end.
                if (page == 1) {
                    messageAdapter.setData(messages);
                } else {
                    messageAdapter.appendItems(messages);
                }
                messageList.setVisibility(View.VISIBLE);
            }
        });
        loadTask.load();
    }

    @Override
    protected void initViews(View rootView) {
        // init toolbar
        titleView = (TextView) findView(rootView, R.id.tv_toolbar_title);
        titleView.setText("系统通知");

        messageList = (SuperRecyclerView) findView(rootView, R.id.messageList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);
        messageList.getRecyclerView().setHasFixedSize(true);
        messageList.getRecyclerView().setItemAnimator(null);

        messageAdapter = new MessageListAdapter();
        messageList.setAdapter(messageAdapter);
        messageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<NotificationMessage>() {
            @Override
            public void onItemClick(int index, NotificationMessage message) {
                Bundle args = new Bundle();
                // The flag is set first so that notifyItemChanged redraws only this row as checked
                // before the detail screen opens.
                message.setCheck(true);
                messageAdapter.notifyItemChanged(index);
                args.putInt("messageId", message.getMessageId());
                args.putString("messageJson", GsonUtils.toJson(message));
                getBaseActivity().popActivity(4001, args);
            }
        });

        messageList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppLog.logInfo("onRefresh");
                pageNumber = 1;
                loadMessages(pageNumber);
            }
        });

        messageList.setOnMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // For example, with totalCount 25 and 20 items loaded, pageNumber goes to 2 and
                // page 2 is requested. Once 25 items are present, no request is made and the
                // adapter is only told to redraw.
                if (numberOfItems >= totalCount) {
                    messageAdapter.notifyDataSetChanged();
                } else {
                    pageNumber++;
                    loadMessages(pageNumber);
                }
            }
        });

        // The first load starts as soon as the views and listeners are bound.
        pageNumber = 1;
        loadMessages(pageNumber);
    }

    @Override
    protected void onViewClick(int viewId) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_message;
    }

    @Override
    protected String getPageName() {
        return "V2HomeMessageFragment";
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
