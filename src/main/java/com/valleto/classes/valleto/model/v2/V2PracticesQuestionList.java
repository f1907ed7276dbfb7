/*
 * Mutable entry for one question in a list grouped by book. It carries the book id, name and
 * order, the question id, a marked flag, a current-position flag and two status values. It holds
 * no logic and is wrapped by V2PracticesQuestionListWrap for row display.
 */
package com.valleto.classes.valleto.model.v2;

public class V2PracticesQuestionList {
    private int bookId;
    private String bookName;
    private int bookOrder;
    private boolean isCurrent;
    private boolean marked;
    private int questionId;
    /**
     * Both status fields start at 0 and are set independently; nothing here keeps questionStatus
     * and localQuestionStatus in step.
     */
    private int questionStatus = 0;
    private int localQuestionStatus = 0;

    public int getBookId() {
        return this.bookId;
    }

    public String getBookName() {
        return this.bookName;
    }

    public int getBookOrder() {
        return this.bookOrder;
    }

    public int getLocalQuestionStatus() {
        return this.localQuestionStatus;
    }

    public int getQuestionId() {
        return this.questionId;
    }

    public int getQuestionStatus() {
        return this.questionStatus;
    }

    public boolean isCurrent() {
        return this.isCurrent;
    }

    public boolean isMarked() {
        return this.marked;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookOrder(int bookOrder) {
        this.bookOrder = bookOrder;
    }

    public void setCurrent(boolean current) {
        this.isCurrent = current;
    }

    public void setLocalQuestionStatus(int localQuestionStatus) {
        this.localQuestionStatus = localQuestionStatus;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setQuestionStatus(int questionStatus) {
        this.questionStatus = questionStatus;
    }
}
