// Stand-in for AgentWeb (com.just.agentweb), written for this project from its callers.
package com.just.agentweb;

import android.webkit.CookieManager;

/** Cookie settings shared by the app's WebViews. */
public class AgentWebConfig {

    private AgentWebConfig() {
    }

    /** Removes every WebView cookie (the signed-in session among them) and writes the change out. */
    public static void removeAllCookies() {
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookies(null);
        manager.flush();
    }
}
