/*
 * One entry in a ranking: an avatar in two forms, a rateORCount string and a student name, all
 * text with plain accessors. RankDetailModel keeps a list of these in rankingAllData.
 */
package com.valleto.classes.valleto.model;

public class RankDetail extends BaseModel {
    private String avatar;
    private String avatarFullPath;
    private String rateORCount;
    private String studentName;

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarFullPath() {
        return avatarFullPath;
    }

    public String getRateORCount() {
        return rateORCount;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setAvatar(final String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarFullPath(final String avatarFullPath) {
        this.avatarFullPath = avatarFullPath;
    }

    public void setRateORCount(final String rateORCount) {
        this.rateORCount = rateORCount;
    }

    public void setStudentName(final String studentName) {
        this.studentName = studentName;
    }

}
