package com.valleto.classes.valleto.model;

/**
 * Answer to a mock paper submit. timeout is set when the paper was handed in too late; msg then
 * says why.
 */
public class MockSubmitResponse {
    private boolean timeout;
    private String msg;

    public boolean isTimeout() {
        return timeout;
    }

    public String getMsg() {
        return msg;
    }
}
