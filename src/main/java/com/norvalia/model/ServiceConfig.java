package com.norvalia.model;

/**
 * Where the member app's web service lives; the request classes append the page name.
 */
public final class ServiceConfig {
    private ServiceConfig() {
    }

    private static final String BASE_URL = "https://login.rechargeservice.example/mRechargewsa/";

    /**
     * Callers append the page name, such as service.asmx, directly after this base.
     */
    public static String getBaseUrl() {
        return BASE_URL;
    }
}
