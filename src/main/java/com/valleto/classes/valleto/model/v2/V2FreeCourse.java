/*
 * Describes one book entry in a list: its id, name, icon and status code, the id and name of its
 * group, and a video count with duration text. All eight fields pass through plain getters and
 * setters, with no validation and no derived values.
 */
package com.valleto.classes.valleto.model.v2;

public class V2FreeCourse {
    /**
     * videoCount and bookStatus are plain ints. Nothing here keeps videoCount non-negative or
     * gives meaning to bookStatus values.
     */
    private int bookStatus, videoCount, bookId, groupId;
    /**
     * videoDuration is stored as text and is not computed from or checked against videoCount.
     */
    private String bookIcon, bookName, groupName, videoDuration;

    public String getBookIcon() {
        return bookIcon;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public String getVideoDuration() {
        return videoDuration;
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

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }
}
