package com.norvalia.network;

import android.content.Context;
import android.util.Log;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.Constants;
import com.norvalia.HelperLib.LoadingHelper;
import com.norvalia.R;
import com.norvalia.ServiceUtils;
import com.norvalia.beans.GroupItem;
import com.norvalia.beans.ResponseHandler;
import com.norvalia.beans.ServerConfig;
import com.norvalia.callback.GroupListCallback;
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
    GroupListCallback callback;
    LoadingHelper loadingHelper;
    public static String requestXml, requestBody, responseBody = "";
    public static String requestType;
    GroupItem groupItem;


    ArrayList<GroupItem> groupList = null;

    Object messageObject;
    JSONObject rootJson, mrResponse;


    public static String idKey;
    public static String nameKey;
    public static String nameValue, idValue;

    /**
     * The key names are static, so the last GroupListRequest built decides which fields every
     * instance reads.
     */
    public GroupListRequest(Context context, GroupListCallback callback, String idKey,String nameKey) {
        appContext = context;
        this.callback = callback;
        this.idKey = idKey;
        this.nameKey = nameKey;
    }

    private void sendRequest() {
        try {
            String url = ServerConfig.getBaseUrl() + "service.asmx";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            AppController.getInstance().getRequestQueue().cancelAll("GroupList_Req");
                            responseBody = response;
                            if (response != null && !response.isEmpty()) {

                                try {
                                    // Cuts from the first "{" to the last "}" to pull the JSON out
                                    // of the SOAP response text.
                                    rootJson = new JSONObject(responseBody.substring(responseBody.indexOf("{"), responseBody.lastIndexOf("}") + 1));
                                    Log.d("jsonObject  group2", "" + rootJson);

                                    mrResponse = rootJson.getJSONObject("MRRESP");

                                    String code = mrResponse.getString("STCODE");

                                    ResponseHandler.setStatusCode(code);

                                    messageObject = mrResponse.get("STMSG");

                                    // The stored group table is cleared and refilled only when
                                    // STCODE is "0". On any other code the cached groups stay and
                                    // the callback gets an empty list.
                                    if (code.equals("0")) { // data found

                                        // The clear comes before parsing. If a row fails to parse
                                        // afterwards, the table stays empty and the callback is
                                        // not called.
                                        loadingHelper.clearTable(LoadingHelper.TABLE_GROUP);

                                        if (messageObject instanceof JSONArray) {
                                            JSONArray jsonArray = mrResponse.getJSONArray("STMSG");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                nameValue = jsonObject.getString(nameKey);
                                                idValue = jsonObject.getString(idKey);

                                                groupItem = new GroupItem();

                                                groupItem.setGroupId(idValue);
                                                groupItem.setGroupName(nameValue);

                                                groupList.add(groupItem);
                                            }
                                        } else if (messageObject instanceof JSONObject) {
                                            JSONObject jsonObject = mrResponse.getJSONObject("STMSG");

                                            nameValue = jsonObject.getString(nameKey);
                                            idValue = jsonObject.getString(idKey);

                                            groupItem = new GroupItem();

                                            groupItem.setGroupId(idValue);
                                            groupItem.setGroupName(nameValue);

                                            groupList.add(groupItem);
                                        }

                                        // All parsed groups are inserted together under the
                                        // current user id once parsing finishes.
                                        loadingHelper.insertGroupList(LoadingHelper.TABLE_GROUP,ResponseHandler.getUserId(), groupList);
                                    }
                                    callback.onGroupListReceived(groupList);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Crashlytics.logException(ex);
                                    basePage.closeProgressDialog();
                                    basePage.showMessageDialog(appContext, "201  " + appContext.getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("201", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            basePage.closeProgressDialog();
                            basePage.showMessageDialog(appContext,basePage.getVolleyErrorMessage(appContext,"201",error), R.drawable.error);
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
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT, 1, 1.0f));

            AppController.getInstance().addToRequestQueue(stringRequest, "GroupList_Req");

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }

    }

    /**
     * The request body is built in the static requestBody field before the request is queued.
     * getBody reads that field when the request is sent, so a later GroupListRequest can change
     * what is sent.
     */
    protected void prepare() {
        requestXml = ServiceUtils.getGroupListRequest();
        requestBody = basePage.getSoapRequest(requestXml, requestType);
        try {
            sendRequest();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * No progress dialog is opened here, but the error paths close one.
     */
    public void execute(String mode) {

        requestType = mode;

        basePage = new BasePage();
        loadingHelper = new LoadingHelper(appContext);
        // The list is made new on each execute. The clear() right after it has nothing to remove.
        groupList = new ArrayList<GroupItem>();
        groupList.clear();
        prepare();
    }
}
