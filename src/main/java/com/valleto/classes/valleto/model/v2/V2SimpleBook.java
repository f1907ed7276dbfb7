/*
 * Book summary with course details, a completion rate, files and reading groups of videos.
 * getBulletList flattens the reading groups into one list of bullets, each pairing a video with
 * its reading id and name. getV2Files exposes the file list through the V2BaseBook override, and
 * the other accessors store and return values as given.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.ArrayList;
import java.util.List;

public class V2SimpleBook extends V2BaseBook {
    private String bookIcon;
    private int bookId;
    private String bookName;
    private float completedRate;
    private String courseIcon;
    private int courseId;
    private String courseName;
    private String expireDate;
    /**
     * Starts as an empty list, so getFiles and getV2Files return a non-null list unless setFiles
     * is given null.
     */
    private List<V2PdfFile> files = new ArrayList<>();
    /**
     * Has no default, so it must be set before getBulletList is called.
     */
    private List<V2SimpleBookReadingGroup> readingGroupList;

    public String getBookIcon() {
        return bookIcon;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    /**
     * Builds a new list on each call, in group order and then video order. Groups with 3 and 1
     * videos give 4 bullets, and the first three carry the first group's reading id and name.
     * readingGroupList and each group's video list must be non-null, or the loops throw
     * NullPointerException.
     */
    public List<V2SimpleBullet> getBulletList() {
        List<V2SimpleBullet> list = new ArrayList<>();
        for (V2SimpleBookReadingGroup simpleBookReadingGroup : readingGroupList) {
            for (V2SimpleVideo simpleVideo : simpleBookReadingGroup.getVideos()) {
                V2SimpleBullet simpleBullet = new V2SimpleBullet();
                simpleBullet.setReadingId(simpleBookReadingGroup.getReadingId());
                simpleBullet.setReadingName(simpleBookReadingGroup.getReadingName());
                // The bullet keeps this same video object, so setters called on the bullet change
                // the video held in this book; difficulty, exam frequency and the current flag
                // stay at their defaults.
                simpleBullet.setV2SimpleVideo(simpleVideo);
                list.add(simpleBullet);
            }
        }
        return list;
    }

    public float getCompletedRate() {
        return completedRate;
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

    public String getExpireDate() {
        return expireDate;
    }

    public List<V2PdfFile> getFiles() {
        return files;
    }

    public List<V2SimpleBookReadingGroup> getReadingGroupList() {
        return readingGroupList;
    }

    @Override
    public List<V2PdfFile> getV2Files() {
        return getFiles();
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

    public void setCompletedRate(float completedRate) {
        this.completedRate = completedRate;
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

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setFiles(List<V2PdfFile> files) {
        this.files = files;
    }

    public void setReadingGroupList(List<V2SimpleBookReadingGroup> readingGroupList) {
        this.readingGroupList = readingGroupList;
    }
}
