/*
 * Requests the member list over SOAP, parses the entries inside the MRRESP reply, rewrites the
 * local MEMBER_TABLE with them and then passes the list to the listener. fetchMemberList prepares
 * what the callbacks use: the string it receives, the LoadingHelper that writes the table, the
 * BasePage for error text and an empty list. It then calls sendRequest, which queues a POST to
 * service.asmx. Parsing runs in the Volley response listener; a parse or network failure shows a
 * message with code 221.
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
 * Fetches the member list over SOAP, caches it in the MEMBER_TABLE database table and returns it
 * to the listener. Each fetcher keeps its own key fields and request.
 */
public class MemberListFetcher
{
	private Context context;
	com.norvalia.callback.MemberListCallback listener;
	/**
	 * The entry* fields and keyC are overwritten for every member parsed; the *Key fields and
	 * keyA, keyB are the JSON names read from each member.
	 */
	public String response = "", keyC, entryName, entryPhone, entryCode, entryStatus, entryAddress, entryId, entryEmail,
	 nameKey, codeKey, statusKey, addressKey, idKey, emailKey, keyA, keyB;
	/**
	 * token holds the string given to fetchMemberList and goes in as the second argument of
	 * buildSoapRequest.
	 */
	public String requestBody,requestXml, token;
	/**
	 * Null until fetchMemberList creates it; the parser appends to it, and both the table write
	 * and the listener receive this instance.
	 */
	public ArrayList<com.norvalia.model.MemberEntry> memberList = null;
	public com.norvalia.model.MemberEntry memberItem;
	BasePage basePage;
	/**
	 * Created in fetchMemberList; the success path uses it to clear and refill the member table.
	 */
	LoadingHelper helper;
	Object messageValue;
	JSONObject rootJson, responseRoot;

	public MemberListFetcher(Context context, com.norvalia.callback.MemberListCallback listener, String mcNameKey, String mcCodeKey, String mcStatusKey, String mcAddressKey, String mcKeyA, String mckeyId, String mckeyEmaiL, String mcKeyB) {
		this.context = context;
		this.nameKey = mcNameKey;
		this.codeKey = mcCodeKey;
		this.statusKey = mcStatusKey;
		this.addressKey = mcAddressKey;
		this.keyA = mcKeyA;
		this.idKey = mckeyId;
		this.emailKey = mckeyEmaiL;
		this.keyB = mcKeyB;
		this.listener = listener;
	}

