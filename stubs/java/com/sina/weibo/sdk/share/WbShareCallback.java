// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), written for this project from its callers.
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

/** Told how a share to Weibo ended. */
public interface WbShareCallback {
    void onComplete();

    void onError(UiError error);

    void onCancel();
}
