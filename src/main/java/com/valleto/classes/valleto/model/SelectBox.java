package com.valleto.classes.valleto.model;

/**
 * One choice of a select-box screen: a key, the text shown, and whether it is chosen. The list
 * travels as JSON under "select-json".
 */
public class SelectBox {
    private int key;
    private String value;
    private boolean selected;

    public SelectBox(int key, String value, boolean selected) {
        this.key = key;
        this.value = value;
        this.selected = selected;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
