// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), written for this project from its callers.
package com.sina.weibo.sdk.common;

/** Why a Weibo request failed. */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
