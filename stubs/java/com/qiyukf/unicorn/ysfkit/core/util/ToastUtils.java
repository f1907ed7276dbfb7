// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.util;

import android.widget.Toast;

import com.qiyukf.unicorn.ysfkit.core.UnicornCore;

/** Short toasts, over the application context a kit screen recorded. */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showToast(int resId) {
        showText(UnicornCore.getInstance().context.getString(resId));
    }

    public static void showText(String text) {
        Toast.makeText(UnicornCore.getInstance().context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccess(int resId) {
        showToast(resId);
    }

    public static void showFailure(int resId) {
        showToast(resId);
    }
}
