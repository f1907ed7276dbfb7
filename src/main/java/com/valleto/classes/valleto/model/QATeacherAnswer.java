/*
 * Holds one teacher's answer to a question: the teacher's id, nickname and avatar, the answer id
 * and content, and the answer date as a raw long, as display text and as a days-ago count. All
 * members are plain accessors, so the three date forms are independent and agree only when the
 * caller sets all of them. QADetail keeps these in a list apart from its ordinary answers.
 */
package com.valleto.classes.valleto.model;

public class QATeacherAnswer {
    private int userId;
    private String userNickName;
    private String avatar;
    /**
     * Kept as a long, unlike QADetail's publishTime, which is a Date.
     */
    private long answerDate;
    private String answerDateText;
    private int qaAnswerId;
    private String qaAnswerContent;
    private int answerDateDaysAgo;

    public int getAnswerDateDaysAgo() {
        return answerDateDaysAgo;
    }

    public void setAnswerDateDaysAgo(int answerDateDaysAgo) {
        this.answerDateDaysAgo = answerDateDaysAgo;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getAnswerDate() {
        return answerDate;
    }

    public void setAnswerDate(long answerDate) {
        this.answerDate = answerDate;
    }

    public String getAnswerDateText() {
        return answerDateText;
    }

    public void setAnswerDateText(String answerDateText) {
        this.answerDateText = answerDateText;
    }

    public int getQaAnswerId() {
        return qaAnswerId;
    }

    public void setQaAnswerId(int qaAnswerId) {
        this.qaAnswerId = qaAnswerId;
    }

    public String getQaAnswerContent() {
        return qaAnswerContent;
    }

    public void setQaAnswerContent(String qaAnswerContent) {
        this.qaAnswerContent = qaAnswerContent;
    }
}
