/*
 * Sends one balance-affecting SOAP call per execute and records the outcome for callers to read.
 * execute stores the request type and may show the progress dialog. buildRequest turns that type
 * into an XML payload and SOAP envelope, and sendRequest posts it through Volley to service.asmx.
 * The JSON object inside the reply's text is read through MRRESP, and on code "0" the figures go
 * to ResponseHandler. The callback runs only after a successful parse, while network and parse
 * failures show error 101 instead.
 */
package com.norvalia.network;

import android.content.Context;
import android.util.Log;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.AppConfig;
import com.norvalia.ServiceUtils;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceConfig;
import com.norvalia.callback.NewsCallback;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one of several SOAP operations chosen by request type, sends it, and stores balance,
 * credit limit and OS status in ResponseHandler. Each request keeps its own type, keys and body.
 */
public class BalanceRequest {

    private Context context;
    private String userId,mobileNumber,requestRef,balanceKey,creditKey;
    private int quantity;
    private double amountValue;
    private NewsCallback listener;
    private boolean showProgress;
    /**
     * buildRequest fills requestXml and soapBody before sendRequest reads them. opStatusKey is
     * fixed at "OS", while the caller supplies the balance and credit keys.
     */
    private String requestXml, soapBody,opStatus, requestType,opStatusKey="OS";
    /**
     * These are static, so all BalanceRequest instances share them and each successful reply
     * overwrites them. creditLimit stays null until the first such reply.
     */
    private static String balance="", creditLimit;
    /**
     * Created in execute. The error listener calls getErrorMessage on it, so execute must run
     * before a network error can be reported.
     */
    BasePage basePage;
    private JSONObject rootJson;
    private static String responseText="";

    /**
     * Only stores its arguments, and nothing is sent until execute. The request type given later
     * decides which of userId, amount, quantity, mobile number and reference are used.
     */
    public BalanceRequest(Context context, NewsCallback listener, String ls_userid, double ls_amt, int ls_qty,
                          String ls_mobile, String ls_reqref, String ls_balkey, String ls_crekey, boolean showProgress) {
        this.context = context;
        this.userId = ls_userid;
        this.amountValue = ls_amt;
        this.quantity = ls_qty;
        this.mobileNumber = ls_mobile;
        this.requestRef = ls_reqref;
        this.balanceKey = ls_balkey;
        this.creditKey = ls_crekey;
        this.listener = listener;
        this.showProgress = showProgress;
    }


