/*
 * Pairs a boolean check outcome with a message. Unlike the other models here, it does not extend
 * BaseModel, so it has no toJson.
 */
package com.valleto.classes.valleto.model;

public class CheckResult {
    private String checkMessage;
    private boolean checkResult;

    public String getCheckMessage() {
        return checkMessage;
    }

    public boolean isCheckResult() {
        return checkResult;
    }

    public void setCheckMessage(String checkMessage) {
        this.checkMessage = checkMessage;
    }

    public void setCheckResult(boolean checkResult) {
        this.checkResult = checkResult;
    }
}
