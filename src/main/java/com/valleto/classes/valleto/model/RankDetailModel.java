/*
 * Detail of one ranking: its name and unit, a top-level avatar in two forms, student name,
 * rateORCount and rateORCountRanking, plus every entry as RankDetail objects in rankingAllData.
 * All values apart from that list are strings and the class holds no logic, only accessors.
 */
package com.valleto.classes.valleto.model;

import java.util.List;

public class RankDetailModel extends BaseModel {
    private String avatar;
    private String avatarFullPath;
    /**
     * The getter returns the stored list itself, so changes made through it change this model; the
     * list is null until setRankingAllData runs.
     */
    private List<RankDetail> rankingAllData;
    private String rankingName;
    private String rankingUnit;
    private String rateORCount;
    /**
     * Stored as text like rateORCount, so any comparison or sorting by it needs parsing by the
     * caller.
     */
    private String rateORCountRanking;
    private String studentName;

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarFullPath() {
        return avatarFullPath;
    }

    public List<RankDetail> getRankingAllData() {
        return rankingAllData;
    }

    public String getRankingName() {
        return rankingName;
    }


    public String getRankingUnit() {
        return rankingUnit;
    }

    public String getRateORCount() {
        return rateORCount;
    }

    public String getRateORCountRanking() {
        return rateORCountRanking;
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

    public void setRankingAllData(final List<RankDetail> rankingAllData) {
        this.rankingAllData = rankingAllData;
    }

    public void setRankingName(final String rankingName) {
        this.rankingName = rankingName;
    }

    public void setRankingUnit(final String rankingUnit) {
        this.rankingUnit = rankingUnit;
    }

    public void setRateORCount(final String rateORCount) {
        this.rateORCount = rateORCount;
    }

    public void setRateORCountRanking(final String rateORCountRanking) {
        this.rateORCountRanking = rateORCountRanking;
    }


    public void setStudentName(final String studentName) {
        this.studentName = studentName;
    }
}
