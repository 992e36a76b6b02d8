/*
 * fetchOutstanding stores its argument, creates the BasePage for error text and the list the
 * parser appends to, shows the progress dialog and calls sendRequest, which queues a POST to
 * service.asmx. The Volley response listener cuts the JSON out of the SOAP reply and checks STCODE
 * first. With "0" it writes TOTALOS and then reads STMSG as one or many entries; any other code
 * stores STMSG as the status message and sends an empty list. Parse and network failures close the
 * dialog and show a message with code 331.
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
 * Fetches a page of member outstanding entries over SOAP, records the overall total in the static
 * totalOutstanding and hands the list to the listener. The rest of the state is the fetcher's
 * own.
 */
public class OutstandingFetcher
{
	private Context context;
	com.norvalia.callback.OutstandingCallback listener;
	/**
	 * Static, so every OutstandingFetcher shares it: each reply with STCODE "0" overwrites it,
	 * while failures and other codes leave the earlier value in place, null before the first such
	 * reply.
	 */
	public static String totalOutstanding;
	/**
	 * balanceKey is fixed to "BAL" while the other key names come from the constructor; the entry*
	 * fields and balance are overwritten for every entry.
	 */
	private String response = "", fromDate, requestXml, nameKey, codeKey, dateKey, amountKey, keyA,
			 balanceKey = "BAL", keyB, keyC, entryName, entryCode, entryDate, entryAmount, entryType, entryRef, balance, entryNote;

	private String statusCode;
	/**
	 * paramY and pageIndex go into the request XML, while fromDate, set by fetchOutstanding, is
	 * the second argument of buildSoapRequest.
	 */
	private String requestBody,paramY;
	public ArrayList<com.norvalia.model.OutstandingEntry> outstandingList;
	private com.norvalia.model.OutstandingEntry outstandingItem;
	BasePage basePage;
	Object messageValue;
	JSONObject rootJson, responseRoot;
	/**
	 * Read from MRRESP only when STCODE is "0"; if it is missing there, getString throws and no
	 * list reaches the listener.
	 */
	private String totalKey = "TOTALOS";
	private int pageIndex;

	public OutstandingFetcher(Context context, com.norvalia.callback.OutstandingCallback listener, String param_Y, int page_index, String nameKey1, String codeKey1, String dateKey1, String amountKey1, String keyA1, String keyB1, String keyC1) {
		this.context = context;
		this.nameKey = nameKey1;
		this.codeKey = codeKey1;
		this.dateKey = dateKey1;
		this.amountKey = amountKey1;
		this.keyA = keyA1;
		this.keyB = keyB1;
		this.keyC = keyC1;
		this.listener = listener;
		this.paramY = param_Y;
		this.pageIndex = page_index;
	}

