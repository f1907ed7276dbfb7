// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), written for this project from its callers.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

/** The app's link to the Weibo client. */
public interface IWBAPI {
    void registerApp(Context context, AuthInfo authInfo);

    boolean isWBAppInstalled();

    /** Hands the message to the Weibo client's share screen; returns false when that can't be done. */
    boolean shareMessage(WeiboMultiMessage message, boolean clientOnly);
}
