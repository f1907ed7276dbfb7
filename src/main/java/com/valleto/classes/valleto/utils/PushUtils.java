package com.valleto.classes.valleto.utils;

import android.os.Build;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;

/**
 * Vendor push. Huawei devices take their token from HMS (BaseActivity.initHuaweiPush); on other
 * devices the IM SDK's vendor push (Xiaomi, FCM) is switched on.
 */
public class PushUtils {

    private PushUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * True when the maker or brand is Huawei or Honor.
     */
    public static boolean isHuaweiDevice() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER)
                || "huawei".equalsIgnoreCase(Build.BRAND)
                || "honor".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Whether the IM SDK's vendor push is on.
     */
    public static boolean isPushRegistered() {
        return NIMClient.getService(MixPushService.class).isEnable();
    }

    /**
     * Switches the IM SDK's vendor push on; the result comes back asynchronously and is not
     * waited for.
     */
    public static void registerPush() {
        NIMClient.getService(MixPushService.class).enable(true);
    }
}
