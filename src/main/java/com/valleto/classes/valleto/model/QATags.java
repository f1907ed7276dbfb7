/*
 * Groups tags under one name and filters them by category on demand.
 */
package com.valleto.classes.valleto.model;

import com.valleto.classes.valleto.model.v2.V2QaTag;

import java.util.ArrayList;
import java.util.List;

public class QATags {

    private String GroupName;

    private List<V2QaTag> Tags;

    public void setGroupName(String GroupName) {
        this.GroupName = GroupName;
    }

    public void setTags(List<V2QaTag> Tags) {
        this.Tags = Tags;
    }

    public String getGroupName() {
        return GroupName;
    }

    public List<V2QaTag> getTags() {
        return Tags;
    }

    /**
     * Walks Tags in order and copies each tag whose getTagCategory() equals category into a new
     * list, so the result keeps source order, the stored list is left untouched, and no match
     * yields an empty list. Tags must be set first, or the loop throws NullPointerException.
     */
    public List<V2QaTag> getTagsByCategory(String category) {
        List<V2QaTag> list = new ArrayList<>();
        for (V2QaTag item : Tags) {
            if (item.getTagCategory().equals(category)) {
                list.add(item);
            }
        }
        return list;

    }

}
