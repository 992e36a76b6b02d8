/*
 * Sends one chat message to the SOAP service through Volley and saves the service's reply in the
 * local chat table. execute records the mode and creates the BasePage and LoadingHelper that the
 * listener uses. sendRequest then encodes the input, wraps it in a SOAP envelope and queues a
 * POST. A readable reply puts its status code and message into ResponseHandler and the database,
 * and the callback receives the code. Listener failures close the progress dialog and show an
 * error tagged 621.
 */
package com.norvalia.network;

import android.content.Context;
import android.util.Log;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.AppConfig;
import com.norvalia.HelperLib.LoadingHelper;
import com.norvalia.R;
import com.norvalia.ServiceUtils;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceConfig;
import com.norvalia.callback.NewsCallback;
import com.norvalia.enums.ChatSender;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

public class ChatRequest {

    private Context appContext;
    BasePage basePage;
    NewsCallback callback;
    /**
     * statusCode and responseBody start empty and are overwritten by each reply; requestBody holds
     * the envelope that getBody posts.
     */
    public String statusCode = "", requestBody, responseBody = "";
    public String requestType;
    public String encodedInput;
    public String chatParam;
    public String replyMessage;

    LoadingHelper loadingHelper;

    /**
     * Each ChatRequest keeps its own chatInput, mode and body.
     */
    public ChatRequest(Context context, NewsCallback callback, String chatInput) {
        appContext = context;
        this.callback = callback;
        chatParam = chatInput;
    }

    protected void sendRequest() {
        // Only "WhatsAppRequest" fills encodedInput. Any other mode reuses the value left in the
        // field from an earlier call, and a null mode throws NullPointerException on the switch.
        switch (requestType) {
            case "WhatsAppRequest":
                encodedInput = ServiceUtils.getWhatsAppRequest(chatParam);
                break;
        }

        // getBody reads this field only when Volley sends the request, so a change to requestBody
        // before then changes what is posted.
        requestBody = BasePage.buildSoapRequest(encodedInput, requestType);
        try {
            String url = ServiceConfig.getBaseUrl() + "service.asmx";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("621", response);
                            responseBody = response;
                            if (response != null && !response.isEmpty()) {

                                try {
                                    // The reply carries JSON inside other text, so the slice runs
                                    // from the first '{' to the last '}': <r>{"MRRESP":{…}}</r>
                                    // yields {"MRRESP":{…}}. With no '{', indexOf gives -1,
                                    // substring throws, and the catch below reports it.
                                    JSONObject json = new JSONObject(responseBody.substring(responseBody.indexOf("{"), responseBody.lastIndexOf("}") + 1));
                                    Log.d("jsonObject asynctask2", "" + json);

                                    JSONObject jsonrootObject = json.getJSONObject("MRRESP");

                                    statusCode = jsonrootObject.getString("STCODE");

                                    replyMessage = jsonrootObject.getString("STMSG");

                                    // Turns each literal backslash-n pair into a real line break,
                                    // so the six characters a\nb (with a two-character escape)
                                    // become a, newline, b.
                                    replyMessage = replyMessage.replaceAll("\\\\n", "\\\n");

                                    // The insert below reads the message back from
                                    // ResponseHandler, so these setters must run first.
                                    ResponseHandler.setStatusMessage(replyMessage);
                                    ResponseHandler.setStatusCode(statusCode);

                                    // Relies on loadingHelper and basePage, which only execute
                                    // creates; the reply is saved under the current member id with
                                    // sender SELF and the current date and time.
                                    loadingHelper.insertChatMessage(LoadingHelper.TABLE_CHAT,ResponseHandler.getMemberId(), ChatSender.SELF.toString(), ResponseHandler.getStatusMessage(), basePage.getCurrentDateTime());

                                    BasePage.closeProgressDialog();
                                    // Only the status code is passed on; the message stays
                                    // available through ResponseHandler.
                                    callback.onResult(statusCode);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.closeProgressDialog();
                                    BasePage.showMessage(appContext, "621  " + appContext.getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            } else {
                                // An empty reply is reported like any unreadable one.
                                BasePage.closeProgressDialog();
                                BasePage.showMessage(appContext, "621  " + appContext.getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("621", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            BasePage.closeProgressDialog();
                            BasePage.showMessage(appContext,basePage.getErrorMessage(appContext,"621",error), R.drawable.error);
                        }
                    }
            ) {
                @Override
                public byte[] getBody() {
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

            };
            // One retry is allowed after a timeout, so there are at most two attempts.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.SOCKET_TIMEOUT, 1, 1.0f));

            AppController.getInstance().addToRequestQueue(stringRequest, "Chat_Req");

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }

    }

    /**
     * The mode and the helpers must be set before sendRequest, since the switch and the response
     * listener read them.
     */
    public void execute(String mode) {

        requestType = mode;

        basePage = new BasePage();
        loadingHelper = new LoadingHelper(appContext);
        sendRequest();
    }
}
