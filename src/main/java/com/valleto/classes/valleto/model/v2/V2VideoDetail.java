/*
 * Describes one playable video: id, name, play count, duration text, last progress, a demo flag
 * and a stored speed, plus video and audio paths for several playback rates. The two BySpeed
 * getters turn a speed index into the matching path, so callers pick a track by index instead of
 * by field. Indexes 0 to 3 map to vpath, vpath_1_3, vpath_1_5 and vpath_2 for video; any other
 * index yields an empty string, while a mapped field that was never set returns null.
 */
package com.valleto.classes.valleto.model.v2;

public class V2VideoDetail {

    /**
     * Base-rate audio, returned by getAudioPathBySpeed for index 0.
     */
    private String audioPath;
    private boolean isDemo;
    private int lastProgress;
    private int videoId;
    private String videoName;
    /**
     * Stored index only; nothing in this class feeds it to the BySpeed getters, which take the
     * index as an argument.
     */
    private int videoSpeed;
    /**
     * Base-rate video, returned by getVpathBySpeed for index 0.
     */
    private String vpath;
    private String vpath_2;
    private String vpath_1_5;
    private String audioPath_1_5;
    private String vpath_1_3;
    private String audioPath_1_3;
    private String videoDurationText;
    private int playCount;

    public String getAudioPath() {
        return audioPath;
    }

    // There is no 2x audio, so speed 3 falls back to the 1.5x track.
    public String getAudioPathBySpeed(int speed) {
        // An index such as 4 or -1 matches no case and returns the empty string; a matched case
        // returns the field as stored, null if it was never set.
        switch (speed) {
            case 0:
                return getAudioPath();
            case 1:
                return getAudioPath_1_3();
            case 2:
                return getAudioPath_1_5();
            case 3:
                return getAudioPath_1_5();

        }
        return "";
    }

    public String getAudioPath_1_3() {
        return audioPath_1_3;
    }

    public String getAudioPath_1_5() {
        return audioPath_1_5;
    }

    public int getLastProgress() {
        return lastProgress;
    }

    public int getPlayCount() {
        return playCount;
    }

    public String getVideoDurationText() {
        return videoDurationText;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public int getVideoSpeed() {
        return videoSpeed;
    }

    public String getVpath() {
        return vpath;
    }

    public String getVpathBySpeed(int speed) {
        // Unlike the audio lookup, each of the four indexes has its own field, so speed 3 returns
        // vpath_2; other indexes give the empty string.
        switch (speed) {
            case 0:
                return getVpath();
            case 1:
                return getVpath_1_3();
            case 2:
                return getVpath_1_5();
            case 3:
                return getVpath_2();

        }
        return "";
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

    public void setDemo(boolean demo) {
        isDemo = demo;
    }

    public void setLastProgress(int lastProgress) {
        this.lastProgress = lastProgress;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setVideoDurationText(String videoDurationText) {
        this.videoDurationText = videoDurationText;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoSpeed(int videoSpeed) {
        this.videoSpeed = videoSpeed;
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
