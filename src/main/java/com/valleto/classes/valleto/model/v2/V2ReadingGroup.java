/*
 * Plain data holder for one group: an id, a name, a pay flag and its list of detail entries, all
 * set and read through accessors with no checks or derived values.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2ReadingGroup {
    /**
     * Null until setDetails is called; the list reference is stored and returned exactly as given.
     */
    private List<V2ReadingDetail> details;
    private boolean hasPay;
    private int groupId;
    private String groupName;

    public List<V2ReadingDetail> getDetails() {
        return details;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isHasPay() {
        return hasPay;
    }

    public void setDetails(List<V2ReadingDetail> details) {
        this.details = details;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHasPay(boolean hasPay) {
        this.hasPay = hasPay;
    }
}
