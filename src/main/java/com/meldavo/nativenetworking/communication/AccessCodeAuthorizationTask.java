/*
 * Logs in with an access code on a background thread and broadcasts an
 * AccessCodeAuthenticationResult. The constructor builds the login URL on the calling thread.
 * doInBackground then POSTs the code as JSON and maps the HTTP status to a result. On success it
 * stores the returned session token, parses the returned permissions and marks authentication as
 * done in shared preferences. onPostExecute broadcasts the result. The context is held weakly, so
 * if it has been collected no broadcast is sent, and a 200 reply is then recorded as
 * RequestFailed.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.artifex.mupdf.AsyncTask;
import com.meldavo.ApplicationManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants.AccessCodeAuthenticationResult;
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

public class AccessCodeAuthorizationTask extends AsyncTask<Void, Void, Void> {

    private HttpResponse response = null;
    private WeakReference<Context> context;
    /**
     * Every path through doInBackground overwrites this initial value: a thrown request sets
     * RequestFailed, and each branch of handleResponse sets its own value.
     */
    private AccessCodeAuthenticationResult result = AccessCodeAuthenticationResult.Undefined;
    private String accessCode, urlString;
    
    public AccessCodeAuthorizationTask(Context context, String accessCode) {
        this.context = new WeakReference<Context>(context);
        this.accessCode = accessCode;
        // Host and key are read at construction on the calling thread, not when the task runs.
        String host = NativeNetworkingManager.getInstance(context).getApiHost();
        String network = NativeNetworkingManager.getInstance(context).getApiKey();
        this.urlString = String.format("%s/v1/networks/%s/auth/access_code_login", host, network);
    }

    @Override
    protected Void doInBackground(Void... params) {
        performAccessCodeAuthorization();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(context.get() != null) {
            Intent intent = new Intent("BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED");
            // The result enum travels as a Serializable extra.
            intent.putExtra("BROADCAST_PARAM_RESULT", result);
            context.get().sendBroadcast(intent);
        }
    }

    private void performAccessCodeAuthorization() {
        boolean performedSuccessfully = performRequest();
        // The response is inspected only if execute returned without throwing.
        if(performedSuccessfully)
            handleResponse();
    }

    private boolean performRequest() {
        boolean executedSuccessfully = true;
        // The body has the form {"access_code":"<code>"}; if building it failed, the null JSON
        // makes toString throw inside the try below, which yields RequestFailed.
        JSONObject requestJSON = getRequestJSON();
        HttpClient httpclient = HttpsNetworkManager.getDefaultHttpClient();
        // The 10000 ms limit covers connection setup only.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);

        try {
            HttpPost httppost = new HttpPost(urlString);

            StringEntity se = new StringEntity(requestJSON.toString(), HTTP.UTF_8);
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httppost.setEntity(se);

            response = httpclient.execute(httppost);
        } catch (Exception e) {
            executedSuccessfully = false;
            result = AccessCodeAuthenticationResult.RequestFailed;
        }

        return executedSuccessfully;
    }

    private void handleResponse() {
        try {
            if(response == null)
                result = AccessCodeAuthenticationResult.RequestFailed;
            else {
                int statusCode = response.getStatusLine().getStatusCode();
                switch (statusCode) {
                    case 200:
                        JSONObject responseJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);
                        String sessionToken = NetworkingUtils.getSessionTokenFromJSONObject(responseJSON);
                        // A 200 counts as success only if the body carries a non-empty token and
                        // the context is still alive; otherwise the result is RequestFailed.
                        if (!TextUtils.isEmpty(sessionToken) && context.get() != null) {
                            // The token is stored before permissions are parsed. If parsing
                            // throws, the token stays saved, but the catch below sets
                            // RequestFailed.
                            NativeNetworkingManager.getInstance(context.get()).setSessionToken(sessionToken);
                            JSONObject permissionsJsonObject = NetworkingUtils.getPermissionsFromJsonObject(responseJSON);
                            PermissionsManager.getInstance(context.get()).parsePermissions(permissionsJsonObject);
                            // The success flag is written last, after the token and permissions
                            // have been stored.
                            ApplicationManager.getAppSharedPreferences(context.get()).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", true).apply();
                            result = AccessCodeAuthenticationResult.Succeeded;
                        } else {
                            result = AccessCodeAuthenticationResult.RequestFailed;
                        }
                        break;
                    // 401 means the access code was rejected; it is reported as Failed rather than
                    // RequestFailed.
                    case 401:
                        result = AccessCodeAuthenticationResult.Failed;
                        break;
                    // 403 is reported as AlreadyActivated and sets both the authentication and the
                    // signup flags, so that state is recorded as complete.
                    case 403:
                    	if (context.get() != null) {
                            // Each flag is written through its own editor and committed
                            // asynchronously with apply.
                            ApplicationManager.getAppSharedPreferences(context.get()).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", true).apply();
                            ApplicationManager.getAppSharedPreferences(context.get()).edit().putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", true).apply();
						}
                        result = AccessCodeAuthenticationResult.AlreadyActivated;
                        break;
                    // 422 is handled the same way as any unlisted status.
                    case 422:
                    	result = AccessCodeAuthenticationResult.RequestFailed;
                        break;
                    default:
                        result = AccessCodeAuthenticationResult.RequestFailed;
                        break;
                }
            }
        } catch (Exception e) {
            result = AccessCodeAuthenticationResult.RequestFailed;
        }
    }

    private JSONObject getRequestJSON() {
        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.put("access_code", accessCode);
        } catch (JSONException e) {
            // A null return is handled in performRequest, where the resulting exception becomes
            // RequestFailed.
            requestJSON = null;
        }
        return requestJSON;
    }
}
