package com.valleto.classes.valleto.model.v2;

/**
 * One choice of a common select list: key, the text shown, whether it is chosen, and whether the
 * text can be edited in place.
 */
public class V2CommonSelectItem {
    private String key;
    private String value;
    private boolean selected;
    private boolean editable;

    /**
     * Builds the "all" entry: key "-1", text "全部", not selected.
     */
    public static V2CommonSelectItem getDefaultAllBook() {
        V2CommonSelectItem item = new V2CommonSelectItem();
        item.key = "-1";
        item.value = "全部";
        return item;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEditable() {
        return editable;
    }
}
