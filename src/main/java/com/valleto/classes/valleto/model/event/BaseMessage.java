package com.valleto.classes.valleto.model.event;

/**
 * A typed notice for the download screens; type 1 means the network went away.
 */
public class BaseMessage {
    private int messageType;
    private String message;

    public BaseMessage(int messageType, String message) {
        this.messageType = messageType;
        this.message = message;
    }

    public int getMessageType() {
        return messageType;
    }
}
