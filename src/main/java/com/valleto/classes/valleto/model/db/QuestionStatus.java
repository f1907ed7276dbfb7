/*
 * ActiveAndroid model for the questionStatus table, recording for each student, course and
 * question a status code, the student's answer, a timestamp and whether the row has been synced.
 * Getters and setters are its only logic.
 */
package com.valleto.classes.valleto.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "questionStatus")
public class QuestionStatus extends Model {
    @Column(name = "courseId")
    private int courseId;

    /**
     * Plain column holding the question's id, separate from the row id that Model.getId() gives.
     */
    @Column(name = "questionId")
    private int questionId;

    @Column(name = "questionStatus")
    private int questionStatus;

    /**
     * Stored under the column name answer, not studentAnswer, so SQL where clauses must use
     * answer.
     */
    @Column(name = "answer")
    private String studentAnswer;

    @Column(name = "studentId")
    private int studentId;

    @Column(name = "timeStamp")
    private Date timeStamp;

    /**
     * New instances start unsynced; a row read back from the table takes the stored value instead.
     */
    @Column(name = "sync")
    private boolean sync = false;

    public int getCourseId() {
        return courseId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getQuestionStatus() {
        return questionStatus;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public int getStudentId() {
        return studentId;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public boolean isSync() {
        return sync;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setQuestionStatus(int questionStatus) {
        this.questionStatus = questionStatus;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }
}
