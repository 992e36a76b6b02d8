/*
 * Fetches a list of detail records from the SOAP service, picks an icon drawable for each, and
 * hands the list to an OnlineDetailCallback. The constructor fixes the JSON key names. execute
 * sets the page title, makes a fresh list and opens the progress dialog, then sendRequest builds
 * the SOAP envelope and queues a POST through Volley. The response listener reads STMSG as an
 * array of rows, as a single row when the code is 0, or else as a status message. It builds one
 * OnlineDetailItem per row, with its icon chosen from the priority and priority code, and passes
 * the list on. Failures show an error tagged 941.
 */
package com.norvalia.network;

import android.content.Context;
import android.util.Log;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.AppConfig;
import com.norvalia.R;
import com.norvalia.ServiceUtils;
import com.norvalia.beans.OnlineDetailItem;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceConfig;
import com.norvalia.callback.OnlineDetailCallback;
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

public class OnlineDetailRequest {
    private Context appContext;
    BasePage basePage;

    /**
     * requestXml holds the envelope that getBody posts, and pageTitle is set by execute.
     */
    public String encodedParams, requestXml,pageTitle,
            responseBody = "";

    JSONObject rootJson, mrResponse;

    /**
     * Created in execute; the response listener appends to it.
     */
    public ArrayList<OnlineDetailItem> itemList;

    Object messageObject;
   public OnlineDetailItem item;

    /**
     * These fields are static, so every instance writes to the same ones, and they hold the last
     * row parsed by any instance. priorityCodeKey is fixed to OPRI rather than passed in.
     */
    public static String itemName, itemDate, itemAmount,itemRate,itemPriority, itemCode, itemStatus, itemType,itemDetail,drawableName,priorityCode,priorityCodeKey="OPRI";

    public String codeKey;
    public String nameKey;
    public String dateKey;
    public String amountKey;
    public String statusKey;
    /**
     * Key names for each field of a row, set once by the constructor.
     */
    public String typeKey,priorityKey,detailKey,rateKey;

    OnlineDetailCallback listener;

    /**
     * idKey is accepted but never stored. Each request keeps its own key names.
     */
    public OnlineDetailRequest(Context context, OnlineDetailCallback listener,String codeKey,String amountKey,String dateKey,String statusKey,String typeKey,String nameKey,String detailKey,String idKey, String rateKey,String priorityKey) {
        appContext = context;

        this.codeKey = codeKey;
        this.amountKey = amountKey;
        this.dateKey = dateKey;
        this.statusKey = statusKey;
        this.typeKey = typeKey;
        this.nameKey = nameKey;
        this.detailKey = detailKey;
        this.rateKey = rateKey;
        this.priorityKey = priorityKey;

        this.listener = listener;

    }

