package com.valleto.classes.valleto.model;

import java.util.ArrayList;
import java.util.List;

public class QATags {

    private String GroupName;

    private List<QATag> Tags;

    public void setGroupName(String GroupName) {
        this.GroupName = GroupName;
    }

    public void setTags(List<QATag> Tags) {
        this.Tags = Tags;
    }

    public String getGroupName() {
        return GroupName;
    }

    public List<QATag> getTags() {
        return Tags;
    }

    /**
     * Builds a new list of tags whose category equals the argument, in their original order.
     * Throws NullPointerException if Tags was never set or an item's category is null.
     */
    public List<QATag> getTagsByCategory(String category) {
        List<QATag> list = new ArrayList<>();
        for (QATag item : Tags) {
            if (item.getTagCategory().equals(category)) {
                list.add(item);
            }
        }
        return list;

    }

}
