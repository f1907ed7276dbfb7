/*
 * Carries one book's result as plain fields with getters and setters and no other logic. The
 * fields are its level before and after, a level-up flag, a layer status, a colour value and a
 * list of per-subject results.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2CommonBookResult {
    private int bookId;
    private String bookName;
    /**
     * beforeBookLevel and bookLevelUpTo are both stored as given, so any comparison between them
     * is left to the caller.
     */
    private int beforeBookLevel;
    private int bookLevelUpTo;
    /**
     * V2CommonResult.hasBookLevelUp reads this flag together with bookLevelUpTo. It counts a book
     * only when the flag is true and the target level is 4.
     */
    private boolean bookLevelUp;
    private int layerStatus;
    private int currentColor;
    /**
     * The fully qualified name resolves to the same class the accessors name simply, since both
     * are in this package.
     */
    private List<com.valleto.classes.valleto.model.v2.V2CommonSubjectResult> subjectsList;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBeforeBookLevel() {
        return beforeBookLevel;
    }

    public void setBeforeBookLevel(int beforeBookLevel) {
        this.beforeBookLevel = beforeBookLevel;
    }

    public int getBookLevelUpTo() {
        return bookLevelUpTo;
    }

    public void setBookLevelUpTo(int bookLevelUpTo) {
        this.bookLevelUpTo = bookLevelUpTo;
    }

    public boolean isBookLevelUp() {
        return bookLevelUp;
    }

    public void setBookLevelUp(boolean bookLevelUp) {
        this.bookLevelUp = bookLevelUp;
    }

    public int getLayerStatus() {
        return layerStatus;
    }

    public void setLayerStatus(int layerStatus) {
        this.layerStatus = layerStatus;
    }

    public List<V2CommonSubjectResult> getSubjectsList() {
        return subjectsList;
    }

    public void setSubjectsList(List<V2CommonSubjectResult> subjectsList) {
        this.subjectsList = subjectsList;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }
}
