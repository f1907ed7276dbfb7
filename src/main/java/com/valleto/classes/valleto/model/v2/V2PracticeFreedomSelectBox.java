/*
 * One option in a difficulty or question-type filter row, with id, name, order and a selected
 * flag. getDefaultSelectBox returns the catch-all option with id -1, name "全部" and order 0, and
 * selected false.
 */
package com.valleto.classes.valleto.model.v2;

/**
 * 自由组题难易度 题型等等选择
 */
public class V2PracticeFreedomSelectBox {
    private int filterId;
    private String filterName;
    /**
     * Only stored here; this class does not sort by it, so the code that lists the options decides
     * how it is used.
     */
    private int filterOrder;
    private boolean selected = false;

    public static V2PracticeFreedomSelectBox getDefaultSelectBox(){
        V2PracticeFreedomSelectBox box = new V2PracticeFreedomSelectBox();
        box.setFilterId(-1);
        box.setFilterName("全部");
        box.setFilterOrder(0);
        return box;
    }

    public int getFilterId() {
        return filterId;
    }

    public String getFilterName() {
        return filterName;
    }

    public int getFilterOrder() {
        return filterOrder;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setFilterOrder(int filterOrder) {
        this.filterOrder = filterOrder;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
