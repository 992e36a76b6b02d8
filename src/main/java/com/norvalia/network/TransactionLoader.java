/*
 * Loads received top-up transactions for a provider, operator and service mode from the SOAP
 * service and reports them as TopupItems to a TopupListListener. loadTransactions stores the
 * request key, creates a fresh BasePage and list, shows a progress dialog and calls sendRequest.
 * sendRequest builds the SOAP body around an id from ServiceUtils and queues a Volley POST. On
 * status "0", each STMSG record is mapped through the configured keys, with amount and commission
 * stored as received values. Other replies leave their message in ResponseHandler. Every reply
 * path closes the dialog, and failures show a message prefixed with 441.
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

public class TransactionLoader
{
    /**
     * Replaced on every loadTransactions call of this loader.
     */
    public ArrayList<com.norvalia.data.TopupItem> topupList;
    /**
     * Private but static, so every TransactionLoader shares it. Each reply is stored here and then
     * parsed from here.
     */
    private static String response = "";
    /**
     * Each loader keeps its own keys and request until its reply arrives.
     */
    private String nameKey, codeKey, descriptionKey, dateKey, typeKey, amountKey, commissionKey;
    /**
     * Fixed here, not a constructor argument, and every record must contain this field.
     */
    private String serviceTypeKey = "WTN";
    /**
     * name through serviceType hold the current record while parsing. requestKey is set by
     * loadTransactions and becomes the SOAP payload.
     */
    private String name, code, description, date, type, amount, serviceType, providerCode, operatorCode, requestKey, requestBody;
    BasePage page;
    private com.norvalia.data.TopupItem topupItem;
    com.norvalia.listeners.TopupListListener listener;
    Object messageValue;
    JSONObject responseJson, mrResponse;
    private Context context;
    /**
     * Passed with providerCode and operatorCode to ServiceUtils.topupReceiveRequest to form the
     * request id.
     */
    private int serviceMode;

    public TransactionLoader(Context c, com.norvalia.listeners.TopupListListener listener, String providerCode,String operatorCode,int serviceMode,String nameKey,String codeKey,String descriptionKey,String dateKey,String typeKey,String amountKey,String commissionKey)
    {
        this.context = c;
        this.providerCode = providerCode;
        this.operatorCode = operatorCode;
        this.nameKey = nameKey;
        this.codeKey = codeKey;
        this.descriptionKey = descriptionKey;
        this.dateKey = dateKey;
        this.typeKey = typeKey;
        this.commissionKey = commissionKey;
        this.amountKey = amountKey;
        this.listener = listener;
        this.serviceMode = serviceMode;
    }

    protected void sendRequest()
    {
        // The request id is built inline and not kept in a field. page must already exist, and
        // this line sits outside the try, so a call before loadTransactions throws to the caller.
        requestBody = page.buildSoapRequest(ServiceUtils.topupReceiveRequest(providerCode,operatorCode,serviceMode), requestKey);

        try
        {
            String strurl = com.norvalia.model.ServiceConfig.getBaseUrl() +  "service.asmx";
            Request<String> stringRequest = new StringRequest(Request.Method.POST
                    , strurl, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    Log.d("441",response);
                    TransactionLoader.response = response;
                    // A null or empty reply skips parsing and goes to the error branch at the end.
                    if (TransactionLoader.response != null && !TransactionLoader.response.isEmpty())
                    {
                        try
                        {
                            // Keeps only the text from the first '{' to the last '}'. For
                            // <s>{"C":3}</s> that is index 3 up to 9, so substring(3, 10) gives
                            // {"C":3}. With no '{', the -1 index makes substring throw into the
                            // generic catch.
                            responseJson = new JSONObject(TransactionLoader.response.substring(TransactionLoader.response.indexOf("{"), TransactionLoader.response.lastIndexOf("}") + 1));
                            Log.d("jsonObject  group2", "" + responseJson);

                            mrResponse = responseJson.getJSONObject("MRRESP");
                            String s = mrResponse.getString("STCODE");
                            // Published before STMSG is examined, so the status stays set even if
                            // a later step throws.
                            ResponseHandler.setStatusCode(s);

                            messageValue = mrResponse.get("STMSG");

                            // An array means several records and an object means a single one. For
                            // other statuses or a text STMSG, the message goes to ResponseHandler
                            // and the list is left empty.
                            if (messageValue instanceof org.json.JSONArray)
                            {
                                // Only status "0" produces records. Unlike TopupListLoader, no
                                // TOTALAMT is read, so a reply without one still parses.
                                if (s.equals("0"))
                                {
                                    JSONArray rcdArray = mrResponse.getJSONArray("STMSG");
                                    for (int j = 0; j < rcdArray.length(); j++)
                                    {
                                        JSONObject jsonObject = rcdArray.getJSONObject(j);
                                        // getString throws on a missing key and turns numbers into
                                        // text. Any incomplete record stops the loop and the
                                        // listener is not called, though earlier records stay in
                                        // topupList.
                                        name = jsonObject.getString(nameKey);
                                        code = jsonObject.getString(codeKey);
                                        description = jsonObject.getString(descriptionKey);
                                        date = jsonObject.getString(dateKey);
                                        type = jsonObject.getString(typeKey);
                                        amount = jsonObject.getString(amountKey);
                                        serviceType = jsonObject.getString(serviceTypeKey);

                                        topupItem = new com.norvalia.data.TopupItem();
                                        topupItem.setName(name);
                                        topupItem.setCode(code);
                                        topupItem.setDescription(description);
                                        topupItem.setDate(date);
                                        topupItem.setType(type);
                                        // Amount and commission go into TopupItem's received
                                        // fields, not its amount and commission fields.
                                        topupItem.setReceivedAmount(amount);
                                        topupItem.setServiceType(serviceType);
                                        // Commission is read last, straight from the record. A
                                        // missing commission key fails after the item is built but
                                        // before it is added.
                                        topupItem.setReceivedCommission(jsonObject.getString(commissionKey));

                                        topupList.add(topupItem);
                                    }
                                } else
                                {
                                    // On a non-zero status, STMSG is kept as the status message.
                                    // getString turns an array into its JSON text instead of
                                    // failing.
                                    String ss = mrResponse.getString("STMSG");
                                    ResponseHandler.setStatusMessage(ss);
                                }

                            } else if (messageValue instanceof org.json.JSONObject)
                            {
                                if (s.equals("0"))
                                {
                                    // A single-record reply is mapped the same way as one array
                                    // element.
                                    JSONObject jsonObject = mrResponse.getJSONObject("STMSG");
                                    name = jsonObject.getString(nameKey);
                                    code = jsonObject.getString(codeKey);
                                    description = jsonObject.getString(descriptionKey);
                                    date = jsonObject.getString(dateKey);
                                    type = jsonObject.getString(typeKey);
                                    amount = jsonObject.getString(amountKey);
                                    serviceType = jsonObject.getString(serviceTypeKey);

                                    topupItem = new com.norvalia.data.TopupItem();
                                    topupItem.setName(name);
                                    topupItem.setCode(code);
                                    topupItem.setDescription(description);
                                    topupItem.setDate(date);
                                    topupItem.setType(type);
                                    topupItem.setReceivedAmount(amount);
                                    topupItem.setServiceType(serviceType);
                                    topupItem.setReceivedCommission(jsonObject.getString(commissionKey));

                                    topupList.add(topupItem);
                                } else
                                {
                                    String ss = mrResponse.getString("STMSG");
                                    ResponseHandler.setStatusMessage(ss);
                                }
                            }else
                            {
                                // Any other STMSG value, such as a plain string, becomes the
                                // status message whatever the status code, and no records are
                                // added.
                                String ss = mrResponse.getString("STMSG");
                                ResponseHandler.setStatusMessage(ss);
                            }
                            // Reached for every reply that parses. The dialog closes and the
                            // listener gets the list, which is empty unless status "0" came with
                            // records.
                            page.closeProgressDialog();
                            listener.onTopupListLoaded(topupList);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            com.crashlytics.android.Crashlytics.logException(e);
                            page.closeProgressDialog();
                            com.norvalia.BasePage.showMessage(context,
                                    "441  " + context.getResources().getString(R.string.error_occured),
                                    R.drawable.error);

                        } catch (Exception e)
                        {
                            com.crashlytics.android.Crashlytics.logException(e);
                            e.printStackTrace();
                            page.closeProgressDialog();
                            com.norvalia.BasePage.showMessage(context,
                                    "441  " + context.getResources().getString(R.string.error_occured),
                                    R.drawable.error);
                        }
                    } else
                    {
                        // An empty reply is reported like any unreadable one.
                        page.closeProgressDialog();
                        com.norvalia.BasePage.showMessage(context,
                                "441  " + context.getResources().getString(R.string.error_occured),
                                R.drawable.error);
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    VolleyLog.d("441", "Error: " + volleyError.getMessage());
                    com.crashlytics.android.Crashlytics.logException(volleyError);
                    page.closeProgressDialog();
                    String message = page.getErrorMessage(context, "441", volleyError);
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
            // multiplier before retrying, so the retry waits up to twice SOCKET_TIMEOUT.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.SOCKET_TIMEOUT,
                    1,
                    1.0f));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(stringRequest, "TRecv_Req");
        } catch (Exception e)
        {
            // Only failures while building or queuing the request reach here. They are logged, and
            // the listener is not called.
            e.printStackTrace();
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }
    public void loadTransactions(String requestKey)
    {
        // Stored for sendRequest, which wraps it as the SOAP payload.
        this.requestKey = requestKey;
        page = new BasePage();
        // Each call gets a fresh list, so a list handed to the listener earlier is not changed.
        // The clear right after has no effect on a new list.
        topupList = new ArrayList<>();
        topupList.clear();
        // Each listener path closes this dialog, on success and on failure alike.
        page.showProgressDialog(context);
        sendRequest();
    }
}
