/*
 * Holds the outcome of a check as an integer result and a message, with plain getters and setters;
 * nothing here interprets either value.
 */
package com.valleto.classes.valleto.model.v2.traincamp;

public class AddTrainCamp {
    private String checkMessage;
    private int checkResult;

    public String getCheckMessage() {
        return checkMessage;
    }

    public int getCheckResult() {
        return checkResult;
    }

    public void setCheckMessage(String checkMessage) {
        this.checkMessage = checkMessage;
    }

    public void setCheckResult(int checkResult) {
        this.checkResult = checkResult;
    }
}
