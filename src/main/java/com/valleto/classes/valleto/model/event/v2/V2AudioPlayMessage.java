package com.valleto.classes.valleto.model.event.v2;

/**
 * Playback state posted by V2AudioService: status 2 stopped by the sleep timer, 3 ended; otherwise progress and
 * duration in milliseconds with the title and subtitle of the audio. remaining is what is left of
 * the sleep timer: milliseconds when it counts minutes, sections when it counts sections. first
 * marks the first message after a start.
 */
public class V2AudioPlayMessage {
    private int status;
    private boolean first;
    private int progress;
    private int duration;
    private long remaining;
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

    public long getRemaining() {
        return remaining;
    }

    public void setRemaining(long remaining) {
        this.remaining = remaining;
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
