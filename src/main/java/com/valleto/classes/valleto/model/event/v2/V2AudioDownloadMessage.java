/*
 * Carries the state of one download keyed by videoId: the amount downloaded, the total, a speed, a
 * status code and a text message, each with a plain getter and setter.
 */
package com.valleto.classes.valleto.model.event.v2;

import com.valleto.classes.valleto.model.BaseModel;

public class V2AudioDownloadMessage extends BaseModel {
    /**
     * downloadSize and total are long here, whereas V2VideoDownloadMessage holds them as int, so
     * only this class can carry values above Integer.MAX_VALUE.
     */
    private long downloadSize;
    private String message;
    private int speed;
    private int status;
    private long total;
    private int videoId;

    public long getDownloadSize() {
        return downloadSize;
    }

    public String getMessage() {
        return message;
    }

    public int getSpeed() {
        return speed;
    }

    public int getStatus() {
        return status;
    }

    public long getTotal() {
        return total;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}
