/*
 * Maps a row of the StudentFlashCardDetail table through ActiveAndroid, holding one student's
 * study state for a single card detail. That state is a status, a sync flag, a favorite flag, a
 * reading id, the n and factor values, and the last and next study times. Every method is a plain
 * getter or setter, and persistence itself comes from the Model base class.
 */
package com.valleto.classes.valleto.model.db.v2;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "StudentFlashCardDetail")
public class StudentFlashCardDetail extends Model {

    @Column(name = "status")
    private int status;

    @Column(name = "sync")
    private boolean sync;


    @Column(name = "studentId")
    private int studentId;

    @Column(name = "cardId")
    private int cardId;

    /**
     * Stored as a long, the same type StudentFlashCardStudyLog uses for its cardDetailId, so
     * values copy between the two tables without narrowing.
     */
    @Column(name = "cardDetailId")
    private long cardDetailId;

    @Column(name = "readingId")
    private int readingId;


    @Column(name = "favorite")
    private boolean favorite;

    /**
     * n and factor are boxed types, so on a new object both start as null and their getters can
     * return null; unbox them only after a null check.
     */
    @Column(name = "n")
    private Integer n;

    @Column(name = "factor")
    private Double factor;


    @Column(name = "lastStudyTime")
    private Date lastStudyTime;

    @Column(name = "nextStudyTime")
    private Date nextStudyTime;


    private long ss;

    public long getCardDetailId() {
        return cardDetailId;
    }

    public int getCardId() {
        return cardId;
    }

    public Double getFactor() {
        return factor;
    }

    public Date getLastStudyTime() {
        return lastStudyTime;
    }

    public Integer getN() {
        return n;
    }

    public Date getNextStudyTime() {
        return nextStudyTime;
    }

    public int getReadingId() {
        return readingId;
    }

    public long getSs() {
        return ss;
    }

    public int getStatus() {
        return status;
    }

    public int getStudentId() {
        return studentId;
    }

    public boolean isFavorite() {
        return favorite;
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

    public void setFactor(Double factor) {
        this.factor = factor;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setLastStudyTime(Date lastStudyTime) {
        this.lastStudyTime = lastStudyTime;
    }

    public void setN(Integer n) {
        this.n = n;
    }

    public void setNextStudyTime(Date nextStudyTime) {
        this.nextStudyTime = nextStudyTime;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public void setSs(long ss) {
        this.ss = ss;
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
