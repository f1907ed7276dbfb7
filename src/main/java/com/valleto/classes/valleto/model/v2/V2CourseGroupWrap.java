/*
 * Wraps a list of V2CourseGroup entries with a flag marking whether only free courses are present.
 * It has plain getters and setters and no other logic.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2CourseGroupWrap {
    private List<V2CourseGroup> courses;
    private boolean onlyFreeCourse;

    public List<V2CourseGroup> getCourses() {
        return courses;
    }

    public boolean isOnlyFreeCourse() {
        return onlyFreeCourse;
    }

    public void setCourses(List<V2CourseGroup> courses) {
        this.courses = courses;
    }

    public void setOnlyFreeCourse(boolean onlyFreeCourse) {
        this.onlyFreeCourse = onlyFreeCourse;
    }
}
