// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.skin;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.qiyukf.unicorn.ysfkit.core.UnicornCore;

/** Theme resources. */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(UnicornCore.getInstance().context, resId);
    }
}
