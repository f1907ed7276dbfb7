/*
 * Holds one favorited video bullet: its id, its name and a group id. FavoriteVideoBook.getItems
 * copies all three into each flattened item.
 */
package com.valleto.classes.valleto.model;

public class FavoriteVideoBullet extends BaseModel {
    private int bulletId;
    private String bulletName;
    /**
     * Passed through unchanged as the last argument of each flattened item.
     */
    private int groupId;

    public int getBulletId() {
        return bulletId;
    }

    public String getBulletName() {
        return bulletName;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setBulletId(int bulletId) {
        this.bulletId = bulletId;
    }

    public void setBulletName(String bulletName) {
        this.bulletName = bulletName;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
