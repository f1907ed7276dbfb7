/*
 * Holds one reading within a course and book: ids, names, order numbers, an icon, an expiry date,
 * a mark-video flag and the reading's detail entries. setCurrentBullet walks the detail list once,
 * sets current on entries whose bullet id matches and clears it on all others. After the call,
 * only entries with that id are current. The detail list must be set before that call.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.Date;
import java.util.List;

public class V2VideoWrap {

    private String bookIcon;
    private int bookId;
    private String bookName;
    private int bookOrder;
    private boolean canMarkVideo;
    private int courseId;
    private String courseName;
    private int courseOrder;
    /**
     * The getter returns the same Date object that was set, so changing it elsewhere changes this
     * wrapper too.
     */
    private Date expireDate;
    private int readingId;
    private String readingName;
    private int readingOrder;
    private List<V2ReadingDetail> details;

    public String getBookIcon() {
        return bookIcon;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getBookOrder() {
        return bookOrder;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public int getCourseOrder() {
        return courseOrder;
    }

    public List<V2ReadingDetail> getDetails() {
        return details;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public int getReadingId() {
        return readingId;
    }

    public String getReadingName() {
        return readingName;
    }

    public int getReadingOrder() {
        return readingOrder;
    }

    public boolean isCanMarkVideo() {
        return canMarkVideo;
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

    public void setBookOrder(int bookOrder) {
        this.bookOrder = bookOrder;
    }

    public void setCanMarkVideo(boolean canMarkVideo) {
        this.canMarkVideo = canMarkVideo;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseOrder(int courseOrder) {
        this.courseOrder = courseOrder;
    }

    // Marks the matching bullet as current; an unstarted one (status 0) becomes status 1.
    public void setCurrentBullet(int bulletId) {
        // A null details list throws NullPointerException here; an empty list does nothing, and an
        // id that matches no entry clears current on every entry.
        for (V2ReadingDetail detail : details) {
            if (bulletId == detail.getBulletId()) {
                detail.setCurrent(true);
                // Only status 0 is advanced, and any other status is kept. With ids 5, 7 and 9 at
                // statuses 0, 0 and 2, setCurrentBullet(7) makes 7 current at status 1; 5 and 9
                // stop being current and keep statuses 0 and 2.
                if(detail.getBulletStatus() == 0) {
                    detail.setBulletStatus(1);
                }
            } else {
                detail.setCurrent(false);
            }
        }
    }

    public void setDetails(List<V2ReadingDetail> details) {
        this.details = details;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public void setReadingName(String readingName) {
        this.readingName = readingName;
    }

    public void setReadingOrder(int readingOrder) {
        this.readingOrder = readingOrder;
    }

}
