// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.util;

import android.view.Window;
import android.view.WindowManager;

/** Window helpers. */
public final class WindowUtils {
    private WindowUtils() {
    }

    /** Dims (alpha below 1) or restores (1) the window behind a popup. */
    public static void setBackgroundAlpha(Window window, float alpha) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }
}
