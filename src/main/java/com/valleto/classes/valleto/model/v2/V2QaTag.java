/*
 * Tree node for a tag: each tag has an id, a name and a category, and may hold child tags of the
 * same type in subTags. subTags stays null until setSubTags is called, so code that walks the tree
 * must treat null as a leaf.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2QaTag {
    private List<V2QaTag> subTags;
    private String tagCategory;
    private int tagId;
    private String tagName;

    public List<V2QaTag> getSubTags() {
        return this.subTags;
    }

    public String getTagCategory() {
        return this.tagCategory;
    }

    public int getTagId() {
        return this.tagId;
    }

    public String getTagName() {
        return this.tagName;
    }

    public void setSubTags(List<V2QaTag> subTags) {
        this.subTags = subTags;
    }

    public void setTagCategory(String tagCategory) {
        this.tagCategory = tagCategory;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
