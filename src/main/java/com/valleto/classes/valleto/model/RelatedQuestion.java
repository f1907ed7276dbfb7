/*
 * Holds one related question-and-answer item: the author's avatar, nickname and student id, a raw
 * and a formatted title, content, answer, like and dislike counts, and a publish time.
 * getPublicTimeText is the only derived value, turning publishTime into text through
 * DateTimeUtils.formatTimeAgo; every other accessor returns the field as stored.
 */
package com.valleto.classes.valleto.model;

import com.valleto.classes.valleto.utils.DateTimeUtils;

import java.util.Date;

public class RelatedQuestion extends BaseModel {
    private String avatar;
    private String formatQATitle;
    private String nickname;
    private int numOfAnswer;
    private int numOfDislikes;
    private int numOfLikes;
    /**
     * Kept as the given Date reference, not a copy, so changing that Date afterwards changes both
     * getPublishTime and getPublicTimeText.
     */
    private Date publishTime;
    private String qaContent;
    private int qaQuestionId;
    private String qaTitle;
    private int studentId;

    public String getAvatar() {
        return avatar;
    }

    public String getFormatQATitle() {
        return formatQATitle;
    }

    public String getNickname() {
        return nickname;
    }

    public int getNumOfAnswer() {
        return numOfAnswer;
    }

    public int getNumOfDislikes() {
        return numOfDislikes;
    }

    public int getNumOfLikes() {
        return numOfLikes;
    }

    /**
     * Passes the epoch milliseconds from Date.getTime; publishTime must be set first, since a null
     * value throws NullPointerException here.
     */
    public String getPublicTimeText() {
        return DateTimeUtils.formatTimeAgo(publishTime.getTime());
    }

    public Date getPublishTime() {
        return publishTime;
    }

    public String getQaContent() {
        return qaContent;
    }

    public int getQaQuestionId() {
        return qaQuestionId;
    }

    public String getQaTitle() {
        return qaTitle;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setAvatar(final String avatar) {
        this.avatar = avatar;
    }

    public void setFormatQATitle(final String formatQATitle) {
        this.formatQATitle = formatQATitle;
    }

    public void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    public void setNumOfAnswer(final int numOfAnswer) {
        this.numOfAnswer = numOfAnswer;
    }

    public void setNumOfDislikes(final int numOfDislikes) {
        this.numOfDislikes = numOfDislikes;
    }

    public void setNumOfLikes(final int numOfLikes) {
        this.numOfLikes = numOfLikes;
    }

    public void setPublishTime(final Date publishTime) {
        this.publishTime = publishTime;
    }

    public void setQaContent(final String qaContent) {
        this.qaContent = qaContent;
    }

    public void setQaQuestionId(final int qaQuestionId) {
        this.qaQuestionId = qaQuestionId;
    }

    public void setQaTitle(final String qaTitle) {
        this.qaTitle = qaTitle;
    }

    public void setStudentId(final int studentId) {
        this.studentId = studentId;
    }
}
