// Stand-in for the NetEase IM SDK (com.netease.nimlib): no IM server here; written for this project from its callers.
package com.netease.nimlib.sdk.mixpush;

import android.content.Intent;

import com.netease.nimlib.sdk.InvocationFuture;

/** Vendor push switch. Here no push channel can be registered. */
public interface MixPushService {
    /** Whether vendor push is on. */
    boolean isEnable();

    /** Turns vendor push on or off at the server. */
    InvocationFuture<Void> enable(boolean enable);

    /** Whether an activity was started from an FCM notification. */
    boolean isFCMIntent(Intent intent);

    /** The payload an FCM notification carried, or null. */
    String parseFCMPayload(Intent intent);
}