    protected void sendRequest() {
        // The encoded request takes no arguments, and pageTitle must already have been set by
        // execute.
        encodedParams = ServiceUtils.getOnlineDetailRequest();
        // getBody reads this request's field when Volley sends the request.
        requestXml = BasePage.buildSoapRequest(encodedParams, pageTitle);

        try {
            String url = ServiceConfig.getBaseUrl() + "service.asmx";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("941", response);
                            responseBody = response;
                            if (response != null && !response.isEmpty()) {

                                try {
                                    // Takes the JSON between the first '{' and the last '}'; with
                                    // no '{', substring throws and the catch below reports it.
                                    rootJson = new JSONObject(responseBody.substring(responseBody.indexOf("{"), responseBody.lastIndexOf("}") + 1));
                                    Log.d("jsonObject  group2", "" + rootJson);

                                    mrResponse = rootJson.getJSONObject("MRRESP");

                                    String code = mrResponse.getString("STCODE");

                                    // Stored before any row is parsed, so the code is set even
                                    // when a later row fails.
                                    ResponseHandler.setStatusCode(code);
                                    messageObject = mrResponse.get("STMSG");

                                    // An array is read whatever the status code is; a single
                                    // object is read only with code 0.
                                    if (messageObject instanceof JSONArray) {
                                        JSONArray jsonArray = mrResponse.getJSONArray("STMSG");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                                            // Every row needs each key, including OPRI, RTDP and
                                            // RTDR. getString throws on a missing one, the catch
                                            // below shows an error, and rows already added stay in
                                            // itemList without reaching the listener.
                                            itemCode = jsonObject.getString(codeKey);
                                            itemName = jsonObject.getString(nameKey);
                                            itemAmount = jsonObject.getString(amountKey);
                                            itemDate = jsonObject.getString(dateKey);
                                            itemStatus = jsonObject.getString(statusKey);
                                            itemType = jsonObject.getString(typeKey);
                                            itemRate = jsonObject.getString(rateKey);
                                            itemPriority = jsonObject.getString(priorityKey);
                                            itemDetail = jsonObject.getString(detailKey);
                                            priorityCode = jsonObject.getString(priorityCodeKey);

                                            // Icon drawable name is a priority prefix followed by the code
                                            if(priorityCode.length() >=  1 ){

                                                // With a priority code of 12: priority 1 gives pr12,
                                                // priority 2 gives d12 and priority 3 gives po12.
                                                // Any other priority gives imagenotavailable, and so
                                                // does an empty code.
                                                switch (itemPriority) {
                                                    case "1":
                                                        drawableName = "pr"+priorityCode;
                                                        break;
                                                    case "2":
                                                        drawableName = "d"+priorityCode;
                                                        break;
                                                    case "3":
                                                        drawableName = "po"+priorityCode;
                                                        break;

                                                    default:
                                                        drawableName = "imagenotavailable";
                                                        break;
                                                }


                                            }else{
                                                drawableName = "imagenotavailable";
                                            }

                                            // getIdentifier returns 0 when no drawable has that
                                            // name, so an unknown code yields icon id 0 rather
                                            // than an error.
                                            int drawable_iconId = appContext.getResources().getIdentifier(drawableName, "drawable", appContext.getPackageName());
                                            // A new item for each row, so the list holds distinct
                                            // objects.
                                            item = new OnlineDetailItem();

                                            item.setCode(itemCode);
                                            item.setName(itemName);
                                            item.setAmount(itemAmount);
                                            item.setDate(itemDate);
                                            item.setStatus(itemStatus);
                                            item.setType(itemType);
                                            item.setIconId(drawable_iconId);
                                            item.setPriorityCode(priorityCode);
                                            item.setPriority(itemPriority);
                                            item.setDetail(itemDetail);
                                            item.setRate(itemRate);
                                            // RTDP and RTDR are read with fixed key names, not
                                            // with names from the constructor.
                                            item.setRtdp(jsonObject.getString("RTDP"));
                                            item.setRtdr(jsonObject.getString("RTDR"));

                                            itemList.add(item);
                                        }

                                    } else if (messageObject instanceof JSONObject) {

                                        // A single object with a non-zero code adds nothing, and
                                        // the listener receives an empty list.
                                        if (code.equals("0")) { // data found

                                            JSONObject jsonObject = mrResponse.getJSONObject("STMSG");

                                            itemCode = jsonObject.getString(codeKey);
                                            itemName = jsonObject.getString(nameKey);
                                            itemAmount = jsonObject.getString(amountKey);
                                            itemDate = jsonObject.getString(dateKey);
                                            itemStatus = jsonObject.getString(statusKey);
                                            itemType = jsonObject.getString(typeKey);
                                            itemRate = jsonObject.getString(rateKey);
                                            itemPriority = jsonObject.getString(priorityKey);
                                            itemDetail = jsonObject.getString(detailKey);
                                            priorityCode = jsonObject.getString(priorityCodeKey);

                                            // Same icon rule as for array rows: a prefix from the
                                            // priority, then the code, or imagenotavailable.
                                            if(priorityCode.length() >= 1 ){

                                                switch (itemPriority) {
                                                    case "1":
                                                        drawableName = "pr"+priorityCode;
                                                        break;
                                                    case "2":
                                                        drawableName = "d"+priorityCode;
                                                        break;
                                                    case "3":
                                                        drawableName = "po"+priorityCode;
                                                        break;
                                                    default:
                                                        drawableName = "imagenotavailable";
                                                        break;
                                                }


                                            }else{
                                                drawableName = "imagenotavailable";
                                            }

                                            int drawable_iconId = appContext.getResources().getIdentifier(drawableName, "drawable", appContext.getPackageName());

                                            item = new OnlineDetailItem();

                                            item.setCode(itemCode);
                                            item.setName(itemName);
                                            item.setAmount(itemAmount);
                                            item.setDate(itemDate);
                                            item.setStatus(itemStatus);
                                            item.setType(itemType);
                                            item.setIconId(drawable_iconId);
                                            item.setRate(itemRate);
                                            item.setPriority(itemPriority);
                                            item.setPriorityCode(priorityCode);
                                            item.setDetail(itemDetail);
                                            item.setRtdp(jsonObject.getString("RTDP"));
                                            item.setRtdr(jsonObject.getString("RTDR"));

                                            itemList.add(item);
                                        }
                                    } else {
                                        // Any STMSG that is neither an array nor an object is
                                        // stored as text in the status message, and the list stays
                                        // empty.
                                        ResponseHandler.setStatusMessage(mrResponse.getString("STMSG"));
                                    }
                                    // Closes the dialog that execute opened, before the listener
                                    // runs.
                                    BasePage.closeProgressDialog();

                                    // Called for every parsed reply, so an empty list can arrive;
                                    // the code in ResponseHandler tells whether data was found.
                                    listener.onOnlineDetailReceived(itemList);
                                } catch (Exception e) {
                                    // Any parse failure ends up here, including a missing key or a
                                    // reply with no braces.
                                    e.printStackTrace();
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.closeProgressDialog();
                                    BasePage.showMessage(appContext, "941  " + appContext.getResources().getString(R.string.error_occured), R.drawable.error);

                                }


                            } else {
                                // An empty reply is reported like any unreadable one.
                                BasePage.closeProgressDialog();
                                BasePage.showMessage(appContext, "941  " + appContext.getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("941", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            BasePage.closeProgressDialog();
                            // basePage is set only by execute, so this path relies on execute
                            // having run.
                            BasePage.showMessage(appContext,basePage.getErrorMessage(appContext,"941",error), R.drawable.error);
                        }
                    }
            ) {
                @Override
                public byte[] getBody() {
                    // Posts the envelope built in sendRequest, encoded with the platform default
                    // charset.
                    return requestXml.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

            };
            // One retry, with the same AppConfig.SOCKET_TIMEOUT for each attempt.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.SOCKET_TIMEOUT, 1, 1.0f));

            AppController.getInstance().addToRequestQueue(stringRequest, "OnlineDetail_Req");

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }

    }

    public void execute(String ptitle) {

        // Must be set before sendRequest, which passes it to buildSoapRequest.
        pageTitle =ptitle;

        // basePage is needed both for the progress dialog below and by the error listener.
        basePage = new BasePage();
        // Each execute makes its own itemList. The clear() right after it has no effect.
        itemList = new ArrayList<OnlineDetailItem>();
        itemList.clear();
        // The dialog opened here is closed by the success, empty, parse-error and network-error
        // paths.
        basePage.showProgressDialog(appContext);

        sendRequest();

    }
}
