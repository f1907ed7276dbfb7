// Stand-in for the NetEase IM SDK (com.netease.nimlib): no IM server here; written for this project from its callers.
package com.netease.nimlib.sdk.util;

import android.content.Context;

/** Process helpers. */
public final class NIMUtil {
    private NIMUtil() {
    }

    /** The SDK runs no processes of its own here, so every caller is in the app's main process. */
    public static boolean isMainProcess(Context context) {
        return true;
    }
}
