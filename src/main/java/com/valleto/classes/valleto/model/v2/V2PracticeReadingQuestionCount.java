/*
 * Middle level of the question-count tree: a reading with its count, the subjects under it and a
 * selected flag. getDefaultAllReading makes the catch-all entry with id -1, name "全部" and count 0,
 * and leaves subjects null.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2PracticeReadingQuestionCount {
    private int readingId;
    private String readingName;
    private int questionCount;
    /**
     * Null until setSubjects is called, the catch-all entry included, so check before iterating.
     */
    private List<V2PracticeSubjectQuestionCount> subjects;
    private boolean selected = false;

    public static V2PracticeReadingQuestionCount getDefaultAllReading(){
        V2PracticeReadingQuestionCount count = new V2PracticeReadingQuestionCount();
        count.setReadingId(-1);
        count.setReadingName("全部");
        count.setQuestionCount(0);
        return count;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public int getReadingId() {
        return readingId;
    }

    public String getReadingName() {
        return readingName;
    }

    public List<V2PracticeSubjectQuestionCount> getSubjects() {
        return subjects;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public void setReadingName(String readingName) {
        this.readingName = readingName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSubjects(List<V2PracticeSubjectQuestionCount> subjects) {
        this.subjects = subjects;
    }
}
