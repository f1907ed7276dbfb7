/*
 * Describes one book entry: its id, status code, name, icon and video duration text, plus the id
 * and name of the group it sits in. It has no logic; all seven fields are set and read through
 * plain accessors.
 */
package com.valleto.classes.valleto.model.v2;

public class V2EarlyBook {
    /**
     * bookStatus is an unchecked int code, and this class gives its values no meaning.
     */
    private int bookStatus, bookId, groupId;
    /**
     * bookVideoDurationString is held as ready-made text and passed through unchanged, with no
     * parsing or formatting here.
     */
    private String bookName, bookIcon, groupName, bookVideoDurationString;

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

    public String getBookVideoDurationString() {
        return bookVideoDurationString;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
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

    public void setBookVideoDurationString(String bookVideoDurationString) {
        this.bookVideoDurationString = bookVideoDurationString;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
