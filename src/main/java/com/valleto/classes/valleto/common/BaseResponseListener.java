/*
 * Parses the status field of each response body and dispatches it: 200 goes to processResponse,
 * 403 to a concurrent-login dialog, 401 to processLogInError and any other status to processError.
 * The static flags are shared by all listeners, so only one such dialog is shown until its button
 * clears them. Any exception during parsing or handling is logged and shown as a generic toast.
 */
package com.valleto.classes.valleto.common;

import android.view.View;

import com.android.volley.Response;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

public abstract class BaseResponseListener implements Response.Listener<String> {

    public static boolean isShowDialog = false;
    public static boolean isLoginError = false;
    /**
     * Used only on the 403 and 401 paths, which need it non-null.
     */
    private BaseActivity context;


    public BaseResponseListener(BaseActivity context) {
        this.context = context;
    }

    @Override
    public void onResponse(String jsonString) {
        AppLog.logInfo("BaseResponseListener.onResponse == " + jsonString);
        try {
            // A body that is not a JSON object, or a null parse result, throws and lands in the
            // catch below.
            BaseResponse baseResponse = GsonUtils.fromJsonString(jsonString, BaseResponse.class);
            if (200 == baseResponse.getStatus()) {
                processResponse(jsonString);
            } else if (403 == baseResponse.getStatus()) {

                if (!isShowDialog) {
                    isShowDialog = true;
                    context.showDialog(R.string.concurrent_login_title, R.string.concurrent_login, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isLoginError = false;
                            isShowDialog = false;
                            // For 403, logout and reset both wait for the button tap.
                            context.setLogoutAndSendMessage();
                            context.resetApp();
                        }
                    });
                }
            } else if (401 == baseResponse.getStatus()) {
                processLogInError(baseResponse);
            } else {
                processError(jsonString);
            }
        } catch (Exception e) {
            AppLog.logError("onResponse", e);
            ToastUtils.showToast("服务器没有响应,请稍后再试。");
        }

    }

    protected abstract void processResponse(String jsonString);

    protected void processError(String jsonString) {

    }

    protected void processLogInError(BaseResponse baseResponse) {
        // Set even when not logged in. The dialog and logout happen only while context.isLogin()
        // is true, and here logout runs before the dialog, leaving only the reset for the tap.
        isLoginError = true;
        if (context.isLogin()) {
            if (!isShowDialog) {
                isShowDialog = true;
                context.setLogoutAndSendMessage();
                context.showDialog(R.string.v2_warning_title, R.string.concurrent_login, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isLoginError = false;
                        isShowDialog = false;
                        context.resetApp();
                    }
                });
            }
        }

    }

}
