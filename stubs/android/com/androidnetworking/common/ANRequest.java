/*
 * Stand-in for Fast Android Networking's request (see AndroidNetworking): a POST with a byte or
 * string body, or form fields (always form-encoded, whatever content type is set), sent on a background thread over HttpURLConnection; the listener is called on
 * the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ANRequest {
    private final PostRequestBuilder builder;

    ANRequest(PostRequestBuilder builder) {
        this.builder = builder;
    }

    public static class PostRequestBuilder {
        final String url;
        String contentType;
        byte[] body;
        String stringBody;
        final Map<String, String> bodyParameters = new LinkedHashMap<>();
        /**
         * Used only to name the worker thread, whereas the library also lets requests be cancelled
         * by tag.
         */
        Object tag;
        /**
         * Stored but never read: each request starts its own thread at once, unlike the library,
         * which orders queued requests by priority.
         */
        Priority priority = Priority.MEDIUM;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public PostRequestBuilder addByteBody(byte[] body) {
            this.body = body;
            return this;
        }

        public PostRequestBuilder addStringBody(String body) {
            this.stringBody = body;
            return this;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public void getAsString(StringRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        // Each call gets a new, uncancellable thread instead of the library's executor; the
        // listener is still posted to the main looper.
        new Thread(() -> {
            String reply = null;
            ANError error = null;
            try {
                reply = send();
            } catch (ANError e) {
                error = e;
            } catch (Exception e) {
                error = new ANError(0, null, "connectionError", e);
            }
            final String response = reply;
            final ANError anError = error;
            main.post(() -> {
                if (anError != null) {
                    listener.onError(anError);
                } else {
                    listener.onResponse(response);
                }
            });
        }, "ANRequest-" + builder.tag).start();
    }

    private String send() throws Exception {
        byte[] payload = builder.body;
        String type = builder.contentType;
        if (payload == null && builder.stringBody != null && builder.bodyParameters.isEmpty()) {
            payload = builder.stringBody.getBytes(StandardCharsets.UTF_8);
            if (type == null) type = "text/x-markdown; charset=utf-8";
        } else if (payload == null) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : builder.bodyParameters.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            payload = form.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/x-www-form-urlencoded";
        }
        // Like the library's URL parsing: tabs and line breaks in the URL are dropped.
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.url.replaceAll("[\t\n\f\r]", "")).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            if (type != null) connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            if (code >= 400) {
                throw new ANError(code, text, "responseFromServerError", null);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
