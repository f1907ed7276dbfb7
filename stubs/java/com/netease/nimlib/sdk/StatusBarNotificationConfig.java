// Stand-in for the NetEase IM SDK (com.netease.nimlib): no IM server here; written for this project from its callers.
package com.netease.nimlib.sdk;

import android.app.Activity;

/** How incoming messages are shown in the status bar (kept, never used: no messages arrive here). */
public class StatusBarNotificationConfig {
    public boolean ring = true;
    public boolean vibrate = true;
    /** Screen a notification tap opens. */
    public Class<? extends Activity> notificationEntrance;
}
