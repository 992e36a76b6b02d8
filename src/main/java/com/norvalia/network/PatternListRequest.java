/*
 * Works in three stages. execute stores the operation and level and creates a fresh helper and an
 * empty list. sendRequest builds and queues the SOAP envelope, and the listener parses MRRESP into
 * ListItem rows, which replace the pattern table's contents before the callback runs. Errors show
 * a message instead of calling back.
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
 * Fetches the commission patterns over SOAP, stores them in the pattern table and returns them to
 * the callback. The constructor's keys name the JSON fields of each pattern.
 */
public class PatternListRequest
{
	private Context context;
	com.norvalia.callback.ItemListCallback callback;
	String idKey, nameKey, operation;
	BasePage basePage;
	LoadingHelper helper;
	/**
	 * Recreated on each execute, so repeated calls do not pile up rows from earlier replies.
	 */
	ArrayList<com.norvalia.model.ListItem> patternList;

	public PatternListRequest(Context context, com.norvalia.callback.ItemListCallback callback, String idKey, String nameKey) {
		this.context = context;
		this.callback = callback;
		this.idKey = idKey;
		this.nameKey = nameKey;
	}

	/**
	 * getString throws when a row lacks either key, which sends the whole reply to the catch.
	 */
	private com.norvalia.model.ListItem parse(JSONObject row) throws Exception {
		com.norvalia.model.ListItem item = new com.norvalia.model.ListItem();
		item.setId(row.getString(idKey));
		item.setName(row.getString(nameKey));
		return item;
	}

	/**
	 * Relies on execute having already set operation, level, basePage, helper and patternList.
	 */
	protected void sendRequest()
	{
		final String requestBody = BasePage.buildSoapRequest(com.norvalia.ServiceUtils.getPatternListXml(level), operation);
		Request<String> strReq = new StringRequest(Request.Method.POST, com.norvalia.model.ServiceConfig.getBaseUrl() + "service.asmx", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// An empty reply is reported like any unreadable one.
				if (response == null || response.isEmpty()) {
					BasePage.closeProgressDialog();
					BasePage.showMessage(context, "251  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
					return;
				}
				try {
					JSONObject responseRoot = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
					String statusCode = responseRoot.getString("STCODE");
					com.norvalia.model.ResponseHandler.setStatusCode(statusCode);
					Object message = responseRoot.get("STMSG");
					// STMSG holds an array for several patterns, a single object for one, and
					// otherwise a message; for example, code "0" with one object gives a one-item
					// list.
					if (statusCode.equals("0") && message instanceof JSONArray) {
						JSONArray rows = (JSONArray) message;
						for (int i = 0; i < rows.length(); i++) {
							patternList.add(parse(rows.getJSONObject(i)));
						}
					} else if (statusCode.equals("0") && message instanceof JSONObject) {
						patternList.add(parse((JSONObject) message));
					} else {
						// A non-zero code, or code 0 with STMSG neither an array nor an object,
						// only stores the message and leaves the list empty.
						com.norvalia.model.ResponseHandler.setStatusMessage(responseRoot.getString("STMSG"));
					}
					// Runs for every parsed reply, so a non-zero code empties the pattern table
					// and the callback still gets the empty list.
					helper.clearTable(LoadingHelper.patternTable);
					helper.insertPatternList(LoadingHelper.patternTable, patternList);
					// The helper is closed before the callback, and the next execute creates a new
					// one.
					helper.close();
					BasePage.closeProgressDialog();
					callback.onListLoaded(patternList);
				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
					BasePage.closeProgressDialog();
					BasePage.showMessage(context, "251  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("251", "Error: " + error.getMessage());
				Crashlytics.logException(error);
				BasePage.closeProgressDialog();
				// basePage is created in execute before any request is queued, so it is already
				// set when this listener runs.
				BasePage.showMessage(context, basePage.getErrorMessage(context, "251", error), R.drawable.error);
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
		strReq.setRetryPolicy(new DefaultRetryPolicy(com.norvalia.AppConfig.SOCKET_TIMEOUT, 1, 1f));
		AppController.getInstance().addToRequestQueue(strReq, "PList_Req");
	}

	int level;

	/**
	 * Entry point: the operation name goes into the envelope; level asks for the patterns of one
	 * member level (0 for all).
	 */
	public void execute(String operation, int level) {
		// Both values must be stored before sendRequest, which reads them when it builds the
		// envelope.
		this.operation = operation;
		this.level = level;
		basePage = new BasePage();
		helper = new LoadingHelper(context);
		patternList = new ArrayList<>();
		sendRequest();
	}
}
