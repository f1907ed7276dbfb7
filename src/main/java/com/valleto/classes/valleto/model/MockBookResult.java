/*
 * Holds one book's share of a mock exam result: book id, name and icon, a correct count, a totals
 * count, and average correct and average totals figures. MockResult keeps a list of these as its
 * per-book scores.
 */
package com.valleto.classes.valleto.model;

/**
 * Does not extend BaseModel, unlike several of the models beside it.
 */
public class MockBookResult {
    /**
     * The averages are floats and the counts are ints. Nothing here derives one from the other, so
     * they agree only as far as whatever sets them makes them agree.
     */
    private float avgCorrect;
    private float avgTotals;
    private String bookIcon;
    private int bookId;
    private String bookName;
    private int correctCount;
    private int totalsCount;

    public float getAvgCorrect() {
        return avgCorrect;
    }

    public float getAvgTotals() {
        return avgTotals;
    }

    public String getBookIcon() {
        return bookIcon;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public int getTotalsCount() {
        return totalsCount;
    }

    public void setAvgCorrect(float avgCorrect) {
        this.avgCorrect = avgCorrect;
    }

    public void setAvgTotals(float avgTotals) {
        this.avgTotals = avgTotals;
    }

    public void setBookIcon(String bookIcon) {
        this.bookIcon = bookIcon;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public void setTotalsCount(int totalsCount) {
        this.totalsCount = totalsCount;
    }
}
