/*
 * Stores one video entry's data: bullet id, name, status and importance flag; video and subject
 * ids; subject name and completion status; duration as a number and as text; last progress;
 * collection state; and a live-session id, URL and flag. It only stores and returns values and
 * computes nothing. V2SimpleBullet forwards most of its accessors to one instance, so changes made
 * through either object are seen by both.
 */
package com.valleto.classes.valleto.model.v2;

public class V2SimpleVideo {
    private int bulletId;
    private boolean bulletIsImportance;
    private String bulletName;
    /**
     * Read by V2SimpleBullet.getVideoIconResource, where 1 and 2 get their own icons and every
     * other value gets the not-started one.
     */
    private int bulletStatus;
    private boolean collected;
    /**
     * Kept separately from durationText, and neither setter updates the other, so callers must set
     * both to keep them in step.
     */
    private int duration;
    private String durationText;
    private boolean isLiveBullet;
    private int lastProgress;
    private String liveId;
    private String liveURL;
    private int subjectCompletedStatus;
    private int subjectId;
    private String subjectName;
    private int videoId;

    public int getBulletId() {
        return this.bulletId;
    }

    public String getBulletName() {
        return this.bulletName;
    }

    public int getBulletStatus() {
        return this.bulletStatus;
    }

    public int getDuration() {
        return this.duration;
    }

    public String getDurationText() {
        return this.durationText;
    }

    public int getLastProgress() {
        return this.lastProgress;
    }

    public String getLiveId() {
        return this.liveId;
    }

    public String getLiveURL() {
        return this.liveURL;
    }

    public int getSubjectCompletedStatus() {
        return this.subjectCompletedStatus;
    }

    public int getSubjectId() {
        return this.subjectId;
    }

    public String getSubjectName() {
        return this.subjectName;
    }

    public int getVideoId() {
        return this.videoId;
    }

    public boolean isBulletIsImportance() {
        return this.bulletIsImportance;
    }

    public boolean isCollected() {
        return this.collected;
    }

    public boolean isLiveBullet() {
        return this.isLiveBullet;
    }

    public void setBulletId(int bulletId) {
        this.bulletId = bulletId;
    }

    public void setBulletIsImportance(boolean bulletIsImportance) {
        this.bulletIsImportance = bulletIsImportance;
    }

    public void setBulletName(String bulletName) {
        this.bulletName = bulletName;
    }

    public void setBulletStatus(int bulletStatus) {
        this.bulletStatus = bulletStatus;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public void setLastProgress(int lastProgress) {
        this.lastProgress = lastProgress;
    }

    /**
     * The parameter shadows the field, so the this qualifier is what makes the line assign the
     * field rather than the parameter to itself.
     */
    public void setLiveBullet(boolean isLiveBullet) {
        this.isLiveBullet = isLiveBullet;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setLiveURL(String liveURL) {
        this.liveURL = liveURL;
    }

    public void setSubjectCompletedStatus(int subjectCompletedStatus) {
        this.subjectCompletedStatus = subjectCompletedStatus;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}
