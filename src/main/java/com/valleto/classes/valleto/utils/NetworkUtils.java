/*
 * Reads the active network from ConnectivityManager and reduces it to a yes/no answer, a Wi-Fi
 * test, an int code or a type name. Every public method goes through getActiveNetwork. A missing
 * service, a missing network or an unconnected network all count as no connection.
 * isNetworkConnected and isConnected simply return isNetworkAvailable.
 */
package com.valleto.classes.valleto.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from ConnectivityManager.
 */
public class NetworkUtils {

    /** getNetworkType: no connection. */
    public static final int NETWORK_UNAVAILABLE = 0;
    /** getNetworkType: connected through Wi-Fi. */
    public static final int STATUS_WIFI = 1;
    /** getNetworkType: connected through another network (mobile data, ethernet...). */
    public static final int NETWORK_CONNECTED = 2;

    /**
     * Returns null when the connectivity service is absent or there is no active network, so every
     * caller checks for null before reading the info.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * NETWORK_UNAVAILABLE, STATUS_WIFI or NETWORK_CONNECTED.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Connection is checked before type, so a Wi-Fi network that is present but not connected
        // gives NETWORK_UNAVAILABLE rather than STATUS_WIFI.
        if (info == null || !info.isConnected()) {
            return NETWORK_UNAVAILABLE;
        }
        // Only TYPE_WIFI maps to STATUS_WIFI. Mobile, ethernet or any other connected type gives
        // NETWORK_CONNECTED, so a phone on mobile data returns 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? STATUS_WIFI : NETWORK_CONNECTED;
    }

    /**
     * The system's name of the active network type ("WIFI", "MOBILE"...), "NONE" without a
     * connection.
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // The name comes from the system's network type, not from a subtype.
        return info.getTypeName();
    }
}
