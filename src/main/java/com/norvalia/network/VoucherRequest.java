/*
 * Fetches a voucher list for one login and hands it to the callback as VoucherItem objects.
 * execute stores the session key, creates basePage and a new voucherList, and shows the progress
 * dialog. sendRequest builds the XML from login id, pin code, voucher type and the numeric request
 * type, wraps it with the session key and posts it through Volley. In the reply's embedded JSON,
 * an STMSG array gives one item per element, and a single STMSG object gives an item only on
 * STCODE "0". Any other STMSG is stored as the status message.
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
import com.norvalia.beans.VoucherItem;
import com.norvalia.callbacks.VoucherCallback;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the voucher-list SOAP request and hands the parsed VoucherItem list to the callback.
 * Each request keeps its own credentials, keys, body and list.
 */
public class VoucherRequest {

    /**
     * The voucher value fields are scratch storage overwritten for each record. The fields ending
     * in Key hold the JSON names supplied by the caller.
     */
    public String loginId, pinCode, voucherType, voucherCode, voucherName, voucherDate,
            voucherRef, responseText = "", voucherStatus, voucherTime, amount, soapBody, requestXml, sessionKey, voucherCodeKey, voucherNameKey, voucherDateKey, voucherIdKey, voucherStatusKey, refKey, amountKey;
    VoucherCallback listener;
    private Context context;
    public ArrayList<VoucherItem> voucherList;
    public VoucherItem voucherItem;
    /**
     * Always set by the constructor and passed unchanged to ServiceUtils.buildVoucherRequest.
     */
    int requestType = 0;
    /**
     * Created in execute. The error listener needs it for getErrorMessage.
     */
    BasePage basePage;
    JSONObject rootJson, mrResponse;
    /**
     * The raw STMSG value, whose runtime type picks the parse branch.
     */
    Object stMsg;

    /**
     * Constructor to initialize the Request
     *
     * @param context         The current context for this request.
     * @param ls_loginId      The current userID for this request.
     * @param ls_pinCode      The current pinCode for this request.
     * @param callback        The instance of {@link com.norvalia.callbacks.VoucherCallback}
     *                        to be called with the parsed voucher list.
     * @param as_voucherType  The voucher type.
     * @param ai_requestType  The voucher Request type.
     * @param as_voucherCodeKey  The key of the voucher Code.
     * @param as_voucherNameKey  The key of the voucher Name.
     * @param as_voucherDateKey  The key of the voucher Date.
     * @param as_voucherIdKey  The key of the voucher status.
     * @param as_voucherStatusKey  The key of the voucher Time.
     * @param as_refKey The key of the voucher Amount.
     * @param as_amountKey The key of the voucher Ref.
     *
     */

    public VoucherRequest(Context context, String ls_loginId, String ls_pinCode, VoucherCallback callback, String as_voucherType, int ai_requestType, String as_voucherCodeKey, String as_voucherNameKey, String as_voucherDateKey, String as_voucherIdKey, String as_voucherStatusKey, String as_refKey, String as_amountKey) {
        this.context = context;
        this.loginId = ls_loginId;
        this.pinCode = ls_pinCode;
        this.voucherType = as_voucherType;
        this.requestType = ai_requestType;
        this.voucherCodeKey = as_voucherCodeKey;
        this.voucherNameKey = as_voucherNameKey;
        this.voucherDateKey = as_voucherDateKey;
        this.voucherIdKey = as_voucherIdKey;
        this.voucherStatusKey = as_voucherStatusKey;
        this.refKey = as_refKey;
        this.amountKey = as_amountKey;
        this.listener = callback;
    }

