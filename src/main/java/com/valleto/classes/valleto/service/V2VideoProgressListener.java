/*
 * Connects Polyv downloader callbacks for one V2 video, identified by videoId and vid, to
 * DownloadService. Progress sends message 1 to the service's V2 handler for the database and posts
 * a status 1 event, and failure does the same with status 3 and zero sizes. Success is not
 * reported here; the video's details are loaded first, and V2VideoLoadedListener reports
 * completion with the file size. Its fields are package-private so that listener can read them.
 */
package com.valleto.classes.valleto.service;

import androidx.annotation.NonNull;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.valleto.classes.valleto.utils.AppLog;

class V2VideoProgressListener implements IPolyvDownloaderProgressListener2 {

    final DownloadService service;
    final int videoId;
    final String vid;

    V2VideoProgressListener(DownloadService downloadService, int videoId, String vid) {
        this.service = downloadService;
        this.videoId = videoId;
        this.vid = vid;
    }

    @Override
    public void onDownload(long downloadedSize, long totalSize) {
        AppLog.logInfo("setPolyvDownloadProressListener.onDownload ========= downloaded" + downloadedSize + "/ total" + totalSize);
        service.sendV2VideoMessage(1, videoId, vid, (int) downloadedSize, (int) totalSize);
        service.postV2VideoDownloadEvent(videoId,vid,1, (int) downloadedSize, (int) totalSize);

    }

    @Override
    public void onDownloadFail(@NonNull PolyvDownloaderErrorReason errorReason) {
        AppLog.logInfo("onDownload ========= onDownloadFail");
        service.sendV2VideoMessage(3, videoId, vid, 0, 0);
        service.postV2VideoDownloadEvent(videoId,vid,3, 0, 0);
    }

    @Override
    public void onDownloadSuccess(int quality) {
        AppLog.logInfo("onDownload ========= onDownloadSuccess");
        service.getVideoSize(vid);
        // Completion is reported only after loadVideo calls back, so the record becomes finished
        // once the size is known.
        PolyvVideoVO.loadVideo(vid, new V2VideoLoadedListener(this));
    }
}
