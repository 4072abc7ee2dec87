// Stand-in for the com.dg.http client library, which no registry serves: a small HTTP client on
// HttpURLConnection with only the members the app calls. The listener gets null when no response
// could be read.
package com.dg.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Chained setters collect the method, headers, connect timeout and a body or form params.
 * getResponseAsync then runs one blocking HttpURLConnection exchange on the given executor, or on
 * a new thread when that is null. The listener gets the status and the whole reply read as UTF-8,
 * taken from the error stream once the status reaches 400. A timeout never set stays 0, which
 * HttpURLConnection takes as no limit.
 */
public class HttpRequest {

    public interface AsyncHttpRequestResponseListener {
        void onResponse(HttpResponse response);
    }

    private final String url;
    private String method;
    private String body;
    private int connectTimeout;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();

    private HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public static HttpRequest postRequest(String url) {
        return new HttpRequest(url, "POST");
    }

    public static HttpRequest post(String url) {
        return new HttpRequest(url, "POST");
    }

    public HttpRequest setHttpMethod(String method) {
        this.method = method;
        return this;
    }

    public HttpRequest setRequestBody(String body) {
        this.body = body;
        return this;
    }

    public HttpRequest setContentType(String contentType) {
        return addHeader("Content-Type", contentType);
    }

    public HttpRequest setAuthorization(String authorization) {
        return addHeader("Authorization", authorization);
    }

    public HttpRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequest setConnectTimeout(int millis) {
        this.connectTimeout = millis;
        return this;
    }

    /**
     * The params are sent form-encoded as the body when no body was set.
     */
    public HttpRequest addParams(Map<String, Object> params) {
        this.params.putAll(params);
        return this;
    }

    public void getResponseAsync(final AsyncHttpRequestResponseListener listener, Executor executor) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                listener.onResponse(getResponse());
            }
        };
        if (executor != null)
            executor.execute(call);
        else
            new Thread(call).start();
    }

    private HttpResponse getResponse() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectTimeout);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            String content = body != null ? body : formEncode();
            if (!content.isEmpty()) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            return new HttpResponse(status, text.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    private String formEncode() throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (form.length() > 0)
                form.append('&');
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return form.toString();
    }
}
