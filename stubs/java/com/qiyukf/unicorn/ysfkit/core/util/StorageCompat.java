// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.util;

import android.os.Build;

/** Storage rules of the running Android version. */
public final class StorageCompat {
    private StorageCompat() {
    }

    /** True from Android 10, where shared pictures go through MediaStore. */
    public static boolean useScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
