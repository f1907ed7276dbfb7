// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.clickablelist;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.ysfkit.core.option.sender.MessageSender;

/**
 * Base of the views of one bot message. No session is ever valid here: there is no service host to
 * open one with.
 */
public abstract class BaseHolder {
    protected Context context;
    protected IMMessage message;
    /** The message's inflated layout. */
    protected View view;

    private final SessionProxy sessionProxy = new SessionProxy();

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void bindData();

    protected View findView(int id) {
        return view.findViewById(id);
    }

    protected boolean isSessionValid() {
        return false;
    }

    protected SessionProxy getSessionProxy() {
        return sessionProxy;
    }

    /** Sends a bot button's request to the session; with no service host nothing is sent. */
    protected void sendRequest(String url, String extra, String label) {
        Log.w("BaseHolder", "no customer-service host: request \"" + label + "\" not sent");
    }

    /** The session as the holder reaches it. */
    public static final class SessionProxy {
        private final MessageSender messageSender = new MessageSender();

        public MessageSender getMessageSender() {
            return messageSender;
        }
    }
}
