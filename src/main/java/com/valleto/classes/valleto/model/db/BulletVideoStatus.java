/*
 * Stores one record of local viewing state per student, course, bullet and video through
 * ActiveAndroid. ActiveAndroid maps each @Column field to a column of the bulletVideoStatus table.
 * The class only holds values: which status codes exist, and when sync changes, is decided by the
 * code that calls its setters.
 */
package com.valleto.classes.valleto.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

/**
 * 子弹课程观看状态（本地数据）
 */
@Table(name = "bulletVideoStatus")
public class BulletVideoStatus extends Model {
    @Column(name = "studentId")
    private int studentId;
    @Column(name = "courseId")
    private int courseId;
    @Column(name = "bulletId")
    private int bulletId;
    @Column(name = "videoId")
    private int videoId;
    @Column(name = "vpath")
    private String vpath;
    @Column(name = "timeStamp")
    private Date timeStamp;
    /**
     * A new record starts at status 0 until a caller sets another code.
     */
    @Column(name = "status")
    private int status = 0;
    /**
     * A new record starts as false; nothing in this class changes it except setSync.
     */
    @Column(name = "sync")
    private boolean sync = false;

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getBulletId() {
        return bulletId;
    }

    public void setBulletId(int bulletId) {
        this.bulletId = bulletId;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getVpath() {
        return vpath;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }
}
