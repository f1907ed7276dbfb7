/*
 * Carries the same four per-user counts as QACount (questions, answers, follows and a total change
 * count) through plain accessors; totalChangeCount is stored rather than summed, and every field
 * reads 0 until set.
 */
package com.valleto.classes.valleto.model;

public class QuestionDetail {

    private int myQuestionsCount;
    private int myAnswersCount;
    private int myFollowsCount;
    private int totalChangeCount;

    public int getMyQuestionsCount() {
        return myQuestionsCount;
    }

    public void setMyQuestionsCount(int myQuestionsCount) {
        this.myQuestionsCount = myQuestionsCount;
    }

    public int getMyAnswersCount() {
        return myAnswersCount;
    }

    public void setMyAnswersCount(int myAnswersCount) {
        this.myAnswersCount = myAnswersCount;
    }

    public int getMyFollowsCount() {
        return myFollowsCount;
    }

    public void setMyFollowsCount(int myFollowsCount) {
        this.myFollowsCount = myFollowsCount;
    }

    public int getTotalChangeCount() {
        return totalChangeCount;
    }

    public void setTotalChangeCount(int totalChangeCount) {
        this.totalChangeCount = totalChangeCount;
    }
}
