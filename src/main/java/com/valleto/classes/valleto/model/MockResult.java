/*
 * Holds the outcome of one mock exam paper: a total score and an average total score, two rates
 * with a rate title, the paper name and exam type, and a per-book breakdown as MockBookResult
 * entries.
 */
package com.valleto.classes.valleto.model;

import java.util.List;

/**
 * Does not extend BaseModel, unlike MockInfo and MockWrapper.
 */
public class MockResult {
    private float avgTotalScore;
    /**
     * Null until setBookScores runs, since no default list is created. Callers that iterate it
     * need a null check.
     */
    private List<MockBookResult> bookScores;
    private float cfaRate;
    /**
     * A String here, while MockInfo and PaperInfo store examType as an int. Values from them
     * cannot be compared directly without conversion.
     */
    private String examType;
    private String paperName;
    /**
     * Both rates are stored as given. Nothing here computes them from the scores or bounds their
     * range.
     */
    private float pzRate;
    private String rateTitle;
    private float totalScore;

    public float getAvgTotalScore() {
        return avgTotalScore;
    }

    public List<MockBookResult> getBookScores() {
        return bookScores;
    }

    public float getCfaRate() {
        return cfaRate;
    }

    public String getExamType() {
        return examType;
    }

    public String getPaperName() {
        return paperName;
    }

    public float getPzRate() {
        return pzRate;
    }

    public String getRateTitle() {
        return rateTitle;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public void setAvgTotalScore(float avgTotalScore) {
        this.avgTotalScore = avgTotalScore;
    }

    public void setBookScores(List<MockBookResult> bookScores) {
        this.bookScores = bookScores;
    }

    public void setCfaRate(float cfaRate) {
        this.cfaRate = cfaRate;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public void setPzRate(float pzRate) {
        this.pzRate = pzRate;
    }

    public void setRateTitle(String rateTitle) {
        this.rateTitle = rateTitle;
    }

    public void setTotalScore(float totalScore) {
        this.totalScore = totalScore;
    }
}
