/*
 * Stand-in for Fast Android Networking, which no registry here serves: only the members the app
 * calls. Requests are really sent, over HttpURLConnection (see ANRequest).
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public final class AndroidNetworking {
    private AndroidNetworking() {
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
