/*
 * Exchanges a LinkedIn OAuth authorization code for an access token, posts that token to the
 * networking API's LinkedIn add endpoint, and broadcasts the outcome. doInBackground runs the
 * exchange first. The request and the status mapping follow only if the exchange succeeded and
 * gave a non-null token. onPostExecute reads result and sends it. A 200 counts as success only for
 * the import authentication type, which also sends the stored session token and records a
 * shared-preference flag.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.github.scribejava.core.model.Token;
import com.github.scribejava.core.model.Verifier;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.meldavo.ApplicationManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants;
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

public class LinkedInLoginAndImportTask extends AsyncTask<String, Void, Void> {

    private java.lang.ref.WeakReference<Context> context;

    private OAuth20Service linkedinOAuthService;

    private HttpResponse response = null;

    private String authorizationCode;
    private String accessToken;

    private NativeNetworkingManager.NetworkingAuthenticationType authenticationType;

    /**
     * Stays Undefined when the token exchange fails, because retrieveAccessCode does not set it;
     * listeners then receive Undefined.
     */
    private NetworkingConstants.LinkedinAccessTokenResult	result = NetworkingConstants.LinkedinAccessTokenResult.Undefined;

    public LinkedInLoginAndImportTask(Context context, OAuth20Service linkedinOAuthService, String authorizationCode, NativeNetworkingManager.NetworkingAuthenticationType authenticationType)
    {
        this.context = new WeakReference<>(context);
        this.linkedinOAuthService = linkedinOAuthService;
        this.authorizationCode = authorizationCode;
        this.authenticationType = authenticationType;
    }

    @Override
    protected Void doInBackground(String... params) {

        // Retrieve access token
        boolean success = retrieveAccessCode();

        if (success) {

            // Send the access token to the API
            signUpOrLoginWithAccessToken();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void dummy) {

        // Always uses the import action, whatever authenticationType is, and sends nothing once
        // the context is cleared.
        if (context.get() != null) {

            String action = "BROADCAST_IMPORT_LINKEDIN_FINISHED";

            Intent broadcastIntent = new Intent(action);
            broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", result);

            context.get().sendBroadcast(broadcastIntent);
        }

    }

    /**
     * Returns false on any exception without changing result; true once the exchange returns a
     * token object.
     */
    private boolean retrieveAccessCode() {

        boolean success = false;

        try {

            Verifier verifier = new Verifier(authorizationCode);
            Token token = linkedinOAuthService.getAccessToken(verifier);

            accessToken = token.getToken();

            success = true;
        } catch (Exception e) {

        }

        return success;
    }

    private void signUpOrLoginWithAccessToken() {

        boolean success = false;

        // A null token skips both the request and handleResponse.
        if (accessToken != null) {

            success = performRequest();

        }

        if (success) {

            handleResponse();
        }

    }

    /**
     * Returns true after sending, and also when the context is gone, leaving response null for
     * handleResponse to report as RequestFailed; returns false after any exception, with
     * RequestFailed set.
     */
    private boolean performRequest() {

        if (context.get() != null) {

            JSONObject requestJSON = getRequestJSON();

            HttpClient client = HttpsNetworkManager.getDefaultHttpClient();

            // Limits only the connection setup, to 10 * 1000 = 10,000 ms.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10 * 1000);

            String apiHost = NativeNetworkingManager.getInstance(context.get()).getApiHost();
            String apiKey = NativeNetworkingManager.getInstance(context.get()).getApiKey();
            // One endpoint serves every authentication type; for example, host H and key K give
            // H/v1/networks/K/auth/linkedin_v2_add.
            String urlString = String.format("%s/v1/networks/%s/auth/linkedin_v2_add", apiHost, apiKey);

            try {

                HttpPost post = new HttpPost(urlString);

                // Only the import type carries the stored session token.
                if (NativeNetworkingManager.isImportType(authenticationType)) {

                    post.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context.get()).getSessionToken());

                }

                StringEntity entity = new StringEntity(requestJSON.toString(), "UTF-8");
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));

                post.setEntity(entity);

                response = client.execute(post);

            } catch (Exception e) {

                result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;

                return false;
            }

        }

        return true;
    }

    private void handleResponse()
    {
        try {

            if (response == null)
            {
                result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;

            } else
            {
                int statusCode = response.getStatusLine().getStatusCode();

                switch (statusCode)
                {
                    case 200:

                        // A 200 stays Succeeded only for the import type with a live context,
                        // which also sets the import flag; any other type, or a cleared context,
                        // turns it into RequestFailed.
                        result = NetworkingConstants.LinkedinAccessTokenResult.Succeeded;

                        if (NativeNetworkingManager.isImportType(authenticationType) && context.get() != null) {

                            ApplicationManager.getAppSharedPreferences(context.get()).edit().putBoolean("SHARED_PREFERENCE_IMPORT_SUCCESSFULL", true).apply();

                        }
                        else {

                            result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;

                        }

                        break;

                    // 401 gives Invalid; 422 and every other status give RequestFailed.
                    case 401:
                        result = NetworkingConstants.LinkedinAccessTokenResult.Invalid;
                        break;

                    case 422:

                        result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;
                        break;

                    default:
                        result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;
                        break;
                }
            }

        } catch (Exception e)
        {
            // Any exception while reading the status ends as RequestFailed.
            result = NetworkingConstants.LinkedinAccessTokenResult.RequestFailed;
        }
    }

    /**
     * Builds {"access_token": token}; a null return makes performRequest fail inside its try with
     * RequestFailed.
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
