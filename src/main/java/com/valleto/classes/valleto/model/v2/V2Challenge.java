/*
 * Describes one challenge attempt. Its answer counts and times are stored through setters, and a
 * few getters derive display text from them.
 */
package com.valleto.classes.valleto.model.v2;

import com.valleto.classes.valleto.utils.DateTimeUtils;

import java.util.Date;

public class V2Challenge {
    private int bookId;
    private int correctCount;
    private int id;
    private long startTime;
    private int studentId;
    private long submitTime;
    private boolean submitted;
    private int totalCount;
    private int wrongCount;

    public int getBookId() {
        return bookId;
    }

    /**
     * Counts an answer as completed whether it was right or wrong, so correct plus wrong is
     * divided by totalCount and rounded. For example, 3 correct and 2 wrong out of 8 gives 62.5,
     * which rounds to 63 and shows as "63%".
     */
    public String getCompleteRateText() {
        int completedCount = correctCount + wrongCount;
        // The float cast avoids integer division. If totalCount is 0, the quotient is NaN, which
        // Math.round turns into 0, or Infinity, which it turns into Integer.MAX_VALUE.
        int rate = Math.round((completedCount / (float)totalCount)  * 100);
        return rate + "%";
    }

    public int getCorrectCount() {
        return correctCount;
    }

    /**
     * Uses the same rounding as getCompleteRateText but counts correct answers only: 3 of 8 is
     * 37.5, which rounds to 38 and shows as "38%".
     */
    public String getCorrectRateText() {
        int rate = Math.round((correctCount / (float)totalCount)  * 100);
        return rate + "%";
    }

    public int getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getSubmitDateText() {
        return DateTimeUtils.formatTimeAgo(submitTime);
    }

    public String getSubmitDateTextYYYYMMDD() {
        // Reads submitTime as milliseconds since the epoch, the unit java.util.Date expects.
        Date date = new Date(submitTime);
        return DateTimeUtils.formatDate(date);
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }
}
