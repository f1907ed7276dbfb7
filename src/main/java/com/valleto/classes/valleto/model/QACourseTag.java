package com.valleto.classes.valleto.model;

import java.util.List;

/**
 * A course tag of the Q&A filter with the book tags under it.
 */
public class QACourseTag {
    private int courseTagId;
    private String courseTagName;
    private List<QABookTag> tags;

    public int getCourseTagId() {
        return courseTagId;
    }

    public String getCourseTagName() {
        return courseTagName;
    }

    public List<QABookTag> getTags() {
        return tags;
    }
}
