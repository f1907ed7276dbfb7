/*
 * Carries one reading's correct and incorrect answer counts along with its id, name and order, as
 * plain fields with getters and setters and no logic. V2ChallenageLevelUpResult holds a list of
 * these.
 */
package com.valleto.classes.valleto.model.v2;

public class V2ChallenageReading {
    private int correctCount;
    private int incorrectCount;
    private int readingId;
    private String readingName;
    /**
     * Stored as given; the class neither sorts by it nor checks it for duplicates.
     */
    private int readingOrder;

    public int getCorrectCount() {
        return correctCount;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public int getIncorrectCount() {
        return incorrectCount;
    }

    public void setIncorrectCount(int incorrectCount) {
        this.incorrectCount = incorrectCount;
    }

    public int getReadingId() {
        return readingId;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public String getReadingName() {
        return readingName;
    }

    public void setReadingName(String readingName) {
        this.readingName = readingName;
    }

    public int getReadingOrder() {
        return readingOrder;
    }

    public void setReadingOrder(int readingOrder) {
        this.readingOrder = readingOrder;
    }
}
