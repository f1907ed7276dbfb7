/*
 * Holds one comment under an answer: the answer id it belongs to, the commenter's id and nickname,
 * the text, the comment's own id, and the comment time in three forms. No method converts between
 * commentTime, commentTimeText and commentTimeDaysAgo; each is set on its own, so they agree only
 * if the caller sets all three together.
 */
package com.valleto.classes.valleto.model;

public class QAComments {

    private String commentTimeText;

    public void setCommentTimeText(String commentTimeText) {
        this.commentTimeText = commentTimeText;
    }

    public String getCommentTimeText() {


        return commentTimeText;
    }

    private long commentTime;
    /**
     * Ties the comment to its parent answer; QADetail holds these in its comments list next to the
     * answers.
     */
    private int qaAnswerId;
    private int userId;
    private String content;
    private int qaCommentId;
    private String userNickName;
    private int commentTimeDaysAgo;

    public long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }

    public int getQaAnswerId() {
        return qaAnswerId;
    }

    public void setQaAnswerId(int qaAnswerId) {
        this.qaAnswerId = qaAnswerId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getQaCommentId() {
        return qaCommentId;
    }

    public void setQaCommentId(int qaCommentId) {
        this.qaCommentId = qaCommentId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public int getCommentTimeDaysAgo() {
        return commentTimeDaysAgo;
    }

    public void setCommentTimeDaysAgo(int commentTimeDaysAgo) {
        this.commentTimeDaysAgo = commentTimeDaysAgo;
    }
}
