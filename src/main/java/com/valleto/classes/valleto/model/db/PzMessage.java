/*
 * ActiveAndroid model, marked deprecated, that maps one message for a student to a row of the
 * PzMessage table: title, content, type code and type name, publish time, read flag, and the
 * student and message ids. PzMessageHelper reads and writes these rows, filtering on studentId and
 * using messageId to avoid saving the same message twice. The getters and setters are the only
 * logic here.
 */
package com.valleto.classes.valleto.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

/**
 * 消息模型对象
 */
@Table(name = "PzMessage")
@Deprecated
public class PzMessage extends Model {

    /**
     * Public, yet also reached through isCheck() and setIsCheck(); Java allows the field and the
     * getter to share a name because one is a field and the other a method.
     */
    @Column(name = "isCheck")
    public boolean isCheck;
    @Column(name = "messageContent")
    public String messageContent;
    /**
     * Message id carried by the record itself, separate from the row id that Model.getId() gives;
     * savePzMessage looks rows up by this value before inserting.
     */
    @Column(name = "messageId")
    private int messageId;
    @Column(name = "messageTitle")
    public String messageTitle;
    @Column(name = "messageType")
    private int messageType;
    @Column(name = "publishTime")
    public Date publishTime;
    @Column(name = "studentId")
    private int studentId;
    @Column(name = "typeName")
    public String typeName;

    public String getMessageContent() {
        return messageContent;
    }

    public int getMessageId() {
        return messageId;
    }


    public String getMessageTitle() {
        return messageTitle;
    }

    public int getMessageType() {
        return messageType;
    }

    public Date getPublishTime() {
        return publishTime;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }


    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }


    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }


    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
