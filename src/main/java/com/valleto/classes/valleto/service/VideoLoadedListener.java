/*
 * Finishes a V1 video download once Polyv has loaded the video's details: it takes the file size
 * for video type 1, or 0 when no video came back. It then sends the finished status to
 * DownloadService's V1 handler and posts a V1 event with that size as the total.
 */
package com.valleto.classes.valleto.service;

import androidx.annotation.Nullable;

import com.easefun.polyvsdk.Video;

class VideoLoadedListener implements Video.OnVideoLoaded {
    private final VideoProgressListener listener;

    VideoLoadedListener(VideoProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onloaded(@Nullable Video video) {
        long fileSize = 0L;
        if (video != null) {
            fileSize = video.getFileSizeMatchVideoType(1);
        }
        listener.service.sendVideoMessage(2, listener.videoId, listener.vid, 0, (int) fileSize);
        listener.service.postVideoDownloadEvent(listener.videoId,listener.vid,2,0, (int) fileSize);
    }
}
