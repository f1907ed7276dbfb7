/*
 * Result shown after answering a question: before and current levels at subject, course and book
 * scope, a status, and a division flag. getTitle, getSubTitle and getIconResourse all branch on
 * whether questionStatus equals 1. When it does, they pick the success text and grade icon;
 * otherwise they pick the retry text and replay icon.
 */
package com.valleto.classes.valleto.model.v2;

import com.valleto.classes.valleto.R;

public class V2QuestionStatus {
    /**
     * Boxed fields start at 0 or false, so getters return null only after a setter is handed null.
     * A null questionStatus makes getTitle, getSubTitle and getIconResourse throw
     * NullPointerException on intValue.
     */
    private Integer bookBeforeLevel = Integer.valueOf(0);
    private Integer bookCurrentLevel = Integer.valueOf(0);
    private Integer courseBeforeLevel = Integer.valueOf(0);
    private Integer courseCurrentLevel = Integer.valueOf(0);
    private Integer questionStatus = Integer.valueOf(0);
    private Boolean reachDivisionUpLevel = Boolean.valueOf(false);
    private Integer subjectBeforeLevel = Integer.valueOf(0);
    private Integer subjectCurrentLevel = Integer.valueOf(0);

    private int getIconByLevel() {
        // Levels 1 to 4 pick their own building drawable; 0, negative values and values above 4
        // fall back to buliding_0.
        switch (this.subjectCurrentLevel.intValue()) {
            case 1:
                return R.drawable.buliding_1;
            case 2:
                return R.drawable.buliding_2;
            case 3:
                return R.drawable.buliding_3;
            case 4:
                return R.drawable.buliding_4;
            default:
                return R.drawable.buliding_0;
        }
    }

    public Integer getBookBeforeLevel() {
        return this.bookBeforeLevel;
    }

    public Integer getBookCurrentLevel() {
        return this.bookCurrentLevel;
    }

    public Integer getCourseBeforeLevel() {
        return this.courseBeforeLevel;
    }

    public Integer getCourseCurrentLevel() {
        return this.courseCurrentLevel;
    }

    public int getIconResourse() {
        // Only exactly 1 selects the grade icon; 0, -1 or any other value gives the replay icon.
        return this.questionStatus.intValue() == 1 ? R.drawable.v2_grade_icon : R.drawable.v2_replay_icon;
    }

    public Integer getQuestionStatus() {
        return this.questionStatus;
    }

    public Boolean getReachDivisionUpLevel() {
        return this.reachDivisionUpLevel;
    }

    public String getSubTitle() {
        return this.questionStatus.intValue() == 1 ? "You got it. Onward!" : "Try again !";
    }

    public Integer getSubjectBeforeLevel() {
        return this.subjectBeforeLevel;
    }

    public Integer getSubjectCurrentLevel() {
        return this.subjectCurrentLevel;
    }

    public String getTitle() {
        return this.questionStatus.intValue() == 1 ? "Nice work !" : "Not quite !";
    }

    public void setBookBeforeLevel(Integer bookBeforeLevel) {
        this.bookBeforeLevel = bookBeforeLevel;
    }

    public void setBookCurrentLevel(Integer bookCurrentLevel) {
        this.bookCurrentLevel = bookCurrentLevel;
    }

    public void setCourseBeforeLevel(Integer courseBeforeLevel) {
        this.courseBeforeLevel = courseBeforeLevel;
    }

    public void setCourseCurrentLevel(Integer courseCurrentLevel) {
        this.courseCurrentLevel = courseCurrentLevel;
    }

    public void setQuestionStatus(Integer questionStatus) {
        this.questionStatus = questionStatus;
    }

    public void setReachDivisionUpLevel(Boolean reachDivisionUpLevel) {
        this.reachDivisionUpLevel = reachDivisionUpLevel;
    }

    public void setSubjectBeforeLevel(Integer subjectBeforeLevel) {
        this.subjectBeforeLevel = subjectBeforeLevel;
    }

    public void setSubjectCurrentLevel(Integer subjectCurrentLevel) {
        this.subjectCurrentLevel = subjectCurrentLevel;
    }
}
