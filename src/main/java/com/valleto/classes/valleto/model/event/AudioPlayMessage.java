package com.valleto.classes.valleto.model.event;

/**
 * Playback state posted by AudioService: status 3 ends playback; otherwise progress and duration
 * in milliseconds with the title and subtitle of the audio. first marks the first message after
 * a start.
 */
public class AudioPlayMessage {
    private int status;
    private boolean first;
    private int progress;
    private int duration;
    private String title;
    private String subTitle;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
