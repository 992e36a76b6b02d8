/*
 * Works in the same three stages as PatternListRequest. fetchServiceList stores the operation,
 * makes a fresh helper and an empty list and may open the progress dialog. sendRequest builds and
 * queues the SOAP envelope, and the listener turns MRRESP into ServiceEntry rows, which replace
 * the service table before the callback gets them; any failure shows a message instead.
 */
package com.norvalia.network;

import android.content.Context;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.LoadingHelper;
import com.norvalia.R;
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

/**
 * Fetches the service list over SOAP, stores it in the service table and returns it to the
 * callback. The constructor's keys name the JSON fields of each service.
 */
public class ServiceListFetcher
{
	private Context context;
	com.norvalia.callback.ServiceListCallback callback;
	/**
	 * Six JSON key names, one per ServiceEntry field, chosen by the caller so that parse needs no
	 * fixed names.
	 */
	String idKey, nameKey, smsCodeKey, typeKey, modeKey, operatorKey, operation;
	/**
	 * Only decides whether the dialog is opened; every outcome in the listeners calls
	 * closeProgressDialog either way.
	 */
	boolean showProgress;
	BasePage basePage;
	LoadingHelper helper;
	ArrayList<com.norvalia.model.ServiceEntry> serviceList;

	public ServiceListFetcher(Context context, com.norvalia.callback.ServiceListCallback callback, String idKey, String nameKey, String smsCodeKey, String typeKey, String modeKey, String operatorKey, boolean showProgress) {
		this.context = context;
		this.callback = callback;
		this.idKey = idKey;
		this.nameKey = nameKey;
		this.smsCodeKey = smsCodeKey;
		this.typeKey = typeKey;
		this.modeKey = modeKey;
		this.operatorKey = operatorKey;
		this.showProgress = showProgress;
	}

	/**
	 * Every key must be present in a row; a missing one makes getString throw, and the whole reply
	 * falls to the catch with no partial list.
	 */
	private com.norvalia.model.ServiceEntry parse(JSONObject row) throws Exception {
		com.norvalia.model.ServiceEntry entry = new com.norvalia.model.ServiceEntry();
		entry.setServiceId(row.getString(idKey));
		entry.setServiceName(row.getString(nameKey));
		entry.setSmsCode(row.getString(smsCodeKey));
		entry.setServiceType(row.getString(typeKey));
		entry.setServiceMode(row.getString(modeKey));
		entry.setOperatorId(row.getString(operatorKey));
		return entry;
	}

	/**
	 * Assumes fetchServiceList has already set operation, basePage, helper and serviceList.
	 */
	protected void sendRequest()
	{
		final String requestBody = BasePage.buildSoapRequest(com.norvalia.ServiceUtils.getServiceListXml(), operation);
		Request<String> strReq = new StringRequest(Request.Method.POST, com.norvalia.model.ServiceConfig.getBaseUrl() + "service.asmx", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// An empty reply is reported like any unreadable one.
				if (response == null || response.isEmpty()) {
					BasePage.closeProgressDialog();
					BasePage.showMessage(context, "211  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
					return;
				}
				try {
					// Takes the text from the first { to the last }, so JSON wrapped in the SOAP
					// envelope is read on its own; a reply with no brace makes substring throw
					// into the catch.
					JSONObject responseRoot = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
					String statusCode = responseRoot.getString("STCODE");
					com.norvalia.model.ResponseHandler.setStatusCode(statusCode);
					Object message = responseRoot.get("STMSG");
					// Code "0" with an array adds one entry per element, with an object adds one
					// entry, and anything else only records the message.
					if (statusCode.equals("0") && message instanceof JSONArray) {
						JSONArray rows = (JSONArray) message;
						for (int i = 0; i < rows.length(); i++) {
							serviceList.add(parse(rows.getJSONObject(i)));
						}
					} else if (statusCode.equals("0") && message instanceof JSONObject) {
						serviceList.add(parse((JSONObject) message));
					} else {
						com.norvalia.model.ResponseHandler.setStatusMessage(responseRoot.getString("STMSG"));
					}
					// Clear comes before insert, so the table holds only this reply's services;
					// with a non-zero code it is left empty.
					helper.clearTable(LoadingHelper.serviceTable);
					helper.insertServiceList(LoadingHelper.serviceTable, serviceList);
					helper.close();
					BasePage.closeProgressDialog();
					// Reached only when parsing and the table write succeed, and the list may be
					// empty.
					callback.onServiceList(serviceList);
				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
					BasePage.closeProgressDialog();
					BasePage.showMessage(context, "211  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("211", "Error: " + error.getMessage());
				Crashlytics.logException(error);
				BasePage.closeProgressDialog();
				BasePage.showMessage(context, basePage.getErrorMessage(context, "211", error), R.drawable.error);
			}
		}) {
			@Override
			public byte[] getBody() {
				return requestBody.getBytes();
			}

			@Override
			public String getBodyContentType() {
				return "application/soap+xml";
			}
		};
		// Timeout from AppConfig, one retry and a backoff multiplier of 1, so the retry waits as
		// long as the first attempt.
		strReq.setRetryPolicy(new DefaultRetryPolicy(com.norvalia.AppConfig.SOCKET_TIMEOUT, 1, 1f));
		AppController.getInstance().addToRequestQueue(strReq, "SList_Req");
	}

	/**
	 * Entry point: the operation name goes into the envelope.
	 */
	public void fetchServiceList(String operation) {
		this.operation = operation;
		basePage = new BasePage();
		helper = new LoadingHelper(context);
		// A new list on each call keeps entries from earlier fetches out of this result.
		serviceList = new ArrayList<>();
		if (showProgress) {
			BasePage.showProgressDialog(context);
		}
		sendRequest();
	}
}
