/*
 * Stand-in for Crashlytics (Fabric), which no registry here serves: only the call the app makes.
 * Crash reports are not sent anywhere; the exception is written to the log.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
