/*
 * Fetches a list of status items for one user from the SOAP service and hands them to a
 * CmpStatusCallback. The constructor fixes the credentials and the JSON key names read from each
 * row. execute sets the page title, opens the progress dialog and makes a fresh result list;
 * sendRequest then encodes the credentials, wraps them in a SOAP envelope and queues a POST
 * through Volley. The response listener accepts STMSG as an array of rows, a single row or a plain
 * value, fills resultList and passes it to the listener. Failures show an error tagged 921.
 */
package com.norvalia.network;

import android.content.Context;
import android.util.Log;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.AppConfig;
import com.norvalia.R;
import com.norvalia.ServiceUtils;
import com.norvalia.beans.CmpStatusItem;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceConfig;
import com.norvalia.callback.CmpStatusCallback;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmpStatusRequest {

    private Context appContext;
    BasePage basePage;
    /**
     * Holds the raw STMSG value so that its type decides how it is parsed.
     */
    Object messageObject;
    JSONObject rootJson, mrResponse;

    public String encodedParams, requestBody,
            responseBody = "";

    /**
     * replyKey is fixed to REPLY while the other key names come from the constructor; the item
     * fields hold the values of the row being parsed and are overwritten for each row.
     */
    public String replyKey = "REPLY",
            codeKey,
            nameKey,
            valueKey,
            itemCode, itemName, itemValue, itemDetail, itemText,
            itemReply;

    /**
     * Created by execute. The listener adds to it, so sendRequest depends on execute having run
     * first.
     */
    public ArrayList<CmpStatusItem> resultList;
    public CmpStatusItem item;

    public String userName = "", mpin = "";
    public String pageTitle;
    CmpStatusCallback listener;
    public String detailKey;
    public String textKey;

    /**
     * Each request keeps its own credentials and key names.
     */
    public CmpStatusRequest(Context context, String userName, String mpin, CmpStatusCallback listener,String codeKey, String nameKey, String valueKey, String detailKey, String textKey) {
        appContext = context;
        this.userName = userName;
        this.mpin = mpin;
        this.codeKey = codeKey;
        this.nameKey = nameKey;
        this.valueKey = valueKey;
        this.detailKey = detailKey;
        this.textKey = textKey;

        this.listener = listener;

    }

    protected void sendRequest() {
        item = new CmpStatusItem();
        // The credentials are encoded first, and the page title set by execute is passed to
        // buildSoapRequest with them.
        encodedParams = ServiceUtils.getCmpStatusRequest(userName, mpin);
        requestBody = BasePage.buildSoapRequest(encodedParams, pageTitle);
        try {
            String url = ServiceConfig.getBaseUrl() + "service.asmx";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("921", response);
                            responseBody = response;
                            if (response != null && !response.isEmpty()) {
                                try {
                                    // Takes the JSON between the first '{' and the last '}' of the
                                    // reply; a reply with no '{' makes substring throw, and the
                                    // catch below reports it.
                                    rootJson = new JSONObject(responseBody.substring(responseBody.indexOf("{"), responseBody.lastIndexOf("}") + 1));
                                    Log.d("jsonObject  group2", "" + rootJson);

                                    mrResponse = rootJson.getJSONObject("MRRESP");

                                    String code = mrResponse.getString("STCODE");

                                    // The code is stored before any row is parsed, so it is set
                                    // even when a later row fails.
                                    ResponseHandler.setStatusCode(code);

                                    messageObject = mrResponse.get("STMSG");

                                    // An array is read whatever the status code is, while a single
                                    // object is added only when the code is 0.
                                    if (messageObject instanceof JSONArray) {
                                        JSONArray jsonArray = mrResponse.getJSONArray("STMSG");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                                            // getString throws on a missing key. That ends parsing
                                            // of the whole response in the catch below: rows
                                            // already added stay in resultList, but the listener
                                            // is not called.
                                            itemCode = jsonObject.getString(codeKey);
                                            itemName = jsonObject.getString(nameKey);
                                            itemValue = jsonObject.getString(valueKey);
                                            itemDetail = jsonObject.getString(detailKey);
                                            itemText = jsonObject.getString(textKey);
                                            itemReply = jsonObject.getString(replyKey);

                                            // A new item for each row, so the list never holds the
                                            // same object twice.
                                            item = new CmpStatusItem();

                                            item.setCode(itemCode);
                                            item.setName(itemName);
                                            item.setValue(itemValue);
                                            item.setDetail(itemDetail);
                                            item.setText(itemText);
                                            item.setReply(itemReply);

                                            resultList.add(item);
                                        }

                                    } else if (messageObject instanceof JSONObject) {

                                        // With any code other than 0, a single object is skipped
                                        // and the listener receives an empty list.
                                        if (code.equals("0")) { // data found

                                            JSONObject jsonObject = mrResponse.getJSONObject("STMSG");

                                            itemCode = jsonObject.getString(codeKey);
                                            itemName = jsonObject.getString(nameKey);
                                            itemValue = jsonObject.getString(valueKey);
                                            itemDetail = jsonObject.getString(detailKey);
                                            itemText = jsonObject.getString(textKey);
                                            itemReply = jsonObject.getString(replyKey);

                                            item = new CmpStatusItem();

                                            item.setCode(itemCode);
                                            item.setName(itemName);
                                            item.setValue(itemValue);
                                            item.setDetail(itemDetail);
                                            item.setText(itemText);
                                            item.setReply(itemReply);

                                            resultList.add(item);

                                        }
                                    } else {
                                        // Any STMSG that is neither an array nor an object is
                                        // stored as text in the status message, and the list stays
                                        // empty.
                                        ResponseHandler.setStatusMessage(mrResponse.getString("STMSG"));
                                    }
                                    BasePage.closeProgressDialog();
                                    // Called for every parsed reply, so an empty list can arrive;
                                    // the code in ResponseHandler tells whether data was found.
                                    listener.onCmpStatusReceived(resultList);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.closeProgressDialog();
                                    BasePage.showMessage(appContext, "921  " + appContext.getResources().getString(R.string.error_occured), R.drawable.error);

                                }


                            } else {
                                // An empty reply is reported like any unreadable one.
                                BasePage.closeProgressDialog();
                                BasePage.showMessage(appContext, "921  " + appContext.getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("921", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            BasePage.closeProgressDialog();
                            // basePage is set only by execute, so this path relies on execute
                            // having run.
                            BasePage.showMessage(appContext,basePage.getErrorMessage(appContext,"921",error), R.drawable.error);


                        }
                    }
            ) {
                @Override
                public byte[] getBody() {
                    // Posts the envelope built in sendRequest, encoded with the platform default
                    // charset.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

            };
            // Waits AppConfig.SOCKET_TIMEOUT per attempt and allows one retry. The 1.0f
            // multiplier keeps the retry at the same timeout.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.SOCKET_TIMEOUT, 1, 1.0f));

            AppController.getInstance().addToRequestQueue(stringRequest, "CmpStatus_Req");

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }

    }

    /**
     * The progress dialog opens here. Every path through the response and error listeners closes
     * it.
     */
    public void execute(String ptitle) {

        // Must be set before sendRequest, which passes it to buildSoapRequest.
        pageTitle = ptitle;

        basePage = new BasePage();
        basePage.showProgressDialog(appContext);

        // A fresh list for each call keeps results from an earlier execute out of this one.
        resultList = new ArrayList<CmpStatusItem>();
        sendRequest();
    }
}
