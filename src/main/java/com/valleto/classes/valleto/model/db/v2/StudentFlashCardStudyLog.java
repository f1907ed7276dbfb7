/*
 * Maps a row of the StudentFlashCardStudyLog table through ActiveAndroid. Each row records a
 * status for one student, card and card detail at createdTime, plus a sync flag. The class has
 * only plain accessors; saving and querying come from Model.
 */
package com.valleto.classes.valleto.model.db.v2;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "StudentFlashCardStudyLog")
public class StudentFlashCardStudyLog extends Model {

    @Column(name = "studentId")
    private int studentId;

    @Column(name = "cardId")
    private int cardId;

    @Column(name = "cardDetailId")
    private long cardDetailId;

    @Column(name = "status")
    private int status;

    @Column(name = "sync")
    private boolean sync;

    /**
     * Unlike the timestamps in V2Download, createdTime has no default, so it stays null until
     * setCreatedTime is called before saving.
     */
    @Column(name = "createdTime")
    private Date createdTime;


    public long getCardDetailId() {
        return cardDetailId;
    }

    public int getCardId() {
        return cardId;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public int getStatus() {
        return status;
    }

    public int getStudentId() {
        return studentId;
    }

    public boolean isSync() {
        return sync;
    }

    public void setCardDetailId(long cardDetailId) {
        this.cardDetailId = cardDetailId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
