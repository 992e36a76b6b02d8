/*
 * Fetches the transaction status records for one user and delivers them as TrnStatusItem objects.
 * execute stores the session key, creates basePage and a fresh resultList, and shows the progress
 * dialog. sendRequest then builds the XML from userId and pinCode, wraps it with the session key
 * and posts it through Volley. In the JSON embedded in the reply, STMSG may be an array, one
 * object or a plain message. Each record becomes one item whose drawable depends on its service
 * code and priority. Network and parse failures show error 741 and skip the callback.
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
import com.norvalia.beans.TrnStatusItem;
import com.norvalia.callbacks.TrnStatusCallback;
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
 * Sends the transaction-status SOAP request and turns the MRRESP reply into a list of
 * TrnStatusItem passed to the callback. Each request keeps its own keys, session and result
 * list.
 */
public class TrnStatusRequest {

    private Context context;
    /**
     * priorityKey is fixed at "OPRI", while the constructor supplies the other keys. responseText
     * keeps the latest raw reply.
     */
    public String imageSuffix, responseText = "", priorityKey = "OPRI", soapBody, requestXml, sessionKey, operatorKey, timestampKey, statusMessageKey, orderIdKey, serviceNameKey;
    TrnStatusCallback listener;
    public TrnStatusItem serviceItem;
    public ArrayList<TrnStatusItem> resultList;
    /**
     * Scratch values are overwritten for every record, so after a parse they hold the last
     * record's data. userId and pinCode are the credentials placed in the request.
     */
    public String operatorName, operatorIdKey, timestamp, serviceType, serviceCode, statusMessage, orderId, serviceName, serviceTypeKey, amountKey, amount, imageName, userId, pinCode;
    /**
     * Created in execute. The error listener needs it for getErrorMessage.
     */
    BasePage basePage;
    JSONObject rootJson, mrResponse;
    /**
     * The raw STMSG value, whose runtime type picks the parse branch.
     */
    Object stMsg;

    // as_unusedKey is accepted but never read.
    public TrnStatusRequest(Context context, TrnStatusCallback callback, String ls_userId, String ls_pinCode, String as_operatorKey, String as_serviceNameKey, String as_statusMessageKey, String as_orderIdKey, String as_timestampKey, String as_unusedKey, String as_operatorIdKey, String as_serviceTypeKey, String as_amountKey) {
        // Only stores the callback and the key names. Each key argument names a field read from
        // every STMSG record.
        this.context = context;
        this.userId = ls_userId;
        this.pinCode = ls_pinCode;
        this.operatorKey = as_operatorKey;
        this.serviceNameKey = as_serviceNameKey;
        this.statusMessageKey = as_statusMessageKey;
        this.orderIdKey = as_orderIdKey;
        this.timestampKey = as_timestampKey;
        this.listener = callback;
        this.operatorIdKey = as_operatorIdKey;
        this.serviceTypeKey = as_serviceTypeKey;
        this.amountKey = as_amountKey;
    }

