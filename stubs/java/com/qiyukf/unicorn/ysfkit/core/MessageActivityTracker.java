// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core;

import android.app.Activity;

/** Remembers the customer-service screen that is open, from its onCreate to its onDestroy. */
public final class MessageActivityTracker {
    private static Activity current;

    private MessageActivityTracker() {
    }

    public static void attach(Activity activity) {
        current = activity;
    }

    public static void detach() {
        current = null;
    }
}
