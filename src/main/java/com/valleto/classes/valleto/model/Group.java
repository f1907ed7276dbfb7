package com.valleto.classes.valleto.model;

import java.util.List;

/**
 * A group of books inside a course, with its display name and total video time text.
 */
public class Group {
    private String groupName;
    private String videoDurationString;
    private List<Book> books;

    public String getGroupName() {
        return groupName;
    }

    public String getVideoDurationString() {
        return videoDurationString;
    }

    public List<Book> getBooks() {
        return books;
    }
}
