/*
 * Pairs a book tag's display name with its numeric id through plain accessors; the id reads 0 and
 * the name null until set.
 */
package com.valleto.classes.valleto.model;

public class QABookTag {

    private String bookTagName;
    private int bookTagId;

    public String getBookTagName() {
        return bookTagName;
    }

    public void setBookTagName(String bookTagName) {
        this.bookTagName = bookTagName;
    }

    public int getBookTagId() {
        return bookTagId;
    }

    public void setBookTagId(int bookTagId) {
        this.bookTagId = bookTagId;
    }
}
