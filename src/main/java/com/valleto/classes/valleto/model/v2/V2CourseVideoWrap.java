/*
 * Combines a list of V2CourseVideo courses with one V2LastRecord, through plain accessors only.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2CourseVideoWrap {
    /**
     * Unlike the other fields, this name starts with a capital letter; its accessors are getCourse
     * and setCourse.
     */
    private List<V2CourseVideo> Course;
    private V2LastRecord lastRecord;

    public List<V2CourseVideo> getCourse() {
        return Course;
    }

    public V2LastRecord getLastRecord() {
        return lastRecord;
    }

    public void setCourse(List<V2CourseVideo> course) {
        Course = course;
    }

    public void setLastRecord(V2LastRecord lastRecord) {
        this.lastRecord = lastRecord;
    }
}
