/*
 * Records a past challenge with its counts and with start and submit times kept as strings, unlike
 * the long timestamps in V2Challenge. Its only derived value is the correct-rate text.
 */
package com.valleto.classes.valleto.model.v2;

public class V2ChallengeHistory {
    private int correctCount;
    private int id;
    private String startTime;
    private String submitTime;
    private int totalCount;
    private int wrongCount;

    public int getCorrectCount() {
        return correctCount;
    }
    /**
     * Divides correctCount by totalCount as a float and rounds to a whole percent, so 7 of 9 is
     * about 77.8 and shows as "78%". A totalCount of 0 gives NaN or Infinity before rounding.
     */
    public String getCorrectRateText() {
        int rate = Math.round((correctCount / (float)totalCount)  * 100);
        return rate + "%";
    }

    public int getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }
}
