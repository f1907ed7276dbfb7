/*
 * Wraps one V2SimpleVideo together with the reading it belongs to, its own difficulty, its exam
 * frequency and a current flag. Most getters and setters forward to the wrapped video, so a bullet
 * reads and writes that shared object rather than a copy, while the reading fields, ratings and
 * current flag live on the bullet. setV2SimpleVideo must be called before any forwarding method,
 * or those methods throw NullPointerException. The class also builds the row text and picks the
 * play icon drawable from the status.
 */
package com.valleto.classes.valleto.model.v2;

import com.valleto.classes.valleto.R;

public class V2SimpleBullet {
    /**
     * Number of filled stars out of three in the display text; a value of 0 or below leaves the
     * difficulty segment out.
     */
    private int difficulty;
    /**
     * Uses the same star scale as difficulty and drives the second segment.
     */
    private int examFrequence;
    /**
     * Kept on the bullet, not the video, so two bullets sharing one video can differ here.
     */
    private boolean isCurrent;
    private int readingId;
    private String readingName;
    /**
     * Target of every forwarding accessor; it is never created here.
     */
    private V2SimpleVideo v2SimpleVideo;

    public int getBulletId() {
        return this.v2SimpleVideo.getBulletId();
    }

    public String getBulletName() {
        return this.v2SimpleVideo.getBulletName();
    }

    public int getBulletStatus() {
        return this.v2SimpleVideo.getBulletStatus();
    }

    // Duration text followed by three-star ratings for difficulty and importance
    public String getDiffcultAndDuration() {
        // Each segment starts with its separator so it can be appended straight after the duration
        // text, and an empty builder means the segment is left out.
        StringBuilder difficultyText = new StringBuilder("");
        if (this.difficulty > 0) {
            difficultyText.append(" | ");
            difficultyText.append("难易程度：");
            // Always three symbols, filled while i is below the rating and hollow after it;
            // difficulty 2 gives ★★☆, and any value of 3 or more gives ★★★.
            for (int i = 0; i < 3; i++) {
                if (i < this.difficulty) {
                    difficultyText.append("★");
                } else {
                    difficultyText.append("☆");
                }
            }
        }
        StringBuilder importanceText = new StringBuilder("");
        if (this.examFrequence > 0) {
            importanceText.append(" | ");
            importanceText.append("重要程度：");
            // Follows the same three-symbol rule for exam frequency, so frequency 1 gives ★☆☆.
            for (int i = 0; i < 3; i++) {
                if (i < this.examFrequence) {
                    importanceText.append("★");
                } else {
                    importanceText.append("☆");
                }
            }
        }
        // With duration text D, difficulty 2 and frequency 0, the result is D, then the separator,
        // the label and ★★☆, with no importance segment.
        return getDurationText() + difficultyText.toString() + importanceText.toString();
    }

    public int getDifficulty() {
        return this.difficulty;
    }

    public int getDuration() {
        return this.v2SimpleVideo.getDuration();
    }

    public String getDurationText() {
        return this.v2SimpleVideo.getDurationText();
    }

    public int getExamFrequence() {
        return this.examFrequence;
    }

    public int getLastProgress() {
        return this.v2SimpleVideo.getLastProgress();
    }

    public String getLiveId() {
        return this.v2SimpleVideo.getLiveId();
    }

    public String getLiveURL() {
        return this.v2SimpleVideo.getLiveURL();
    }

    public int getReadingId() {
        return this.readingId;
    }

    public String getReadingName() {
        return this.readingName;
    }

    public int getSubjectCompletedStatus() {
        return this.v2SimpleVideo.getSubjectCompletedStatus();
    }

    public int getSubjectId() {
        return this.v2SimpleVideo.getSubjectId();
    }

    public String getSubjectName() {
        return this.v2SimpleVideo.getSubjectName();
    }

    public V2SimpleVideo getV2SimpleVideo() {
        return this.v2SimpleVideo;
    }

    // Status 1 is started, 2 is finished; anything else counts as not started
    public int getVideoIconResource() {
        int iconResource;
        int bulletStatus = getBulletStatus();
        // Status 0 and the fallback inside the nested test pick the same drawable, so only 1 and 2
        // lead anywhere else.
        if (bulletStatus == 0) {
            iconResource = R.drawable.play_not_start;
        } else if (bulletStatus != 1) {
            iconResource = bulletStatus != 2 ? R.drawable.play_not_start : R.drawable.play_finished;
        } else {
            iconResource = R.drawable.play_start;
        }
        return iconResource;
    }

    public int getVideoId() {
        return this.v2SimpleVideo.getVideoId();
    }

    public boolean isBulletIsImportance() {
        return this.v2SimpleVideo.isBulletIsImportance();
    }

    public boolean isCollected() {
        return this.v2SimpleVideo.isCollected();
    }

    public boolean isCurrent() {
        return this.isCurrent;
    }

    public boolean isLiveBullet() {
        return this.v2SimpleVideo.isLiveBullet();
    }

    /**
     * Writes through to the shared video, so every holder of that object sees the change,
     * including the book whose list produced this bullet.
     */
    public void setBulletId(int bulletId) {
        this.v2SimpleVideo.setBulletId(bulletId);
    }

    public void setBulletIsImportance(boolean bulletIsImportance) {
        this.v2SimpleVideo.setBulletIsImportance(bulletIsImportance);
    }

    public void setBulletName(String bulletName) {
        this.v2SimpleVideo.setBulletName(bulletName);
    }

    public void setBulletStatus(int bulletStatus) {
        this.v2SimpleVideo.setBulletStatus(bulletStatus);
    }

    public void setCollected(boolean collected) {
        this.v2SimpleVideo.setCollected(collected);
    }

    /**
     * The only flag held on the bullet itself; nothing here clears it on other bullets.
     */
    public void setCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setDuration(int duration) {
        this.v2SimpleVideo.setDuration(duration);
    }

    public void setDurationText(String durationText) {
        this.v2SimpleVideo.setDurationText(durationText);
    }

    public void setExamFrequence(int examFrequence) {
        this.examFrequence = examFrequence;
    }

    public void setLastProgress(int lastProgress) {
        this.v2SimpleVideo.setLastProgress(lastProgress);
    }

    public void setLiveBullet(boolean liveBullet) {
        this.v2SimpleVideo.setLiveBullet(liveBullet);
    }

    public void setLiveId(String liveId) {
        this.v2SimpleVideo.setLiveId(liveId);
    }

    public void setLiveURL(String liveURL) {
        this.v2SimpleVideo.setLiveURL(liveURL);
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public void setReadingName(String readingName) {
        this.readingName = readingName;
    }

    public void setSubjectCompletedStatus(int subjectCompletedStatus) {
        this.v2SimpleVideo.setSubjectCompletedStatus(subjectCompletedStatus);
    }

    public void setSubjectId(int subjectId) {
        this.v2SimpleVideo.setSubjectId(subjectId);
    }

    public void setSubjectName(String subjectName) {
        this.v2SimpleVideo.setSubjectName(subjectName);
    }

    public void setV2SimpleVideo(V2SimpleVideo v2SimpleVideo) {
        this.v2SimpleVideo = v2SimpleVideo;
    }

    public void setVideoId(int videoId) {
        this.v2SimpleVideo.setVideoId(videoId);
    }
}
