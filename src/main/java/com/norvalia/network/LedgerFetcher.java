/*
 * Posts a SOAP ledger request to service.asmx through the app's Volley queue and reads the JSON
 * found inside the reply. fetchLedger has to run first: it stores the operation name, creates the
 * BasePage used by the error path and the list the parser appends to, shows the progress dialog
 * and then calls sendRequest. sendRequest picks the request XML by operation name, wraps it with
 * BasePage.buildSoapRequest and queues a POST. A parsed reply closes the dialog and reaches the
 * listener; an empty reply, a parse failure or a network error closes it and shows a message
 * prefixed with code 231 instead.
 */
package com.norvalia.network;

import android.content.Context;
import android.util.Log;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a SOAP ledger request, unwraps the JSON carried inside the reply and hands a list of
 * LedgerEntry objects to the listener. Each fetcher keeps its own request, keys and list.
 */
public class LedgerFetcher
{
	private Context context;
	com.norvalia.callback.LedgerCallback listener;
	/**
	 * response keeps the last raw reply; the entry* strings are overwritten for every entry
	 * parsed, so afterwards they hold the values of the last one read.
	 */
	public String response = "", memberId, fromDate, requestXml,ledgerAmount,entryValue, entryType, entryDate, entryId;
	/**
	 * requestType selects the SOAP operation and is also the second argument to buildSoapRequest;
	 * the *Key fields are the JSON names read from every entry.
	 */
	public String requestBody, token, requestType, amountKey, typeKey, valueKey, dateKey, idKey;
	/**
	 * Created afresh by each fetchLedger call; the response listener appends to it and hands this
	 * same instance to the listener.
	 */
	public ArrayList<com.norvalia.model.LedgerEntry> ledgerList;
	public com.norvalia.model.LedgerEntry ledgerItem = null;
	BasePage basePage;
	Object messageValue;
	JSONObject rootJson, responseJson;
	/**
	 * Sent only with GetMemberLedger; the GetMemberDiscLedger XML takes just the member and the
	 * date.
	 */
	int pageIndex;

	/**
	 * The mckey arguments are the JSON field names read from each entry, so the same parser serves
	 * both ledger request types.
	 */
	public LedgerFetcher(Context context, String memberId, String fromDate, com.norvalia.callback.LedgerCallback listener, String token, int pageindex, String mckeyId, String mckeyAmount, String mckeyType, String mckeyValue, String mckeyDate) {
		this.context = context;
		this.memberId = memberId;
		this.fromDate = fromDate;
		this.token = token;
		this.idKey = mckeyId;
		this.amountKey = mckeyAmount;
		this.typeKey = mckeyType;
		this.valueKey = mckeyValue;
		this.dateKey = mckeyDate;
		this.pageIndex = pageindex;
		this.listener = listener;
	}

