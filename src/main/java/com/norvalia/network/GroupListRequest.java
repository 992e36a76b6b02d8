/*
 * Loads the user's group list from the SOAP service, caches it in the local group table and passes
 * it to an ItemListCallback. execute sets the mode, creates the BasePage, the LoadingHelper and an
 * empty list, and prepare builds the SOAP envelope before sendRequest queues a POST through
 * Volley. On status code 0, the reply's STMSG, either one object or an array, becomes ListItem
 * entries read with the constructor's id and name keys. The cached table is then replaced with
 * them and the callback receives the list. For any other code the callback receives the list
 * empty. Failures show an error tagged 201.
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
import com.norvalia.callback.ItemListCallback;
import com.norvalia.model.ListItem;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceConfig;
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

public class GroupListRequest {

    private Context appContext;
    BasePage basePage;
    ItemListCallback callback;
    LoadingHelper loadingHelper;
    public String requestXml, requestBody, responseBody = "";
    public String requestType;
    ListItem groupItem;


    /**
     * Stays null until execute creates it; the response listener adds to it.
     */
    ArrayList<ListItem> groupList = null;

    /**
     * Keeps the raw STMSG so that its type chooses between the array and single-object branches.
     */
    Object messageObject;
    JSONObject rootJson, mrResponse;


    public String idKey;
    public String nameKey;
    /**
     * The values of the row being parsed, overwritten for each row.
     */
    public String nameValue, idValue;

    /**
     * Each GroupListRequest reads the fields its own key names give.
     */
    public GroupListRequest(Context context, ItemListCallback callback, String idKey,String nameKey) {
        appContext = context;
        this.callback = callback;
        this.idKey = idKey;
        this.nameKey = nameKey;
    }

    private void sendRequest() {
        try {
            String url = ServiceConfig.getBaseUrl() + "service.asmx";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            responseBody = response;
                            if (response != null && !response.isEmpty()) {

                                try {
                                    // Takes the JSON between the first '{' and the last '}'; with
                                    // no '{', substring throws and the generic catch below reports
                                    // it.
                                    rootJson = new JSONObject(responseBody.substring(responseBody.indexOf("{"), responseBody.lastIndexOf("}") + 1));
                                    Log.d("jsonObject  group2", "" + rootJson);

                                    mrResponse = rootJson.getJSONObject("MRRESP");

                                    String code = mrResponse.getString("STCODE");

                                    ResponseHandler.setStatusCode(code);

                                    messageObject = mrResponse.get("STMSG");

                                    // Only code 0 parses rows and touches the cache. Any other
                                    // code goes straight to the callback with the empty list and
                                    // leaves the cached table as it was.
                                    if (code.equals("0")) { // data found

                                        // An STMSG with code 0 that is neither an array nor an
                                        // object adds no rows, yet the table is still cleared and
                                        // the empty list is inserted.
                                        if (messageObject instanceof JSONArray) {
                                            JSONArray jsonArray = mrResponse.getJSONArray("STMSG");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                // getString throws on a missing key, which sends the
                                                // whole response to the JSONException catch before
                                                // the table is cleared.
                                                nameValue = jsonObject.getString(nameKey);
                                                idValue = jsonObject.getString(idKey);

                                                groupItem = new ListItem();

                                                groupItem.setGroupId(idValue);
                                                groupItem.setGroupName(nameValue);

                                                groupList.add(groupItem);
                                            }
                                        } else if (messageObject instanceof JSONObject) {
                                            JSONObject jsonObject = mrResponse.getJSONObject("STMSG");

                                            nameValue = jsonObject.getString(nameKey);
                                            idValue = jsonObject.getString(idKey);

                                            groupItem = new ListItem();

                                            groupItem.setGroupId(idValue);
                                            groupItem.setGroupName(nameValue);

                                            groupList.add(groupItem);
                                        }

                                        // The clear waits until every row has parsed, so a row
                                        // that fails keeps the cached groups. All parsed groups
                                        // are inserted together under the current user id.
                                        loadingHelper.clearTable(LoadingHelper.groupTable);
                                        loadingHelper.insertGroupList(LoadingHelper.groupTable,ResponseHandler.getMemberId(), groupList);
                                    }
                                    // Reached for every parsed reply, including those with a
                                    // non-zero code, when the list is empty.
                                    callback.onListLoaded(groupList);
                                } catch (JSONException e) {
                                    // A JSON failure and any other exception, such as substring
                                    // failing on a reply with no braces, are reported the same way
                                    // with tag 201.
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.closeProgressDialog();
                                    BasePage.showMessage(appContext, "201  " + appContext.getResources().getString(R.string.error_occured), R.drawable.error);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Crashlytics.logException(ex);
                                    BasePage.closeProgressDialog();
                                    BasePage.showMessage(appContext, "201  " + appContext.getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            } else {
                                // An empty reply is reported like any unreadable one.
                                BasePage.closeProgressDialog();
                                BasePage.showMessage(appContext, "201  " + appContext.getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("201", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            BasePage.closeProgressDialog();
                            BasePage.showMessage(appContext,basePage.getErrorMessage(appContext,"201",error), R.drawable.error);
                        }
                    }
            ) {
                @Override
                public byte[] getBody() {
                    // Posts the envelope that prepare built, encoded with the platform default
                    // charset.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

            };
            // One retry is allowed after a timeout, so there are at most two attempts.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.SOCKET_TIMEOUT, 1, 1.0f));

            AppController.getInstance().addToRequestQueue(stringRequest, "GroupList_Req");

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }

    }

    /**
     * The request body is built in this request's requestBody field before the request is queued;
     * getBody reads it when the request is sent.
     */
    protected void prepare() {
        requestXml = ServiceUtils.getGroupListRequest();
        // requestType comes from execute, so execute must set it before prepare builds the
        // envelope.
        requestBody = BasePage.buildSoapRequest(requestXml, requestType);
        try {
            sendRequest();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void execute(String mode) {

        requestType = mode;

        basePage = new BasePage();
        loadingHelper = new LoadingHelper(appContext);
        // A new list for each call; the clear() after it acts on an already empty list.
        groupList = new ArrayList<ListItem>();
        groupList.clear();
        prepare();
    }
}
