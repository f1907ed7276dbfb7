/*
 * Holds one bullet's data: id, name, status, a collected flag, an expiry date, a demo flag, video
 * and question counts, video duration and its text, and the list of videos. Every member is a
 * plain getter or setter. It inherits toJson from BaseModel.
 */
package com.valleto.classes.valleto.model;

import java.util.List;

public class Bullet extends BaseModel {
    private int bulletId;
    private String bulletName;
    private int bulletStatus;
    /**
     * Starts false explicitly, which is also the Java default for a boolean field.
     */
    private boolean collected = false;
    private String expireDate;
    private boolean isDemo;
    private int playedVideo;
    private int questionCount;
    private int videoCount;
    private int videoDuration;
    /**
     * Stored separately from videoDuration and never derived from it, so the two can disagree
     * unless both are set together.
     */
    private String videoDurationText;
    private List<Video> videos;

    public int getBulletId() {
        return bulletId;
    }

    public String getBulletName() {
        return bulletName;
    }

    public int getBulletStatus() {
        return bulletStatus;
    }

    public void setBulletId(int bulletId) {
        this.bulletId = bulletId;
    }

    public void setBulletName(String bulletName) {
        this.bulletName = bulletName;
    }

    public void setBulletStatus(int bulletStatus) {
        this.bulletStatus = bulletStatus;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public boolean isDemo() {
        return isDemo;
    }

    /**
     * Writes the same isDemo field as setIsDemo. Either setter works, and isDemo() reads the
     * result of both.
     */
    public void setDemo(boolean demo) {
        isDemo = demo;
    }

    public int getPlayedVideo() {
        return playedVideo;
    }

    public void setPlayedVideo(int playedVideo) {
        this.playedVideo = playedVideo;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoDurationText() {
        return videoDurationText;
    }

    public void setVideoDurationText(String videoDurationText) {
        this.videoDurationText = videoDurationText;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    /**
     * Second setter for the isDemo field. It has the same effect as setDemo.
     */
    public void setIsDemo(boolean isDemo) {
        this.isDemo = isDemo;
    }
}
