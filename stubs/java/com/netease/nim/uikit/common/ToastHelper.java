// Stand-in for the NetEase IM UI kit (com.netease.nim.uikit): no IM server here; written for this project from its callers.
package com.netease.nim.uikit.common;

import android.content.Context;
import android.widget.Toast;

/** Short toasts. */
public final class ToastHelper {
    private ToastHelper() {
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int textResId) {
        Toast.makeText(context.getApplicationContext(), textResId, Toast.LENGTH_SHORT).show();
    }
}
