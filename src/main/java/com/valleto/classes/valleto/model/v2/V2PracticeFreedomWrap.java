/*
 * Bundles what the free-practice picker loads: the book tree of question counts and a list of
 * V2SepcailQuestionCount entries. It has only getters and setters, and both lists stay null until
 * set.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2PracticeFreedomWrap {
    private List<V2PracticeBookQuestionCount> bookTreeList;
    private List<V2SepcailQuestionCount> typeList;

    public List<V2PracticeBookQuestionCount> getBookTreeList() {
        return bookTreeList;
    }

    public List<V2SepcailQuestionCount> getTypeList() {
        return typeList;
    }

    public void setBookTreeList(List<V2PracticeBookQuestionCount> bookTreeList) {
        this.bookTreeList = bookTreeList;
    }

    public void setTypeList(List<V2SepcailQuestionCount> typeList) {
        this.typeList = typeList;
    }
}
