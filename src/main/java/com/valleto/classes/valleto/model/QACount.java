/*
 * Carries four per-user counts: questions asked, answers given, follows, and a total change count,
 * through plain accessors with no arithmetic, so totalChangeCount is stored as given rather than
 * summed from the other three. QuestionDetail has the same four fields, but the two are unrelated
 * types, so values must be copied field by field to move between them.
 */
package com.valleto.classes.valleto.model;

public class QACount {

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
