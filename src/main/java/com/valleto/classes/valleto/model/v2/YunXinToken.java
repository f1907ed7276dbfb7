/*
 * Holds an account id, nickname, avatar, student id and token string for one student, through
 * plain getters and setters with no checks.
 */
package com.valleto.classes.valleto.model.v2;

public class YunXinToken {

    private String accId;
    private String nickName;
    private String avatar;
    private int studentId;
    /**
     * Stored and returned as given; nothing here checks, expires or refreshes it.
     */
    private String token;

    public String getAccId() {
        return accId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getToken() {
        return token;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
