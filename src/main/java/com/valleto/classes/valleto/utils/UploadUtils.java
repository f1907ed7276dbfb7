package com.valleto.classes.valleto.utils;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.valleto.classes.valleto.common.http.OkHttpStack;
import com.valleto.classes.valleto.model.db.v2.PzSettingHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Multipart uploads that go through the app's OkHttpClient directly, not through Volley.
 */
public class UploadUtils {

    /** Name of the multipart part that carries the file. */
    public static final String FILE_PART_NAME = "file";

    private static final MediaType JPEG = MediaType.parse("image/jpeg");

    private UploadUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * POSTs params (as text fields, each value's toString()) and the file (part "file", type
     * image/jpeg) as multipart/form-data to url, with the client headers and the stored session
     * cookie. The answer comes back on OkHttp's thread: a 2xx body to listener, anything else
     * (network failure or other status) to errorListener.
     */
    public static void uploadFile(OkHttpClient client, String url, Map<String, Object> params, File file,
                                  final Response.ErrorListener errorListener,
                                  final Response.Listener<String> listener) {
        MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() != null) {
                    multipart.addFormDataPart(param.getKey(), param.getValue().toString());
                }
            }
        }
        multipart.addFormDataPart(FILE_PART_NAME, file.getName(), RequestBody.create(JPEG, file));

        Request.Builder builder = new Request.Builder()
                .url(OkHttpStack.toServer(url))
                .post(multipart.build());
        for (Map.Entry<String, String> header : AppUtils.getClientHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        String cookie = PzSettingHelper.getValue("cookie");
        if (!TextUtils.isEmpty(cookie)) {
            builder.addHeader("Cookie", cookie);
        }

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                errorListener.onErrorResponse(new VolleyError(e));
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                String body = response.body().string();
                if (response.isSuccessful()) {
                    listener.onResponse(body);
                } else {
                    errorListener.onErrorResponse(new VolleyError("HTTP " + response.code() + ": " + body));
                }
            }
        });
    }
}