    /**
     * The body is built before the request object exists because getBody() reads soapBody when
     * the queue sends it, not when it is created.
     */
    protected void sendRequest() {

        // Rebuilt on every call. sessionKey goes into the envelope, so execute must set it first.
        requestXml = ServiceUtils.buildTrnStatusRequest(userId, pinCode);
        soapBody = BasePage.buildSoapRequest(requestXml, sessionKey);

        try {

            String newUrl = ServiceConfig.getBaseUrl() + "service.asmx";

            Request<String> trnStatusRequest = new StringRequest(Request.Method.POST, newUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Log.d("741", response);

                    responseText = response;

                    // An empty or null reply is reported like any unreadable one.
                    if (responseText == null || responseText.isEmpty()) {
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(context, "741  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        return;

                    }
                    try {

                        // Keeps the text from the first "{" to the last "}", so JSON wrapped in
                        // SOAP markup can be parsed. A reply with no "{" makes substring throw,
                        // and the generic catch reports that as error 741.
                        rootJson = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));
                        Log.d("jsonObject  group2", "" + rootJson);

                        mrResponse = rootJson.getJSONObject("MRRESP");
                        String ls_stcode = mrResponse.getString("STCODE");
                        ResponseHandler.setStatusCode(ls_stcode);

                        // org.json returns the stored value unconverted, so the instanceof checks
                        // can tell an array of records from a single record. Any other type, such
                        // as a string, is treated as a status message.
                        stMsg = mrResponse.get("STMSG");

                        // Array elements are parsed whatever STCODE is. A single object below
                        // counts only when STCODE is "0".
                        if (stMsg instanceof JSONArray) {

                            JSONArray jsonArray = mrResponse.getJSONArray("STMSG");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // A missing key in any record throws JSONException, which aborts
                                // the whole parse. Records already added stay in resultList, but
                                // the callback is not called.
                                operatorName = jsonObject.getString(operatorKey);
                                serviceName = jsonObject.getString(serviceNameKey);
                                statusMessage = jsonObject.getString(statusMessageKey);
                                orderId = jsonObject.getString(orderIdKey);
                                timestamp = jsonObject.getString(timestampKey);
                                // serviceType is read with operatorIdKey and serviceCode with
                                // serviceTypeKey. Only serviceCode steers the image choice below.
                                serviceType = jsonObject.getString(operatorIdKey);
                                serviceCode = jsonObject.getString(serviceTypeKey);
                                amount = jsonObject.getString(amountKey);

                                imageSuffix = jsonObject.getString(priorityKey);

                                // Drawable name: prefix chosen by service code, followed by the priority value
                                if (imageSuffix.length() >= 1) {
                                    // For example, serviceCode "2" with OPRI "15" gives "d15". A
                                    // code other than "1", "2" or "3" gives "imagenotavailable".
                                    switch (serviceCode) {
                                        case "1":
                                            imageName = "pr" + imageSuffix;
                                            break;
                                        case "2":
                                            imageName = "d" + imageSuffix;
                                            break;

                                        case "3":
                                            imageName = "po" + imageSuffix;
                                            break;

                                        default:
                                            imageName = "imagenotavailable";
                                            break;

                                    }
                                } else {

                                    imageName = "imagenotavailable";
                                }
                                // getIdentifier returns 0 when no drawable has that name, so an
                                // item can carry resource id 0.
                                int resourceId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
                                serviceItem = new TrnStatusItem();

                                serviceItem.setOperatorName(operatorName);
                                serviceItem.setServiceName(serviceName);
                                serviceItem.setStatusMessage(statusMessage);
                                serviceItem.setOrderId(orderId);
                                serviceItem.setTimestamp(timestamp);
                                serviceItem.setImageResId(resourceId);
                                serviceItem.setAmount(amount);
                                // Service type, label and id come from the fixed keys SERVICETYPE,
                                // SERVICENAME and SERVICEID rather than from the constructor's
                                // keys, so every record must include them.
                                serviceItem.setServiceType(jsonObject.getString("SERVICETYPE"));
                                serviceItem.setServiceLabel(jsonObject.getString("SERVICENAME"));
                                serviceItem.setServiceId(jsonObject.getString("SERVICEID"));
                                serviceItem.setImageSuffix(imageSuffix);

                                resultList.add(serviceItem);
                            }
                        }
                        else if (stMsg instanceof JSONObject) {

                            // A single object with a non-zero code adds nothing and leaves
                            // ResponseHandler's status message as it was. The callback then gets
                            // an empty list.
                            if (ls_stcode.equals("0")) {

                                JSONObject jsonObject = mrResponse.getJSONObject("STMSG");

                                // Same field extraction and image choice as the array branch, for
                                // a reply holding one record.
                                operatorName = jsonObject.getString(operatorKey);
                                serviceName = jsonObject.getString(serviceNameKey);
                                statusMessage = jsonObject.getString(statusMessageKey);
                                orderId = jsonObject.getString(orderIdKey);
                                timestamp = jsonObject.getString(timestampKey);
                                serviceType = jsonObject.getString(operatorIdKey);
                                serviceCode = jsonObject.getString(serviceTypeKey);
                                amount = jsonObject.getString(amountKey);

                                imageSuffix = jsonObject.getString(priorityKey);

                                if (imageSuffix.length() >= 1) {
                                    switch (serviceCode) {
                                        case "1":
                                            imageName = "pr" + imageSuffix;
                                            break;
                                        case "2":
                                            imageName = "d" + imageSuffix;
                                            break;

                                        case "3":
                                            imageName = "po" + imageSuffix;
                                            break;

                                        default:
                                            imageName = "imagenotavailable";
                                            break;

                                    }
                                } else {

                                    imageName = "imagenotavailable";
                                }
                                int resourceId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
                                serviceItem = new TrnStatusItem();

                                serviceItem.setOperatorName(operatorName);
                                serviceItem.setServiceName(serviceName);
                                serviceItem.setStatusMessage(statusMessage);
                                serviceItem.setOrderId(orderId);
                                serviceItem.setTimestamp(timestamp);
                                serviceItem.setImageResId(resourceId);
                                serviceItem.setAmount(amount);
                                serviceItem.setServiceType(jsonObject.getString("SERVICETYPE"));
                                serviceItem.setServiceLabel(jsonObject.getString("SERVICENAME"));
                                serviceItem.setServiceId(jsonObject.getString("SERVICEID"));
                                serviceItem.setImageSuffix(imageSuffix);

                                resultList.add(serviceItem);

                            }
                        } else {
                            // Reached only when STMSG is neither an array nor an object. The text
                            // is stored for the caller, and the list stays empty.
                            String message = mrResponse.getString("STMSG");
                            ResponseHandler.setStatusMessage(message);
                        }
                        BasePage.closeProgressDialog();
                        // The listener runs for every parsed reply, including error codes, so it
                        // must check ResponseHandler's status code itself.
                        listener.onResponse(resultList);
                    } catch (JSONException e) {
                        // Parse errors close the dialog and show error 741 without calling the
                        // listener.
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(context, "741  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        BasePage.closeProgressDialog();
                        BasePage.showMessage(context, "741  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Reached after the single retry fails. The message comes from basePage, and
                    // the listener is not called.
                    VolleyLog.d("741", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.closeProgressDialog();
                    String errorMsg = basePage.getErrorMessage(context, "741", error);
                    BasePage.showMessage(context, errorMsg, R.drawable.error);
                }
            }) {

                @Override

                public byte[] getBody() {

                    // Read at send time, so soapBody must already be built. getBytes uses the
                    // platform default charset.
                    return soapBody.getBytes();

                }

                @Override

                public String getBodyContentType() {

                    return "application/soap+xml";

                }
            };

            // The timeout comes from AppConfig with one retry and a backoff multiplier of 1.0.
            trnStatusRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.SOCKET_TIMEOUT, 1, 1.0f));
            // Because the multiplier is 1.0, Volley doubles the timeout for that one retry.
            AppController.getInstance().addToRequestQueue(trnStatusRequest, "TrnStatus_Req");
        } catch (Exception e) {
            // Build or queue failures are only logged, with no callback and no message.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public void execute(String sessionKey) {

        // Stored before sendRequest because the SOAP envelope is built from it.
        this.sessionKey = sessionKey;
        basePage = new BasePage();
        // A new list on each call, so a list handed to an earlier callback is not changed by a
        // later request.
        resultList = new ArrayList<>();
        resultList.clear();

        // Always shown here. The empty-reply, success, catch and error paths in sendRequest each
        // close it.
        BasePage.showProgressDialog(context);
        sendRequest();
    }
}
