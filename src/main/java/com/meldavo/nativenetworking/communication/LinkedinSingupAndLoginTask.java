/*
 * Exchanges a LinkedIn OAuth 2.0 authorization code for an access token, posts that token to the
 * app's own API to either sign up or log in, and broadcasts the outcome. doInBackground runs
 * retrieveAccessCode and then signUpOrLoginWithAccessToken, which chains performRequest and
 * handleResponse. These steps pass their work along through the accessToken, response and result
 * fields. onPostExecute then sends result on the main thread under an action chosen from the
 * authentication type. Only a weak reference to the context is held, so each step that needs it
 * checks it first.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.github.scribejava.core.model.Token;
import com.github.scribejava.core.model.Verifier;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.meldavo.ApplicationManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.service.HttpsNetworkManager;

import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedinSingupAndLoginTask extends AsyncTask<String, Void, Void> {

	/**
	 * Weak so that the activity can be collected while the request runs; every use goes through
	 * get() and a null check.
	 */
	private WeakReference<Context> context;
	private OAuth20Service linkedinOAuthService = null;
	private String authorizationCode = null;
	NativeNetworkingManager.NetworkingAuthenticationType authenticationType;
	private HttpResponse response = null;
	private String accessToken;
	/**
	 * Only performRequest and handleResponse overwrite this, so it stays Undefined when the token
	 * exchange fails, and that value is still broadcast.
	 */
	private NetworkingConstants.LinkedinAccessTokenResult result = NetworkingConstants.LinkedinAccessTokenResult.Undefined;

	public LinkedinSingupAndLoginTask(Context context, OAuth20Service linkedinOAuthService, String authorizationCode, NativeNetworkingManager.NetworkingAuthenticationType authenticationType) {
		this.context = new WeakReference<Context>(context);
		this.linkedinOAuthService = linkedinOAuthService;
		this.authorizationCode = authorizationCode;
		this.authenticationType = authenticationType;
	}

	@Override
	protected Void doInBackground(String... params) {
		// 1. Request access code
		boolean accessTokenSuccess = this.retrieveAccessCode();
		// On a failed exchange no API request is made and result keeps its initial Undefined.
		if (accessTokenSuccess == true) {
			// 2. Sign up or log in with the access token
			this.signUpOrLoginWithAccessToken();

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		String broadcast = null;
		// A type that is neither sign-up nor login leaves broadcast null, so no intent is sent at
		// all.
		if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {
			broadcast = "BROADCAST_SIGN_UP_WITH_LINKEDIN_FINISHED";
		} else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType)) {
			broadcast = "BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED";
		}
		if ((broadcast != null) && (context.get() != null)) {
			Intent intent = new Intent(broadcast);
			// The enum goes in as a Serializable extra, so receivers read it back with
			// getSerializableExtra.
			intent.putExtra("BROADCAST_PARAM_RESULT", this.result);

			context.get().sendBroadcast(intent);
		}
	}

	/**
	 * Trades authorizationCode for a token through the scribejava service and keeps only its
	 * string. Any exception, such as a network failure or a rejected code, is swallowed and
	 * reported as false.
	 */
	private boolean retrieveAccessCode() {
		boolean success = false;
		try {
			Verifier verifier = new Verifier(authorizationCode);
			Token accessToken = linkedinOAuthService.getAccessToken(verifier);
			this.accessToken = accessToken.getToken();
			success = true;
		} catch (Exception exception) {
		}
		return success;
	}

	private void signUpOrLoginWithAccessToken() {
		boolean success = false;
		// A null token string skips the request, and result stays Undefined.
		if (accessToken != null) {
			success = this.performRequest();
		}

		if (success) {
			this.handleResponse();
		}
	}

	/**
	 * Returns true when the context is gone: no request is sent, response stays null, and
	 * handleResponse turns that into RequestFailed.
	 */
	private boolean performRequest() {
		if (context.get() != null) {
			// http's post requires a post request
			JSONObject requestJSON = this.getRequestJSON();

			HttpClient httpClient = HttpsNetworkManager.getDefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					10000); // Timeout Limit

			String apiHost = NativeNetworkingManager.getInstance(context.get()).getApiHost();
			String apiKey = NativeNetworkingManager.getInstance(context.get()).getApiKey();

			// Sign-up posts to linkedin_v2_add and login to linkedin_v2_login. For example, host H
			// and key K give "H/v1/networks/K/auth/linkedin_v2_login".
			String urlString = null;
			if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {
				urlString = String.format("%s/v1/networks/%s/auth/linkedin_v2_add", apiHost, apiKey);
			} else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType)) {
				urlString = String.format("%s/v1/networks/%s/auth/linkedin_v2_login", apiHost, apiKey);
			}

			try {
				HttpPost httpPost = new HttpPost(urlString);

				// Only sign-up carries the stored session token in X-Session-Token; login sends no
				// session header.
				if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {
					httpPost.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context.get()).getSessionToken());
				}

				// A null requestJSON from getRequestJSON throws here and lands in the catch, like
				// any failure to build or execute the request.
				StringEntity entity = new StringEntity(requestJSON.toString(), "UTF-8");
				entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				httpPost.setEntity(entity);
				response = httpClient.execute(httpPost);
			} catch (Exception exception) {
				result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;
				return false;
			}
		}

		return true;
	}

	// RETURN CODE                          DESCRIPTION
	// 200                                  Succeeded
	// 401                                  Invalid credentials
	// 422                                  Unprocessable Entity: Request Failed
	private void handleResponse() {
		// Maps the HTTP status to result. Any exception while reading the body or storing state
		// also ends as RequestFailed.
		try {
			if (null == response) {
				result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;
			} else {
				StatusLine status = response.getStatusLine();
				int statusCode = status.getStatusCode();
				switch (statusCode) {
					case 200:
						result = NetworkingConstants.LinkedinAccessTokenResult.Succeeded;

						if (context.get() != null) {
							if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {
								// Sign-up sets both the sign-up and the login flags without
								// reading the response body.
								ApplicationManager.getAppSharedPreferences(context.get()).edit().putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", true).apply();
								ApplicationManager.getAppSharedPreferences(context.get()).edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", true).apply();
							} else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType)) {
								// Login needs the new session token from the body. A missing or
								// empty one turns the 200 into RequestFailed, and nothing is
								// stored.
								JSONObject responseJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);
								String sessionToken = NetworkingUtils.getSessionTokenFromJSONObject(responseJSON);
								if (TextUtils.isEmpty(sessionToken)) {
									result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;
								} else {

									// Set session token
									NativeNetworkingManager.getInstance(context.get()).setSessionToken(sessionToken);
									// Permissions come from the same response JSON and are parsed
									// only after the session token has been set.
									JSONObject permissionsJsonObject = NetworkingUtils.getPermissionsFromJsonObject(responseJSON);
									PermissionsManager.getInstance(context.get()).parsePermissions(permissionsJsonObject);

									ApplicationManager.getAppSharedPreferences(context.get()).edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", true).apply();
								}
							}
						}
						break;
					case 401:
						result = NetworkingConstants.LinkedinAccessTokenResult.Invalid;
						break;
					// 422 and every unlisted code give RequestFailed; only 401 gives Invalid.
					case 422:
						result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;
						break;
					default:
						result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;
						break;
				}
			}

		} catch (Exception ex) {
			// Could not parse the response, which means that sth.
			// went wrong here
			result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;
		}
	}

	private JSONObject getRequestJSON() {

		// Builds {"access_token": token}. A JSONException yields null, which makes performRequest
		// fail.
		JSONObject requestJSON = new JSONObject();
		try {
			requestJSON.put("access_token", this.accessToken);
		} catch (JSONException e) {
			requestJSON = null;
		}

		return requestJSON;
	}

}
