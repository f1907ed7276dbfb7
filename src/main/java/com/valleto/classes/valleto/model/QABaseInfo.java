/*
 * Holds one question's summary as a list entry: publish time, view, answer, like and dislike
 * counts, the asker's nickname and avatar, the title, an accept flag and its tags. Every member is
 * a plain getter or setter with no checks, so each value is whatever a caller or mapper last set,
 * and unset fields keep Java defaults (0, false, null). The nested TagsBean pairs a tag id and
 * name with the id of the question it belongs to. QAList holds lists of this type, and QADetail
 * reuses TagsBean for its own tags.
 */
package com.valleto.classes.valleto.model;

import java.util.List;

public class QABaseInfo {

    private long publishTime;
    private int numOfView;
    private int numOfAnswer;
    private String userNickName;
    private boolean isAccept;
    private String qaTitle;
    private String avatar;
    private int questionId;
    private int numOfLikes;
    private int numOfDislikes;
    private String thumbers;
    private String followers;
    private List<TagsBean> tags;

    /**
     * Returns the same avatar field as getAvatar; there is no separate URL field, so setAvatar
     * changes what both getters return.
     */
    public String getAvatarUrl() {
        return avatar;
    }

    /**
     * newMessage is declared further down; its accessors sit here, and it reads 0 until set.
     */
    public int getNewMessage() {
        return newMessage;
    }

    public void setNewMessage(int newMessage) {
        this.newMessage = newMessage;
    }

    private int newMessage;


    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public int getNumOfView() {
        return numOfView;
    }

    public void setNumOfView(int numOfView) {
        this.numOfView = numOfView;
    }

    public int getNumOfAnswer() {
        return numOfAnswer;
    }

    public void setNumOfAnswer(int numOfAnswer) {
        this.numOfAnswer = numOfAnswer;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    /**
     * isIsAccept/setIsAccept and isAccept/setAccept below read and write the one isAccept field,
     * so either pair can be used and the two never disagree.
     */
    public boolean isIsAccept() {
        return isAccept;
    }

    public void setIsAccept(boolean isAccept) {
        this.isAccept = isAccept;
    }

    public boolean isAccept() {
        return isAccept;
    }

    public void setAccept(boolean accept) {
        isAccept = accept;
    }

    public String getQaTitle() {
        return qaTitle;
    }

    public void setQaTitle(String qaTitle) {
        this.qaTitle = qaTitle;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getNumOfLikes() {
        return numOfLikes;
    }

    public void setNumOfLikes(int numOfLikes) {
        this.numOfLikes = numOfLikes;
    }

    public int getNumOfDislikes() {
        return numOfDislikes;
    }

    public void setNumOfDislikes(int numOfDislikes) {
        this.numOfDislikes = numOfDislikes;
    }

    public String getThumbers() {
        return thumbers;
    }

    public void setThumbers(String thumbers) {
        this.thumbers = thumbers;
    }

    public String getFollowers() {
        return followers;
    }

    public void setFollowers(String followers) {
        this.followers = followers;
    }

    public List<TagsBean> getTags() {
        return tags;
    }

    public void setTags(List<TagsBean> tags) {
        this.tags = tags;
    }

    /**
     * One tag attached to a question; questionId links it back to the owning question, and
     * QADetail keeps a list of the same type.
     */
    public static class TagsBean {

        private int questionId;
        private int tagId;
        private String tagName;

        public int getQuestionId() {
            return questionId;
        }

        public void setQuestionId(int questionId) {
            this.questionId = questionId;
        }

        public int getTagId() {
            return tagId;
        }

        public void setTagId(int tagId) {
            this.tagId = tagId;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }
    }
}
