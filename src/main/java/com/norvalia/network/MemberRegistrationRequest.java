/*
 * The constructor only packs the sixteen form values. execute builds the envelope, opens the
 * progress dialog and queues a POST on the shared Volley queue, and the listeners close the dialog
 * and then either call back or show an error message.
 */
package com.norvalia.network;

import android.content.Context;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

/**
 * Registers a down-line member over SOAP. The reply's status and message go to ResponseHandler,
 * and the callback gets the reply text.
 */
public class MemberRegistrationRequest
{
	private Context context;
	com.norvalia.callback.NewsCallback callback;
	String[] fields;
	BasePage basePage;

	public MemberRegistrationRequest(Context context, com.norvalia.callback.NewsCallback callback, String firstName, String firm, String lastName,
			String mobile, String email, String groupId, String patternId, String schemeId, String pan, String aadhaar, String address,
			String stateId, String pincode, String area, String city, String dob) {
		this.context = context;
		this.callback = callback;
		// This order is the order in which the values reach getMemberRegistrationXml, so it must
		// stay in step with that method.
		this.fields = new String[]{firstName, firm, lastName, mobile, email, groupId, patternId, schemeId, pan, aadhaar, address, stateId, pincode, area, city, dob};
	}

	/**
	 * Entry point: the operation name goes into the envelope.
	 */
	public void execute(String operation) {
		basePage = new BasePage();
		final String requestBody = BasePage.buildSoapRequest(com.norvalia.ServiceUtils.getMemberRegistrationXml(fields), operation);
		BasePage.showProgressDialog(context);
		Request<String> strReq = new StringRequest(Request.Method.POST, com.norvalia.model.ServiceConfig.getBaseUrl() + "service.asmx", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				BasePage.closeProgressDialog();
				try {
					// Cuts from the first { to the last }, so a reply like
					// <r>{"MRRESP":{"STCODE":"0"}}</r> yields the inner JSON; with no brace,
					// indexOf gives -1 and substring throws into the catch.
					JSONObject responseRoot = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
					com.norvalia.model.ResponseHandler.setStatusCode(responseRoot.getString("STCODE"));
					com.norvalia.model.ResponseHandler.setStatusMessage(responseRoot.getString("STMSG"));
					// Runs whatever the status code is and passes the raw reply, so callers read
					// the outcome from ResponseHandler. If STCODE or STMSG is missing, getString
					// throws first and the callback is skipped.
					callback.onResult(response);
				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
					BasePage.showMessage(context, "261  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("261", "Error: " + error.getMessage());
				Crashlytics.logException(error);
				BasePage.closeProgressDialog();
				BasePage.showMessage(context, basePage.getErrorMessage(context, "261", error), R.drawable.error);
			}
		}) {
			@Override
			public byte[] getBody() {
				// getBytes uses the platform's default charset.
				return requestBody.getBytes();
			}

			@Override
			public String getBodyContentType() {
				return "application/soap+xml";
			}
		};
		// One retry after the first attempt, with a backoff multiplier of 1, so the retry waits
		// the same timeout as the first attempt.
		strReq.setRetryPolicy(new DefaultRetryPolicy(com.norvalia.AppConfig.SOCKET_TIMEOUT, 1, 1f));
		AppController.getInstance().addToRequestQueue(strReq, "MReg_Req");
	}
}
