/*
 * Holds one answer in a question-and-answer thread: author id, nickname and avatar, the content,
 * like and dislike counts, thumb state, accepted and new flags, attached QAComments and several
 * forms of the answer date. thumb is the only method with logic. It marks the answer as thumbed
 * and raises the matching counter in place on this object.
 */
package com.valleto.classes.valleto.model;

import java.util.List;

public class QAAnswer {
    private String avatar;
    private int numOfLikes;
    private int numOfDislikes;
    private String qaAnswerContent;
    private String answerDateText;
    private int userId;
    private int qaAnswerId;
    private String userNickName;
    private boolean isAccept;
    private boolean isNewAnswer;
    /**
     * Set to 1 by thumb; any other value arrives only through setIsThumb.
     */
    private int isThumb;
    /**
     * Null until setComments runs; no empty list is created by default.
     */
    private List<QAComments> comments;
    private int numOfNewComment;
    /**
     * Three date forms sit side by side: a raw long, a days-ago count and a display text. Nothing
     * here derives one from another.
     */
    private long answerDate;
    private int answerDateDaysAgo;

    public long getAnswerDate() {
        return answerDate;
    }

    public int getAnswerDateDaysAgo() {
        return answerDateDaysAgo;
    }

    public String getAnswerDateText() {
        return answerDateText;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<QAComments> getComments() {
        return comments;
    }

    public int getIsThumb() {
        return isThumb;
    }

    public int getNumOfDislikes() {
        return numOfDislikes;
    }

    public int getNumOfLikes() {
        return numOfLikes;
    }

    public int getNumOfNewComment() {
        return numOfNewComment;
    }

    public String getQaAnswerContent() {
        return qaAnswerContent;
    }

    public int getQaAnswerId() {
        return qaAnswerId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public boolean isAccept() {
        return isAccept;
    }

    public boolean isNewAnswer() {
        return isNewAnswer;
    }

    public void setAccept(boolean accept) {
        isAccept = accept;
    }

    public void setAnswerDate(long answerDate) {
        this.answerDate = answerDate;
    }

    public void setAnswerDateDaysAgo(int answerDateDaysAgo) {
        this.answerDateDaysAgo = answerDateDaysAgo;
    }

    public void setAnswerDateText(String answerDateText) {
        this.answerDateText = answerDateText;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setComments(List<QAComments> comments) {
        this.comments = comments;
    }

    public void setIsThumb(int isThumb) {
        this.isThumb = isThumb;
    }

    public void setNewAnswer(boolean newAnswer) {
        isNewAnswer = newAnswer;
    }

    public void setNumOfDislikes(int numOfDislikes) {
        this.numOfDislikes = numOfDislikes;
    }

    public void setNumOfLikes(int numOfLikes) {
        this.numOfLikes = numOfLikes;
    }

    public void setNumOfNewComment(int numOfNewComment) {
        this.numOfNewComment = numOfNewComment;
    }

    public void setQaAnswerContent(String qaAnswerContent) {
        this.qaAnswerContent = qaAnswerContent;
    }

    public void setQaAnswerId(int qaAnswerId) {
        this.qaAnswerId = qaAnswerId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    /**
     * type 1 adds a like and any other value adds a dislike. For example, thumb(1) on 4 likes
     * gives 5, and thumb(2) on 0 dislikes gives 1.
     */
    public void thumb(int type) {
        // Set before either counter changes, whatever type is passed. isThumb is not read here, so
        // each call adds one more to a counter.
        isThumb = 1;
        if (type == 1) {
            numOfLikes++;
        } else {
            numOfDislikes++;
        }
    }
}
