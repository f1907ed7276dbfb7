package com.valleto.classes.valleto.model.event;

/**
 * Progress of one audio download of the older download table, posted by DownloadService. The V2
 * table posts V2AudioDownloadMessage, so each download screen only receives its own kind.
 */
public class AudioDownloadMessage {
    private int videoId;
    private int speed;
    private int status;
    private long downloadSize;
    private long total;
    private String message;

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
