/*
 * Carries download state for one video: the amount downloaded, the total, a status code, the video
 * id and a path string, each with a plain getter and setter.
 */
package com.valleto.classes.valleto.model.event.v2;

import com.valleto.classes.valleto.model.BaseModel;

public class V2VideoDownloadMessage extends BaseModel {
    /**
     * Held as int, unlike the long sizes in V2AudioDownloadMessage, so both downloadSize and total
     * top out at Integer.MAX_VALUE.
     */
    private int downloadSize;
    private int status;
    private int total;
    private int videoId;
    private String vpath;

    public int getDownloadSize() {
        return downloadSize;
    }

    public int getStatus() {
        return status;
    }

    public int getTotal() {
        return total;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getVpath() {
        return vpath;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }


}
