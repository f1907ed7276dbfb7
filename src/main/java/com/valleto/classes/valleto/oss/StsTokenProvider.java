/*
 * Supplies OSS federation credentials by fetching a config from the server through a blocking
 * OkHttp call, sending the stored cookie when there is one. The reply is parsed into OSSConfig and
 * turned into a token that carries its expiration. A network failure, a non-success HTTP code or a
 * status other than 200 returns null.
 */
package com.valleto.classes.valleto.oss;

import com.valleto.classes.valleto.common.http.OkHttpStack;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.OSSConfig;
import com.valleto.classes.valleto.model.db.v2.PzSettingHelper;
import com.valleto.classes.valleto.utils.DateTimeUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;

public class StsTokenProvider extends OSSFederationCredentialProvider {
    /**
     * Default config endpoint; the no-argument constructor sets the same value, and the other
     * constructor replaces it.
     */
    private String configUrl = "https://school.example/api/app/v1/oss/config";

    @Override
    public OSSFederationToken getFederationToken() {
        OkHttpClient client = new OkHttpClient();
        Request request;
        // The session cookie comes from stored settings; if it is empty, the request is sent
        // without a Cookie header.
        String cookie = PzSettingHelper.getValue("cookie");
        if (!TextUtils.isEmpty(cookie)) {
            request = new Request.Builder()
                    .url(OkHttpStack.toServer(configUrl))
                    .addHeader("Cookie", cookie)
                    .build();
        } else {
            request = new Request.Builder()
                    .url(OkHttpStack.toServer(configUrl))
                    .build();
        }

        String json = null;
        Type type = new TypeToken<BaseResponse<OSSConfig>>() {}.getType();
        BaseResponse<OSSConfig> bean = null;
        try {
            Response resp = client.newCall(request).execute();
            // On a non-success code, the body is closed and an IOException thrown, which the catch
            // below logs before returning null.
            if (!resp.isSuccessful()) {
                resp.body().close();
                throw new IOException("Unexpected code " + resp);
            } else {
                json = resp.body().string();
                bean = (BaseResponse<OSSConfig>) GsonUtils.fromJsonStringType(json, type);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("GetSTSTokenFail", e.toString());
            return null;
        }
        // Both the envelope status (int 200) and the data's own status (the string "200") must
        // match before a token is built.
        if (bean.getStatus() == 200 && "200".equals(bean.getData().getStatus())) {
            OSSConfig config = bean.getData();
            String ak = config.getAccessKeyId();
            String sk = config.getAccessKeySecret();
            String token = config.getSecurityToken();
            // Expiration arrives as text in yyyy-MM-dd'T'HH:mm:ss'Z' form; the token takes it as
            // epoch milliseconds.
            Date expire = DateTimeUtils.parseDateWithPattern(config.getExpiration(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
            OSSFederationToken ossFederationToken = new OSSFederationToken(ak, sk, token, expire.getTime());
            return ossFederationToken;
        } else {
            return null;
        }
    }

    public StsTokenProvider() {
        this.configUrl = "https://school.example/api/app/v1/oss/config";
    }

    public StsTokenProvider(String stsUrl) {
        this.configUrl = stsUrl;
    }
}
