/*
 * Gathers a student's diagnosis summary: per-book DiagnosisBook entries, a single
 * DiagnosisQuestion, join date, total days, question totals and right rate, and video count and
 * time. Several values appear both raw and as text (join date, student id, video time), and both
 * forms are set independently. Every member is a plain getter or setter, and toJson comes from
 * BaseModel.
 */
package com.valleto.classes.valleto.model;

import java.util.List;

public class DiagnosisModel extends BaseModel {
    /**
     * Returned by reference, so changes callers make to this list show through getBooks.
     */
    private List<DiagnosisBook> books;
    private String joinDate;
    /**
     * Stored separately from joinDate. Nothing here derives one from the other, so update both
     * together.
     */
    private String joinDateText;
    /**
     * Holds one DiagnosisQuestion object even though the field name is plural.
     */
    private DiagnosisQuestion questions;
    /**
     * Stored as given, not computed from totalQuestionsRightCount and totalAnsweredQuestionCount,
     * so it can diverge from them.
     */
    private float questionsRightRate;
    private int studentId;
    /**
     * Text form of studentId, set independently of the int value.
     */
    private String studentIdText;
    private int totalAnsweredQuestionCount;
    private int totalDays;
    private int totalQuestionsCount;
    private int totalQuestionsRightCount;
    private int totalVideoCount;
    private int totalVideoTime;
    /**
     * Text form of totalVideoTime. Setting one does not update the other.
     */
    private String totalVideoTimeText;

    public List<DiagnosisBook> getBooks() {
        return books;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public String getJoinDateText() {
        return joinDateText;
    }

    public DiagnosisQuestion getQuestions() {
        return questions;
    }

    public float getQuestionsRightRate() {
        return questionsRightRate;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getStudentIdText() {
        return studentIdText;
    }

    public int getTotalAnsweredQuestionCount() {
        return totalAnsweredQuestionCount;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public int getTotalQuestionsCount() {
        return totalQuestionsCount;
    }

    public int getTotalQuestionsRightCount() {
        return totalQuestionsRightCount;
    }

    public int getTotalVideoCount() {
        return totalVideoCount;
    }

    public int getTotalVideoTime() {
        return totalVideoTime;
    }

    public String getTotalVideoTimeText() {
        return totalVideoTimeText;
    }

    public void setBooks(List<DiagnosisBook> books) {
        this.books = books;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public void setJoinDateText(String joinDateText) {
        this.joinDateText = joinDateText;
    }

    public void setQuestions(DiagnosisQuestion questions) {
        this.questions = questions;
    }

    public void setQuestionsRightRate(float questionsRightRate) {
        this.questionsRightRate = questionsRightRate;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setStudentIdText(String studentIdText) {
        this.studentIdText = studentIdText;
    }

    public void setTotalAnsweredQuestionCount(int totalAnsweredQuestionCount) {
        this.totalAnsweredQuestionCount = totalAnsweredQuestionCount;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public void setTotalQuestionsCount(int totalQuestionsCount) {
        this.totalQuestionsCount = totalQuestionsCount;
    }

    public void setTotalQuestionsRightCount(int totalQuestionsRightCount) {
        this.totalQuestionsRightCount = totalQuestionsRightCount;
    }

    public void setTotalVideoCount(int totalVideoCount) {
        this.totalVideoCount = totalVideoCount;
    }

    public void setTotalVideoTime(int totalVideoTime) {
        this.totalVideoTime = totalVideoTime;
    }

    public void setTotalVideoTimeText(String totalVideoTimeText) {
        this.totalVideoTimeText = totalVideoTimeText;
    }
}
