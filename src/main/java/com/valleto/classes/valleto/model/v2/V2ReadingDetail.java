/*
 * Describes one lesson bullet within a subject, with its progress, points, download state and
 * videos; it can also point at an intensive variant in intensiveBullet. suggestVideoType chooses
 * which of the two the display helpers read. Null or 1 uses this object, and 2 uses
 * intensiveBullet when it is set. Other values fall back to this object for the id and the
 * description text, but yield no video and the not-started icon. getBulletIdBySuggestVideoType,
 * getDiffcultAndDuration, getVideo and getVideoIconResource share this rule. getDownloadSpeed(int,
 * int) builds on getVideo and caches its lookup in downloadSpeed.
 */
package com.valleto.classes.valleto.model.v2;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.db.v2.V2DownloadHelper;

import java.util.List;

public class V2ReadingDetail {
    private int bulletId;
    private boolean bulletIsImportance;
    private String bulletName;
    private int bulletOrder;
    private int bulletStatus;
    private boolean checked = false;
    private boolean collected;
    private int currentPoints;
    private int detailType;
    private int difficulty;
    /**
     * Null means the speed has not been looked up yet; getDownloadSpeed(int, int) fills it, and
     * setDownloadSpeed(null) forces a fresh lookup on the next call.
     */
    private Integer downloadSpeed = null;
    private boolean downloaded;
    private String durationString;
    private int examFrequence;
    private boolean first;
    /**
     * Another instance of this class, used as the alternate source when suggestVideoType is 2; the
     * helpers here never consult its own intensiveBullet.
     */
    private V2ReadingDetail intensiveBullet;
    private boolean isCurrent;
    private boolean last;
    private int pointsReachLevel;
    private int subjectCompletedStatus;
    private int subjectGroupIndex = 0;
    private int subjectId;
    private String subjectName;
    private int subjectOrder;
    private Integer suggestVideoType = null;
    private int totalPoints;
    private String updateContent;
    /**
     * Starts as an empty string rather than null, so reading it before setUpdateLabel still yields
     * text.
     */
    private String updateLabel = "";
    private int updateType;
    private List<V2VideoDetail> videos;

    /**
     * Builds the line shown under a bullet from the given detail, which is not necessarily this
     * one. The line is the duration string, then a difficulty section and an importance section,
     * each drawn as three stars.
     */
    private String getDiffcultAndDurationByReadingDetail(V2ReadingDetail v2ReadingDetail) {
        StringBuilder difficultyText = new StringBuilder("");
        // A difficulty of 0 or less omits the section, and values above 3 still print three filled
        // stars because the loop stops at three. Example: difficulty 2 appends " | 难易程度:" and then
        // ★★☆.
        if (v2ReadingDetail.getDifficulty() > 0) {
            difficultyText.append(" | 难易程度:");
            for (int i = 0; i < 3; i++) {
                if (i < v2ReadingDetail.getDifficulty()) {
                    difficultyText.append("★");
                } else {
                    difficultyText.append("☆");
                }
            }
        }
        StringBuilder importanceText = new StringBuilder("");
        // Same rule for examFrequence: 1 gives ★☆☆, and 0 or less adds nothing.
        if (v2ReadingDetail.getExamFrequence() > 0) {
            importanceText.append(" | 重要程度:");
            for (int i = 0; i < 3; i++) {
                if (i < v2ReadingDetail.getExamFrequence()) {
                    importanceText.append("★");
                } else {
                    importanceText.append("☆");
                }
            }
        }
        // String concatenation turns a null durationString into the text null. Example: duration
        // 10:00, difficulty 2 and examFrequence 0 give "10:00 | 难易程度:★★☆".
        return v2ReadingDetail.getDurationString() + difficultyText.toString() + importanceText.toString();
    }

    public int getBulletId() {
        return this.bulletId;
    }

