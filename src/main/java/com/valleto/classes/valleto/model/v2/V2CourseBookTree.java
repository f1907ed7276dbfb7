/*
 * A read-only data holder with no setters or constructor, so its private fields can only be filled
 * by reflection, such as a JSON parser. Each course carries its own nested list of book ids and
 * names.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

/**
 * A course with its books, as the favourite-video filter lists them.
 */
public class V2CourseBookTree {
    private int courseId;
    private String courseName;
    private List<BookItem> books;

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    /**
     * The list is returned as stored, not copied, and is null when nothing filled it.
     */
    public List<BookItem> getBooks() {
        return books;
    }

    public static class BookItem {
        private int bookId;
        private String bookName;

        public int getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }
    }
}
