/*
 * Exchanges a Facebook OAuth authorization code for an access token, then signs up or logs in with
 * that token against the networking API, all within doInBackground. onPostExecute then broadcasts
 * the outcome. retrieveAccessCode must run first because performRequest sends the accessToken it
 * stores, and signUpOrLoginWithAccessToken skips the API call when that token is null. The result
 * field carries the outcome to onPostExecute, where authenticationType picks the sign-up or login
 * action. The context is held only weakly and is checked again before most uses.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSingupAndLoginTask extends AsyncTask<String, Void, Void> {

    /**
     * Held weakly so the task does not keep the caller's context alive; a null from get() skips
     * the work that needs it.
     */
    private java.lang.ref.WeakReference<Context> context;

    /**
     * Supplied by the caller and used once, to trade authorizationCode for accessToken.
     */
    private OAuth20Service	facebookOAuthService;

    private HttpResponse response = null;

    private String authorizationCode;
    /**
     * Null until retrieveAccessCode succeeds; the API is called only when it is non-null, and
     * getRequestJSON sends it as access_token.
     */
    private String accessToken;

    NativeNetworkingManager.NetworkingAuthenticationType authenticationType;

    /**
     * Set to RequestFailed when the token exchange fails. Stays Undefined when the exchange yields
     * a null token value, because that path does not set it.
     */
    private NetworkingConstants.FacebookAccessTokenResult	result = NetworkingConstants.FacebookAccessTokenResult.Undefined;

    public FacebookSingupAndLoginTask(Context context, OAuth20Service facebookOAuthService, String authorizationCode, NativeNetworkingManager.NetworkingAuthenticationType authenticationType)
    {
        this.context = new WeakReference<>(context);
        this.facebookOAuthService = facebookOAuthService;
        this.authorizationCode = authorizationCode;
        this.authenticationType = authenticationType;
    }

    /**
     * Two steps in order: the token exchange, then the API call. A failed exchange skips the
     * second step, leaving the RequestFailed that retrieveAccessCode set.
     */
    @Override
    protected Void doInBackground(String... params) {

        // Retrieve access token
        boolean success = retrieveAccessCode();

        if (success) {

            // Use the access token to sign up or log in the user with the API
            signUpOrLoginWithAccessToken();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void dummy) {

        String action = null;

        // Types that are neither sign-up nor login leave action null, so nothing is broadcast;
        // unlike the email task, a login does not fetch attendee details here.
        if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {

            action = "BROADCAST_SIGN_UP_WITH_FACEBOOK_FINISHED";

        } else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType)) {

            action = "BROADCAST_LOGIN_WITH_FACEBOOK_FINISHED";
        }

        if (action != null) {

            if (context.get() != null) {

                Intent broadcastIntent = new Intent(action);
                broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", result);

                context.get().sendBroadcast(broadcastIntent);

            }

        }

    }

    /**
     * Any exception from the exchange, including one from a null token, sets result to
     * RequestFailed and the method returns false.
     */
    private boolean retrieveAccessCode() {

        boolean success = false;

        try {

            // The code is wrapped in a Verifier for the service's exchange call, which runs on
            // this background thread.
            Verifier verifier = new Verifier(authorizationCode);
            Token token = facebookOAuthService.getAccessToken(verifier);

            accessToken = token.getToken();

            success = true;
        } catch (Exception e) {

            result = NetworkingConstants.FacebookAccessTokenResult.RequestFailed;
        }

        return success;
    }

    private void signUpOrLoginWithAccessToken() {

        boolean success = false;

        // A null accessToken skips both the request and handleResponse, so result keeps whatever
        // value it already had.
        if (accessToken != null) {

            success = performRequest();

        }

        if (success) {

            handleResponse();
        }

    }

    /**
     * Returns true after sending, and also when the context is gone, since then no request is made
     * and response stays null; returns false after any exception, with RequestFailed set.
     */
    private boolean performRequest() {

        if (context.get() != null) {

            JSONObject requestJSON = getRequestJSON();

            HttpClient client = HttpsNetworkManager.getDefaultHttpClient();

            // Limits only the connection setup, to 10 * 1000 = 10,000 ms.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10 * 1000);

            String apiHost = NativeNetworkingManager.getInstance(context.get()).getApiHost();
            String apiKey = NativeNetworkingManager.getInstance(context.get()).getApiKey();
            String urlString = null;

            // Sign-up posts to facebook_v2_add and login to facebook_v2_login; for example, host H
            // and key K give H/v1/networks/K/auth/facebook_v2_add.
            if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {

                urlString = String.format("%s/v1/networks/%s/auth/facebook_v2_add", apiHost, apiKey);

            } else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType)) {

                urlString = String.format("%s/v1/networks/%s/auth/facebook_v2_login", apiHost, apiKey);
            }

            try {

                HttpPost post = new HttpPost(urlString);

                // Only sign-up sends the stored session token; login gets its token from the
                // reply.
                if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {

                    post.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context.get()).getSessionToken());
                }

                StringEntity entity = new StringEntity(requestJSON.toString(), "UTF-8");
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));

                post.setEntity(entity);

                response = client.execute(post);

            } catch (Exception e) {

                result = NetworkingConstants.FacebookAccessTokenResult.RequestFailed;

                return false;
            }

        }

        return true;
    }

    private void handleResponse()
    {
        try {

            // A null response here means the context was gone when performRequest ran.
            if (response == null)
            {
                result = NetworkingConstants.FacebookAccessTokenResult.RequestFailed;

            } else
            {
                int statusCode = response.getStatusLine().getStatusCode();

                switch (statusCode)
                {
                    case 200:

                        // Succeeded is set up front. A sign-up keeps it even when the context is
                        // gone and no flags are written, while a login downgrades it to
                        // RequestFailed when the body has no session token.
                        result = NetworkingConstants.FacebookAccessTokenResult.Succeeded;

                        if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {

                            if (context.get() != null) {

                                ApplicationManager.getAppSharedPreferences(context.get()).edit().putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", true).apply();
                                ApplicationManager.getAppSharedPreferences(context.get()).edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", true).apply();

                            }
                        }

                        else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType)) {

                            // Login stores the session token, then parses the permissions from the
                            // same body, then sets the login flag. An exception midway reaches the
                            // catch below as RequestFailed, with the token already stored.
                            JSONObject responseJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);
                            String sessionToken = NetworkingUtils.getSessionTokenFromJSONObject(responseJSON);

                            if (!TextUtils.isEmpty(sessionToken)) {

                                NativeNetworkingManager.getInstance(context.get()).setSessionToken(sessionToken);

                                JSONObject permissionsJsonObject = NetworkingUtils.getPermissionsFromJsonObject(responseJSON);
                                PermissionsManager.getInstance(context.get()).parsePermissions(permissionsJsonObject);

                                ApplicationManager.getAppSharedPreferences(context.get()).edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", true).apply();

                            }
                            else {

                                result = NetworkingConstants.FacebookAccessTokenResult.RequestFailed;
                            }

                        }

                        break;

                    // 401 maps to Invalid for both types.
                    case 401:
                        result = NetworkingConstants.FacebookAccessTokenResult.Invalid;
                        break;

                    case 422:

                        // 422 maps to RequestFailed without reading the body, for both types.
                        result = NetworkingConstants.FacebookAccessTokenResult.RequestFailed;
                        break;

                    default:
                        result = NetworkingConstants.FacebookAccessTokenResult.RequestFailed;
                        break;
                }
            }

        } catch (Exception e)
        {
            // Any exception while reading the status or the body ends as RequestFailed.
            result = NetworkingConstants.FacebookAccessTokenResult.RequestFailed;
        }
    }

    /**
     * Builds {"access_token": token}; a null return makes performRequest's toString() throw inside
     * its try and report RequestFailed.
     */
    private JSONObject getRequestJSON() {

        JSONObject requestJSON = new JSONObject();

        try {

            requestJSON.put("access_token", accessToken);

        } catch (JSONException e) {
            requestJSON = null;
        }

        return requestJSON;
    }
    
}
