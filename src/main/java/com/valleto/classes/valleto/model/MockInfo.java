/*
 * Describes one mock exam paper: ids, course, schedule, duration, status codes, apply and
 * participate flags, score, question count and champion details. Besides plain fields it derives
 * display text from the start and end dates. getRemaining and getRemainingStart give the
 * millisecond gap to a given moment. The two text methods use that gap to choose between a
 * placeholder and a formatted difference from DateTimeUtils. Dates are held both as Date objects
 * and as separate strings, and nothing here keeps each pair in step.
 */
package com.valleto.classes.valleto.model;

import com.valleto.classes.valleto.utils.DateTimeUtils;

import java.util.Date;

public class MockInfo extends BaseModel {
    private int applyNumber;
    private String championAvatar;
    private String championNickName;
    private int courseId;
    private String courseName;
    /**
     * Must be set before getRemaining or getRemainingText runs; those dereference it with no null
     * check.
     */
    private Date endDate;
    /**
     * Set independently of endDate; getEndDateText formats endDate and never reads this string.
     */
    private String endDateString;
    private int examDuration;
    private String examDurationString;
    /**
     * Status, type and flag fields are raw ints whose meanings are not defined here. isApply and
     * isParticipate are ints, not booleans.
     */
    private int examStatus;
    private int examStudentTimeStatus;
    private int examTimeStatus;
    private int examType;
    private int isApply;
    private int isParticipate;
    private float mockScore;
    private int paperId;
    private String paperName;
    private int questionsCount;
    /**
     * Must be set before getRemainingStart or getRemainingStartText runs, for the same null reason
     * as endDate.
     */
    private Date startDate;
    private String startDateString;

    public int getApplyNumber() {
        return applyNumber;
    }

    public String getChampionAvatar() {
        return championAvatar;
    }

    public String getChampionNickName() {
        return championNickName;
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

    public String getEndDateText() {
        // An unset endDate gives an empty string. Otherwise the date is formatted as a four-digit
        // year, two-digit month and two-digit day with no separators.
        if (endDate != null) {
            return DateTimeUtils.formatDateWith(endDate, "yyyyMMdd");
        }
        return "";
    }

    public int getExamDuration() {
        return examDuration;
    }

    public String getExamDurationString() {
        return examDurationString;
    }

    public int getExamStatus() {
        return examStatus;
    }

    public int getExamStudentTimeStatus() {
        return examStudentTimeStatus;
    }

    public int getExamTimeStatus() {
        return examTimeStatus;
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

    /**
     * Positive while current is before endDate and negative after it. For example, an end 90000 ms
     * after current gives 90000. Throws if endDate or current is null.
     */
    public long getRemaining(Date current) {
        return endDate.getTime() - current.getTime();
    }

    /**
     * Same measure as getRemaining, taken against startDate instead.
     */
    public long getRemainingStart(Date current) {
        return startDate.getTime() - current.getTime();
    }

    public String getRemainingStartText() {
        // Reads the clock once and uses that one Date for both the sign check and the formatting,
        // so the two cannot disagree.
        Date current = new Date();
        // A start that has already passed shows "--" rather than a negative span. A gap of exactly
        // zero still goes to the formatter.
        if (getRemainingStart(current) < 0) {
            return "--";
        }
        return DateTimeUtils.formatTimeDifference(startDate, current);
    }

    /**
     * Mirrors getRemainingStartText against endDate: once the end has passed it shows "--".
     */
    public String getRemainingText() {
        Date current = new Date();
        if (getRemaining(current) < 0) {
            return "--";
        }
        return DateTimeUtils.formatTimeDifference(endDate, current);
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

    public void setChampionAvatar(String championAvatar) {
        this.championAvatar = championAvatar;
    }

    public void setChampionNickName(String championNickName) {
        this.championNickName = championNickName;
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

    public void setExamDuration(int examDuration) {
        this.examDuration = examDuration;
    }

    public void setExamDurationString(String examDurationString) {
        this.examDurationString = examDurationString;
    }

    public void setExamStatus(int examStatus) {
        this.examStatus = examStatus;
    }

    public void setExamStudentTimeStatus(int examStudentTimeStatus) {
        this.examStudentTimeStatus = examStudentTimeStatus;
    }

    public void setExamTimeStatus(int examTimeStatus) {
        this.examTimeStatus = examTimeStatus;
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
