/*
 * Keeps process-wide session state in static fields: the account, the application context, the
 * status-bar notification config and flags for initialization, kick-out and notifications. Each
 * setter stores its value and each getter returns it. A getter called before its setter yields
 * null or false. setAccount also forwards the account to NimUIKit.
 */
package com.valleto.classes.valleto.api;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

public class AppSession {
    private static boolean initialized = false;
    private static String account;
    private static Context appContext;
    private static StatusBarNotificationConfig notificationConfig;
    private static boolean kickedOut = false;
    private static boolean notificationEnabled;


    /**
     * Only nulls the field here; the account last passed to NimUIKit is left as it was.
     */
    public static void clearAccount() {
        account = null;
    }

    public static String getAccount() {
        return account;
    }

    public static Context appContext() {
        return appContext;
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public static boolean isKickedOut() {
        return kickedOut;
    }

    public static boolean isNotificationEnabled() {
        return notificationEnabled;
    }


    public static boolean isInitialized() {
        return initialized;
    }

    public static void setAccount(String account) {
        AppSession.account = account;
        NimUIKit.setAccount(account);
    }

    public static void setAppContext(Context context) {
        // Keeps the application context, which lives as long as the process, instead of the
        // caller's context; context must not be null.
        AppSession.appContext = context.getApplicationContext();
    }

    public static void setKickedOut(boolean kickedOut) {
        AppSession.kickedOut = kickedOut;
    }

    public static void setNotificationEnabled(boolean notificationEnabled) {
        AppSession.notificationEnabled = notificationEnabled;
    }


    public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
        AppSession.notificationConfig = notificationConfig;
    }

    public static void setInitialized(boolean initialized) {
        AppSession.initialized = initialized;
    }



}
