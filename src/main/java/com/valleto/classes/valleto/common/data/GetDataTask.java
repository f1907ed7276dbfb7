/*
 * Sends HTTP GET and POST requests through the application's Volley queue and reports each outcome
 * to an OnDataCompletedListener, tagged with the caller's request code. Both paths first check for
 * a network, attach the client headers and store any Set-Cookie header in the settings. They then
 * read the JSON status field of a successful body to choose among completed, tick-off,
 * not-logged-in, server-error and business-error callbacks. POST failures go to
 * ReLoginErrorListener, which can log in again and resend through this same task; GET failures are
 * mapped inline and never retried.
 */
package com.valleto.classes.valleto.common.data;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.db.v2.PzSettingHelper;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GetDataTask {
    String url;
    int requestCode;
    /**
     * Only ReLoginErrorListener reads this, so it affects POST requests alone.
     */
    boolean reLogin = false;
    OnDataCompletedListener onDataCompletedListener;

    public GetDataTask(int requestCode, String url, boolean reLogin, OnDataCompletedListener onDataCompletedListener) {
        this.requestCode = requestCode;
        this.url = url;
        this.reLogin = reLogin;
        this.onDataCompletedListener = onDataCompletedListener;
    }


    /**
     * Uses the values given to the constructor; sendGetRequest can also be called directly with
     * other ones.
     */
    public void load() {
        sendGetRequest(requestCode, url, onDataCompletedListener);
    }

    public void post(Map<String, String> postParams) {
        sendPostRequest(requestCode, url, postParams, onDataCompletedListener);
    }

    public void sendGetRequest(final int requestCode, final String url, final OnDataCompletedListener listener) {
        AppLog.logInfo("GetDataTask", "url = " + url);
        // With no network, no request is queued and only onNetWorkNotAvaliable is called.
        if (NetworkUtils.isNetworkAvailable(ValleToApplication.getInstance()) == false) {
            listener.onNetWorkNotAvaliable(requestCode);
            return;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    listener.onServerError(requestCode, -999, "服务器没有响应。");
                } else {
                    try {
                        BaseResponse responseBean = GsonUtils.fromJsonString(response, BaseResponse.class);
                        if (200 == responseBean.getStatus()) {
                            // The listener receives the raw response text, not the parsed
                            // BaseResponse, so it must read any payload from the string itself.
                            listener.onCompleted(requestCode, response);
                        } else if (403 == responseBean.getStatus()) {
                            listener.onTickOff(requestCode);
                        } else if (401 == responseBean.getStatus()) {
                            listener.onNotLogin(requestCode);
                        } else if (503 == responseBean.getStatus()) {
                            listener.onServerError(requestCode, 0,  "服务暂时不可用!");
                        } else {
                            listener.onBusinessError(requestCode,response);
                        }
                    } catch (Exception e) {
                        // Any exception thrown while parsing the body or reading its status ends
                        // here, so a malformed body is reported with code -999.
                        listener.onServerError(requestCode, -999, "服务器没有响应,请稍后再试。");
                    }

                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError) {
                    listener.onServerError(requestCode, -999, "请求超时，请稍后再试！");
                } else if (error instanceof AuthFailureError) {
                    listener.onNotLogin(requestCode);
                } else if (error.networkResponse == null) {
                    listener.onServerError(requestCode, -999,"服务器没有响应,请稍后再试。");
                } else if (401 == error.networkResponse.statusCode) {
                    // The 401 body is decoded with the platform default charset. Only a 403 status
                    // inside it leads to a callback; any other status ends here without notifying
                    // the listener.
                    String result = new String(error.networkResponse.data);
                    AppLog.logInfo("NetworkResponse.data" + result);

                    if (TextUtils.isEmpty(result)) {
                        listener.onServerError(requestCode, -999,"服务器没有响应,请稍后再试。");
                        return;
                    }

                    BaseResponse baseResponse = GsonUtils.fromJsonString(result, BaseResponse.class);

                    if (403 == baseResponse.getStatus()) {
                        listener.onTickOff(requestCode);
                    }

                } else {
                    // Other HTTP statuses pass through as the error code. For example, a 500
                    // reaches onServerError with errorCode 500 and Volley's message.
                    listener.onServerError(requestCode, error.networkResponse.statusCode, error.getMessage());
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Client headers go in first, so for any key that super.getHeaders() also returns,
                // the superclass value wins.
                Map<String, String> headers = AppUtils.getClientHeaders();
                headers.putAll(super.getHeaders());
                return headers;
            }


            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    super.parseNetworkResponse(response);
                    String cookie = response.headers.get("Set-Cookie");
                    if (cookie != null) {
                        // The latest Set-Cookie value replaces the stored "cookie" setting; a
                        // response without one leaves it unchanged.
                        PzSettingHelper.setValue("cookie", cookie);
                    }
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };

        // Caching is off so every call reaches the server.
        stringRequest.setShouldCache(false);

        ValleToApplication.getInstance().addRequest(stringRequest);
    }

    /**
     * Protected so the re-login classes in this package can resend through the same task.
     */
    protected void sendPostRequest(final int requestCode, final String url, final Map<String, String> paramsMap, final OnDataCompletedListener listener) {

        if (NetworkUtils.isNetworkAvailable(ValleToApplication.getInstance())) {
            // Failures of this request go to a ReLoginErrorListener that holds this task and the
            // same params map, which is what lets a 401 be followed by a login and a resend.
            StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (TextUtils.isEmpty(response)) {
                        listener.onServerError(requestCode, -1,"网络异常，请稍后重试。");
                    } else {
                        try {
                            BaseResponse responseBean = GsonUtils.fromJsonString(response, BaseResponse.class);
                            // Unlike GET, body statuses 401 and 503 are not singled out here; they
                            // reach onBusinessError.
                            if (200 == responseBean.getStatus()) {
                                listener.onCompleted(requestCode, response);
                            } else if (403 == responseBean.getStatus()) {
                                listener.onTickOff(requestCode);
                            } else {
                                listener.onBusinessError(requestCode, response);
                            }
                        } catch (Exception e) {
                            listener.onServerError(requestCode, -999, "服务器没有响应,请稍后再试。");
                        }
                    }
                }

            }, new ReLoginErrorListener(this, listener, requestCode, paramsMap)) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = AppUtils.getClientHeaders();
                    headers.putAll(super.getHeaders());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    // Volley form-encodes this map as the request body; the same map is kept by
                    // the error listener for a possible resend.
                    return paramsMap;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String cookie = response.headers.get("Set-Cookie");
                        if (cookie != null) {
                            PzSettingHelper.setValue("cookie", cookie);
                        }
                        return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    }
                }
            };

            postRequest.setShouldCache(false);
            ValleToApplication.getInstance().addRequest(postRequest);
        } else {
            listener.onNetWorkNotAvaliable(requestCode);
        }

    }

}
