/*
 * Carries one most-recent study record: the course identity and icon, the book, subject, reading
 * and bullet it was at, each as an id and name pair, and a video-mode flag. Fields are read and
 * written only through plain accessors, with no checks or derived values. Int ids default to 0 and
 * names to null until they are set.
 */
package com.valleto.classes.valleto.model.v2;

/**
 * 最近的学习记录
 */
public class V2LastRecord {
    private String courseIcon;// 课程图标
    private int groupId;
    private int courseId;
    private String courseName;
    private int bookId;
    private String bookName;
    private int subjectId;
    private String subjectName;
    private int readingId;
    private String readingName;
    private int bulletId;
    private String bulletName;
    /**
     * False until setVideoMode(true) is called; the getter is isVideoMode, following the boolean
     * getter convention, so the property name seen by bean-style tools is videoMode.
     */
    private boolean videoMode;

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

    public String getCourseIcon() {
        return courseIcon;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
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

    public boolean isVideoMode() {
        return videoMode;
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

    public void setCourseIcon(String courseIcon) {
        this.courseIcon = courseIcon;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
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

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }
}
