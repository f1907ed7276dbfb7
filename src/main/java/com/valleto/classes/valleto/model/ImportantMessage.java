package com.valleto.classes.valleto.model;

/**
 * An unread important message. sentAfterBuy marks the one shown after a purchase instead of in
 * the popup sequence.
 */
public class ImportantMessage {
    private int messageId;
    private String messageTitle;
    private String messageContent;
    private boolean sentAfterBuy;

    public int getMessageId() {
        return messageId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public boolean isSentAfterBuy() {
        return sentAfterBuy;
    }
}
