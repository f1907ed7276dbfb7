// Stand-in for the UMeng analytics SDK (com.umeng.analytics): analytics are not sent anywhere here; written for this project from its callers.
package com.umeng.analytics;

/** Analytics settings (kept, never used). */
public class AnalyticsConfig {
    /** Whether reports are encrypted. */
    public static boolean sEncrypt;
}
