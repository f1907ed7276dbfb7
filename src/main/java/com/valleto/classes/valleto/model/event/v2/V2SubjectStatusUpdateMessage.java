/*
 * Carries an updated status: current and total points for the subject and for the book, colour,
 * division and reached-level codes, the reading, group and subject ids, a level-up flag with its
 * target level, and a list of V2BookLevel entries. Each value is stored and returned through a
 * plain accessor with no checks and nothing derived.
 */
package com.valleto.classes.valleto.model.event.v2;

import com.valleto.classes.valleto.model.v2.V2BookLevel;

import java.util.List;

public class V2SubjectStatusUpdateMessage {

    private int bookCurrentPoint;
    private int bookLevelUpTo;
    private int bookTotolPoint;
    /**
     * Same name as V2Book.currentColor, where the values 0 to 3 pick distinct colour resources and
     * any other value falls back to the one for 0.
     */
    private int currentColor;
    private int currentPoint;
    private int divisionLevel;
    private int groupId;
    /**
     * Because the field name begins with is, its accessors are isBookLevelUp and setBookLevelUp
     * rather than a get/set pair named after the field.
     */
    private boolean isBookLevelUp;
    /**
     * Same element type as V2Book.points, whose entries getLevelText reads by index; here the list
     * is kept as the reference passed in and is null until set.
     */
    private List<V2BookLevel> points;
    private int reachLevel;
    private int readingId;
    private int subjectId;

    public int getBookCurrentPoint() {
        return bookCurrentPoint;
    }

    public int getBookLevelUpTo() {
        return bookLevelUpTo;
    }

    public int getBookTotolPoint() {
        return bookTotolPoint;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public int getCurrentPoint() {
        return currentPoint;
    }

    public int getDivisionLevel() {
        return divisionLevel;
    }

    public int getGroupId() {
        return groupId;
    }

    public List<V2BookLevel> getPoints() {
        return points;
    }

    public int getReachLevel() {
        return reachLevel;
    }

    public int getReadingId() {
        return readingId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public boolean isBookLevelUp() {
        return isBookLevelUp;
    }

    public void setBookCurrentPoint(int bookCurrentPoint) {
        this.bookCurrentPoint = bookCurrentPoint;
    }

    public void setBookLevelUp(boolean bookLevelUp) {
        isBookLevelUp = bookLevelUp;
    }

    public void setBookLevelUpTo(int bookLevelUpTo) {
        this.bookLevelUpTo = bookLevelUpTo;
    }

    public void setBookTotolPoint(int bookTotolPoint) {
        this.bookTotolPoint = bookTotolPoint;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }

    public void setCurrentPoint(int currentPoint) {
        this.currentPoint = currentPoint;
    }

    public void setDivisionLevel(int divisionLevel) {
        this.divisionLevel = divisionLevel;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setPoints(List<V2BookLevel> points) {
        this.points = points;
    }

    public void setReachLevel(int reachLevel) {
        this.reachLevel = reachLevel;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }
}
