// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.uikit.session.viewholder;

import android.content.Context;
import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/** Base of the views of one message in the conversation. */
public abstract class BaseMessageViewHolder {
    protected Context context;
    /** The message shown; its session id names the customer-service session. */
    protected IMMessage session;
    /** The message's inflated layout. */
    protected View view;

    protected abstract int getLayoutId();

    protected abstract int getContentTopPadding();

    protected abstract int getContentBottomPadding();

    protected abstract void initViews();

    protected abstract void bindData();

    protected View findView(int id) {
        return view.findViewById(id);
    }

    /** Messages from someone else are on the left. A message built here has no sender (no one is signed in). */
    protected boolean isLeftSide() {
        return session.getFromAccount() != null;
    }

    /** The session mode the message was received in; sessions have no mode here, so 0. */
    protected int getCurrentMode() {
        return 0;
    }
}
