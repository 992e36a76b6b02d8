package com.nornenix.callback;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for a parsed JSON response. Implementations may throw IOException or JSONException.
 */
public interface JsonCallback {
    default void onJsonResponse(JSONObject jsonObject) throws IOException, JSONException {
        DefaultImpls.onJsonResponse(this, jsonObject);
    }

    public static final class DefaultImpls {
        public static void onJsonResponse(JsonCallback callback, JSONObject jsonObject) {
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        }
    }
}
