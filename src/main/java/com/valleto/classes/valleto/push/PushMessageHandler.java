package com.valleto.classes.valleto.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valleto.classes.valleto.activity.v3.RecentContactActivity;

import java.util.Map;

/**
 * Handles the IM messages that arrive through the phone makers' push channels: a tapped
 * notification opens the message centre.
 */
public class PushMessageHandler implements com.netease.nimlib.sdk.mixpush.MixPushMessageHandler {

    @Override
    public boolean onNotificationClicked(Context context, Map<String, String> payload) {
        Intent intent = new Intent(context, RecentContactActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean cleanMixPushNotifications(int pushType) {
        return false;
    }
}
