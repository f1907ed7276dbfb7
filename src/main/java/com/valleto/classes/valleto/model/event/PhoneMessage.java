package com.valleto.classes.valleto.model.event;

/**
 * Posted by PhoneReceiver: status 0 while a call rings or is in progress, 1 when it has ended.
 */
public class PhoneMessage {
    private int status;

    public PhoneMessage(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
