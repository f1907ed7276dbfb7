/*
 * Holds the data for the wrong-question view: a list of V2CommonSelectItem as mywrongCountList and
 * a book tree of V2PracticeBookQuestionCount, the same node type the free-practice picker uses.
 * Both lists stay null until set.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2PracticeWrongResponse {
    private List<V2CommonSelectItem> mywrongCountList;
    private List<V2PracticeBookQuestionCount> mywrongQuestionTree;

    public List<V2CommonSelectItem> getMywrongCountList() {
        return mywrongCountList;
    }

    public List<V2PracticeBookQuestionCount> getMywrongQuestionTree() {
        return mywrongQuestionTree;
    }

    public void setMywrongCountList(List<V2CommonSelectItem> mywrongCountList) {
        this.mywrongCountList = mywrongCountList;
    }

    public void setMywrongQuestionTree(List<V2PracticeBookQuestionCount> mywrongQuestionTree) {
        this.mywrongQuestionTree = mywrongQuestionTree;
    }
}
