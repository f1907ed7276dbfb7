/*
 * Represents one favorited video as a flattened row. Each item carries its book, reading and
 * bullet ids and names, along with course, subject, group and duration data, so a list can show it
 * without walking nested structures. It extends BaseModel. Items come either from the no-argument
 * constructor plus setters, or from the nine-argument constructor used when flattening a book.
 */
package com.valleto.classes.valleto.model.v2;

import com.valleto.classes.valleto.model.BaseModel;

public class V2FavoriteVideoItem extends BaseModel {
    private int courseId, subjectId, bookId, bulletId, groupId, readingId;
    private String courseName, subjectName, bookName, bulletName, readingName, bookIcon, durationString;
    /**
     * Set by FavoriteVideoBook.getItems on the first bullet of each reading; the list shows the
     * reading name only above that item.
     */
    private boolean first;

    /**
     * Leaves every id at 0, every string null and first false; all values must then come from
     * setters.
     */
    public V2FavoriteVideoItem() {
    }

    /**
     * Builds one flattened item of a FavoriteVideoBook.
     */
    public V2FavoriteVideoItem(int bookId, String bookName, String bookIcon, int readingId, String readingName,
                               int bulletId, String bulletName, boolean first, int groupId) {
        // Only the passed-in fields are assigned here. courseId, subjectId, courseName,
        // subjectName and durationString keep their defaults of 0 or null unless a setter is
        // called afterward.
        this.bookId = bookId;
        this.bookName = bookName;
        this.bookIcon = bookIcon;
        this.readingId = readingId;
        this.readingName = readingName;
        this.bulletId = bulletId;
        this.bulletName = bulletName;
        this.first = first;
        this.groupId = groupId;
    }

    /**
     * Returns true only when the flag was passed as true to the nine-argument constructor; no
     * setter exists for it.
     */
    public boolean isFirst() {
        return first;
    }

    public String getBookIcon() {
        return bookIcon;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getBulletId() {
        return bulletId;
    }

    public String getBulletName() {
        return bulletName;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getDurationString() {
        return durationString;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getReadingId() {
        return readingId;
    }

    public String getReadingName() {
        return readingName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setBookIcon(String bookIcon) {
        this.bookIcon = bookIcon;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBulletId(int bulletId) {
        this.bulletId = bulletId;
    }

    public void setBulletName(String bulletName) {
        this.bulletName = bulletName;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public void setReadingName(String readingName) {
        this.readingName = readingName;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