	protected void sendRequest()
	{
		// The member list XML takes no arguments; only the SOAP wrapper varies, through token.
		requestXml = com.norvalia.ServiceUtils.getMemberListXml();
		requestBody = BasePage.buildSoapRequest(requestXml, token);
		
		try
		{
			Request<String> strReq = new StringRequest(Request.Method.POST, com.norvalia.model.ServiceConfig.getBaseUrl() + "service.asmx", new Response.Listener<String>() {

				@Override
				public void onResponse(String responseCode) {

					response = responseCode;
					// An empty reply is reported like any unreadable one, and the cached table
					// stays as it was.
					if (response == null || response.isEmpty())
					{
						BasePage.closeProgressDialog();
						BasePage.showMessage(context,
										"221  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
					}
					else {

						// Only the text from the first '{' to the last '}' is parsed: in a
						// 200-character reply with '{' at 60 and the final '}' at 150,
						// substring(60, 151) keeps 91 characters.
						try {
							// the JSON payload is embedded in the SOAP response
							rootJson = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));

							responseRoot = rootJson.getJSONObject("MRRESP");
							String statusCode = responseRoot.getString("STCODE");
							com.norvalia.model.ResponseHandler.setStatusCode(statusCode);
							messageValue = responseRoot.get("STMSG");

							// The status check comes before the STMSG type here: with STCODE "0"
							// an array or a single object is read, and any other code stores STMSG
							// as the status message and reads no members.
							if(statusCode.equals("0")) {

								// With STCODE "0" and an STMSG that is neither an array nor an
								// object, no member is added and the list stays empty.
								if (messageValue instanceof org.json.JSONArray) {
									JSONArray stMsgArray = responseRoot.getJSONArray("STMSG");
									int msgArrayLen = stMsgArray.length();

									// Members are appended in array order; keyA fills the phone
									// and keyB the extra value.
									for (int i = 0; i < msgArrayLen; i++) {
										JSONObject childJSONObject = stMsgArray.getJSONObject(i);

										entryName = childJSONObject.getString(nameKey);

										entryCode = childJSONObject.getString(codeKey);

										entryStatus = childJSONObject.getString(statusKey);

										entryAddress = childJSONObject.getString(addressKey);

										entryPhone = childJSONObject.getString(keyA);

										entryId = childJSONObject.getString(idKey);

										entryEmail = childJSONObject.getString(emailKey);

										// Every getString throws when its key is missing, so one
										// bad member makes the whole list fail and the cached
										// table stay as it was.
										keyC = childJSONObject.getString(keyB);

										// A new MemberEntry per element, so list items share no
										// state; memberItem ends up referring to the last one.
										memberItem = new com.norvalia.model.MemberEntry();
										memberItem.setId(entryId);
										memberItem.setEmail(entryEmail);
										memberItem.setName(entryName);
										memberItem.setCode(entryCode);
										memberItem.setStatus(entryStatus);
										memberItem.setAddress(entryAddress);
										memberItem.setPhone(entryPhone);
										memberItem.setExtra(keyC);
										memberList.add(memberItem);
									}
								} else if (messageValue instanceof JSONObject) {
									// A single member arrives as an object rather than a
									// one-element array and yields a list of one.
									JSONObject childJSONObject = responseRoot.getJSONObject("STMSG");
									entryName = childJSONObject.getString(nameKey);

									entryCode = childJSONObject.getString(codeKey);

									entryStatus = childJSONObject.getString(statusKey);

									entryAddress = childJSONObject.getString(addressKey);

									entryPhone = childJSONObject.getString(keyA);

									entryId = childJSONObject.getString(idKey);

									entryEmail = childJSONObject.getString(emailKey);

									keyC = childJSONObject.getString(keyB);

									memberItem = new com.norvalia.model.MemberEntry();
									memberItem.setId(entryId);
									memberItem.setEmail(entryEmail);
									memberItem.setName(entryName);
									memberItem.setCode(entryCode);
									memberItem.setStatus(entryStatus);
									memberItem.setAddress(entryAddress);
									memberItem.setPhone(entryPhone);
									memberItem.setExtra(keyC);
									memberList.add(memberItem);

								}
							}else
							{
								String statusMessage = responseRoot.getString("STMSG");
								com.norvalia.model.ResponseHandler.setStatusMessage(statusMessage);
							}
							// The cached table is emptied only now that the reply has parsed, and
							// written before the listener runs, so the callback sees it refilled.
							helper.clearTable(LoadingHelper.MEMBER_TABLE);
							helper.insertMemberList(LoadingHelper.MEMBER_TABLE,memberList);
							listener.onResult(memberList);
						}catch (Exception e)
						{
							e.printStackTrace();
							Crashlytics.logException(e);
							BasePage.closeProgressDialog();
							BasePage.showMessage(context,
											"221  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
						}
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

					// The listener is not called on this path, so the failure reaches the user
					// only as this message.
					String responseCode = "221";
					VolleyLog.d(responseCode, "Error: " + error.getMessage());
					Crashlytics.logException(error);
					BasePage.closeProgressDialog();

					// basePage exists only after fetchMemberList, which has to run before
					// sendRequest.
					String errorMsg = basePage.getErrorMessage(context, responseCode, error);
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
			AppController.getInstance().addToRequestQueue(strReq, "MList_Req");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}


	public void fetchMemberList(String type) {
		// Stored before sendRequest reads it into the SOAP wrapper.
		this.token = type;
		helper = new LoadingHelper(context);
		basePage = new BasePage();
		// A fresh list per call, so members from an earlier fetch are not repeated.
		memberList = new ArrayList<>();
		memberItem = new com.norvalia.model.MemberEntry();
		sendRequest();
	}
}
