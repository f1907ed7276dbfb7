/*
 * Summary of one ranking: its name, unit and type, the ranking and rateORCount values, and the
 * champion's avatar in two forms and nick name. Everything is text except rankingType, an int that
 * stays 0 until set. The class only stores and returns values, with no checks on what is set.
 */
package com.valleto.classes.valleto.model;

public class RankingModel extends BaseModel {
    private String championAvatar;
    private String championAvatarFullPath;

    private String championNickName;

    /**
     * Kept as a String rather than a number, so ordering or arithmetic on it needs parsing by the
     * caller.
     */
    private String ranking;
    private String rankingName;
    private int rankingType;
    private String rankingUnit;
    private String rateORCount;

    public String getChampionAvatar() {
        return championAvatar;
    }

    public String getChampionAvatarFullPath() {
        return championAvatarFullPath;
    }

    public String getChampionNickName() {
        return championNickName;
    }

    public String getRanking() {
        return ranking;
    }

    public String getRankingName() {
        return rankingName;
    }

    public int getRankingType() {
        return rankingType;
    }

    public String getRankingUnit() {
        return rankingUnit;
    }

    public String getRateORCount() {
        return rateORCount;
    }

    public void setChampionAvatar(final String championAvatar) {
        this.championAvatar = championAvatar;
    }

    public void setChampionAvatarFullPath(final String championAvatarFullPath) {
        this.championAvatarFullPath = championAvatarFullPath;
    }

    public void setChampionNickName(final String championNickName) {
        this.championNickName = championNickName;
    }

    public void setRanking(final String ranking) {
        this.ranking = ranking;
    }

    public void setRankingName(final String rankingName) {
        this.rankingName = rankingName;
    }

    public void setRankingType(final int rankingType) {
        this.rankingType = rankingType;
    }

    public void setRankingUnit(final String rankingUnit) {
        this.rankingUnit = rankingUnit;
    }

    public void setRateORCount(final String rateORCount) {
        this.rateORCount = rateORCount;
    }
}