	/**
	 * Queues the request and returns at once; all result handling happens later in the Volley
	 * callbacks. requestType must be non-null, since a switch on a null String throws
	 * NullPointerException here, outside the try.
	 */
	protected void sendRequest()
	{
		switch (requestType)
		{
			case "GetMemberLedger":
				requestXml = com.norvalia.ServiceUtils.getMemberLedgerXml(memberId, fromDate, token, pageIndex);
				break;
			case "GetMemberDiscLedger":
				requestXml = com.norvalia.ServiceUtils.getMemberDiscLedgerXml(memberId, fromDate);
				break;
		}
		requestBody = BasePage.buildSoapRequest(requestXml, requestType);
		
		try
		{
			Request<String> strReq = new StringRequest(Request.Method.POST, com.norvalia.model.ServiceConfig.getBaseUrl() + "service.asmx", new Response.Listener<String>() {

				@Override
				public void onResponse(String responses) {

					String responseCode = "231";
					Log.d(responseCode, responses);

					response = responses;
					// An empty or null reply is reported like any unreadable one.
					if (response == null || response.isEmpty())
					{
						BasePage.closeProgressDialog();
						BasePage.showMessage(context,
								"231  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
					}
					else {

						// Worked example: for a reply <x>{"MRRESP":{...}}</x> the first '{' is at
						// index 3, so the substring runs from 3 to the last '}' inclusive and the
						// SOAP markup is dropped. A reply with no brace gives indexOf -1,
						// substring throws, and the generic catch below shows code 231.
						try {
							// the JSON payload is embedded in the SOAP response
							responseJson = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
							Log.d("jsonObject  group2", responseJson + "");
							// getJSONObject, getString and get throw JSONException when MRRESP,
							// STCODE or STMSG is missing, and the catch below turns that into the
							// 231 message.
							rootJson = responseJson.getJSONObject("MRRESP");
							String statusCode = rootJson.getString("STCODE");
							com.norvalia.model.ResponseHandler.setStatusCode(statusCode);
							messageValue = rootJson.get("STMSG");

							// The runtime type of STMSG chooses the path: an array is read
							// whatever STCODE says, a single object only when STCODE is "0", and
							// any other value is stored as the status message.
							if(messageValue instanceof org.json.JSONArray) {
								JSONArray mrMsgArray = rootJson.getJSONArray("STMSG");
								int msgArrayLen = mrMsgArray.length();

								// Each element must be an object holding all five key names,
								// otherwise an exception skips the listener call; entries are
								// appended in array order.
								for (int i = 0; i < msgArrayLen; i++) {
									JSONObject childJSONObject = mrMsgArray.getJSONObject(i);

									entryId = childJSONObject.getString(idKey);

									ledgerAmount = childJSONObject.getString(amountKey);

									entryType = childJSONObject.getString(typeKey);

									entryValue = childJSONObject.getString(valueKey);

									entryDate = childJSONObject.getString(dateKey);

									ledgerItem = new com.norvalia.model.LedgerEntry();
									ledgerItem.setId(entryId);
									ledgerItem.setAmount(ledgerAmount);
									ledgerItem.setType(entryType);
									ledgerItem.setValue(entryValue);
									ledgerItem.setDate(entryDate);
									ledgerList.add(ledgerItem);
								}
							} else if(messageValue instanceof JSONObject)
							{
								// A single object with a status other than "0" adds nothing and
								// stores no status message, so the listener receives an empty
								// list.
								if(statusCode.equals("0")){
									JSONObject childJSONObject = rootJson.getJSONObject("STMSG");

									entryId = childJSONObject.getString(idKey);

									ledgerAmount = childJSONObject.getString(amountKey);

									entryType = childJSONObject.getString(typeKey);

									entryValue = childJSONObject.getString(valueKey);

									entryDate = childJSONObject.getString(dateKey);

									ledgerItem = new com.norvalia.model.LedgerEntry();
									ledgerItem.setId(entryId);
									ledgerItem.setAmount(ledgerAmount);
									ledgerItem.setType(entryType);
									ledgerItem.setValue(entryValue);
									ledgerItem.setDate(entryDate);
									ledgerList.add(ledgerItem);
								}
							}else
							{
								String statusMessage = rootJson.getString("STMSG");
								com.norvalia.model.ResponseHandler.setStatusMessage(statusMessage);
							}
							// Reached for every parsed reply, so the listener is called even when
							// nothing was added, and it receives the ledgerList field itself.
							BasePage.closeProgressDialog();
							listener.onResult(ledgerList);
						}catch (JSONException e)
						{
							e.printStackTrace();
							Crashlytics.logException(e);
							BasePage.closeProgressDialog();
							BasePage.showMessage(context,
									"231  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
						}
						catch (Exception e)
						{
							Crashlytics.logException(e);
							e.printStackTrace();
							BasePage.closeProgressDialog();
							BasePage.showMessage(context,
									"231  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
						}
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network failures and error HTTP statuses arrive here; the listener is not
					// called, so the caller learns of the failure only through the message shown.
					String responseCode = "231";
					VolleyLog.d(responseCode, "Error: " + error.getMessage());
					Crashlytics.logException(error);
					BasePage.closeProgressDialog();

					// basePage is created in fetchLedger, so this path relies on fetchLedger
					// having run before sendRequest.
					String errorMsg = basePage.getErrorMessage(context, responseCode, error);
					BasePage.showMessage(context, errorMsg, R.drawable.error);
				}
			})

			{
				@Override
				public byte[] getBody() {
					// Volley sends this string as the POST body, encoded with the platform default
					// charset, which is UTF-8 on Android.
					return requestBody.getBytes();

				}

				@Override
				public String getBodyContentType() {
					return "application/soap+xml";
				}
			};
			// add it to the RequestQueue
			strReq.setRetryPolicy(new DefaultRetryPolicy(
					com.norvalia.AppConfig.SOCKET_TIMEOUT,
					1,
					1f));

			// The retry policy above allows one retry with backoff multiplier 1, so Volley doubles
			// the timeout for it: with SOCKET_TIMEOUT T the first attempt waits T and the retry
			// 2T.
			AppController.getInstance().addToRequestQueue(strReq, "ledger_Req");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}


	/**
	 * Entry point: type chooses the SOAP operation. A fresh list is made before the request goes
	 * out.
	 */
	public void fetchLedger(String type) {
		// Stored before sendRequest, which switches on it.
		this.requestType = type;
		basePage = new BasePage();
		// A new list per call keeps a second fetch from adding to the list handed out by the
		// first.
		ledgerList = new ArrayList<>();
		ledgerList.clear();
		// Closed again in every callback path, success or failure.
		BasePage.showProgressDialog(context);
		sendRequest();
	}
}
