/*
 * Offline cache row holding, for one student and one bullet of a course, the server's question
 * answer as a single text. Writers set the three ids and the content, then store the row through
 * Model. Readers get back only questionContent and must parse it themselves.
 */
package com.valleto.classes.valleto.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 子弹题库（本地数据）: questionContent is the whole server answer with the bullet's questions.
 */
@Table(name = "localQuestion")
public class LocalQuestion extends Model {
    @Column(name = "studentId")
    private int studentId;
    @Column(name = "courseId")
    private int courseId;
    @Column(name = "bulletId")
    private int bulletId;
    /**
     * One string column, so it grows with the whole answer.
     */
    @Column(name = "questionContent")
    private String questionContent;

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setBulletId(int bulletId) {
        this.bulletId = bulletId;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }
}
