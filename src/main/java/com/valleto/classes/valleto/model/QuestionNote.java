package com.valleto.classes.valleto.model;

/**
 * The student's note on one question. A groupId of -1 is sent to the server as null.
 */
public class QuestionNote {
    private int questionId;
    private int groupId;
    private int courseId;
    private String content;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
