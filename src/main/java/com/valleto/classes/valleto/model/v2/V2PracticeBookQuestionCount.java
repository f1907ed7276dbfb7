/*
 * Top node of a book, reading, subject tree of question counts, with a selected flag for the
 * picker; V2PracticeFreedomWrap and V2PracticeWrongResponse each carry lists of these.
 * getDefaultAllBook builds the catch-all entry with id -1, name "全部" and count 0, the same reset
 * pair V2FreedomFilter uses.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

/**
 * 自由组题选择
 */
public class V2PracticeBookQuestionCount {
    private int bookId;
    private String bookName;
    private int questionCount;
    /**
     * Null until setReadings is called, and getDefaultAllBook leaves it null, so code walking the
     * tree must check before iterating.
     */
    private List<V2PracticeReadingQuestionCount> readings;
    private boolean selected = false;

    public static V2PracticeBookQuestionCount getDefaultAllBook(){
        V2PracticeBookQuestionCount count = new V2PracticeBookQuestionCount();
        count.setBookId(-1);
        count.setBookName("全部");
        count.setQuestionCount(0);
        return count;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public List<V2PracticeReadingQuestionCount> getReadings() {
        return readings;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public void setReadings(List<V2PracticeReadingQuestionCount> readings) {
        this.readings = readings;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
