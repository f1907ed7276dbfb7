/*
 * ActiveAndroid row recording how far one student has got with one bullet of one course, with the
 * time of that state. Code fills it through the setters and stores it through Model; only courseId
 * and bulletId can be read back from it.
 */
package com.valleto.classes.valleto.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

/**
 * 子弹学习状态（本地数据）: status 1 started, 2 finished.
 */
@Table(name = "bulletsStatus")
public class BulletsStatus extends Model {
    @Column(name = "studentId")
    private int studentId;
    @Column(name = "courseId")
    private int courseId;
    @Column(name = "bulletId")
    private int bulletId;
    /**
     * An int left unset stays 0, which is neither of the documented states.
     */
    @Column(name = "status")
    private int status;
    @Column(name = "timeStamp")
    private Date timeStamp;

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

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }
}
