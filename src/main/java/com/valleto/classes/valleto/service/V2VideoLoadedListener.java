/*
 * Finishes a V2 video download once Polyv has loaded the video's details: it takes the file size
 * for video type 1, or 0 when no video came back. It then sends the finished status to
 * DownloadService's V2 handler and posts a V2 event with that size as the total.
 */
package com.valleto.classes.valleto.service;

import androidx.annotation.Nullable;

import com.easefun.polyvsdk.Video;

class V2VideoLoadedListener implements Video.OnVideoLoaded {
    private final V2VideoProgressListener listener;

    V2VideoLoadedListener(V2VideoProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onloaded(@Nullable Video video) {
        long fileSize = 0L;
        if (video != null) {
            fileSize = video.getFileSizeMatchVideoType(1);
        }
        listener.service.sendV2VideoMessage(2, listener.videoId, listener.vid, 0, (int) fileSize);
        listener.service.postV2VideoDownloadEvent(listener.videoId,listener.vid,2,0, (int) fileSize);
    }
}
