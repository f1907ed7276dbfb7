package com.valleto.classes.valleto.fragment.download;

import android.view.View;
import android.widget.TextView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseFragment;

/**
 * The IM message centre. The host passes "yunxin-login", whether the IM sign-in succeeded.
 */
public class MessageCenterFragment extends BaseFragment {

    private TextView emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_center;
    }

    @Override
    protected void initViews(View rootView) {
        emptyView = findView(rootView, R.id.tv_empty);
        refreshMessages(false);
    }

    public void refreshMessages(boolean force) {
        if (emptyView != null) {
            emptyView.setText(getArgBoolean("yunxin-login", false) ? "暂无消息" : "消息服务未登录");
        }
    }

    @Override
    protected void onViewClick(int viewId) {
    }

    @Override
    protected String getPageName() {
        return "MessageCenterFragment";
    }
}
