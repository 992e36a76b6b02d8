/*
 * Builds the MRREQ XML strings the member app sends; each public method picks a REQTYPE code and
 * lays out its own fields. Most methods go through request, which reads the member's mobile number
 * and SMS password from ResponseHandler at call time and places them after REQTYPE.
 * getCmpStatusRequest, buildVoucherRequest and buildTrnStatusRequest take the login and PIN as
 * arguments instead. Text values are escaped, amounts are formatted to two decimals, and int
 * fields are written as they are.
 */
package com.norvalia;

import com.norvalia.model.ResponseHandler;

/**
 * Builds the MRREQ request XML of the member app's server calls. Each request carries the
 * signed-in member's mobile number and SMS password.
 */
public final class ServiceUtils {
    private ServiceUtils() {
    }

    /**
     * Null becomes an empty element. & is replaced first so the later entities are not escaped
     * twice.
     */
    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String request(String type, String fields) {
        // Field order is REQTYPE, MOBILENO, SMSPWD, then the call's own fields; a missing stored
        // credential goes out as an empty tag.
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

    public static String getPatternListXml(int level) {
        // The level is an int and is written unescaped.
        return request("GPL", "<LEVEL>" + level + "</LEVEL>");
    }

    public static String getGroupListRequest() {
        return request("GGL", "");
    }

    public static String schemeRequest() {
        return request("GMSL", "");
    }

    /**
     * Sixteen tags; getMemberRegistrationXml reads its fields by these positions.
     */
    private static final String[] REGISTRATION_TAGS = {"FNAME", "FIRM", "LNAME", "MOBILE", "EMAIL", "GROUPID", "PATTERNID",
            "SCHEMEID", "PAN", "AADHAAR", "ADDRESS", "STATEID", "PINCODE", "AREA", "CITY", "DOB"};

    /** The new member's fields, in MemberRegistrationRequest's order. */
    public static String getMemberRegistrationXml(String[] fields) {
        StringBuilder xml = new StringBuilder();
        // The loop counts tags, not fields, so an array shorter than sixteen throws
        // ArrayIndexOutOfBoundsException and extra entries are ignored.
        for (int i = 0; i < REGISTRATION_TAGS.length; i++) {
            xml.append('<').append(REGISTRATION_TAGS[i]).append('>').append(escape(fields[i])).append("</").append(REGISTRATION_TAGS[i]).append('>');
        }
        return request("MREG", xml.toString());
    }

    /**
     * Twenty-two tags; each image tag is followed by its extension tag.
     */
    private static final String[] KYC_TAGS = {"MEMBERID", "PANNO", "PANIMG", "PANEXT", "AADHAARNO", "AADHAARIMG", "AADHAAREXT",
            "AADHAARBACKIMG", "AADHAARBACKEXT", "DLNO", "DLIMG", "DLEXT", "ELECTIONNO", "ELECTIONIMG", "ELECTIONEXT",
            "GSTNO", "GSTIMG", "GSTEXT", "SHOPIMG", "SHOPEXT", "USERIMG", "USEREXT"};

    /** A member's KYC documents: numbers, Base64 images and their extensions, in New_KYCUpload's order. */
    public static String getKycUploadRequest(String type, String... fields) {
        StringBuilder xml = new StringBuilder();
        // The same rule applies: fields must hold at least twenty-two values. The request type is
        // the caller's choice.
        for (int i = 0; i < KYC_TAGS.length; i++) {
            xml.append('<').append(KYC_TAGS[i]).append('>').append(escape(fields[i])).append("</").append(KYC_TAGS[i]).append('>');
        }
        return request(type, xml.toString());
    }

    public static String buildBalanceRequest(String type) {
        return request(type, "");
    }

    private static String money(double amount) {
        // Locale.US fixes the decimal point, and two places are always written: 99.5 gives "99.50"
        // and 12.3 gives "12.30".
        return String.format(java.util.Locale.US, "%.2f", amount);
    }

    /** A transfer of the amount (quantity units) to the down-line member with the given mobile. */
    public static String buildTopupTransferRequest(String userId, double amount, int quantity, String mobile) {
        // TOPUP puts QTY before MOBILE, while MDEBIT puts MOBILE before QTY.
        return request("TOPUP", "<USERID>" + escape(userId) + "</USERID><AMOUNT>" + money(amount) + "</AMOUNT><QTY>" + quantity
                + "</QTY><MOBILE>" + escape(mobile) + "</MOBILE>");
    }

    public static String buildDthRechargeRequest(String userId, double amount, String mobile, String reqRef) {
        // The userId argument is written as OPERATORID, not USERID, here and in the postpaid and
        // mobile recharge requests.
        return request("DTH", "<OPERATORID>" + escape(userId) + "</OPERATORID><AMOUNT>" + money(amount) + "</AMOUNT><MOBILE>"
                + escape(mobile) + "</MOBILE><REQREF>" + escape(reqRef) + "</REQREF>");
    }

    public static String buildPostpaidBillPayRequest(String userId, double amount, String reqRef) {
        return request("PPBP", "<OPERATORID>" + escape(userId) + "</OPERATORID><AMOUNT>" + money(amount) + "</AMOUNT><REQREF>"
                + escape(reqRef) + "</REQREF>");
    }

    public static String buildMobileRechargeRequest(String userId, double amount, String mobile, String reqRef) {
        return request("RCH", "<OPERATORID>" + escape(userId) + "</OPERATORID><AMOUNT>" + money(amount) + "</AMOUNT><MOBILE>"
                + escape(mobile) + "</MOBILE><REQREF>" + escape(reqRef) + "</REQREF>");
    }

    /** Takes the amount back from the down-line member with the given mobile. */
    public static String buildMemberDebitRequest(String userId, double amount, String mobile, int quantity) {
        return request("MDEBIT", "<USERID>" + escape(userId) + "</USERID><AMOUNT>" + money(amount) + "</AMOUNT><MOBILE>"
                + escape(mobile) + "</MOBILE><QTY>" + quantity + "</QTY>");
    }

    /** Moves the amount from the discount balance to the main balance. */
    public static String buildRedeemDiscountRequest(double amount) {
        return request("RDISC", "<AMOUNT>" + money(amount) + "</AMOUNT>");
    }

    public static String getMemberLedgerXml(String memberId, String fromDate, String token, int pageIndex) {
        // PAGEINDEX is written as the int given, with no range check.
        return request("MLDG", "<MEMBERID>" + escape(memberId) + "</MEMBERID><FROMDATE>" + escape(fromDate) + "</FROMDATE><TOKEN>"
                + escape(token) + "</TOKEN><PAGEINDEX>" + pageIndex + "</PAGEINDEX>");
    }

    public static String getMemberDiscLedgerXml(String memberId, String fromDate) {
        return request("MDLDG", "<MEMBERID>" + escape(memberId) + "</MEMBERID><FROMDATE>" + escape(fromDate) + "</FROMDATE>");
    }

    public static String getWhatsAppRequest(String message) {
        return request("WAR", "<MESSAGE>" + escape(message) + "</MESSAGE>");
    }

    public static String getCmpStatusRequest(String userName, String mpin) {
        // Does not read ResponseHandler; the credentials come only from the arguments.
        return "<MRREQ><REQTYPE>CMPST</REQTYPE><MOBILENO>" + escape(userName) + "</MOBILENO><SMSPWD>" + escape(mpin) + "</SMSPWD></MRREQ>";
    }

    public static String getOnlineDetailRequest() {
        return request("ODL", "");
    }

    public static String getMemberOutstandingXml(String search, int pageIndex) {
        return request("MOS", "<SEARCH>" + escape(search) + "</SEARCH><PAGEINDEX>" + pageIndex + "</PAGEINDEX>");
    }

    /** The topups the member sent. */
    public static String topupListRequest(String userId, String providerCode, String circle) {
        // Provider and circle codes are escaped text.
        return request("TPL", "<USERID>" + escape(userId) + "</USERID><PROVIDER>" + escape(providerCode) + "</PROVIDER><CIRCLE>"
                + escape(circle) + "</CIRCLE>");
    }

    /** The topups the member received. */
    public static String topupReceiveRequest(String providerCode, String operatorCode, int serviceMode) {
        // The service mode is an int and is written unescaped.
        return request("TPR", "<PROVIDER>" + escape(providerCode) + "</PROVIDER><OPERATOR>" + escape(operatorCode) + "</OPERATOR><MODE>"
                + serviceMode + "</MODE>");
    }

    /** The member's vouchers of the type ("Cr" or "Dr"). */
    public static String buildVoucherRequest(String loginId, String pinCode, String voucherType, int requestType) {
        // The credentials come from the arguments; the voucher type is escaped text and the
        // request type is an int.
        return "<MRREQ><REQTYPE>VCHL</REQTYPE><MOBILENO>" + escape(loginId) + "</MOBILENO><SMSPWD>" + escape(pinCode)
                + "</SMSPWD><VTYPE>" + escape(voucherType) + "</VTYPE><RTYPE>" + requestType + "</RTYPE></MRREQ>";
    }

    public static String buildTrnStatusRequest(String userId, String pinCode) {
        // Carries only the credentials and no other fields.
        return "<MRREQ><REQTYPE>TRNST</REQTYPE><MOBILENO>" + escape(userId) + "</MOBILENO><SMSPWD>"
                + escape(pinCode) + "</SMSPWD></MRREQ>";
    }
}
