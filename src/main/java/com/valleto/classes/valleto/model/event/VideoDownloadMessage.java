package com.valleto.classes.valleto.model.event;

/**
 * Progress of one video download of the older download table, posted by DownloadService. The V2
 * table posts V2VideoDownloadMessage, so each download screen only receives its own kind.
 */
public class VideoDownloadMessage {
    private int videoId;
    private String vpath;
    private int status;
    private int downloadSize;
    private int total;

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getVpath() {
        return vpath;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
