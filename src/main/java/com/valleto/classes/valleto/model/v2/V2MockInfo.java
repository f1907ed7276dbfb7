/*
 * Describes one mock exam for a course: its paper, the start and end times held both as Date
 * objects and as separate strings, a status, duration text, question count, applicant count, an
 * exam type, and the user's own participation, application and score. Nothing keeps the Date and
 * String forms in step. Each has its own setter, so a caller updating startDate must also set
 * startDateString if both are shown.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.Date;

/**
 * 模考信息
 */
public class V2MockInfo {
    private int courseId;
    private String courseName;
    private int paperId;
    private String paperName;
    /**
     * getStartDate and getEndDate return the stored Date reference, and Date is mutable, so
     * changing the returned object changes this instance too.
     */
    private Date startDate;
    private Date endDate;
    private int examStatus;// 模考状态
    /**
     * An int flag rather than a boolean, stored as given; its getter is getIsParticipate.
     */
    private int isParticipate;// 是否参与了这场模考
    /**
     * Defaults to 0.0f until set, so read it together with isParticipate to tell a real zero from
     * no score.
     */
    private float mockScore;// 模考分数
    /**
     * Not derived from startDate; it holds whatever text was last set.
     */
    private String startDateString;
    private String endDateString;
    private String examDurationString;// 考试时长
    private int questionsCount;// 题量
    private int applyNumber;
    private int examType;// 考试类型
    /**
     * Int flag like isParticipate, read through getIsApply.
     */
    private int isApply;

    public int getApplyNumber() {
        return applyNumber;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getEndDateString() {
        return endDateString;
    }

    public String getExamDurationString() {
        return examDurationString;
    }

    public int getExamStatus() {
        return examStatus;
    }

    public int getExamType() {
        return examType;
    }

    public int getIsApply() {
        return isApply;
    }

    public int getIsParticipate() {
        return isParticipate;
    }

    public float getMockScore() {
        return mockScore;
    }

    public int getPaperId() {
        return paperId;
    }

    public String getPaperName() {
        return paperName;
    }

    public int getQuestionsCount() {
        return questionsCount;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getStartDateString() {
        return startDateString;
    }

    public void setApplyNumber(int applyNumber) {
        this.applyNumber = applyNumber;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setEndDateString(String endDateString) {
        this.endDateString = endDateString;
    }

    public void setExamDurationString(String examDurationString) {
        this.examDurationString = examDurationString;
    }

    public void setExamStatus(int examStatus) {
        this.examStatus = examStatus;
    }

    public void setExamType(int examType) {
        this.examType = examType;
    }

    public void setIsApply(int isApply) {
        this.isApply = isApply;
    }

    public void setIsParticipate(int isParticipate) {
        this.isParticipate = isParticipate;
    }

    public void setMockScore(float mockScore) {
        this.mockScore = mockScore;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public void setQuestionsCount(int questionsCount) {
        this.questionsCount = questionsCount;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setStartDateString(String startDateString) {
        this.startDateString = startDateString;
    }
}
