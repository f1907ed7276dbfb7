/*
 * Wraps one page of question summaries together with paging totals and the viewer's own question,
 * answer and follow counts. pagesCount and itemsCount are stored as given; nothing checks them
 * against questions.size(). The questions list is kept as the caller's reference.
 */
package com.valleto.classes.valleto.model;

import java.util.List;

public class QAList {

    private int pagesCount;
    private int itemsCount;
    private int myQuestionsCount;
    private int myAnswersCount;
    private int myFollowsCount;

    /**
     * Entries share QABaseInfo with other question lists; this is null until set, not an empty
     * list.
     */
    private List<QABaseInfo> questions;

    public int getPagesCount() {
        return pagesCount;
    }

    public void setPagesCount(int pagesCount) {
        this.pagesCount = pagesCount;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }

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

    public List<QABaseInfo> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QABaseInfo> questions) {
        this.questions = questions;
    }


}
