// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions: {@code with(activity).permissions(...).callback(...).request()}. Granted
 * permissions call onGranted. Otherwise the system is asked for them and this attempt calls
 * onDenied; the user tries again once they are given.
 */
public final class PermissionUtils {
    private static final int REQUEST_CODE = 0x5953;

    private final Activity activity;
    private String[] permissions = new String[0];
    private Callback callback;

    private PermissionUtils(Activity activity) {
        this.activity = activity;
    }

    public static PermissionUtils with(Activity activity) {
        return new PermissionUtils(activity);
    }

    public PermissionUtils permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionUtils callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                callback.onDenied();
                return;
            }
        }
        callback.onGranted();
    }

    public interface Callback {
        void onGranted();

        void onDenied();
    }
}
