/*
 * Reverses what CustomPushContentProvider puts into a push payload. The "sessionID" and
 * "sessionType" strings come back here and are rebuilt into an empty IMMessage. That message is
 * handed to RecentContactActivity as its notify-content extra.
 */
package com.valleto.classes.valleto.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.valleto.classes.valleto.activity.v3.RecentContactActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * Handles the IM messages that arrive through the phone makers' push channels: a tapped
 * notification opens the message centre, which opens the conversation that the payload names.
 */
public class PushMessageHandler implements com.netease.nimlib.sdk.mixpush.MixPushMessageHandler {

    @Override
    public boolean onNotificationClicked(Context context, Map<String, String> payload) {
        Intent intent = new Intent(context, RecentContactActivity.class);
        // NEW_TASK is required because the context here need not be an Activity. CLEAR_TOP reuses
        // an open RecentContactActivity and drops the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String sessionId = payload.get("sessionID");
        String sessionType = payload.get("sessionType");
        // If either key is missing, the activity still opens, just without a conversation to jump
        // to.
        if (sessionId != null && sessionType != null) {
            ArrayList<IMMessage> messages = new ArrayList<>();
            // sessionType holds the enum's int value as text, for example "0" becomes
            // typeOfValue(0). A non-numeric value throws NumberFormatException here. The message
            // has no content and time 0, because it only names the session.
            messages.add(MessageBuilder.createEmptyMessage(sessionId,
                    SessionTypeEnum.typeOfValue(Integer.valueOf(sessionType)), 0L));
            intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages);
        }
        context.startActivity(intent);
        // Reports the click as handled by this method.
        return true;
    }

    @Override
    public boolean cleanMixPushNotifications(int pushType) {
        return false;
    }
}
