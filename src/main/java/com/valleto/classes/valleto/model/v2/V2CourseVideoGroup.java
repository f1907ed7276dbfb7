/*
 * Holds one video group's id, name, V2Book list and completion rate, with a helper that formats
 * the rate as a percentage.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2CourseVideoGroup {
    private int groupId;
    private float completedRate;
    private String groupName;
    private List<V2Book> books;

    public List<V2Book> getBooks() {
        return books;
    }

    public float getCompletedRate() {
        return completedRate;
    }

    /**
     * Treats completedRate as a fraction. For example, 0.456 times 100 is 45.6, which rounds to 46
     * and gives "46%". A rate already in percent, such as 45, would print "4500%".
     */
    public String getCompletedRateText() {
        int rate = Math.round(completedRate * 100);
        return rate + "%";
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setBooks(List<V2Book> books) {
        this.books = books;
    }

    public void setCompletedRate(float completedRate) {
        this.completedRate = completedRate;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
