// Stand-in for the NetEase IM SDK (com.netease.nimlib): no IM server here; written for this project from its callers.
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

import java.util.Map;

/** App hook for vendor push notifications. Nothing calls it here: no push arrives. */
public interface MixPushMessageHandler {
    /** A push notification was tapped; return true when the app handled it. */
    boolean onNotificationClicked(Context context, Map<String, String> payload);

    /** Asked to clear the vendor notifications of one push type; return true when the app did it. */
    boolean cleanMixPushNotifications(int pushType);
}
