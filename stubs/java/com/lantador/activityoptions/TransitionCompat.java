// Stand-in for the activityoptions library's transition helper (com.lantador.activityoptions), written for
// this project from its callers: the app starts its screens with plain custom animations, so no shared-element
// scene is pending when a screen opens or closes.
package com.lantador.activityoptions;

import android.app.Activity;

public class TransitionCompat {

    /** Runs the pending enter scene of a screen built from this layout; there is none to run. */
    public static void startTransition(Activity activity, int layoutId) {
    }

    /** Runs the pending exit scene after the screen finished; there is none to run. */
    public static void finishAfterTransition(Activity activity) {
    }
}
