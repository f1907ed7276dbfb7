// Stand-in for the NetEase IM UI kit (com.netease.nim.uikit): no IM server here; written for this project from its callers.
package com.netease.nim.uikit.api.model.main;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/** App hook giving the push text and payload of an outgoing message (never asked here: nothing is sent). */
public interface CustomPushContentProvider {
    String getPushContent(IMMessage message);

    Map<String, Object> getPushPayload(IMMessage message);
}
