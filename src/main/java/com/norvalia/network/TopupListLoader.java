/*
 * Loads top-up records for a user, provider and circle from the SOAP service and passes them to a
 * TopupListListener. loadTopupList stores the request key, creates a fresh BasePage and list,
 * shows a progress dialog and calls sendRequest. sendRequest builds the SOAP body and queues a
 * Volley POST. The reply listener extracts the JSON and reads MRRESP. On status "0" it stores
 * TOTALAMT in the static totalAmount and maps each STMSG record to a TopupItem through the
 * configured field keys. Otherwise it leaves the message in ResponseHandler. Every reply path
 * closes the dialog, and failures show a message prefixed with 341.
 */
package com.norvalia.network;

import android.content.Context;
import android.util.Log;

import com.norvalia.AppConfig;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.ServiceUtils;
import com.norvalia.model.ResponseHandler;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopupListLoader
{
    /**
     * Each loader fills its own list; only the reported total is shared, in totalAmount.
     */
    public ArrayList<com.norvalia.data.TopupItem> topupList;
    /**
     * Static and shared by all instances. Each reply is written here and then parsed from here.
     */
    public static String  response = "";
    /**
     * serviceTypeKey is fixed here, not passed in, and every record must carry that field or
     * parsing fails. The other keys name the JSON fields read into each TopupItem.
     */
    public String serviceTypeKey = "WTN", nameKey, codeKey, descriptionKey, dateKey, typeKey, amountKey, commissionKey;
    /**
     * name through commission hold the current record's values and are overwritten for each
     * record. requestKey comes from loadTopupList and is the payload wrapped by buildSoapRequest.
     */
    public String name, code, description, date , type , amount, commission, providerCode, circle, requestKey, requestBody, requestId, serviceType;
    /**
     * Static, and set only when status "0" comes with records. After an error or a plain-message
     * reply, it still holds the total from an earlier load.
     */
    public static String totalAmount;
    /**
     * Starts as empty text, but the constructor always replaces it.
     */
    public String userId = "";
    BasePage page;
    public com.norvalia.data.TopupItem topupItem;
    com.norvalia.listeners.TopupListListener listener;
    Object messageValue;
    JSONObject responseJson, mrResponse;
    private Context context;

    public TopupListLoader(Context c, com.norvalia.listeners.TopupListListener listener,String userId, String providercode, String circle, String amountKey,String commissionKey,String nameKey,String codeKey,String descriptionKey,String dateKey,String typeKey)
    {
        this.context = c;
        this.providerCode = providercode;
        this.circle = circle;
        this.userId = userId;
        this.amountKey = amountKey;
        this.commissionKey = commissionKey;
        this.nameKey = nameKey;
        this.codeKey = codeKey;
        this.descriptionKey = descriptionKey;
        this.dateKey = dateKey;
        this.typeKey = typeKey;
        this.listener = listener ;
    }

    protected void sendRequest()
    {
        // The request id is derived from userId, providerCode and circle. page comes from
        // loadTopupList, and these lines sit outside the try, so an earlier call throws to the
        // caller.
        requestId = ServiceUtils.topupListRequest(userId,providerCode,circle);
        requestBody = page.buildSoapRequest(requestId, requestKey);

        try
        {
            String strurl = com.norvalia.model.ServiceConfig.getBaseUrl() +  "service.asmx";
            Request<String> stringRequest = new StringRequest(Request.Method.POST
                    , strurl, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    Log.d("341",response);
                    TopupListLoader.response = response;
                    if (response != null && !response.isEmpty())
                    {
                        try
                        {
                            // Keeps only the text from the first '{' to the last '}'. In
                            // <a>{"B":2}</a> those are indexes 3 and 9, so substring(3, 10) gives
                            // {"B":2}. With no '{', the -1 index makes substring throw into the
                            // generic catch.
                            responseJson = new JSONObject(TopupListLoader.response.substring(TopupListLoader.response.indexOf("{"), TopupListLoader.response.lastIndexOf("}") + 1));
                            Log.d("jsonObject  group2", "" + responseJson);

                            mrResponse = responseJson.getJSONObject("MRRESP");
                            String s = mrResponse.getString("STCODE");
                            // Published before STMSG is examined, so the status stays set even
                            // when a later step throws.
                            ResponseHandler.setStatusCode(s);

                            messageValue = mrResponse.get("STMSG");

                            // STMSG holds an array for many records, an object for one, and a
                            // plain message otherwise. On a non-zero status it is read as text
                            // into ResponseHandler.
                            if (messageValue instanceof org.json.JSONArray)
                            {
                                if (s.equals("0"))
                                {
                                    // TOTALAMT is read before any record. If it is missing, the
                                    // JSONException aborts the load before anything is added.
                                    TopupListLoader.totalAmount = mrResponse.getString("TOTALAMT");
                                    JSONArray rcdArray = mrResponse.getJSONArray("STMSG");
                                    for (int j = 0; j < rcdArray.length(); j++)
                                    {
                                        JSONObject jsonObject = rcdArray.getJSONObject(j);
                                        // getString throws on a missing key and turns numbers into
                                        // text. A record lacking any of the eight fields stops the
                                        // loop and the listener is never called, though earlier
                                        // records stay in topupList.
                                        name = jsonObject.getString(nameKey);
                                        code = jsonObject.getString(codeKey);
                                        description = jsonObject.getString(descriptionKey);
                                        date = jsonObject.getString(dateKey);
                                        type = jsonObject.getString(typeKey);
                                        amount = jsonObject.getString(amountKey);
                                        commission = jsonObject.getString(commissionKey);
                                        serviceType = jsonObject.getString(serviceTypeKey);

                                        // Each record gets its own TopupItem. The topupItem field
                                        // is left pointing at the last one added.
                                        topupItem = new com.norvalia.data.TopupItem();
                                        topupItem.setName(name);
                                        topupItem.setCode(code);
                                        topupItem.setDescription(description);
                                        topupItem.setDate(date);
                                        topupItem.setType(type);
                                        topupItem.setAmount(amount);
                                        topupItem.setCommission(commission);
                                        topupItem.setServiceType(serviceType);

                                        topupList.add(topupItem);
                                    }
                                } else
                                {
                                    // On a non-zero status, STMSG is kept as the status message.
                                    // getString turns an array into its JSON text rather than
                                    // failing.
                                    String ss = mrResponse.getString("STMSG");
                                    ResponseHandler.setStatusMessage(ss);
                                }

                            } else if (messageValue instanceof org.json.JSONObject)
                            {
                                if (s.equals("0"))
                                {
                                    // The single-record reply needs TOTALAMT as well. A missing
                                    // total fails the load even when the record itself is
                                    // complete.
                                    TopupListLoader.totalAmount = mrResponse.getString("TOTALAMT");
                                    JSONObject jsonObject = mrResponse.getJSONObject("STMSG");
                                    name = jsonObject.getString(nameKey);
                                    code = jsonObject.getString(codeKey);
                                    description = jsonObject.getString(descriptionKey);
                                    date = jsonObject.getString(dateKey);
                                    type = jsonObject.getString(typeKey);
                                    amount = jsonObject.getString(amountKey);
                                    commission = jsonObject.getString(commissionKey);
                                    serviceType = jsonObject.getString(serviceTypeKey);

                                    topupItem = new com.norvalia.data.TopupItem();
                                    topupItem.setName(name);
                                    topupItem.setCode(code);
                                    topupItem.setDescription(description);
                                    topupItem.setDate(date);
                                    topupItem.setType(type);
                                    topupItem.setAmount(amount);
                                    topupItem.setCommission(commission);
                                    topupItem.setServiceType(serviceType);

                                    topupList.add(topupItem);
                                } else
                                {
                                    String ss = mrResponse.getString("STMSG");
                                    ResponseHandler.setStatusMessage(ss);
                                }
                            }else
                            {
                                // Any other STMSG value, such as a plain string, is stored as the
                                // status message whatever the status code, and no records are
                                // added.
                                String ss = mrResponse.getString("STMSG");
                                ResponseHandler.setStatusMessage(ss);
                            }
                            // Reached for every reply that parses. The dialog is closed and the
                            // listener gets the list, which is empty unless status "0" came with
                            // records. The status and message remain in ResponseHandler.
                            page.closeProgressDialog();
                            listener.onTopupListLoaded(topupList);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            com.crashlytics.android.Crashlytics.logException(e);
                            page.closeProgressDialog();
                            com.norvalia.BasePage.showMessage(context,
                                    "341  " + context.getResources().getString(R.string.error_occured),
                                    R.drawable.error);

                        } catch (Exception e)
                        {
                            com.crashlytics.android.Crashlytics.logException(e);
                            e.printStackTrace();
                            page.closeProgressDialog();
                            com.norvalia.BasePage.showMessage(context,
                                    "341  " + context.getResources().getString(R.string.error_occured),
                                    R.drawable.error);
                        }
                    } else
                    {
                        // An empty reply is reported like any unreadable one.
                        page.closeProgressDialog();
                        com.norvalia.BasePage.showMessage(context,
                                "341  " + context.getResources().getString(R.string.error_occured),
                                R.drawable.error);
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    VolleyLog.d("341", "Error: " + volleyError.getMessage());
                    com.crashlytics.android.Crashlytics.logException(volleyError);
                    page.closeProgressDialog();
                    String message = page.getErrorMessage(context, "341", volleyError);
                    com.norvalia.BasePage.showMessage(context, message, R.drawable.error);

                }
            }) {
                @Override
                public String getBodyContentType() {
                    // The SOAP 1.2 media type, which replaces Volley's default form-encoded type
                    // for the body.
                    return "application/soap+xml";
                }
                @Override
                public byte[] getBody() {
                    // Encoded with the platform default charset, which is UTF-8 on Android.
                    return requestBody.getBytes();
                }
            };

            // Allows one retry with a multiplier of 1.0. Volley adds the timeout times the
            // multiplier before retrying, so the second attempt waits up to twice SOCKET_TIMEOUT.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.SOCKET_TIMEOUT,
                    1,
                    1.0f));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(stringRequest, "TopupList_Req");
        } catch (Exception e)
        {
            // Only failures while building or queuing the request reach here. They are logged, and
            // neither the listener nor the user is told.
            e.printStackTrace();
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }
    public void loadTopupList(String requestKey)
    {
        // Stored for sendRequest, which wraps it as the SOAP payload.
        this.requestKey = requestKey;
        page = new BasePage();
        // Each call gets a fresh list, so a list handed to the listener earlier is not changed by
        // this load. The clear that follows has no effect on a new list.
        topupList = new ArrayList<>();
        topupList.clear();
        // Each listener path closes this dialog, on success and on failure alike.
        page.showProgressDialog(context);
        sendRequest();
    }
}
