// Stand-in for ThinDownloadManager (com.thin.downloadmanager), written for this project from its callers.
package com.thin.downloadmanager;

/**
 * Timeout and retries of a download: a connection that times out or breaks is tried again up to
 * maxNumRetries times, each time with the timeout grown by timeout * backoffMultiplier.
 */
public class DefaultRetryPolicy {

    private int currentTimeoutMs;
    private int retryCount;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy() {
        this(5000, 1, 1f);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /** Counts one more try; false once the tries are used up. */
    boolean retry() {
        if (retryCount >= maxNumRetries) {
            return false;
        }
        retryCount++;
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        return true;
    }
}
