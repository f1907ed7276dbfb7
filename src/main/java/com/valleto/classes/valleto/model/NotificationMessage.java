package com.valleto.classes.valleto.model;

import java.util.Date;

/**
 * One entry of the message list. check is the read flag. The whole item is passed as JSON to the
 * message page, which also shows messageContent and publishTime.
 */
public class NotificationMessage {
    private int messageId;
    private String messageTitle;
    private String typeName;
    private boolean check;
    private String messageContent;
    private Date publishTime;
    private int messageType;

    public int getMessageId() {
        return messageId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
