/*
 * Extends Course with selection and current-state flags, a bullet count, duration and expiry
 * strings, and a list of Group objects. getBookCount totals the books across those groups, not the
 * books list inherited from Course.
 */
package com.valleto.classes.valleto.model;

import java.util.List;

public class CourseByGroup extends Course {
    private boolean selected;
    private boolean current;
    private int courseBullets;
    private String courseVideoDurationString;
    /**
     * Unlike Book, this field has no default and stays null until setExpireTimeString is called.
     */
    private String expireTimeString;
    private List<Group> groups;

    /**
     * Adds each group's getBooks().size(). For example, groups holding 3 and 4 books give 7, and
     * an empty groups list gives 0. groups and each group's book list must be non-null, or the
     * loop throws NullPointerException.
     */
    public int getBookCount(){
        int count = 0;
        for (Group group : groups){
            count += group.getBooks().size();
        }
        return count;
    }

    public int getCourseBullets() {
        return courseBullets;
    }

    public String getCourseVideoDurationString() {
        return courseVideoDurationString;
    }

    public String getExpireTimeString() {
        return expireTimeString;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCourseBullets(int courseBullets) {
        this.courseBullets = courseBullets;
    }

    public void setCourseVideoDurationString(String courseVideoDurationString) {
        this.courseVideoDurationString = courseVideoDurationString;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setExpireTimeString(String expireTimeString) {
        this.expireTimeString = expireTimeString;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
