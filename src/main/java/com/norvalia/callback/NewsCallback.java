package com.norvalia.callback;

/**
 * Receives a reply's text: the news, or the outcome of a request.
 */
public interface NewsCallback {
    /**
     * MemberRegistrationRequest passes the raw reply after storing its status.
     */
    void onResult(String result);
}
