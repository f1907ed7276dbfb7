/*
 * Describes one video: a base video path and a base audio path, variants of each for faster
 * playback rates, and playback data such as duration, last progress and play count. The two
 * BySpeed methods map a speed code from 0 to 3 to the matching path. The same codes appear in
 * Download.getSpeedText, which labels 0 to 3 as 1.0x, 1.3x, 1.5x and 2.0x.
 */
package com.valleto.classes.valleto.model;

public class Video extends BaseModel {
    private int videoId;
    private String videoName;
    private String vpath;
    private String vpath_1_3;
    private String vpath_1_5;
    private String audioPath;
    private String audioPath_1_3;
    private String audioPath_1_5;
    private String vpath_2;
    private String durationText;
    private int duration; //视频时长
    private int lastProgress; //：上次播放观看进度，第一次观看默认是0
    private int playCount;//次数
    private boolean isDemo;//是否是Demo视频

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * Speed codes 0, 1 and 2 select the normal, 1.3 and 1.5 audio paths. Code 3 also returns the
     * 1.5 path, because this class keeps no 2.0 audio path. Any other code, such as -1 or 4,
     * returns an empty string rather than null. A known code can still return null if its path was
     * never set.
     */
    public String getAudioPathBySpeed(int speed) {
        switch (speed) {
            case 0:
                return getAudioPath();
            case 1:
                return getAudioPath_1_3();
            case 2:
                return getAudioPath_1_5();
            case 3:
                return getAudioPath_1_5();
            default:
                return "";
        }
    }

    public String getAudioPath_1_3() {
        return audioPath_1_3;
    }

    public String getAudioPath_1_5() {
        return audioPath_1_5;
    }

    public int getDuration() {
        return duration;
    }

    public String getDurationText() {
        return durationText;
    }

    public int getLastProgress() {
        return lastProgress;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVpath() {
        return vpath;
    }

    /**
     * Uses the same code table as getAudioPathBySpeed but returns a separate 2.0 path for code 3.
     * For example, speed 1 returns vpath_1_3 and speed 3 returns vpath_2. Unknown codes return an
     * empty string.
     */
    public String getVpathBySpeed(int speed) {
        switch (speed) {
            case 0:
                return getVpath();
            case 1:
                return getVpath_1_3();
            case 2:
                return getVpath_1_5();
            case 3:
                return getVpath_2();
            default:
                return "";
        }
    }

    public String getVpath_1_3() {
        return vpath_1_3;
    }

    public String getVpath_1_5() {
        return vpath_1_5;
    }

    public String getVpath_2() {
        return vpath_2;
    }

    public boolean isDemo() {
        return isDemo;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setAudioPath_1_3(String audioPath_1_3) {
        this.audioPath_1_3 = audioPath_1_3;
    }

    public void setAudioPath_1_5(String audioPath_1_5) {
        this.audioPath_1_5 = audioPath_1_5;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public void setIsDemo(boolean demo) {
        isDemo = demo;
    }

    public void setLastProgress(int lastProgress) {
        this.lastProgress = lastProgress;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }

    public void setVpath_1_3(String vpath_1_3) {
        this.vpath_1_3 = vpath_1_3;
    }

    public void setVpath_1_5(String vpath_1_5) {
        this.vpath_1_5 = vpath_1_5;
    }

    public void setVpath_2(String vpath_2) {
        this.vpath_2 = vpath_2;
    }
}
