package com.valleto.classes.valleto.model.event;

/**
 * Posted by NetworkChangeReceiver with the network type from NetworkUtils and its name.
 */
public class NetworkChangeMessage {
    private int status;
    private String statusName;

    public NetworkChangeMessage(int status, String statusName) {
        this.status = status;
        this.statusName = statusName;
    }

    public int getStatus() {
        return status;
    }
}
