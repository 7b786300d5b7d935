/*
 * Asks the app's API to resend an access code to an e-mail address and broadcasts the outcome. The
 * constructor builds the endpoint URL from the manager's API host and key right away, so it needs
 * a live context at creation. doInBackground sends a JSON PUT and maps the HTTP status into
 * result. onPostExecute then puts result into a BROADCAST_ACCESS_CODE_RESEND_FINISHED intent. The
 * base class is com.artifex.mupdf's AsyncTask.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;

import com.artifex.mupdf.AsyncTask;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.service.HttpsNetworkManager;

import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestAccessCodeTask extends AsyncTask<Void, Void, Void> {

	private WeakReference<Context> context;
	private String urlString;
	private String emailAddress;
	private HttpResponse response = null;
	/**
	 * Each path through performRequestAccessCode overwrites this, either in performRequest's catch
	 * or in one of handleResponse's branches.
	 */
	private NetworkingConstants.AccessCodeResendResult result = NetworkingConstants.AccessCodeResendResult.Undefined;

	public RequestAccessCodeTask(Context context, String emailAddress) {
		this.context = new WeakReference<Context>(context);
		this.emailAddress = emailAddress;

		String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
		String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();

		// Host H and key K give "H/v1/networks/K/auth/access_code_resend".
		this.urlString = String.format("%s/v1/networks/%s/auth/access_code_resend", apiHost, apiKey);
	}

	@Override
	protected Void doInBackground(Void... params) {
		this.performRequestAccessCode();

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (context.get() != null) {
			// The broadcast is sent for every outcome, failure included, as long as the context
			// still exists.
			Intent intent = new Intent("BROADCAST_ACCESS_CODE_RESEND_FINISHED");
			intent.putExtra("BROADCAST_PARAM_RESULT", this.result);
			context.get().sendBroadcast(intent);
		}
	}

	private void performRequestAccessCode() {
		// handleResponse runs only after execute returned. A thrown request has already set
		// RequestFailed.
		boolean success = this.performRequest();
		if (success) {
			this.handleResponse();
		}
	}

	private boolean performRequest() {
		boolean success = false;

		// A null result from getRequestJSON is only dereferenced inside the try below, so it ends
		// as RequestFailed.
		JSONObject requestJSON = this.getRequestJSON();

		HttpClient httpClient = HttpsNetworkManager.getDefaultHttpClient();
		// 10000 ms is the connection timeout only; no read timeout is set here.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000); // Timeout Limit

		try {
			HttpPut httpPut = new HttpPut(urlString);
			StringEntity entity = new StringEntity(requestJSON.toString(), "UTF-8");
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			httpPut.setEntity(entity);
			// success becomes true only after execute returns a response; any earlier exception
			// skips it.
			response = httpClient.execute(httpPut);
			success = true;
		} catch (Exception exception) {
			success = false;
			result = NetworkingConstants.AccessCodeResendResult.RequestFailed;
		}

		return success;
	}

	//RETURN CODE                          DESCRIPTION
	//200                                  Succeeded
	//404                                  Not Found
	//422                                  Unprocessable Entity: Request Failed
	private void handleResponse() {
		// Any exception while reading the status line is also reported as RequestFailed.
		try {
			if (null == response) {
				result = NetworkingConstants.AccessCodeResendResult.RequestFailed;
			} else {
				StatusLine status = response.getStatusLine();
				int statusCode = status.getStatusCode();
				switch (statusCode) {
					case 200:
						result = NetworkingConstants.AccessCodeResendResult.Succeeded;
						break;
					case 404:
						// 404 is the only status that gives EmailNotFound. 422 and all other codes
						// except 200 give RequestFailed.
						result = NetworkingConstants.AccessCodeResendResult.EmailNotFound;
						break;
					case 422:
						result = NetworkingConstants.AccessCodeResendResult.RequestFailed;
						break;
					default:
						result = NetworkingConstants.AccessCodeResendResult.RequestFailed;
						break;
				}
			}

		} catch (Exception ex) {
			// Could not parse the response, which means that sth.
			// went wrong here
			result = NetworkingConstants.AccessCodeResendResult.RequestFailed;
		}

	}

	private JSONObject getRequestJSON() {
		JSONObject requestJSON = new JSONObject();
		try {
			// A null emailAddress leaves the object empty, because org.json's put with a null
			// value removes the key.
			requestJSON.put("email", emailAddress);
		} catch (JSONException e) {
			requestJSON = null;
		}

		return requestJSON;
	}
}
