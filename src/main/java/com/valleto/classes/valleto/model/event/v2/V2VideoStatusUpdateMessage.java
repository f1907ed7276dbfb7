/*
 * Carries a bullet id and a bullet status code together with a group id and a reading id, each
 * through plain accessors.
 */
package com.valleto.classes.valleto.model.event.v2;

public class V2VideoStatusUpdateMessage {
    private int bulletId;
    /**
     * Stored as a raw int code; this class defines no named values or checks for it.
     */
    private int bulletStatus;
    private int groupId;
    private int readingId;

    public int getBulletId() {
        return bulletId;
    }

    public int getBulletStatus() {
        return bulletStatus;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getReadingId() {
        return readingId;
    }

    public void setBulletId(int bulletId) {
        this.bulletId = bulletId;
    }

    public void setBulletStatus(int bulletStatus) {
        this.bulletStatus = bulletStatus;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }
}