	protected void sendRequest()
	{
		requestXml = com.norvalia.ServiceUtils.getMemberOutstandingXml(paramY, pageIndex);
		requestBody = BasePage.buildSoapRequest(requestXml, fromDate);
		try
		{
			Request<String> strReq = new StringRequest(Request.Method.POST, com.norvalia.model.ServiceConfig.getBaseUrl() + "service.asmx", new Response.Listener<String>() {

				@Override
				public void onResponse(String responses) {

					String responseCode = "331";
					Log.d(responseCode, responses);

					response = responses;
					// An empty or null reply is reported like any unreadable one.
					if (response == null || response.isEmpty())
					{
						BasePage.closeProgressDialog();
						BasePage.showMessage(context,
								"331  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
					}
					else {

						// Worked example: for a reply <r>{"MRRESP":{...}}</r> the JSON starts at
						// index 3, the first '{', and ends at the last '}', so the SOAP markup
						// around it is dropped.
						try {
							// the JSON payload is embedded in the SOAP response
							rootJson = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
							Log.d("jsonObject  group2", rootJson + "");

							responseRoot = rootJson.getJSONObject("MRRESP");
							statusCode = responseRoot.getString("STCODE");
							com.norvalia.model.ResponseHandler.setStatusCode(statusCode);
							// Only the text "0" passes; equalsIgnoreCase behaves like equals for a
							// digit.
							if(statusCode.equalsIgnoreCase("0")) {
								// Written before any entry is read, so it is already updated even
								// if a later entry fails and the 331 message is shown.
								totalOutstanding = responseRoot.getString(totalKey);
								messageValue = responseRoot.get("STMSG");
								// An array gives many entries and a single object gives one; any
								// other STMSG value adds nothing.
								if (messageValue instanceof org.json.JSONArray) {
									JSONArray mrMsgArray = responseRoot.getJSONArray("STMSG");
									int msgArrayLen = mrMsgArray.length();

									// Every element needs all eight keys, BAL included; entries
									// keep the array's order.
									for (int i = 0; i < msgArrayLen; i++) {
										JSONObject childJSONObject = mrMsgArray.getJSONObject(i);

										entryName = childJSONObject.getString(nameKey);

										entryCode = childJSONObject.getString(codeKey);

										entryDate = childJSONObject.getString(dateKey);

										entryAmount = childJSONObject.getString(amountKey);

										entryType = childJSONObject.getString(keyA);

										entryRef = childJSONObject.getString(keyB);

										entryNote = childJSONObject.getString(keyC);

										balance = childJSONObject.getString(balanceKey);

										// keyA, keyB and keyC fill type, ref and note.
										outstandingItem = new com.norvalia.model.OutstandingEntry();
										outstandingItem.setName(entryName);
										outstandingItem.setCode(entryCode);
										outstandingItem.setDate(entryDate);
										outstandingItem.setAmount(entryAmount);
										outstandingItem.setType(entryType);
										outstandingItem.setRef(entryRef);
										outstandingItem.setNote(entryNote);
										outstandingItem.setBalance(balance);
										outstandingList.add(outstandingItem);
									}
								} else if (messageValue instanceof JSONObject) {
									JSONObject childJSONObject = responseRoot.getJSONObject("STMSG");
									entryName = childJSONObject.getString(nameKey);

									entryCode = childJSONObject.getString(codeKey);

									entryDate = childJSONObject.getString(dateKey);

									entryAmount = childJSONObject.getString(amountKey);

									entryType = childJSONObject.getString(keyA);

									entryRef = childJSONObject.getString(keyB);

									entryNote = childJSONObject.getString(keyC);

									balance = childJSONObject.getString(balanceKey);

									outstandingItem = new com.norvalia.model.OutstandingEntry();
									outstandingItem.setName(entryName);
									outstandingItem.setCode(entryCode);
									outstandingItem.setDate(entryDate);
									outstandingItem.setAmount(entryAmount);
									outstandingItem.setType(entryType);
									outstandingItem.setRef(entryRef);
									outstandingItem.setNote(entryNote);
									outstandingItem.setBalance(balance);
									outstandingList.add(outstandingItem);

								}

							}else
							{
								// The list stays empty here, yet the listener below still receives
								// it.
								String statusMessage = responseRoot.getString("STMSG");
								com.norvalia.model.ResponseHandler.setStatusMessage(statusMessage);
							}

							// Shared by both status branches: the dialog closes, then the
							// outstandingList field itself is handed over.
							BasePage.closeProgressDialog();
							listener.onResult(outstandingList);
						}catch (JSONException e)
						{
							// Both catches log to Crashlytics, close the dialog and show code 331.
							e.printStackTrace();
							Crashlytics.logException(e);
							BasePage.closeProgressDialog();
							BasePage.showMessage(context,
									"331  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
						}
						catch (Exception e)
						{
							Crashlytics.logException(e);
							e.printStackTrace();
							BasePage.closeProgressDialog();
							BasePage.showMessage(context,
									"331  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
						}
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

					// Network failures and error HTTP statuses land here; the listener is not
					// called and totalOutstanding keeps its earlier value.
					String errorCode = "331";
					VolleyLog.d(errorCode, "Error: " + error.getMessage());
					Crashlytics.logException(error);
					BasePage.closeProgressDialog();

					// basePage is set in fetchOutstanding, so fetchOutstanding has to run before
					// sendRequest.
					String errorMsg = basePage.getErrorMessage(context, errorCode, error);
					BasePage.showMessage(context, errorMsg, R.drawable.error);
				}
			})

			{
				@Override
				public byte[] getBody() {
					// Sent as the POST body in the platform default charset, UTF-8 on Android.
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

			// One retry is allowed, and backoff multiplier 1 doubles its timeout: T for the first
			// attempt, 2T for the retry.
			AppController.getInstance().addToRequestQueue(strReq, "MO_Req");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}


	/**
	 * Entry point: it makes this fetcher's list, shows the progress dialog and sends the request.
	 */
	public void fetchOutstanding(String type) {
		// Stored for sendRequest, which passes it to buildSoapRequest.
		this.fromDate = type;
		basePage = new BasePage();
		// A new list per call, so entries from an earlier page are not carried over.
		outstandingList = new ArrayList<>();
		outstandingList.clear();
		// Closed again in every response and error path.
		BasePage.showProgressDialog(context);
		sendRequest();
	}
}
