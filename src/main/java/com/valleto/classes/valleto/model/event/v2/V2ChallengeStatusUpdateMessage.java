/*
 * Carries a book id, its total points, a colour code and a pass flag, each set and read through
 * plain accessors with no checks.
 */
package com.valleto.classes.valleto.model.event.v2;

public class V2ChallengeStatusUpdateMessage {
    private int bookId;
    private int bookTotalPoints;
    /**
     * Same name as V2Book.currentColor, whose resource selectors recognise 0 to 3 and treat any
     * other value like 0.
     */
    private int currentColor;
    private boolean passed;

    public int getBookId() {
        return bookId;
    }

    public int getBookTotalPoints() {
        return bookTotalPoints;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookTotalPoints(int bookTotalPoints) {
        this.bookTotalPoints = bookTotalPoints;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }
}
