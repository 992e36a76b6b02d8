package com.norvalia.callback;

/**
 * Receives the end of a status request; the status itself is in ResponseHandler.
 */
public interface StatusCallback {
    /**
     * Neither method carries data; read the outcome from ResponseHandler.
     */
    void onComplete();

    void onStatusResult();
}