    public Integer getBulletIdBySuggestVideoType() {
        // Example: suggestVideoType 2 with intensiveBullet set returns the intensive bullet's id.
        // Type 2 without one, type 1, null or any other value return this bulletId.
        return (this.suggestVideoType == null || this.suggestVideoType.intValue() == 1) ? Integer.valueOf(this.bulletId) : (this.intensiveBullet == null || this.suggestVideoType.intValue() != 2) ? Integer.valueOf(this.bulletId) : this.intensiveBullet.getBulletId();
    }

    public String getBulletName() {
        return this.bulletName;
    }

    public int getBulletOrder() {
        return this.bulletOrder;
    }

    public int getBulletStatus() {
        return this.bulletStatus;
    }

    public int getCurrentPoints() {
        return this.currentPoints;
    }

    public int getDetailType() {
        return this.detailType;
    }

    public String getDiffcultAndDuration() {
        // Uses the same selection as getBulletIdBySuggestVideoType, so the text describes the
        // bullet whose id that method returns.
        return (this.suggestVideoType == null || this.suggestVideoType.intValue() == 1) ? getDiffcultAndDurationByReadingDetail(this) : (this.intensiveBullet == null || this.suggestVideoType.intValue() != 2) ? getDiffcultAndDurationByReadingDetail(this) : getDiffcultAndDurationByReadingDetail(this.intensiveBullet);
    }

    public int getDifficulty() {
        return this.difficulty;
    }

    /**
     * Returns the cached value without triggering a lookup, so it stays null until
     * getDownloadSpeed(int, int) or setDownloadSpeed stores one.
     */
    public Integer getDownloadSpeed() {
        return this.downloadSpeed;
    }

    public String getDurationString() {
        return this.durationString;
    }

    public int getExamFrequence() {
        return this.examFrequence;
    }

    public V2ReadingDetail getIntensiveBullet() {
        return this.intensiveBullet;
    }

    public int getPointsReachLevel() {
        return this.pointsReachLevel;
    }

    public int getPointsReachLevelResource() {
        // Levels 1 to 4 pick their building drawable; 0, negative values and values above 4 all
        // give buliding_0.
        switch (this.pointsReachLevel) {
            case 1:
                return R.drawable.buliding_1;
            case 2:
                return R.drawable.buliding_2;
            case 3:
                return R.drawable.buliding_3;
            case 4:
                return R.drawable.buliding_4;
            default:
                return R.drawable.buliding_0;
        }
    }

    public String getPointsText() {
        // Example: 3 current and 5 total points give "3/5 分"; nothing keeps current points at or
        // below the total.
        return this.currentPoints + "/" + this.totalPoints + " 分";
    }

    public int getSubjectCompletedStatus() {
        return this.subjectCompletedStatus;
    }

    public int getSubjectGroupIndex() {
        return this.subjectGroupIndex;
    }

    public int getSubjectId() {
        return this.subjectId;
    }

    public String getSubjectName() {
        return this.subjectName;
    }

    public int getSubjectOrder() {
        return this.subjectOrder;
    }

    public Integer getSuggestVideoType() {
        return this.suggestVideoType;
    }

    public int getTotalPoints() {
        return this.totalPoints;
    }

    public String getUpdateContent() {
        return this.updateContent;
    }

    public String getUpdateLabel() {
        return this.updateLabel;
    }

    public int getUpdateType() {
        return this.updateType;
    }

    public V2VideoDetail getVideo() {
        // Null or 1 reads only the first entry of this bullet's videos. A missing or empty list
        // gives null, while a null first element throws IllegalArgumentException.
        if (this.suggestVideoType == null || this.suggestVideoType.intValue() == 1) {
            if (this.videos == null || this.videos.size() == 0) {
                return null;
            }
            V2VideoDetail v2VideoDetail = this.videos.get(0);
            if (v2VideoDetail != null) {
                return v2VideoDetail;
            }
            throw new IllegalArgumentException("非法的video参数");
        } else if (this.suggestVideoType.intValue() != 2) {
            return null;
        } else {
            // For type 2 the same first-entry rule applies to intensiveBullet's videos; a missing
            // intensive bullet is treated like an empty list.
            if (this.intensiveBullet == null || this.intensiveBullet.getVideos() == null || this.intensiveBullet.getVideos().size() == 0) {
                return null;
            }
            V2VideoDetail v2VideoDetail2 = this.intensiveBullet.getVideos().get(0);
            if (v2VideoDetail2 != null) {
                return v2VideoDetail2;
            }
            throw new IllegalArgumentException("非法的video参数");
        }
    }

