/*
 * Values are read and written through static getters and setters, so every caller sees the last
 * value any caller stored. Each setter stores the reference it is given, so a list or array passed
 * in is the same object its getter later returns. Changes made to that object through any
 * reference are therefore seen by all callers.
 */
package com.nornenix.model;

import java.util.ArrayList;

/**
 * Process-wide session state kept in static fields and shared by every caller. The instance
 * constructor adds nothing. The fields are public so that Kotlin can use them as properties.
 */
public class AppSession {
    public static boolean enabled;
    public static int retryCount;
    /**
     * This field has no default and stays null until setSessionId is called. The same holds for
     * options and the five list fields below.
     */
    public static String sessionId;
    public static String[] options;
    public static String sessionKey;
    public static String accessKey;
    public static String appName;
    public static String latitude;
    public static String longitude;
    public static String accuracy;
    public static String serverUrl;
    public static String colour;
    /**
     * Each list field is replaced as a whole by its setter and never merged; passing null clears
     * it.
     */
    public static ArrayList<WalletTransaction> operatorList;
    public static ArrayList<DetailRecord> serviceList;
    public static ArrayList<ReportEntry> transactions;
    public static ArrayList<PaymentDetails> reports;
    public static ArrayList<SummaryRow> summaries;

    static {
        // String fields start as empty strings so their getters return "" rather than null before
        // any setter runs. enabled starts as true and retryCount starts at 1.
        enabled = true;
        retryCount = 1;
        sessionKey = "";
        accessKey = "";
        appName = "";
        latitude = "";
        longitude = "";
        accuracy = "";
        serverUrl = "";
        colour = "";
    }

    public AppSession() {
    }

    /**
     * Accepts null, which replaces the empty default.
     */
    public static void setSessionKey(String sessionKey) {
        AppSession.sessionKey = sessionKey;
    }

    public static void setServerUrl(String serverUrl) {
        AppSession.serverUrl = serverUrl;
    }

    public static void setSummaries(ArrayList<SummaryRow> summaries) {
        AppSession.summaries = summaries;
    }

    public static void setReports(ArrayList<PaymentDetails> reports) {
        AppSession.reports = reports;
    }

    public static void setEnabled(boolean enabled) {
        AppSession.enabled = enabled;
    }

    public static void setRetryCount(int retryCount) {
        AppSession.retryCount = retryCount;
    }

    public static void setServiceList(ArrayList<DetailRecord> serviceList) {
        AppSession.serviceList = serviceList;
    }

    /**
     * Returns the stored array itself, so writing to its elements changes the shared value.
     */
    public static String[] getOptions() {
        return options;
    }

    public static void setOperatorList(ArrayList<WalletTransaction> operatorList) {
        AppSession.operatorList = operatorList;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getAccessKey() {
        return accessKey;
    }

    public static String getAccuracy() {
        return accuracy;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getColour() {
        return colour;
    }

    public static ArrayList<ReportEntry> getTransactions() {
        return transactions;
    }

    public static String getLatitude() {
        return latitude;
    }

    public static String getLongitude() {
        return longitude;
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static ArrayList<SummaryRow> getSummaries() {
        return summaries;
    }

    public static ArrayList<PaymentDetails> getReports() {
        return reports;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static ArrayList<DetailRecord> getServiceList() {
        return serviceList;
    }

    public static ArrayList<WalletTransaction> getOperatorList() {
        return operatorList;
    }

    public static void setOptions(String[] options) {
        AppSession.options = options;
    }

    public static void setSessionId(String sessionId) {
        AppSession.sessionId = sessionId;
    }

    public static void setAccessKey(String accessKey) {
        AppSession.accessKey = accessKey;
    }

    public static void setAccuracy(String accuracy) {
        AppSession.accuracy = accuracy;
    }

    public static void setAppName(String appName) {
        AppSession.appName = appName;
    }

    public static void setColour(String colour) {
        AppSession.colour = colour;
    }

    public static void setTransactions(ArrayList<ReportEntry> transactions) {
        AppSession.transactions = transactions;
    }

    public static void setLatitude(String latitude) {
        AppSession.latitude = latitude;
    }

    public static void setLongitude(String longitude) {
        AppSession.longitude = longitude;
    }
}
