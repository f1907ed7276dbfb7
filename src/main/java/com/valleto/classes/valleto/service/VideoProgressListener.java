/*
 * Connects Polyv's first downloader listener interface for one V1 video, identified by videoId and
 * vid, to DownloadService. Progress sends message 1 to the V1 video handler for the database and
 * posts a status 1 event, and failure does the same with status 3 and zero sizes. On success it
 * loads the video's details, and VideoLoadedListener, which reads this object's package-private
 * fields, reports completion with the file size.
 */
package com.valleto.classes.valleto.service;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.valleto.classes.valleto.utils.AppLog;

class VideoProgressListener implements IPolyvDownloaderProgressListener {
	
	final DownloadService service;
	final int videoId;
	final String vid;

	VideoProgressListener(DownloadService downloadService, int videoId, String vid) {
		this.service = downloadService;
		this.videoId = videoId;
		this.vid = vid;
	}

	@Override
	public void onDownload(long downloadedSize, long totalSize) {
		AppLog.logInfo("setPolyvDownloadProressListener.onDownload ========= downloaded"+downloadedSize+"/ total"+totalSize);
		service.sendVideoMessage(1, videoId, vid, (int) downloadedSize, (int) totalSize);
		service.postVideoDownloadEvent(videoId,vid,1, (int) downloadedSize, (int) totalSize);
		
	}

	@Override
	public void onDownloadFail(PolyvDownloaderErrorReason errorReason) {
		AppLog.logInfo("onDownload ========= onDownloadFail");
		service.sendVideoMessage(3, videoId, vid, 0, 0);
		service.postVideoDownloadEvent(videoId,vid,3, 0, 0);
	}

	@Override
	public void onDownloadSuccess() {
		AppLog.logInfo("onDownload ========= onDownloadSuccess");
		service.getVideoSize(vid);
		PolyvVideoVO.loadVideo(vid, new VideoLoadedListener(this));
	}

}
