/*
 * Receives the result of the automatic login sent by ReLoginErrorListener and, on success, resends
 * the POST that failed. Every other outcome is forwarded to the original request's listener.
 */
package com.valleto.classes.valleto.common.data;

class ReLoginCallbackListener implements OnDataCompletedListener {
    final ReLoginErrorListener errorListener;

    ReLoginCallbackListener(ReLoginErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * The resend uses the task's own request code and listener rather than the ones held by the
     * error listener, together with the saved params.
     */
    @Override
    public void onCompleted(int requestCode, String content) {
        // Login succeeded: repeat the original request
        errorListener.task.sendPostRequest(errorListener.task.requestCode, errorListener.task.url, errorListener.params, errorListener.task.onDataCompletedListener);
    }


    @Override
    public void onNetWorkNotAvaliable(int requestCode) {
        errorListener.listener.onNetWorkNotAvaliable(requestCode);
    }

    @Override
    public void onNotLogin(int requestCode) {
        errorListener.listener.onNotLogin(requestCode);
    }

    @Override
    public void onServerError(int requestCode, int errorCode, String errorContent) {
        errorListener.listener.onServerError(requestCode, errorCode, errorContent);
    }

    @Override
    public void onTickOff(int requestCode) {
        errorListener.listener.onTickOff(requestCode);
    }

    @Override
    public void onBusinessError(int requestCode, String content) {
        // A login response whose status is neither 200 nor 403 is reported to the caller as not
        // logged in.
        errorListener.listener.onNotLogin(requestCode);
    }
}
