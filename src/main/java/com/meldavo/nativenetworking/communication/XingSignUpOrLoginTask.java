/*
 * Completes an XING OAuth 1.0a sign-in in the background, then either adds XING to the current
 * account or logs in with it, depending on authenticationType. doInBackground first exchanges the
 * request token and verifier for an access token, then posts that token's key and secret as JSON
 * to the xing_add or xing_login endpoint. handleResponse maps the reply onto an
 * XingAccessTokenResult and, on a successful login, stores the returned session token and
 * permissions. onPostExecute broadcasts the sign-up or login finished action carrying the result.
 * The accessToken, response and result fields pass state between these steps, so they must run in
 * this order.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.github.scribejava.core.model.Token;
import com.github.scribejava.core.model.Verifier;
import com.github.scribejava.core.oauth.OAuth10aService;
import com.meldavo.ApplicationManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants.XingAccessTokenResult;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class XingSignUpOrLoginTask extends AsyncTask<String, Void, Void> {

    private WeakReference<Context> context;

    private Token requestToken;
    /**
     * Null until retrieveAccessToken succeeds, and it stays null if the exchange fails.
     */
    private Token accessToken;

    private String verifierString;
    private OAuth10aService xingOAuthService;
    private HttpResponse response = null;
    private XingAccessTokenResult result = XingAccessTokenResult.Undefined;
    
    /**
     * Selects both the endpoint URL and the broadcast action.
     */
    NativeNetworkingManager.NetworkingAuthenticationType authenticationType;

    public XingSignUpOrLoginTask(Context context, OAuth10aService oAuthService, Token requestToken, String verifierString, NativeNetworkingManager.NetworkingAuthenticationType authenticationType) {
        this.context = new WeakReference<>(context);
        this.xingOAuthService = oAuthService;
        this.requestToken = requestToken;
        this.verifierString = verifierString;
        this.authenticationType = authenticationType;
    }

    @Override
    protected Void doInBackground(String... params) {
        retrieveAccessToken();
        // Runs even when the token exchange failed; getRequestJSON then returns null and the
        // request ends as RequestFailed.
        signUpOrLoginWithAccessToken();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        if (context.get() != null) {

            String action = null;

            if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {
                action = "BROADCAST_SIGN_UP_WITH_XING_FINISHED";

            } else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType)) {
                if (result == XingAccessTokenResult.Succeeded) {
                    // Requested only after a succeeded login; sign-up broadcasts without fetching
                    // details.
                    NativeNetworkingManager.getInstance(context.get()).fetchLoggedAttendeeDetailsFromServer(false);
                }
                action = "BROADCAST_LOGIN_WITH_XING_FINISHED";
            }


            Intent broadcastIntent = new Intent(action);
            broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", result);
            context.get().sendBroadcast(broadcastIntent);

        }

    }

    private void retrieveAccessToken() {
        try {
            Verifier verifier = new Verifier(this.verifierString);
            // A blocking network exchange, so it runs on the background thread; any exception is
            // only printed, leaving accessToken null.
            this.accessToken = this.xingOAuthService.getAccessToken(this.requestToken, verifier);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void signUpOrLoginWithAccessToken() {

        boolean success = performRequest();

        if (success) {
            handleResponse();
        }
    }

    private boolean performRequest() {

        // When the context is gone, nothing is sent and true is returned with response still null,
        // so handleResponse records RequestFailed.
        if (context.get() != null) {
            JSONObject requestJSON = getRequestJSON();

            HttpClient client = HttpsNetworkManager.getDefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

            String apiHost = NativeNetworkingManager.getInstance(context.get()).getApiHost();
            String apiKey = NativeNetworkingManager.getInstance(context.get()).getApiKey();

            String urlString = null;

            // Sign-up targets ".../auth/xing_add" and login targets ".../auth/xing_login", both
            // under the same host and key prefix.
            if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {
                urlString = String.format("%s/v1/networks/%s/auth/xing_add", apiHost, apiKey);

            } else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType)) {
                urlString = String.format("%s/v1/networks/%s/auth/xing_login", apiHost, apiKey);

            }

            try {

                HttpPost post = new HttpPost(urlString);

                // The add call acts within an existing session, so the current session token is
                // sent; login sends none and receives one in the reply instead.
                if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {
                    post.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context.get()).getSessionToken());
                }

                // A null requestJSON throws here and is caught as RequestFailed.
                StringEntity entity = new StringEntity(requestJSON.toString(), "UTF-8");
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                post.setEntity(entity);

                response = client.execute(post);

            } catch (Exception e) {
                this.result = XingAccessTokenResult.RequestFailed;
                return false;
            }
        }

        return true;
    }

    private void handleResponse() {

        try {
            if (this.response == null) {
                this.result = XingAccessTokenResult.RequestFailed;
            } else {
                // The status code should be 200 or 401 if nothing is wrong about the call itself
                int statusCode = this.response.getStatusLine().getStatusCode();

                // 200 is handled per authentication type, 401 maps to Invalid, and every other
                // code, 422 included, maps to RequestFailed.
                switch (statusCode) {

                    case 200:

                        // If the context is gone on a 200, result keeps its earlier Undefined
                        // value.
                        if (context.get() != null) {

                            if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {
                                // Sign-up success needs no body parsing; both the sign-up and
                                // login flags are set.
                                this.result = XingAccessTokenResult.Succeeded;
                                // Set in the shared preferences that the sign up has occurred
                                ApplicationManager.getAppSharedPreferences(context.get()).edit().putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", true).apply();
                                ApplicationManager.getAppSharedPreferences(context.get()).edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", true).apply();
                            } else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType)) {
                                // Successfully logged in, must parse the session token and permission if returned
                                JSONObject responseJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);
                                String sessionToken = NetworkingUtils.getSessionTokenFromJSONObject(responseJSON);
                                // A 200 reply without a session token counts as RequestFailed, and
                                // nothing is stored.
                                if (!TextUtils.isEmpty(sessionToken)) {
                                    NativeNetworkingManager.getInstance(context.get()).setSessionToken(sessionToken);
                                    
                                    JSONObject permissionsJsonObject = NetworkingUtils.getPermissionsFromJsonObject(responseJSON);
                                    // Permissions are parsed only after a session token has been
                                    // saved.
                                    PermissionsManager.getInstance(context.get()).parsePermissions(permissionsJsonObject);
                                    
                                    // Set in the shared preferences that the login has occurred
                                    ApplicationManager.getAppSharedPreferences(context.get()).edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", true).apply();
                                    this.result = XingAccessTokenResult.Succeeded;
    
                                } else {
                                    this.result = XingAccessTokenResult.RequestFailed;
    
                                }
                            }
                        }

                        break;

                    case 401 :
                        this.result = XingAccessTokenResult.Invalid;

                        break;

                    case 422:
                        this.result = XingAccessTokenResult.RequestFailed;

                        break;

                    default:
                        this.result = XingAccessTokenResult.RequestFailed;

                        break;
                }
            }
        } catch (Exception e){
            // Also catches failures while reading or parsing the response body.
            this.result = XingAccessTokenResult.RequestFailed;
        }

    }

    private JSONObject getRequestJSON() {

        // Without an access token there is nothing to send; the request then fails as RequestFailed
        if (this.accessToken == null) {
            // Returning null here makes performRequest fail when it builds the entity.
            return null;
        }

        JSONObject requestJSON = new JSONObject();

        try {
            requestJSON.put("oauth_token", this.accessToken.getToken());
            requestJSON.put("oauth_secret", this.accessToken.getSecret());
        } catch (JSONException e) {
            requestJSON = null;
        }

        return requestJSON;
    }
}
