/*
 * Receives a JSON object; the default does nothing, and overrides may throw IOException or
 * JSONException.
 */
package com.nornenix.callback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonCallback {
    default void onJsonResponse(JSONObject jsonObject) throws IOException, JSONException {
    }
}
