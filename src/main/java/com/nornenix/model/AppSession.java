package com.nornenix.model;

import java.util.ArrayList;

/**
 * Process-wide session state kept in static fields and shared by every caller. The instance
 * constructor adds nothing. The fields are public so that Kotlin can use them as properties.
 */
public class AppSession {
    public static boolean enabled;
    public static int retryCount;
    public static String sessionId;
    public static String[] options;
    public static String userName;
    public static String baseUrl;
    public static String deviceId;
    public static String appVersion;
    public static String apiKey;
    public static String agentId;
    public static String pin;
    public static String walletBalance;
    /**
     * The list fields, sessionId and options start as null. The static block gives defaults only
     * to the string and flag fields.
     */
    public static ArrayList<WalletTransaction> operatorList;
    public static ArrayList<DetailRecord> serviceList;
    public static ArrayList<ReportEntry> transactions;
    public static ArrayList<PaymentDetails> reports;
    public static ArrayList<SummaryRow> summaries;

    static {
        enabled = true;
        // Starts at 1, and enabled starts as true.
        retryCount = 1;
        userName = "";
        baseUrl = "";
        deviceId = "";
        appVersion = "";
        apiKey = "";
        agentId = "";
        pin = "";
        walletBalance = "";
    }

    public AppSession() {
    }

    public static void setUserName(String userName) {
        AppSession.userName = userName;
    }

    public static void setPin(String pin) {
        AppSession.pin = pin;
    }

    /**
     * The list setters keep the caller's list by reference, and the getters return that same list.
     */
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

    public static String[] getOptions() {
        return options;
    }

    public static void setOperatorList(ArrayList<WalletTransaction> operatorList) {
        AppSession.operatorList = operatorList;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getAgentId() {
        return agentId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getWalletBalance() {
        return walletBalance;
    }

    public static ArrayList<ReportEntry> getTransactions() {
        return transactions;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getPin() {
        return pin;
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

    public static void setBaseUrl(String baseUrl) {
        AppSession.baseUrl = baseUrl;
    }

    public static void setAgentId(String agentId) {
        AppSession.agentId = agentId;
    }

    public static void setDeviceId(String deviceId) {
        AppSession.deviceId = deviceId;
    }

    public static void setWalletBalance(String walletBalance) {
        AppSession.walletBalance = walletBalance;
    }

    public static void setTransactions(ArrayList<ReportEntry> transactions) {
        AppSession.transactions = transactions;
    }

    public static void setAppVersion(String appVersion) {
        AppSession.appVersion = appVersion;
    }

    public static void setApiKey(String apiKey) {
        AppSession.apiKey = apiKey;
    }
}
