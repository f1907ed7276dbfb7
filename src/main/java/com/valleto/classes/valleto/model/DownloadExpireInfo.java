/*
 * Read-only record of when access to one downloaded bullet ends, with the ids and names of its
 * course, book, subject and reading. No method sets a field, so each getter returns whatever
 * filled the object from outside, or 0 or null if nothing did.
 */
package com.valleto.classes.valleto.model;

import java.util.Date;

/**
 * Expiry time of one downloaded bullet together with the names of its course, book, subject and
 * reading.
 */
public class DownloadExpireInfo {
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
     * Null when nothing filled it, so a caller comparing it with the current time needs a null
     * check first.
     */
    private Date expireTime;

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getReadingId() {
        return readingId;
    }

    public String getReadingName() {
        return readingName;
    }

    public int getBulletId() {
        return bulletId;
    }

    public String getBulletName() {
        return bulletName;
    }

    public Date getExpireTime() {
        return expireTime;
    }
}
