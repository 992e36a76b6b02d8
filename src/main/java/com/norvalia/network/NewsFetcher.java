/*
 * fetchNews stores the request parameter and creates the BasePage for error text, the builder and
 * the list, then calls sendRequest, which queues a POST to service.asmx. The Volley response
 * listener cuts the JSON out of the SOAP reply, reads MRRESP and appends each NEWS text to both
 * the builder and newsList. A failure in parsing or in the network call shows a message with code
 * 321 instead of calling the callback.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches news items and passes them to the callback as a single string, each item followed by
 * "..". Each item is also added to the fetcher's newsList.
 */
public class NewsFetcher
{
	Context context;
	com.norvalia.callback.NewsCallback callback;
	/**
	 * Holds the same texts as newsBuilder, one element per item, and is recreated by each
	 * fetchNews call.
	 */
	public ArrayList<String> newsList;
	String response = "";
	/**
	 * newsParam is the string given to fetchNews and goes into the SOAP wrapper; newsId and
	 * newsText are overwritten for every item.
	 */
	String requestXml, newsParam, statusCode, requestBody, newsId, newsText;
	BasePage basePage;
	Object jsonValue;
	/**
	 * Created per fetchNews call; its text is what the callback receives.
	 */
	StringBuilder newsBuilder;

	public NewsFetcher(Context context, com.norvalia.callback.NewsCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	protected void sendRequest()
	{
		// The news XML takes no arguments; only the SOAP wrapper varies, through newsParam.
		requestXml = com.norvalia.ServiceUtils.getNewsXml();
		requestBody = BasePage.buildSoapRequest(requestXml, newsParam);
		try
		{
			Request<String> strReq = new StringRequest(Request.Method.POST, com.norvalia.model.ServiceConfig.getBaseUrl() + "service.asmx", new Response.Listener<String>() {

				@Override
				public void onResponse(String responses) {

					response = responses;
					// An empty reply is reported like any unreadable one.
					if (response == null || response.isEmpty())
					{
						BasePage.closeProgressDialog();
						BasePage.showMessage(context,
								"321  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
					}
					else {

						// Worked example: two items with NEWS "A" and "B" give the callback string
						// "A..B.." and a newsList of [A, B].
						try {
							// the JSON payload is embedded in the SOAP response
							final JSONObject rootJson = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));

							// MRRESP, STCODE and STMSG must all be present; a missing one throws
							// and ends in the 321 message.
							final JSONObject responseRoot = rootJson.getJSONObject("MRRESP");
							statusCode = responseRoot.getString("STCODE");
							com.norvalia.model.ResponseHandler.setStatusCode(statusCode);
							jsonValue = responseRoot.get("STMSG");
							// An array is read whatever STCODE is, while a single object is read
							// only when STCODE is "0". A non-"0" object reply, and a plain message,
							// store STMSG as the status message.
							if(jsonValue instanceof org.json.JSONArray) {
								JSONArray mrMsgArray = responseRoot.getJSONArray("STMSG");
								int msgArrayLen = mrMsgArray.length();

								for (int i = 0; i < msgArrayLen; i++) {
									JSONObject childJSONObject = mrMsgArray.getJSONObject(i);
									// NEWSID must be present, since getString throws without it,
									// though only NEWS goes into the builder and the list.
									newsId = childJSONObject.getString("NEWSID");

									newsText = childJSONObject.getString("NEWS");
									newsBuilder.append(newsText);
									newsBuilder.append("..");
									newsList.add(newsText);
								}
							}else if( jsonValue instanceof JSONObject)
							{
								if(statusCode.equals("0"))
								{
									JSONObject childJSONObject = responseRoot.getJSONObject("STMSG");
									newsId = childJSONObject.getString("NEWSID");
									newsText = childJSONObject.getString("NEWS");
									newsBuilder.append(newsText);
									newsBuilder.append("..");
									newsList.add(newsText);
								}else
								{
									String statusMessage = responseRoot.getString("STMSG");
									com.norvalia.model.ResponseHandler.setStatusMessage(statusMessage);
								}

							} else {
								com.norvalia.model.ResponseHandler.setStatusMessage(responseRoot.getString("STMSG"));
							}

							// Called for every parsed reply; when no item was read it receives an
							// empty string.
							callback.onResult(newsBuilder.toString());
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Crashlytics.logException(e);
							BasePage.closeProgressDialog();
							BasePage.showMessage(context,
									"321  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

					// Network failures and error HTTP statuses end here; the callback is not
					// invoked.
					String responseCode = "321";
					VolleyLog.d(responseCode, "Error: " + error.getMessage());
					Crashlytics.logException(error);
					BasePage.closeProgressDialog();

					// basePage is set in fetchNews, so fetchNews has to run before sendRequest.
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
			AppController.getInstance().addToRequestQueue(strReq, "News_Req");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}


	public void fetchNews(String reqParam) {
		// Read by sendRequest when it builds the SOAP wrapper.
		this.newsParam = reqParam;
		basePage = new BasePage();
		// A new builder and list per call keep items from an earlier fetch out of this result.
		newsBuilder = new StringBuilder();
		newsList = new ArrayList<>();
		sendRequest();
	}
}
