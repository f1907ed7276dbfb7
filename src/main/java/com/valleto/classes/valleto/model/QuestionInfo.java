/*
 * Mutable tally of a question list by state, with one getter and setter for each count. The four
 * ints are independent; nothing here keeps them non-negative or summing to a total.
 */
package com.valleto.classes.valleto.model;

/**
 * Counts of a question list by state: right, wrong, not started and marked.
 */
public class QuestionInfo {
    /**
     * All four counts start at 0 until set.
     */
    private int rightCount;
    private int wrongCount;
    private int noStartCount;
    private int markCount;

    public int getRightCount() {
        return rightCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public int getNoStartCount() {
        return noStartCount;
    }

    public void setNoStartCount(int noStartCount) {
        this.noStartCount = noStartCount;
    }

    public int getMarkCount() {
        return markCount;
    }

    public void setMarkCount(int markCount) {
        this.markCount = markCount;
    }
}
