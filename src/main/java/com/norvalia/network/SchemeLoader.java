/*
 * Fetches scheme name and code pairs from a SOAP web service and hands them to an
 * ItemListCallback. loadSchemes stores the input, creates a fresh BasePage and list, and calls
 * sendRequest. sendRequest wraps the input in a SOAP envelope and queues a Volley POST. The reply
 * listener extracts the embedded JSON, reads the MRRESP object and turns each STMSG record into a
 * ListItem using the nameKey and codeKey given at construction. Failures go to Crashlytics and are
 * shown as a message prefixed with 731. sendRequest depends on page and items, which only
 * loadSchemes sets, so loadSchemes must run first.
 */
package com.norvalia.network;

import android.content.Context;
import android.util.Log;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.model.ListItem;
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

public class SchemeLoader {

    /**
     * Created by loadSchemes and passed to the callback once parsing ends. The reply loop appends
     * to it, so it must exist before the reply arrives.
     */
    ArrayList<ListItem> items;
    ListItem currentItem;
    BasePage page;
    /**
     * Each loader keeps its own keys, input and body until its reply arrives.
     */
    public String nameKey;
    public String codeKey;
    public String input;
    /**
     * Static, so every SchemeLoader shares it. Each reply overwrites it and is then parsed from
     * it.
     */
    public static String response;
    /**
     * Kept in a field because the anonymous request reads it back in getBody when Volley sends the
     * POST.
     */
    public String requestBody;
    public String requestId;
    public String itemName;
    public String itemCode;
    /**
     * Holds the MRRESP object of the last parsed reply. The runtime type of messageValue decides
     * how its STMSG records are read.
     */
    JSONObject mrResponse;
    Object messageValue;
    com.norvalia.callback.ItemListCallback listener;
    private Context context;

    public SchemeLoader(Context c, com.norvalia.callback.ItemListCallback listener, String nameKey, String codeKey) {
        this.context = c;
        this.listener = listener;
        this.nameKey = nameKey;
        this.codeKey = codeKey;
    }

