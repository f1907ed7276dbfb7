/*
 * Static helpers for the app. They rate a password with a strength label, read the package's
 * label, version code and version name through the PackageManager, and keep one random id in
 * preferences. They also build request headers, describe the device, throttle taps, and adjust
 * TextView and WebView settings. isFastClick, isFastClickWithin and shouldSkipWechatLogin all
 * share one lastClickTime, so a tap accepted through any of them restarts the window for the
 * others. The version getters, and getClientHeaders through them, read the context from
 * ValleToApplication.getInstance(), so that instance must exist before they are called.
 */
package com.valleto.classes.valleto.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.valleto.classes.valleto.ValleToApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppUtils {
	private static final String TAG = "AppUtils";

	/**
	 * Throwing here means even reflective construction yields no instance; every member is static.
	 */
	private AppUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * Null or empty gives "无" and under 8 chars gives "弱"; otherwise the first full-string match
	 * in order decides. For example "12345678" is digits only and gives "弱". "abc!defg" has no
	 * digit, so \D* matches and it gives "中". "abcd1234" fails \D* and [\d\W]* but passes \w* and
	 * gives "中". "ab1!cdef" is only matched by [\w\W]* and gives "强". Since \w includes the
	 * underscore, "ab1_cdef" stops at \w* and gives "中".
	 */
	public static String checkPasswordStrength(String pwd) {
		String level = "无";

		if (TextUtils.isEmpty(pwd))
			return level;

		if (pwd.length() < 8) {
			level = "弱";
		} else {
			if (pwd.matches("\\d*")) {
				level = "弱";
			} else if (pwd.matches("[a-zA-Z]+")) {
				level = "弱";
			} else if (pwd.matches("\\W+$")) {
				level = "弱";
			} else if (pwd.matches("\\D*")) {
				level = "中";
			} else if (pwd.matches("[\\d\\W]*")) {
				level = "中";
			} else if (pwd.matches("\\w*")) {
				level = "中";
			} else if (pwd.matches("[\\w\\W]*")) {
				level = "强";
			}
		}
		return level;
	}

	/**
	 * Looks up this package's labelRes and loads that string; null comes back only when the
	 * package lookup throws NameNotFoundException.
	 */
	public static String getAppName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int stringId = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(stringId);
        } catch (NameNotFoundException ex) {
            AppLog.logError(TAG, ex);
        }
        return null;
    }

    /**
     * The first call, or any call finding an empty stored value, generates a random UUID and
     * stores it under "uuid-key"; later calls return the stored one.
     */
    public static String getUuid() {
        final String UUID_KEY = "uuid-key";
        String uuid = PreferenceUtils.getString2(UUID_KEY);
        if (ValidateUtils.isNullOrEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PreferenceUtils.putValue(UUID_KEY, uuid);
        }
        return uuid;
    }

    /**
     * A new map each call, so callers may add entries; "app-version" holds the version code as
     * decimal text, "-1" when lookup failed.
     */
    public static Map<String,String> getClientHeaders(){
        final Map<String, String> headers = new HashMap<>();
        headers.put("clientType", "android");
        headers.put("app-version", getVersionCode() + "");
        return headers;
    }
	
	public static String getDeviceInfo() {
		String deviceInfo = "设备: "+ Build.BRAND + ":" + Build.MODEL + ",版本:" + Build.VERSION.RELEASE;
		return deviceInfo;
	}

    /**
     * Return the current application's version code from the {@code PackageInfo}.
     * @return the application's version code
     */
    public static int getVersionCode() {
        // Stays -1 when the package lookup throws.
        int versionCode = -1;
        Context context = ValleToApplication.getInstance().getApplicationContext();
        try {
            PackageInfo packageInfo = context.getPackageManager().
                                      getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (NameNotFoundException ex) {
            AppLog.logError(TAG, ex);
        }
        return versionCode;
    }

    /**
     * Return the current application's version name from the {@code PackageInfo}.
     * @return the application's version name
     */
    public static String getVersionName() {
        // Stays null when the package lookup throws.
        String versionName = null;
        Context context = ValleToApplication.getInstance().getApplicationContext();
        try {
            PackageInfo packageInfo = context.getPackageManager().
                                      getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException ex) {
            AppLog.logError(TAG, ex);
        }
        return versionName;
    }

    /**
     * Starts at 0, so the first throttle check is never fast; only updated when a tap is accepted.
     */
    private static long lastClickTime;
    /**
     * 避免button 快速点击
     */
    public static synchronized boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // The window counts from the last accepted tap, not the last tap: accepted at 1000 ms, a
        // tap at 1500 gives true and leaves lastClickTime at 1000, a tap at 1900 gives false and
        // moves it to 1900.
        if (currentTime - lastClickTime < 800) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * 避免button 快速点击
     */
    public static synchronized boolean isFastClickWithin(long within) {
        long currentTime = System.currentTimeMillis();
        // Same field as isFastClick: a tap accepted by isFastClick at 1000 ms makes
        // isFastClickWithin(2000) at 2500 return true.
        if (currentTime - lastClickTime < within) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * True for a second tap within 2 s of an accepted one, so a double tap sends only one
     * authorisation request to WeChat. Shares its window with isFastClick.
     */
    public static boolean shouldSkipWechatLogin() {
        return isFastClickWithin(2000L);
    }

    /**
     * OR sets the strike-through bit and AND with its complement clears it, leaving all other
     * paint flags as they were.
     */
    public static void setStrikeThrough(TextView textView, boolean on) {
        if (on) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }

    public static void secureWebView(WebView webView) {
        // Remove system-provided JavaScript interfaces and block file access
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.getSettings().setAllowFileAccess(false);
    }

}
