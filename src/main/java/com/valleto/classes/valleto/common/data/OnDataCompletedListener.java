/*
 * Callbacks for the outcome of one request; each carries the caller's request code, so one
 * listener can serve several requests.
 */
package com.valleto.classes.valleto.common.data;

public interface OnDataCompletedListener {
    void onCompleted(int requestCode, String content);

    void onBusinessError(int requestCode, String content);

    void onNetWorkNotAvaliable(int requestCode);

    void onNotLogin(int requestCode);

    void onServerError(int requestCode, int errorCode, String errorContent);

    void onTickOff(int requestCode);


}
