/*
 * Keeps a random UUID in private SharedPreferences under one key. It is created on the first
 * request and the stored value is returned afterwards, until the app's data is cleared.
 */
package com.norvalia.HelperLib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Values kept for this installation across launches.
 */
public class SessionManage {
    private static final String PREFS = "session";
    private static final String KEY_DEVICE_ID = "device_id";
    private final SharedPreferences preferences;

    public SessionManage(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** An id made once for this installation. */
    public String getDeviceId() {
        String id = preferences.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background; the new id is returned at once either way.
            preferences.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
