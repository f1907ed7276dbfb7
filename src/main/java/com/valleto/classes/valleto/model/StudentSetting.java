/*
 * Holds one student's account settings as plain fields with getters and setters. Only
 * getIdentificationStatusText derives anything: it turns the numeric identification status into a
 * display label. None of the setters validates its input, so each value is stored exactly as
 * given.
 */
package com.valleto.classes.valleto.model;

public class StudentSetting {
    //0 未提交认证,1 已认证 -1 认证失败 2 审核中
    private int identificationStatus;
    /**
     * Kept as an opaque string: this class neither produces, transforms nor checks its contents.
     */
    private String passwordAes;
    private int questionFontSize;
    private int videoSpeed;
    private boolean autoRemoveWronglist;
    private boolean turnOnVoice;
    private boolean turnOnContinuous;
    private boolean mobileValided;

    public boolean isAutoRemoveWronglist() {
        return autoRemoveWronglist;
    }

    public int getIdentificationStatus() {
        return identificationStatus;
    }

    /**
     * Compares the status against the four known codes one by one. Any other value, for example 3
     * or -2, falls through to "--", so a new status code needs its own branch here or it will
     * display as "--".
     */
    public String getIdentificationStatusText() {
        if (0 == identificationStatus) {
            return "未提交";
        } else if (1 == identificationStatus) {
            return "已认证";
        } else if (2 == identificationStatus) {
            return "审核中";
        } else if (-1 == identificationStatus) {
            return "认证失败";
        }
        return "--";
    }

    public boolean isMobileValided() {
        return mobileValided;
    }

    public boolean isTurnOnContinuous() {
        return turnOnContinuous;
    }

    public boolean isTurnOnVoice() {
        return turnOnVoice;
    }

    public int getQuestionFontSize() {
        return questionFontSize;
    }

    public int getVideoSpeed() {
        return videoSpeed;
    }

    public String getPasswordAes() {
        return passwordAes;
    }

    public void setAutoRemoveWronglist(boolean autoRemoveWronglist) {
        this.autoRemoveWronglist = autoRemoveWronglist;
    }

    /**
     * No range check: a value outside 0, 1, 2 and -1 is stored as is and only shows up as "--" in
     * getIdentificationStatusText.
     */
    public void setIdentificationStatus(int identificationStatus) {
        this.identificationStatus = identificationStatus;
    }

    public void setMobileValided(boolean mobileValided) {
        this.mobileValided = mobileValided;
    }

    public void setPasswordAes(String passwordAes) {
        this.passwordAes = passwordAes;
    }

    public void setQuestionFontSize(int questionFontSize) {
        this.questionFontSize = questionFontSize;
    }

    public void setTurnOnContinuous(boolean turnOnContinuous) {
        this.turnOnContinuous = turnOnContinuous;
    }

    public void setTurnOnVoice(boolean turnOnVoice) {
        this.turnOnVoice = turnOnVoice;
    }

    public void setVideoSpeed(int videoSpeed) {
        this.videoSpeed = videoSpeed;
    }
}
