/*
 * Gives default handling for every outcome except onCompleted and onBusinessError, using toasts
 * and dialogs on the given activity. The static flags in BaseResponseListener are shared across
 * all listeners. isShowDialog keeps a second login dialog from opening while one is shown, and
 * isLoginError silences server-error toasts.
 */
package com.valleto.classes.valleto.common.data;

import android.view.View;

import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.utils.ToastUtils;

public abstract class OnPzDataCompletedListener implements OnDataCompletedListener {
    private BaseActivity baseActivity;


    public OnPzDataCompletedListener(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void onNetWorkNotAvaliable(int requestCode) {
        ToastUtils.showToast(ValleToApplication.getInstance().getString(R.string.network_not_available));
    }

    @Override
    public void onNotLogin(int requestCode) {
        // Acts only if the activity still reports a logged-in user; the logout happens at once,
        // before the dialog appears.
        if (baseActivity.isLogin()) {
            baseActivity.setLogoutAndSendMessage();
            if (!BaseResponseListener.isShowDialog) {
                BaseResponseListener.isShowDialog = true;

                baseActivity.showDialog(R.string.v2_warning_title, R.string.concurrent_login, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseResponseListener.isLoginError = false;
                        // Both flags are cleared before resetApp so later requests can show toasts
                        // and dialogs again.
                        BaseResponseListener.isShowDialog = false;
                        baseActivity.resetApp();
                    }
                });
            }
        }

    }

    @Override
    public void onServerError(int requestCode, int errorCode, String errorContent) {

        if (BaseResponseListener.isLoginError) {
            return;
        }
        // errorContent is never shown. Codes 500, 503 and 404 share one resource message, and
        // every other code, including -999, gets the fixed network message.
        if (errorCode == 500) {
            ToastUtils.showToast(ValleToApplication.getInstance().getString(R.string.service_error_message));
        } else if (errorCode == 503) {
            ToastUtils.showToast(ValleToApplication.getInstance().getString(R.string.service_error_message));
        } else if (errorCode == 404) {
            ToastUtils.showToast(ValleToApplication.getInstance().getString(R.string.service_error_message));
        } else if (BaseResponseListener.isLoginError) {
            return;
        } else {
            ToastUtils.showToast("网络异常，请稍后重试。");
        }

    }

    @Override
    public void onTickOff(int requestCode) {
        // Unlike onNotLogin, there is no login check here, and logout waits until the user taps
        // the dialog.
        if (!BaseResponseListener.isShowDialog) {
            BaseResponseListener.isShowDialog = true;

            baseActivity.showDialog(R.string.concurrent_login_title, R.string.concurrent_login, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseResponseListener.isShowDialog = false;
                    baseActivity.setLogoutAndSendMessage();

                    baseActivity.resetApp();

                }
            });


        }

    }


}
