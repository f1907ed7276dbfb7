/*
 * Groups a list of V2ReadingDetail entries under a group id and name, with a current flag.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2BulletsGroup {

    /**
     * Not created by the constructor, so it stays null until setBullets is called; the list passed
     * in is kept as the same reference.
     */
    private List<V2ReadingDetail> bullets;
    private int groupId;
    private String groupName;
    /**
     * Defaults to false; only setCurrent changes it.
     */
    private boolean current = false;

    public V2BulletsGroup() {
    }

    public List<V2ReadingDetail> getBullets() {
        return bullets;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setBullets(List<V2ReadingDetail> bullets) {
        this.bullets = bullets;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

}
