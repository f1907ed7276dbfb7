/*
 * Pairs a group id and a reading id with a V2ReadingDetail object, all set and read through plain
 * accessors.
 */
package com.valleto.classes.valleto.model.event.v2;

import com.valleto.classes.valleto.model.v2.V2ReadingDetail;

public class V2ReadingUpdateMessage {
    private int groupId;
    private int readingId;
    /**
     * Kept as the exact reference given to the setter, and null until the setter is called.
     */
    private V2ReadingDetail v2ReadingDetail;

    public int getGroupId() {
        return groupId;
    }

    public int getReadingId() {
        return readingId;
    }

    public V2ReadingDetail getV2ReadingDetail() {
        return v2ReadingDetail;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public void setV2ReadingDetail(V2ReadingDetail v2ReadingDetail) {
        this.v2ReadingDetail = v2ReadingDetail;
    }
}
