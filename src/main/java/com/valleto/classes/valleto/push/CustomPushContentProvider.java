package com.valleto.classes.valleto.push;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Push text and payload of the IM messages this app sends. The payload carries the session that
 * RecentContactActivity opens when the push is tapped; the text is the kit's own.
 */
public class CustomPushContentProvider implements com.netease.nim.uikit.api.model.main.CustomPushContentProvider {

    @Override
    public String getPushContent(IMMessage message) {
        return null;
    }

    @Override
    public Map<String, Object> getPushPayload(IMMessage message) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("sessionID", message.getSessionId());
        payload.put("sessionType", String.valueOf(message.getSessionType().getValue()));
        return payload;
    }
}
