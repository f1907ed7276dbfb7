/*
 * Holds what is shown for one question's detail: the question text, the author, counters, answers,
 * teacher answers, comments, tags, the publish time in raw, text and days-ago forms, and whether
 * the viewer is the author or follows it. Almost every member is a plain accessor; the only logic
 * is thumb, which records that the viewer voted and bumps one counter in place. The lists are
 * stored and returned as the same references, so a change a caller makes to a returned list shows
 * up in this object.
 */
package com.valleto.classes.valleto.model;

import java.util.Date;
import java.util.List;

public class QADetail {

    /**
     * Id of the viewer, kept beside userId (the author); isCurrentUser is set separately and is
     * not computed by comparing the two.
     */
    private int currentUserId;

    private int userId;
    private String userNickName;
    private boolean isFollowed;
    private int qaQuestionId;
    private String qaTitle;
    private String qaContent;
    private String qaQuestionBody;
    private boolean isAccept;
    private int qaAnswerId;
    private int numOfView;
    private int numOfAnswer;
    private int numOfLikes;
    private int numOfDislikes;
    private List<QAAnswer> answers;
    private List<QATeacherAnswer> teacherAnswers;
    private List<QAComments> comments;
    /**
     * Reuses QABaseInfo's nested tag type, so tags from a list entry and from a detail have the
     * same shape.
     */
    private List<QABaseInfo.TagsBean> tags;
    private String publishTimeText;
    /**
     * The explicit false matches the default; only setCurrentUser changes it.
     */
    private boolean isCurrentUser=false;
    private Date publishTime;
    /**
     * Server clock at response time, stored next to publishTime; nothing here subtracts them, so
     * publishTimeDaysAgo must be set on its own.
     */
    private Date currentServerTime;
    private int publishTimeDaysAgo;
    private String avatar;
    /**
     * An int flag rather than a boolean; thumb sets it to 1, while setIsThumb can store any value.
     */
    private int isThumb;

    private String source;

    public List<QATeacherAnswer> getTeacherAnswers() {
        return teacherAnswers;
    }

    public void setTeacherAnswers(List<QATeacherAnswer> teacherAnswers) {
        this.teacherAnswers = teacherAnswers;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    private int numOfNewAnswer;
    private int numOfNewComment;

    public int getNumOfNewComment() {
        return numOfNewComment;
    }

    public void setNumOfNewComment(int numOfNewComment) {
        this.numOfNewComment = numOfNewComment;
    }

    public int getNumOfNewAnswer() {
        return numOfNewAnswer;
    }

    public void setNumOfNewAnswer(int numOfNewAnswer) {
        this.numOfNewAnswer = numOfNewAnswer;
    }

    public String getAvatar() {

        return avatar;
    }

    public Date getCurrentServerTime() {
        return currentServerTime;
    }

    public void setCurrentServerTime(Date currentServerTime) {
        this.currentServerTime = currentServerTime;
    }

    public Date getPublishTime() {
        return publishTime;
    }

    public int getPublishTimeDaysAgo() {
        return publishTimeDaysAgo;
    }


    public boolean isCurrentUser() {
        return isCurrentUser;
    }

    public void setCurrentUser(boolean currentUser) {
        isCurrentUser = currentUser;
    }

    public int getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(int currentUserId) {
        this.currentUserId = currentUserId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPublishTimeDaysAgo(int publishTimeDaysAgo) {
        this.publishTimeDaysAgo = publishTimeDaysAgo;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    public int getIsThumb() {
        return isThumb;
    }

    public void setIsThumb(int isThumb) {
        this.isThumb = isThumb;
    }

    /**
     * publishTimeText is only stored; it is never formatted from publishTime here.
     */
    public void setPublishTimeText(String publishTimeText) {
        this.publishTimeText = publishTimeText;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public int getQaQuestionId() {
        return qaQuestionId;
    }

    public void setQaQuestionId(int qaQuestionId) {
        this.qaQuestionId = qaQuestionId;
    }

    public String getQaTitle() {
        return qaTitle;
    }

    public void setQaTitle(String qaTitle) {
        this.qaTitle = qaTitle;
    }

    public String getQaContent() {
        return qaContent;
    }

    public void setQaContent(String qaContent) {
        this.qaContent = qaContent;
    }

    public boolean isAccept() {
        return isAccept;
    }

    public void setAccept(boolean accept) {
        isAccept = accept;
    }

    public int getQaAnswerId() {
        return qaAnswerId;
    }

    public void setQaAnswerId(int qaAnswerId) {
        this.qaAnswerId = qaAnswerId;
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

    public List<QAAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<QAAnswer> answers) {
        this.answers = answers;
    }

    public List<QAComments> getComments() {
        return comments;
    }

    public void setComments(List<QAComments> comments) {
        this.comments = comments;
    }

    public List<QABaseInfo.TagsBean> getTags() {
        return tags;
    }

    public void setTags(List<QABaseInfo.TagsBean> tags) {
        this.tags = tags;
    }
    public String getPublishTimeText() {
        return publishTimeText;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    // type 1 counts as a like, anything else as a dislike
    public void thumb(int type) {
        // Each call adds one vote even when isThumb is already 1, so stopping a repeat vote is
        // left to the caller. Example: with likes 4 and dislikes 2, thumb(1) gives 5 and 2, then
        // thumb(0) gives 5 and 3, and isThumb stays 1.
        isThumb = 1;
        if (type == 1) {
            numOfLikes++;
        } else {
            numOfDislikes++;
        }
    }
}
