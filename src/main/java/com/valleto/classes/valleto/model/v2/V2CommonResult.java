/*
 * Gathers a course-wide result: a list of per-book results, a separate list of V2Book entries, the
 * course level change, point totals and skill counts. Only hasBookLevelUp computes anything,
 * scanning the per-book results for a book that reached level 4.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2CommonResult {
    /**
     * books and bookList are independent lists of different types, and hasBookLevelUp reads only
     * books.
     */
    private List<V2CommonBookResult> books;
    private List<V2Book> bookList;
    private int courseLevelUpTo;
    private boolean isCourseLevelUp;
    private int totalPoints;
    /**
     * gainPoints and lostPoint are stored apart and are not folded into totalPoints here.
     */
    private int gainPoints;
    private int lostPoint;
    private int skillsCount;
    private int upSkillsCount;
    private int downSkillsCount;
    private int courseId;

    public List<V2CommonBookResult> getBooks() {
        return books;
    }

    public List<V2Book> getBookList() {
        return bookList;
    }

    public void setBookList(List<V2Book> bookList) {
        this.bookList = bookList;
    }

    public void setBooks(List<V2CommonBookResult> books) {
        this.books = books;
    }

    public int getCourseLevelUpTo() {
        return courseLevelUpTo;
    }

    public void setCourseLevelUpTo(int courseLevelUpTo) {
        this.courseLevelUpTo = courseLevelUpTo;
    }

    public boolean isCourseLevelUp() {
        return isCourseLevelUp;
    }

    public void setCourseLevelUp(boolean courseLevelUp) {
        isCourseLevelUp = courseLevelUp;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public int getGainPoints() {
        return gainPoints;
    }

    public void setGainPoints(int gainPoints) {
        this.gainPoints = gainPoints;
    }

    public int getLostPoint() {
        return lostPoint;
    }

    public void setLostPoint(int lostPoint) {
        this.lostPoint = lostPoint;
    }

    public int getSkillsCount() {
        return skillsCount;
    }

    public void setSkillsCount(int skillsCount) {
        this.skillsCount = skillsCount;
    }

    public int getUpSkillsCount() {
        return upSkillsCount;
    }

    public void setUpSkillsCount(int upSkillsCount) {
        this.upSkillsCount = upSkillsCount;
    }

    public int getDownSkillsCount() {
        return downSkillsCount;
    }

    public void setDownSkillsCount(int downSkillsCount) {
        this.downSkillsCount = downSkillsCount;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    /**
     * Returns on the first match, so the order of books does not change the answer, and an empty
     * list gives false. The for-each loop dereferences books, so setBooks must have stored a
     * non-null list first or a NullPointerException is thrown.
     */
    public boolean hasBookLevelUp() {
        for (V2CommonBookResult bookResult : books) {
            // Both tests must pass. A book flagged as levelled up to 3 does not count, and neither
            // does one whose target is 4 but whose flag is false.
            if (bookResult.isBookLevelUp() && bookResult.getBookLevelUpTo() == 4) {
                return true;
            }
        }
        return false;
    }
}
