// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.service;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.ysfkit.core.protocol.attach.OrderListRequest;

/** Requests to the service host. None can be reached here, so every request fails. */
public final class MessageService {
    /** Failure code of a request that needs the service host: the network can't reach one. */
    private static final int CODE_NO_SERVER = 415;

    private MessageService() {
    }

    /** Tells the callback, on the main thread, that the request failed with {@link #CODE_NO_SERVER}. */
    public static InvocationFuture<Void> sendRequest(OrderListRequest request, String sessionId, boolean retry) {
        return new InvocationFuture<Void>() {
            @Override
            public void setCallback(final RequestCallback<Void> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(CODE_NO_SERVER);
                    }
                });
            }
        };
    }
}
