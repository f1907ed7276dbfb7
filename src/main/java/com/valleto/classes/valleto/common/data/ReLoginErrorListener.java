/*
 * Handles failures of a POST sent by GetDataTask. When the task allows re-login, a 401 is answered
 * by logging in with the stored username and password and then, through ReLoginCallbackListener,
 * resending the original POST. Other failures map to onServerError or onNotLogin on the caller's
 * listener.
 */
package com.valleto.classes.valleto.common.data;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valleto.classes.valleto.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

class ReLoginErrorListener implements Response.ErrorListener {
    final OnDataCompletedListener listener;
    final GetDataTask task;
    final int requestCode;
    final Map params;

    ReLoginErrorListener(GetDataTask task, OnDataCompletedListener listener, int requestCode, Map params) {
        this.task = task;
        this.listener = listener;
        this.requestCode = requestCode;
        this.params = params;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error.networkResponse == null) {
            listener.onServerError(requestCode, -1,"服务器异常，请稍后重试。");
        } else if (401 == error.networkResponse.statusCode) {
            // Request code 1 is the login request itself, so it is not retried
            if (task.reLogin && requestCode != 1) {
                String username = PreferenceUtils.getString2("username");
                String password = PreferenceUtils.getString2("password");
                // Missing credentials end the attempt; no login request is sent.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    listener.onNotLogin(requestCode);
                    return;
                }

                Map postParams = new HashMap();
                postParams.put("j_username", username);
                postParams.put("j_password", password);
                // The login goes out with request code 1. If it also returns 401, it takes the
                // else branch below and the original listener gets onNotLogin through
                // ReLoginCallbackListener, so the retry happens at most once.
                task.sendPostRequest(1, "https://learning.example/api/j_spring_security_check", postParams, new ReLoginCallbackListener(this));
            } else {
                listener.onNotLogin(requestCode);
            }
        } else {
            listener.onServerError(requestCode, error.networkResponse.statusCode, error.getMessage());
        }
    }

}
