/*
 * Describes one subject: its id and name, video totals, a passed count against a total, and the
 * list of Bullet items it contains. Every value is an independent field, and nothing in the class
 * derives one value from another.
 */
package com.valleto.classes.valleto.model;

import java.util.List;

public class Subject extends BaseModel {
    private int subjectId;
    private String subjectName;
    private int subjectVideoDuration;
    /**
     * Set separately from subjectVideoDuration, and nothing here keeps the two in step, so a
     * caller that changes one must also update the other.
     */
    private String subjectVideoDurationText;
    private int videoCount;
    private int subjectTotal;
    /**
     * Paired with subjectTotal as two counts; no check here keeps it at or below the total.
     */
    private int subjectPassed;
    /**
     * getBullets returns this same list object, so a caller's changes to it show up here. It stays
     * null until setBullets is called.
     */
    private List<Bullet> bullets;

    public List<Bullet> getBullets() {
        return bullets;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getSubjectPassed() {
        return subjectPassed;
    }

    public int getSubjectTotal() {
        return subjectTotal;
    }

    public int getSubjectVideoDuration() {
        return subjectVideoDuration;
    }

    public String getSubjectVideoDurationText() {
        return subjectVideoDurationText;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setBullets(List<Bullet> bullets) {
        this.bullets = bullets;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setSubjectPassed(int subjectPassed) {
        this.subjectPassed = subjectPassed;
    }

    public void setSubjectTotal(int subjectTotal) {
        this.subjectTotal = subjectTotal;
    }

    public void setSubjectVideoDuration(int subjectVideoDuration) {
        this.subjectVideoDuration = subjectVideoDuration;
    }

    public void setSubjectVideoDurationText(String subjectVideoDurationText) {
        this.subjectVideoDurationText = subjectVideoDurationText;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }
}
