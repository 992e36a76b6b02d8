package com.norvalia;

import com.norvalia.model.ResponseHandler;

/**
 * Builds the MRREQ request XML of the member app's server calls. Each request carries the
 * signed-in member's mobile number and SMS password.
 */
public final class ServiceUtils {
    private ServiceUtils() {
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String request(String type, String fields) {
        return "<MRREQ><REQTYPE>" + type + "</REQTYPE><MOBILENO>" + escape(ResponseHandler.getMobileNo())
                + "</MOBILENO><SMSPWD>" + escape(ResponseHandler.getSmsPassword()) + "</SMSPWD>" + fields + "</MRREQ>";
    }

    public static String getNewsXml() {
        return request("GNL", "");
    }

    public static String getServiceListXml() {
        return request("GSL", "");
    }

    public static String getMemberListXml() {
        return request("GML", "");
    }

    public static String getStateListXml() {
        return request("GSTL", "");
    }

    public static String buildTrnStatusRequest(String userId, String pinCode) {
        return "<MRREQ><REQTYPE>TRNST</REQTYPE><MOBILENO>" + escape(userId) + "</MOBILENO><SMSPWD>"
                + escape(pinCode) + "</SMSPWD></MRREQ>";
    }
}