    protected void sendRequest() {

        // The body must be built before queuing because getBody() reads soapBody at send time.
        requestXml = ServiceUtils.buildVoucherRequest(loginId, pinCode,voucherType,requestType);
        // sessionKey comes from execute, which must run before this.
        soapBody = BasePage.buildSoapRequest(requestXml, sessionKey);

        try {

            String newUrl = ServiceConfig.getBaseUrl() +"service.asmx";

            Request<String> voucherRequest = new StringRequest(Request.Method.POST, newUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Log.d("841", response);
                    responseText = response;

                    // A null or empty reply is reported like any unreadable one.
                    if (responseText == null || responseText.isEmpty()) {
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(context, "841  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        return;

                    }
                    try {

                        // Keeps the text from the first "{" to the last "}" inclusive, so JSON
                        // inside SOAP markup parses. Without a "{", substring throws and the
                        // generic catch shows error 841.
                        rootJson = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));
                        Log.d("jsonObject  group2", "" + rootJson);

                        mrResponse = rootJson.getJSONObject("MRRESP");
                        String ls_stcode = mrResponse.getString("STCODE");
                        ResponseHandler.setStatusCode(ls_stcode);

                        // org.json returns arrays and objects unconverted, so instanceof can tell
                        // a record list from a single record.
                        stMsg = mrResponse.get("STMSG");

                        if (stMsg instanceof JSONArray) {

                            JSONArray jsonArray = mrResponse.getJSONArray("STMSG");
                            // Array elements are parsed regardless of STCODE.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // Each value is read with the key in the matching constructor
                                // position. voucherStatus uses voucherIdKey, voucherTime uses
                                // voucherStatusKey, amount uses refKey and voucherRef uses
                                // amountKey, so callers must order their keys to match.
                                voucherCode = jsonObject.getString(voucherCodeKey);
                                voucherName = jsonObject.getString(voucherNameKey);
                                voucherDate = jsonObject.getString(voucherDateKey);
                                voucherStatus = jsonObject.getString(voucherIdKey);
                                voucherTime = jsonObject.getString(voucherStatusKey);
                                amount = jsonObject.getString(refKey);
                                voucherRef = jsonObject.getString(amountKey);


                                // A new item per record, so list entries never share an object
                                // even though the scratch fields are reused.
                                voucherItem = new VoucherItem();

                                voucherItem.setVoucherCode(voucherCode);
                                voucherItem.setVoucherName(voucherName);
                                voucherItem.setVoucherDate(voucherDate);
                                voucherItem.setVoucherStatus(voucherStatus);
                                voucherItem.setVoucherTime(voucherTime);
                                voucherItem.setAmount(amount);
                                voucherItem.setVoucherRef(voucherRef);

                                // A JSONException on a later record leaves the earlier items in
                                // voucherList but skips the callback.
                                voucherList.add(voucherItem);

                            }
                        }
                        else if (stMsg instanceof JSONObject) {

                             // With a non-zero code nothing is added and the status message is
                             // left unchanged, so the callback gets an empty list.
                             if (ls_stcode.equals("0")) {

                                 JSONObject jsonObject = mrResponse.getJSONObject("STMSG");
                                 voucherCode = jsonObject.getString(voucherCodeKey);
                                 voucherName = jsonObject.getString(voucherNameKey);
                                 voucherDate = jsonObject.getString(voucherDateKey);
                                 voucherStatus = jsonObject.getString(voucherIdKey);
                                 voucherTime = jsonObject.getString(voucherStatusKey);
                                 amount = jsonObject.getString(refKey);
                                 voucherRef = jsonObject.getString(amountKey);


                                 voucherItem = new VoucherItem();

                                 voucherItem.setVoucherCode(voucherCode);
                                 voucherItem.setVoucherName(voucherName);
                                 voucherItem.setVoucherDate(voucherDate);
                                 voucherItem.setVoucherStatus(voucherStatus);
                                 voucherItem.setVoucherTime(voucherTime);
                                 voucherItem.setAmount(amount);
                                 voucherItem.setVoucherRef(voucherRef);

                                 voucherList.add(voucherItem);

                            }
                        } else {
                            // Reached only when STMSG is neither an array nor an object. The text
                            // is saved for the caller, and the list stays empty.
                            String message = mrResponse.getString("STMSG");
                            ResponseHandler.setStatusMessage(message);
                        }
                        BasePage.closeProgressDialog();
                        // The listener is called whatever the status code was, so it should check
                        // ResponseHandler first.
                        listener.onResponse(voucherList);
                    } catch (JSONException e) {
                        // Parse errors close the dialog and show error 841 without calling the
                        // listener.
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(context, "841  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(context, "841  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Reached after the single retry fails. The listener is not called.
                    VolleyLog.d("841", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.closeProgressDialog();
                    String errorMsg = basePage.getErrorMessage(context, "841", error);
                    BasePage.showMessage(context, errorMsg, R.drawable.error);
                }
            }) {

                @Override

                public byte[] getBody() {

                    // Read when Volley sends the request. getBytes uses the platform default
                    // charset.
                    return soapBody.getBytes();

                }

                @Override

                public String getBodyContentType() {

                    return "application/soap+xml";

                }
            };

            // With a backoff multiplier of 1.0, Volley doubles the timeout for the one retry.
            voucherRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.SOCKET_TIMEOUT, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(voucherRequest, "Voucher_Req");
        } catch (Exception e) {
            // Build or queue failures are only logged, with no callback and no message.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows the progress dialog and sends the voucher request
     * with the given session key.
     */

    public void execute(String sessionKey) {

        // Set before sendRequest because the SOAP envelope is built from it.
        this.sessionKey = sessionKey;
        basePage = new BasePage();
        // A new list on each call, so a list given to an earlier callback is not changed by a
        // later request.
        voucherList = new ArrayList<VoucherItem>();

        // Every response and error path in sendRequest closes this dialog.
        BasePage.showProgressDialog(context);
        sendRequest();
    }
}
