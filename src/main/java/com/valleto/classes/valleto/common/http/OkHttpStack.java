package com.valleto.classes.valleto.common.http;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.HttpStack;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Volley transport over OkHttp: sends each Volley request through the app's OkHttpClient and
 * hands the answer back as an Apache HttpResponse (the HttpStack contract).
 *
 * <p>Server address setting: when the system property {@code valleto.server} is set (for
 * example {@code http://127.0.0.1:8080}), the scheme and host of every request URL are replaced
 * by it before sending; path and query stay. Unset, requests go to the hosts the code names.
 */
public class OkHttpStack implements HttpStack {

    /** System property holding the server that replaces the hosts of request URLs. */
    public static final String SERVER_PROPERTY = "valleto.server";

    private static final Pattern SCHEME_AND_AUTHORITY = Pattern.compile("^[hH][tT][tT][pP][sS]?://[^/?#]*");

    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        if (client == null) {
            throw new IllegalArgumentException("client must not be null");
        }
        this.client = client;
    }

    /**
     * The url with its scheme and host replaced by the {@code valleto.server} setting ("http://a.example/api/x?y=1"
     * becomes "http://127.0.0.1:8080/api/x?y=1"). The setting is read on every call; unset or
     * empty, and for urls that are not http(s), the url is returned unchanged.
     */
    public static String toServer(String url) {
        String server = System.getProperty(SERVER_PROPERTY, "");
        if (url == null || server.trim().isEmpty()) {
            return url;
        }
        Matcher matcher = SCHEME_AND_AUTHORITY.matcher(url);
        if (!matcher.find()) {
            return url;
        }
        server = server.trim();
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(matcher.end());
    }

    @Override
    public HttpResponse performRequest(com.android.volley.Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Volley's retry policy sets the timeout of each attempt.
        OkHttpClient callClient = client.clone();
        int timeoutMs = request.getTimeoutMs();
        callClient.setConnectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        callClient.setReadTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        callClient.setWriteTimeout(timeoutMs, TimeUnit.MILLISECONDS);

        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
        builder.url(toServer(request.getUrl()));

        // As in Volley's HurlStack, the request's own headers win over the additional ones.
        Map<String, String> headers = new HashMap<>();
        if (additionalHeaders != null) {
            headers.putAll(additionalHeaders);
        }
        headers.putAll(request.getHeaders());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }

        setMethodAndBody(builder, request);

        Response okResponse = callClient.newCall(builder.build()).execute();

        StatusLine statusLine = new BasicStatusLine(toProtocolVersion(okResponse.protocol()),
                okResponse.code(), okResponse.message());
        BasicHttpResponse response = new BasicHttpResponse(statusLine);
        response.setEntity(toEntity(okResponse));

        Headers responseHeaders = okResponse.headers();
        for (int i = 0, size = responseHeaders.size(); i < size; i++) {
            response.addHeader(responseHeaders.name(i), responseHeaders.value(i));
        }
        return response;
    }

    @SuppressWarnings("deprecation")
    private static void setMethodAndBody(com.squareup.okhttp.Request.Builder builder,
                                         com.android.volley.Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            case com.android.volley.Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
                } else {
                    builder.get();
                }
                break;
            case com.android.volley.Request.Method.GET:
                builder.get();
                break;
            case com.android.volley.Request.Method.DELETE:
                builder.delete();
                break;
            case com.android.volley.Request.Method.POST:
                builder.post(createBody(request));
                break;
            case com.android.volley.Request.Method.PUT:
                builder.put(createBody(request));
                break;
            case com.android.volley.Request.Method.HEAD:
                builder.head();
                break;
            case com.android.volley.Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;
            case com.android.volley.Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case com.android.volley.Request.Method.PATCH:
                builder.patch(createBody(request));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * The request's body with its content type; an empty body when the request has none (OkHttp
     * needs one for POST, PUT and PATCH).
     */
    private static RequestBody createBody(com.android.volley.Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            body = new byte[0];
        }
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }

    private static HttpEntity toEntity(Response okResponse) throws IOException {
        BasicHttpEntity entity = new BasicHttpEntity();
        ResponseBody body = okResponse.body();
        entity.setContent(body.byteStream());
        entity.setContentLength(body.contentLength());
        entity.setContentEncoding(okResponse.header("Content-Encoding"));
        if (body.contentType() != null) {
            entity.setContentType(body.contentType().toString());
        }
        return entity;
    }

    private static ProtocolVersion toProtocolVersion(Protocol protocol) {
        switch (protocol) {
            case HTTP_1_0:
                return new ProtocolVersion("HTTP", 1, 0);
            case SPDY_3:
                return new ProtocolVersion("SPDY", 3, 1);
            case HTTP_2:
                return new ProtocolVersion("HTTP", 2, 0);
            case HTTP_1_1:
            default:
                return new ProtocolVersion("HTTP", 1, 1);
        }
    }
}
