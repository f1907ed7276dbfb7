package com.valleto.classes.valleto.model;

import java.util.List;

/**
 * One page of a Q&A search: the total number of hits and the hits of this page.
 */
public class QASearchResult {
    private int total;
    private List<Result> qas;

    public int getTotal() {
        return total;
    }

    public List<Result> getQas() {
        return qas;
    }

    /**
     * One hit. question and answer are HTML.
     */
    public static class Result {
        private int questionId;
        private String question;
        private String answer;

        public int getQuestionId() {
            return questionId;
        }

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
