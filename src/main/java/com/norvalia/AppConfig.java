package com.norvalia;

/**
 * Network settings shared by the request classes.
 */
public final class AppConfig {
    /**
     * Private: the class only holds constants and is never instantiated.
     */
    private AppConfig() {
    }

    /** Socket timeout of one request, in milliseconds. */
    public static final int SOCKET_TIMEOUT = 60000;
}
