/*
 * Wraps a Bullet together with the subject it belongs to and the list-screen flags downloaded and
 * checked, and passes most Bullet fields through its own getters and setters. setBullet must be
 * called before any pass-through method. Only getQuestionCount checks for a null Bullet, so the
 * other pass-through methods throw NullPointerException without one. The download speed is looked
 * up once through DownloadHelper and then cached in this instance.
 */
package com.valleto.classes.valleto.model;

import com.valleto.classes.valleto.model.db.DownloadHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SubjectBullet extends BaseModel {
    private Bullet bullet;
    private int subjectId;
    private String subjectName;
    private boolean downloaded;
    //默认不选中
    private boolean checked = false;
    /**
     * Null means the speed has not been looked up yet; see getDownloadSpeed.
     */
    private Integer downloadSpeed = null;

    public SubjectBullet() {
    }

    public int getBulletId() {
        return bullet.getBulletId();
    }

    public String getBulletName() {
        return bullet.getBulletName();
    }

    public int getBulletStatus() {
        return bullet.getBulletStatus();
    }

    /**
     * Only the first call queries DownloadHelper, using the id of the first video. Later calls
     * return the cached value, even when they pass a different studentId or questionId. If the
     * helper returns null, nothing is cached and the next call queries again. Because it relies on
     * getVideo, it fails when the video list is empty.
     */
    public Integer getDownloadSpeed(int studentId, int questionId) {
        if (downloadSpeed == null) {
            downloadSpeed = DownloadHelper.getDownloadSpeed(studentId, getVideo().getVideoId(), questionId);
        }
        return downloadSpeed;
    }


    /**
     * Parses the bullet's expiry text with the yyyy-MM-dd pattern and returns null when the text
     * cannot be parsed. A new formatter is built on every call.
     */
    public Date getExpireDate() {
        String expire = bullet.getExpireDate();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return simpleDateFormat.parse(expire);
        } catch (ParseException e) {
            return null;
        }
    }

    public int getPlayedVideo() {
        return bullet.getPlayedVideo();
    }

    public int getQuestionCount() {
        if (bullet == null) {
            return 0;
        } else {
            return bullet.getQuestionCount();
        }
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    /**
     * Returns the first entry of the wrapped Bullet's video list. An empty list makes List.get
     * throw IndexOutOfBoundsException.
     */
    public Video getVideo() {
        return getVideos().get(0);
    }

    public int getVideoCount() {
        return bullet.getVideoCount();
    }

    public int getVideoDuration() {
        return bullet.getVideoDuration();
    }

    public String getVideoDurationText() {
        return bullet.getVideoDurationText();
    }

    public List<Video> getVideos() {
        return bullet.getVideos();
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isCollected() {
        return bullet.isCollected();
    }

    public boolean isDemo() {
        return bullet.isDemo();
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setBullet(Bullet bullet) {
        this.bullet = bullet;
    }

    public void setBulletId(int bulletId) {
        bullet.setBulletId(bulletId);
    }

    public void setBulletName(String bulletName) {
        bullet.setBulletName(bulletName);
    }

    public void setBulletStatus(int bulletStatus) {
        bullet.setBulletStatus(bulletStatus);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCollected(boolean collected) {
        bullet.setCollected(collected);
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setIsDemo(boolean demo) {
        bullet.setIsDemo(demo);
    }

    public void setPlayedVideo(int playedVideo) {
        bullet.setPlayedVideo(playedVideo);
    }

    public void setQuestionCount(int questionCount) {
        bullet.setQuestionCount(questionCount);
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setVideoCount(int videoCount) {
        bullet.setVideoCount(videoCount);
    }

    public void setVideoDuration(int videoDuration) {
        bullet.setVideoDuration(videoDuration);
    }

    public void setVideoDurationText(String videoDurationText) {
        bullet.setVideoDurationText(videoDurationText);
    }

    public void setVideos(List<Video> videos) {
        bullet.setVideos(videos);
    }
}
