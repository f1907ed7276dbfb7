/*
 * Startup screen that settles the login state before showing the home screen. With a network it
 * asks the server whether the session is still logged in. Without a network it marks the user as
 * logged out straight away. Every branch, including error and auth-failure responses, ends in
 * jumpToHome.
 */
package com.valleto.classes.valleto.activity.v3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.utils.GsonUtils;

import org.wordpress.android.util.NetworkUtils;

import java.lang.reflect.Type;

public class V3SplashActivity extends BaseActivity {

    private TextView progressText;

    @Override
    protected int getLayoutResId() {
        return R.layout.v3_activity_splash;
    }

    @Override
    protected void onViewClicked(int viewId) {

    }

    @Override
    protected void initView() {
        // The text reads "starting" while the check runs, and is set to "started" only on the
        // offline path.
        progressText = (TextView) findViewById2(R.id.tv_progress_text);
        progressText.setText("程序启动中...");
        if (NetworkUtils.isNetworkAvailable(this)) {
            checkLoginStatus();
        } else {
            progressText.setText("程序启动完毕.");
            setLogoutAndSendMessage();
            jumpToHome();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch only brings an existing task to the front, this instance closes instead
        // of stacking another splash over the running app.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
    }

    private void checkLoginStatus() {
        String url = "https://learning.example/api/nuxt/student/checklogin";
        // The listener's own dispatch is overridden so that login errors and other failures both
        // end in logging out and going home, instead of the base listener's handling.
        sendGetRequest(url, new BaseResponseListener(V3SplashActivity.this) {
            @Override
            protected void processResponse(String responseBody) {
                Type type = new TypeToken<BaseResponse<Boolean>>() {
                }.getType();
                BaseResponse<Boolean> loginStatus = (BaseResponse<Boolean>) GsonUtils.fromJsonStringType(responseBody, type);
                // A true value in data means the session is still valid, so the stored login state
                // is kept; otherwise it is cleared first.
                if (loginStatus.getData()) {
                    jumpToHome();
                } else {
                    setLogoutAndSendMessage();
                    jumpToHome();
                }
            }

            @Override
            public void onResponse(String responseString) {
                // The body is parsed once without a data type only to read the status code. A 200
                // status is parsed again with the Boolean type in processResponse. A 403 or 401
                // status goes to processLogInError, and an unparseable body or any other status
                // goes to processError.
                BaseResponse response404 = GsonUtils.fromJsonString(responseString, BaseResponse.class);
                if (response404 != null && 200 == response404.getStatus()) {
                    processResponse(responseString);
                } else if (response404 != null && 403 == response404.getStatus()) {
                    processLogInError(response404);
                } else if (response404 != null && 401 == response404.getStatus()) {
                    processLogInError(response404);
                } else {
                    processError(responseString);
                }
            }

            @Override
            protected void processError(String responseBody) {
                setLogoutAndSendMessage();
                jumpToHome();
            }

            @Override
            protected void processLogInError(BaseResponse response) {
                setLogoutAndSendMessage();
                jumpToHome();
            }
        });
    }

    /**
     * The launch intent is captured before posting, so a deep-link data URI from the launch is
     * forwarded to the home screen when present.
     */
    private void jumpToHome() {
        final Intent launchIntent = getIntent();
        Handler handler = new Handler();
        // The switch to home is posted with a 10 ms delay on a Handler bound to the calling
        // thread's looper, rather than run inline from initView or the network callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (launchIntent != null && launchIntent.getData() != null) {
                    gotoHomeActivityWithParamter(launchIntent.getData());
                } else {
                    gotoHomeActivity();
                }
            }
        }, 10);

    }
}
