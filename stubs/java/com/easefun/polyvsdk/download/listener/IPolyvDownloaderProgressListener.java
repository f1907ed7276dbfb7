// Stand-in for the Polyv video SDK (com.easefun.polyvsdk): no video host here; written for this project from its callers.
package com.easefun.polyvsdk.download.listener;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

/** Progress of a PolyvDownloader, on the main thread; sizes in bytes, total 0 when unknown. */
public interface IPolyvDownloaderProgressListener {
    void onDownload(long downloaded, long total);

    void onDownloadSuccess();

    void onDownloadFail(PolyvDownloaderErrorReason errorReason);
}
