/*
 * Data holder for one reading, its groups and the id of the group currently selected; the
 * accessors store and return values without validation.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2ReadingGroups {
    private List<V2ReadingGroup> groups;
    private int readingId;
    private String readingName;
    /**
     * Starts at 0 until set, and nothing here checks that the id matches any entry in groups.
     */
    private int selectedGroupId = 0;

    public List<V2ReadingGroup> getGroups() {
        return groups;
    }

    public int getReadingId() {
        return readingId;
    }

    public String getReadingName() {
        return readingName;
    }

    public int getSelectedGroupId() {
        return selectedGroupId;
    }

    public void setGroups(List<V2ReadingGroup> groups) {
        this.groups = groups;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public void setReadingName(String readingName) {
        this.readingName = readingName;
    }

    public void setSelectedGroupId(int selectedGroupId) {
        this.selectedGroupId = selectedGroupId;
    }
}
