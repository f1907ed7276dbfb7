// Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat): analytics are not sent anywhere here; written for this project from its callers.
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/** Usage statistics. Every call does nothing. */
public final class StatService {
    private StatService() {
    }

    public static void start(Context context) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, int count, Map<String, String> attributes) {
    }

    public static void setAuthorizedState(Context context, boolean authorized) {
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    public static void setDebugOn(boolean debugOn) {
    }
}
