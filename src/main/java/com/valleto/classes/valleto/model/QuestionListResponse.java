/*
 * Carries one loaded question list: a first Question, a QuestionInfo and integer rows, the last
 * two taken by QuestionListHelper.initQuestionList. Setters keep the given references.
 */
package com.valleto.classes.valleto.model;

import java.util.List;

public class QuestionListResponse {
    private Question first;
    private QuestionInfo info;
    private List<List<Integer>> list;

    public Question getFirst() {
        return first;
    }

    public QuestionInfo getInfo() {
        return info;
    }

    public List<List<Integer>> getList() {
        return list;
    }

    public void setFirst(final Question first) {
        this.first = first;
    }

    public void setInfo(final QuestionInfo info) {
        this.info = info;
    }

    public void setList(final List<List<Integer>> list) {
        this.list = list;
    }
}
