// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.option.sender;

import android.util.Log;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/** Sends messages to the customer-service session. There is no service host here: it never gets ready and sends nothing. */
public class MessageSender {
    private static final String TAG = "MessageSender";

    /** Nothing is delivered: no service host can be reached. */
    public static void send(IMMessage message) {
        Log.w(TAG, "no customer-service host: message to " + message.getSessionId() + " not sent");
    }

    /** True once connected to the session; never here. */
    public boolean isReady() {
        return false;
    }

    /** Connects to the session; with no service host there is nothing to connect to. */
    public void start() {
        Log.w(TAG, "no customer-service host: sender not started");
    }
}
