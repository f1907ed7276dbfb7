package com.valleto.classes.valleto.model;

/**
 * Holds per-book question statistics: answered and total counts, an answered rate, the book name
 * and its order. All members are plain accessors, and toJson comes from BaseModel.
 */
public class DiagnosisBook extends BaseModel {
    private int answeredQuestionsCount;
    /**
     * Stored as set, never computed from answeredQuestionsCount and totalQuestionsCount, so it can
     * differ from their ratio.
     */
    private float answeredQuestionsRate;
    private String bookName;
    private int bookOrder;
    private int totalQuestionsCount;

    public int getAnsweredQuestionsCount() {
        return answeredQuestionsCount;
    }

    public float getAnsweredQuestionsRate() {
        return answeredQuestionsRate;
    }

    public String getBookName() {
        return bookName;
    }

    public int getBookOrder() {
        return bookOrder;
    }

    public int getTotalQuestionsCount() {
        return totalQuestionsCount;
    }

    public void setAnsweredQuestionsCount(int answeredQuestionsCount) {
        this.answeredQuestionsCount = answeredQuestionsCount;
    }

    public void setAnsweredQuestionsRate(float answeredQuestionsRate) {
        this.answeredQuestionsRate = answeredQuestionsRate;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookOrder(int bookOrder) {
        this.bookOrder = bookOrder;
    }

    public void setTotalQuestionsCount(int totalQuestionsCount) {
        this.totalQuestionsCount = totalQuestionsCount;
    }
}
