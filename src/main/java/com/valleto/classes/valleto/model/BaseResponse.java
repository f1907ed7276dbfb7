package com.valleto.classes.valleto.model;

/**
 * The envelope of every server answer: status (200 ok, 401 not logged in, 403 logged in elsewhere,
 * -1 device limit), message, data, and on login answers riskLevel and maskMobile.
 */
public class BaseResponse<T> {

    private int status;
    private String message;
    private T data;
    private int riskLevel;
    private String maskMobile;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getRiskLevel() {
        return riskLevel;
    }

    public String getMaskMobile() {
        return maskMobile;
    }
}
