package com.privedor.crash;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Reports an uncaught exception, then hands it on to the handler that was installed before.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public CrashReportHandler(Context context) {
        // This captures the default at construction, so build this before installing it. Built
        // afterwards, it would call itself without end.
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Crashlytics.logException(throwable);
        // With no earlier handler, the exception is only reported.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
