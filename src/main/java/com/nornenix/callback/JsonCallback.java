package com.nornenix.callback;

import g.j.b.d_2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for a parsed JSON response. Implementations may throw IOException or JSONException.
 */
public interface JsonCallback {
    void onJsonResponse(JSONObject jsonObject) throws IOException, JSONException;

    public static final class JsonCallbackDefaults {
        public static void validateJson(JsonCallback callback, JSONObject jsonObject) {
            d_2.e(jsonObject, "jsonObject");
        }
    }
}
