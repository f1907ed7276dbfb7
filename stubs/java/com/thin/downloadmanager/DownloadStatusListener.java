// Stand-in for ThinDownloadManager (com.thin.downloadmanager), written for this project from its callers.
package com.thin.downloadmanager;

/** Told, on the main thread, how a download identified by its id goes. */
public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
