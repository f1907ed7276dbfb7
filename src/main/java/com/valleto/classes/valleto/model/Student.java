/*
 * The signed-in student's account data, with a StudentSetting object for preferences. Only
 * username, passportNo and currentStudent have setters, so those three are the only fields local
 * code can change on an instance it holds; every other field keeps the value it got when the
 * object was filled. Objects and lists stay null when nothing filled them.
 */
package com.valleto.classes.valleto.model;

import java.util.List;

/**
 * The signed-in student as the server sends it; profile holds the student's settings.
 */
public class Student {

    private int studentId;
    private String username;
    private String nickname;
    private String avatar;
    private String avatarUrl;
    private String mobile;
    private String email;
    private String passportNo;
    private String studentNo;
    private String referalCode;
    private boolean currentStudent;
    private boolean infoValided;
    private boolean payedInHistory;
    private boolean hasPay;
    /**
     * Null, not empty, when nothing filled it.
     */
    private List<String> tags;
    /**
     * Can be null, so read the settings through it only after a check.
     */
    private StudentSetting profile;

    public int getStudentId() {
        return studentId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getPassportNo() {
        return passportNo;
    }

    public void setPassportNo(String passportNo) {
        this.passportNo = passportNo;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public String getReferalCode() {
        return referalCode;
    }

    /**
     * These boolean getters use the get prefix instead of is, so bean-style tools see properties
     * named currentStudent, infoValided, payedInHistory and hasPay.
     */
    public boolean getCurrentStudent() {
        return currentStudent;
    }

    public void setCurrentStudent(boolean currentStudent) {
        this.currentStudent = currentStudent;
    }

    public boolean getInfoValided() {
        return infoValided;
    }

    public boolean getPayedInHistory() {
        return payedInHistory;
    }

    public boolean getHasPay() {
        return hasPay;
    }

    public List<String> getTags() {
        return tags;
    }

    public StudentSetting getProfile() {
        return profile;
    }
}