    public int getVideoIconResource() {
        if (this.suggestVideoType == null || this.suggestVideoType.intValue() == 1) {
            // Status 0 maps to not started, 1 to started, 2 to finished, and any other value to
            // not started.
            switch (getBulletStatus()) {
                case 0:
                    return R.drawable.play_not_start;
                case 1:
                    return R.drawable.play_start;
                case 2:
                    return R.drawable.play_finished;
                default:
                    return R.drawable.play_not_start;
            }
        } else if (this.suggestVideoType.intValue() != 2) {
            return R.drawable.play_not_start;
        } else {
            // With no intensive bullet, the icon falls back to not started rather than to this
            // bullet's own status.
            if (this.intensiveBullet == null) {
                return R.drawable.play_not_start;
            }
            switch (this.intensiveBullet.getBulletStatus()) {
                case 0:
                    return R.drawable.play_not_start;
                case 1:
                    return R.drawable.play_start;
                case 2:
                    return R.drawable.play_finished;
                default:
                    return R.drawable.play_not_start;
            }
        }
    }

    public List<V2VideoDetail> getVideos() {
        return this.videos;
    }

    public Integer getDownloadSpeed(int courseId, int speedType) {
        // Only a call that finds null queries V2DownloadHelper; later calls return the cached
        // value even for a different courseId or speedType. If getVideo returns null, getVideoId
        // throws NullPointerException. A null result from the helper is not cached, so the lookup
        // repeats on the next call.
        if (this.downloadSpeed == null) {
            this.downloadSpeed = V2DownloadHelper.getDownloadSpeed(courseId, getVideo().getVideoId(), speedType);
        }
        return this.downloadSpeed;
    }

    public boolean isBulletIsImportance() {
        return this.bulletIsImportance;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isCollected() {
        return this.collected;
    }

    public boolean isCurrent() {
        return this.isCurrent;
    }

    public boolean isDownloaded() {
        return this.downloaded;
    }

    public boolean isFirst() {
        return this.first;
    }

    public boolean isLast() {
        return this.last;
    }

    public void setBulletId(int bulletId) {
        this.bulletId = bulletId;
    }

    public void setBulletIsImportance(boolean bulletIsImportance) {
        this.bulletIsImportance = bulletIsImportance;
    }

    public void setBulletName(String bulletName) {
        this.bulletName = bulletName;
    }

    public void setBulletOrder(int bulletOrder) {
        this.bulletOrder = bulletOrder;
    }

    public void setBulletStatus(int bulletStatus) {
        this.bulletStatus = bulletStatus;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setCurrent(boolean current) {
        this.isCurrent = current;
    }

    public void setCurrentPoints(int currentPoints) {
        this.currentPoints = currentPoints;
    }

    public void setDetailType(int detailType) {
        this.detailType = detailType;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setDownloadSpeed(Integer downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public void setExamFrequence(int examFrequence) {
        this.examFrequence = examFrequence;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setIntensiveBullet(V2ReadingDetail intensiveBullet) {
        this.intensiveBullet = intensiveBullet;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setPointsReachLevel(int pointsReachLevel) {
        this.pointsReachLevel = pointsReachLevel;
    }

    public void setSubjectCompletedStatus(int subjectCompletedStatus) {
        this.subjectCompletedStatus = subjectCompletedStatus;
    }

    public void setSubjectGroupIndex(int subjectGroupIndex) {
        this.subjectGroupIndex = subjectGroupIndex;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setSubjectOrder(int subjectOrder) {
        this.subjectOrder = subjectOrder;
    }

    public void setSuggestVideoType(Integer suggestVideoType) {
        this.suggestVideoType = suggestVideoType;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public void setUpdateLabel(String updateLabel) {
        this.updateLabel = updateLabel;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setVideos(List<V2VideoDetail> videos) {
        this.videos = videos;
    }
}