    private void sendRequest() {

        try
        {
            String newUrl = ServiceConfig.getBaseUrl() +"service.asmx";


            Request<String> balanceRequest = new StringRequest(Request.Method.POST, newUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Log.d("101", response);

                    responseText = response;

                    // An empty reply is reported like any unreadable one.
                    if(responseText == null || responseText.isEmpty()) {
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(context,"101  " +context.getResources().getString(R.string.error_occured), R.drawable.error);
                        return;
                    }

                    try {

                        // Cuts from the first "{" to the last "}" inclusive, so JSON wrapped in
                        // markup parses: <r>{"MRRESP":{...}}</r> yields {"MRRESP":{...}}. A reply
                        // with no "{" makes substring throw, and the generic catch reports that as
                        // error 101.
                        rootJson = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));
                        Log.d("jsonObject  group2", "" + rootJson);


                        JSONObject mrResponse = rootJson.getJSONObject("MRRESP");
                        String ls_stcode = mrResponse.getString("STCODE");
                        ResponseHandler.setStatusCode(ls_stcode);

                        // Any code other than "0" stores only the STMSG text. The previous
                        // balance, credit limit and OS status stay in ResponseHandler.
                        if (ls_stcode.equals("0")) {
                            // GetBalance nests the figures inside an STMSG object. The other
                            // operations return STMSG as a message string, with the figures as
                            // sibling fields of MRRESP. A missing key throws JSONException.
                            if (requestType.equals("GetBalance")) {
                                JSONObject jsonObject = mrResponse.getJSONObject("STMSG");

                                balance = jsonObject.getString(balanceKey);
                                creditLimit = jsonObject.getString(creditKey);
                                opStatus = jsonObject.getString(opStatusKey);
                            } else {
                                String message = mrResponse.getString("STMSG");
                                ResponseHandler.setStatusMessage(message);
                                balance = mrResponse.getString(balanceKey);
                                creditLimit = mrResponse.getString(creditKey);
                                opStatus = mrResponse.getString(opStatusKey);
                            }

                            ResponseHandler.setBalance(balance);
                            ResponseHandler.setCreditLimit(creditLimit);
                            ResponseHandler.setOpStatus(opStatus);


                        } else {
                            String message = mrResponse.getString("STMSG");
                            ResponseHandler.setStatusMessage(message);
                        }
                        BasePage.closeProgressDialog();
                        // The listener receives the raw reply text, not parsed values; these are
                        // read from ResponseHandler.
                        listener.onResult(responseText);
                    }
                    catch (JSONException e)
                    {
                        // Parse failures close the dialog and show error 101 but never call the
                        // listener.
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(context,"101  " +context.getResources().getString(R.string.error_occured), R.drawable.error);
                    }

                    catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(context,"101  " +context.getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Reached after the single retry fails. The listener is not called.
                    VolleyLog.d("101", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.closeProgressDialog();
                    BasePage.showMessage(context, basePage.getErrorMessage(context,"101",error), R.drawable.error);
                }
            }) {

                @Override

                public byte[] getBody() {

                    // Read when Volley sends the request, so soapBody must already be set.
                    // getBytes uses the platform default charset.
                    return soapBody.getBytes();

                }

                @Override

                public String getBodyContentType() {

                    return "application/soap+xml";

                }
            };

            // With a backoff multiplier of 1.0, Volley doubles the timeout for the one retry.
            balanceRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.SOCKET_TIMEOUT, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(balanceRequest, "Balance_Req");
        }
        catch (Exception e)
        {
            // Failures while building or queuing are only logged, with no callback and no message.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    /**
     * requestType must be set by execute first, because a null value makes the string switch throw
     * NullPointerException. Each case passes only what that operation uses: GetBalance ignores
     * every caller field, and RedeemDiscount sends only amountValue.
     */
    protected void buildRequest()
    {

        // An unknown request type matches no case and leaves the requestXml from this request's
        // previous call in place.
        switch (requestType) {

            case "GetBalance":

                requestXml = ServiceUtils.buildBalanceRequest("BAL");
                break;

            case "TopupTransfer":

                requestXml = ServiceUtils.buildTopupTransferRequest(userId, amountValue, quantity, mobileNumber) ;
                break;

            case "DTHRecharge":

                requestXml = ServiceUtils.buildDthRechargeRequest(userId, amountValue, mobileNumber, requestRef) ;
                break;

            case "PostPaidBillPay":

                requestXml = ServiceUtils.buildPostpaidBillPayRequest(userId, amountValue, requestRef) ;
                break;

            case "MobileRecharge":

                requestXml = ServiceUtils.buildMobileRechargeRequest(userId, amountValue, mobileNumber, requestRef) ;
                break;

            case "MemberDebit":

                requestXml = ServiceUtils.buildMemberDebitRequest(userId, amountValue, mobileNumber, quantity) ;
                break;

            case "RedeemDiscount":

                requestXml = ServiceUtils.buildRedeemDiscountRequest(amountValue);
                break;


        }

        // Here the envelope's second argument is the request type, where the other requests pass a
        // session key.
        soapBody = BasePage.buildSoapRequest(requestXml, requestType);
        sendRequest();
    }

    public void execute(String reqType) {

        // Stored first because both the payload choice and the reply parsing branch on it.
        this.requestType = reqType;
        basePage = new BasePage();
        if(showProgress)
        BasePage.showProgressDialog(context);

        try {
            buildRequest();
        } catch (Exception e) {
            // Build failures, such as a null request type, are only printed, and the listener is
            // not called.
            e.printStackTrace();
        }
    }

}
