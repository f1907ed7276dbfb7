// Stand-in for the Polyv video SDK (com.easefun.polyvsdk): no video host here; written for this project from its callers.
package com.easefun.polyvsdk.download.listener;

import androidx.annotation.NonNull;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

/**
 * Progress of a PolyvDownloader, on the main thread; sizes in bytes, total 0 when unknown.
 * Success gives the bitrate downloaded.
 */
public interface IPolyvDownloaderProgressListener2 {
    void onDownload(long downloaded, long total);

    void onDownloadSuccess(int bitrate);

    void onDownloadFail(@NonNull PolyvDownloaderErrorReason errorReason);
}
