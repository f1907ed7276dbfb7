/*
 * Holds a book's icon, id, name, level and total points with plain accessors; unlike V2Book it
 * keeps no lists and derives no text or resources.
 */
package com.valleto.classes.valleto.model.v2;

public class V2BookLevelMaster {

    private String bookIcon;
    private int bookId;
    /**
     * No range check is made here, while V2Book treats 4 as the highest level when building its
     * text and choosing images.
     */
    private int bookLevel;
    private String bookName;
    private int totalPoints;

    public String getBookIcon() {
        return bookIcon;
    }

    public int getBookId() {
        return bookId;
    }

    public int getBookLevel() {
        return bookLevel;
    }

    public String getBookName() {
        return bookName;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setBookIcon(String bookIcon) {
        this.bookIcon = bookIcon;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookLevel(int bookLevel) {
        this.bookLevel = bookLevel;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }
}
