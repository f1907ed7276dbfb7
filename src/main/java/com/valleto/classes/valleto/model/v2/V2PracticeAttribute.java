/*
 * Pairs an int group with a string typeValue; V2FreedomFilter keeps a list of these as its
 * attribute picks.
 */
package com.valleto.classes.valleto.model.v2;

/**
 * 自由组题属性
 */
public class V2PracticeAttribute {
    private int group;
    private String typeValue;

    public int getGroup() {
        return group;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }
}
