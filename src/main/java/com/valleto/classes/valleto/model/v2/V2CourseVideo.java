/*
 * Describes one course's video content: the course id, name and style class name, plus a list of
 * V2CourseVideoGroup entries, each with its own books and completion rate. Values pass through
 * plain getters and setters unchanged.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2CourseVideo {
    private int courseId;
    private String courseName, cssClassName;
    private List<V2CourseVideoGroup> groups;

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCssClassName() {
        return cssClassName;
    }

    public List<V2CourseVideoGroup> getGroups() {
        return groups;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCssClassName(String cssClassName) {
        this.cssClassName = cssClassName;
    }

    public void setGroups(List<V2CourseVideoGroup> groups) {
        this.groups = groups;
    }
}