    protected void sendRequest() {
        // The id from ServiceUtils and the input are combined into the SOAP envelope. These lines
        // sit outside the try, so if loadSchemes has not set page, the exception goes straight to
        // the caller.
        requestId = com.norvalia.ServiceUtils.schemeRequest();
        requestBody = page.buildSoapRequest(requestId, input);

        try {
            // The base URL is concatenated directly, so any separator before service.asmx must
            // come from the configured value.
            String strurl = com.norvalia.model.ServiceConfig.getBaseUrl() + "service.asmx";
            Request < String > newRequest = new StringRequest(Request.Method.POST, strurl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response)
                    {
                        Log.d("731", response);
                    SchemeLoader.response = response;
                    if (response != null && !response.isEmpty()) {
                        try {
                            // Cuts from the first '{' to the last '}' to pull the JSON out of the
                            // surrounding SOAP text. For <r>{"A":1}</r>, indexOf gives 3 and
                            // lastIndexOf gives 9, so substring(3, 10) yields {"A":1}. A reply
                            // with no '{' makes indexOf return -1, and substring then throws into
                            // the generic catch below.
                            response = SchemeLoader.response.substring( SchemeLoader.response.indexOf("{"), SchemeLoader.response.lastIndexOf("}") + 1);
                            //Create JSONObject here
                            JSONObject jsonObject = new JSONObject( response);
                            Log.d("jsonObject  group2","" + jsonObject);
                            // getJSONObject and getString throw JSONException when MRRESP or
                            // STCODE is missing, which sends control to the first catch.
                            mrResponse = jsonObject.getJSONObject( "MRRESP");
                            String s = mrResponse.getString("STCODE");
                            // The status is published to ResponseHandler before any record is
                            // read, so it stays set even if a later step throws.
                            com.norvalia.model.ResponseHandler.setStatusCode( s);
                            messageValue = mrResponse.get("STMSG");

                            // Only status "0" yields records. Any other status goes straight to
                            // the callback with an empty list, and STMSG is not stored anywhere.
                            if(s.equals("0")) {
                                // STMSG is an array when several records come back and a single
                                // object when there is one. Any other type adds nothing.
                                if (messageValue instanceof JSONArray) {

                                    JSONArray rcdArray = mrResponse.getJSONArray("STMSG");

                                    for (int j = 0; j < rcdArray.length(); j++) {
                                        jsonObject = rcdArray.getJSONObject(j);
                                        // getString throws if a record lacks nameKey or codeKey,
                                        // and it turns numeric values into text. A throw here
                                        // leaves the items already added in the list, but the
                                        // callback is never reached.
                                        itemName = jsonObject.getString(nameKey);
                                        itemCode = jsonObject.getString(codeKey);

                                        currentItem = new ListItem();
                                        currentItem.setName(itemName);
                                        currentItem.setCode(itemCode);
                                        items.add(currentItem);
                                    }
                                } else if (messageValue instanceof JSONObject) {
                                    JSONObject jsonObject1 = mrResponse.getJSONObject("STMSG");
                                    itemName = jsonObject1.getString(nameKey);
                                    itemCode = jsonObject1.getString(codeKey);

                                    currentItem = new ListItem();
                                    currentItem.setName(itemName);
                                    currentItem.setCode(itemCode);
                                    items.add(currentItem);
                                }
                            }

                            // Runs for every reply that parses, including the empty-list cases. It
                            // receives the same list object this loader holds.
                            listener.onListLoaded(items);


                        } catch (JSONException e) {
                            e.printStackTrace();
                            com.crashlytics.android.Crashlytics.logException(e);
                            page.closeProgressDialog();
                            com.norvalia.BasePage.showMessage(context,
                                    "731  " + context.getResources().getString(R.string.error_occured),
                                    R.drawable.error);
                        } catch (Exception e) {
                            com.crashlytics.android.Crashlytics.logException(e);
                            e.printStackTrace();
                            page.closeProgressDialog();
                            com.norvalia.BasePage.showMessage(context,
                                    "731  " + context.getResources().getString(R.string.error_occured),
                                    R.drawable.error);
                        }
                    } else {
                        // An empty reply is reported like any unreadable one.
                        page.closeProgressDialog();
                        com.norvalia.BasePage.showMessage(context,
                                "731  " + context.getResources().getString(R.string.error_occured),
                                R.drawable.error);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("731",
                            "Error: " + error.getMessage());
                    com.crashlytics.android.Crashlytics.logException(error);
                    page.closeProgressDialog();
                    String message = page.getErrorMessage(context, "731", error);
                    com.norvalia.BasePage.showMessage(context, message, R.drawable.error);
                }
            }) {

                @Override
                public byte[] getBody() {
                    // Encoded with the platform default charset, which is UTF-8 on Android.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // The SOAP 1.2 media type. It replaces the form-encoded type that Volley
                    // otherwise declares for a POST body.
                    return "application/soap+xml";
                }

            };


            // Allows one retry with a backoff multiplier of 1.0. Volley's default policy adds the
            // current timeout times the multiplier before retrying, so the retry waits up to twice
            // SOCKET_TIMEOUT.
            newRequest.setRetryPolicy(new DefaultRetryPolicy(com.norvalia.AppConfig.SOCKET_TIMEOUT,
                    1,
                    1.0f));
            // Queued under the tag Scheme_Req. sendRequest returns at once, and the reply is
            // handled later by the listeners above.
            AppController.getInstance().addToRequestQueue(newRequest, "Scheme_Req");
        } catch (Exception e) {
            e.printStackTrace();
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

    /**
     * Sets the input, makes a new page and an empty list, and then sends. The clear right
     * after creation has no effect on a new list. No progress dialog is shown here, although the
     * error paths close one.
     */
    public void loadSchemes(String s) {
        input = s;
        page = new BasePage();
        items = new ArrayList<>();
        items.clear();
        sendRequest();




    }
}
