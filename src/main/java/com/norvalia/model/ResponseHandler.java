/*
 * Every field is static, so all screens and requests share one copy for the life of the process.
 * Values start as empty strings rather than null and stay until a setter overwrites them, so a
 * reader always sees the latest write.
 */
package com.norvalia.model;

/**
 * The signed-in member's details and the status of the last server reply. Sign-in sets the
 * member's details; the request classes set the status.
 */
public final class ResponseHandler {
    /**
     * The private constructor keeps anyone from creating an instance; all access goes through the
     * static methods.
     */
    private ResponseHandler() {
    }

    /**
     * Defaults of "" let callers use equals or isEmpty without a null check, but a setter given
     * null stores null.
     */
    private static String mobileNo = "", smsPassword = "", displayName = "", balance = "",
            memberGroupId = "", retailerGroupId = "", latitude = "", longitude = "", accuracy = "",
            statusCode = "", statusMessage = "", memberId = "", memberLevel = "", retailerLevel = "", creditLimit = "", opStatus = "";

    public static String getMobileNo() { return mobileNo; }
    public static void setMobileNo(String value) { mobileNo = value; }
    public static String getSmsPassword() { return smsPassword; }
    public static void setSmsPassword(String value) { smsPassword = value; }
    public static String getDisplayName() { return displayName; }
    public static void setDisplayName(String value) { displayName = value; }
    public static String getBalance() { return balance; }
    public static void setBalance(String value) { balance = value; }
    public static String getMemberGroupId() { return memberGroupId; }
    public static void setMemberGroupId(String value) { memberGroupId = value; }
    public static String getRetailerGroupId() { return retailerGroupId; }
    public static void setRetailerGroupId(String value) { retailerGroupId = value; }
    public static String getLatitude() { return latitude; }
    public static void setLatitude(String value) { latitude = value; }
    public static String getLongitude() { return longitude; }
    public static void setLongitude(String value) { longitude = value; }
    public static String getAccuracy() { return accuracy; }
    public static void setAccuracy(String value) { accuracy = value; }
    public static String getMemberId() { return memberId; }
    public static void setMemberId(String value) { memberId = value; }
    public static String getMemberLevel() { return memberLevel; }
    public static void setMemberLevel(String value) { memberLevel = value; }
    public static String getRetailerLevel() { return retailerLevel; }
    public static void setRetailerLevel(String value) { retailerLevel = value; }
    public static String getCreditLimit() { return creditLimit; }
    public static void setCreditLimit(String value) { creditLimit = value; }
    public static String getOpStatus() { return opStatus; }
    public static void setOpStatus(String value) { opStatus = value; }
    /**
     * Each request writes the code of its latest reply here, so a reader sees only the outcome of
     * whichever request finished last.
     */
    public static String getStatusCode() { return statusCode; }
    public static void setStatusCode(String value) { statusCode = value; }
    /**
     * The list requests set this only when the code is not 0, so after a successful list fetch it
     * still holds an earlier reply's message.
     */
    public static String getStatusMessage() { return statusMessage; }
    public static void setStatusMessage(String value) { statusMessage = value; }
}
