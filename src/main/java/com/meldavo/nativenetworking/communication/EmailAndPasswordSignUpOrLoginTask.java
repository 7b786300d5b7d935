/*
 * Runs an email-and-password sign-up or login against the networking API in the background and
 * reports the outcome as a broadcast. doInBackground posts the credentials as JSON and maps the
 * HTTP status into the result field. onPostExecute then reads that field and picks the broadcast
 * action from authenticationType. The result field is the only channel between the two phases, so
 * whatever value the background phase leaves there, including Undefined, is what listeners
 * receive. The context is held only weakly, and each step that needs it checks it again, so a
 * cleared context quietly skips that work.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.artifex.mupdf.AsyncTask;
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

public class EmailAndPasswordSignUpOrLoginTask extends AsyncTask<Void, Void, Void> {

    /**
     * Held weakly so a finished task does not keep the caller's context alive; every use calls
     * get() again and treats null as gone.
     */
    private java.lang.ref.WeakReference<Context> context;

    private String email;
    private String password;

    /**
     * Set by performRequest and read only by handleResponse; stays null when the context was gone,
     * which handleResponse reports as RequestFailed.
     */
    private HttpResponse response = null;

    NativeNetworkingManager.NetworkingAuthenticationType authenticationType;

    /**
     * Starts as Undefined; a 200 reply handled after the context is cleared leaves it Undefined,
     * and that value is broadcast as is.
     */
    private NetworkingConstants.EmailAndPasswordResult	result = NetworkingConstants.EmailAndPasswordResult.Undefined;

    public EmailAndPasswordSignUpOrLoginTask(Context context, String email, String password, NativeNetworkingManager.NetworkingAuthenticationType authenticationType)
    {
        this.context = new WeakReference<Context>(context);
        this.email = email;
        this.password = password;
        this.authenticationType = authenticationType;
    }

    @Override
    protected Void doInBackground(Void... params) {

        signUpOrLoginWithEmailAndPassword();

        return null;
    }

    @Override
    protected void onPostExecute(Void dummy) {

        super.onPostExecute(dummy);

        String action = null;

        // Sign-up finishes by broadcasting only; login first starts fetching the attendee's
        // details, but only on success and while the context is still alive.
        if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {

            action = "BROADCAST_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED";

        } else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType)) {

            if (context.get() != null && result == NetworkingConstants.EmailAndPasswordResult.Succeeded) {

                NativeNetworkingManager.getInstance(context.get()).fetchLoggedAttendeeDetailsFromServer(false); // Fetch the details of the logged attendee now that we are logged in.

            }

            action = "BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED";
        }

        // When authenticationType is neither sign-up nor login, action stays null and no broadcast
        // is sent.
        if (action != null) {

            if (context.get() != null) {

                Intent broadcastIntent = new Intent(action);
                // The result enum goes in as a Serializable extra, so receivers read it back under
                // the BROADCAST_PARAM_RESULT key.
                broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", result);

                context.get().sendBroadcast(broadcastIntent);

            }

        }

    }

    private void signUpOrLoginWithEmailAndPassword() {

        // handleResponse runs only when performRequest returns true; on false, performRequest has
        // already set RequestFailed.
        boolean success = performRequest();

        if (success) {

            handleResponse();
        }

    }

    /**
     * Returns true after sending, and also when the context is already gone, since then no request
     * is made and response stays null; returns false only after an exception, with result set to
     * RequestFailed.
     */
    private boolean performRequest() {

        if (context.get() != null) {

            JSONObject requestJSON = getRequestJSON();

            HttpClient client = HttpsNetworkManager.getDefaultHttpClient();

            // Limits only the connection setup, to 10 * 1000 = 10,000 ms; reading the reply is not
            // bounded by this call.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10 * 1000);

            String apiHost = NativeNetworkingManager.getInstance(context.get()).getApiHost();
            String apiKey = NativeNetworkingManager.getInstance(context.get()).getApiKey();
            String urlString = null;

            // Sign-up posts to email_add and login to email_login; for example, host H and key K
            // give H/v1/networks/K/auth/email_login.
            if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {

                urlString = String.format("%s/v1/networks/%s/auth/email_add", apiHost, apiKey);

            } else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType)) {

                urlString = String.format("%s/v1/networks/%s/auth/email_login", apiHost, apiKey);
            }

            try {

                HttpPost post = new HttpPost(urlString);

                // Only sign-up carries the stored session token; login sends none, because its
                // reply supplies the token that handleResponse stores.
                if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {

                    post.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context.get()).getSessionToken());
                }

                // The body is the JSON from getRequestJSON, holding the email and password fields,
                // encoded as UTF-8.
                StringEntity entity = new StringEntity(requestJSON.toString(), "UTF-8");
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));

                post.setEntity(entity);

                // This call blocks the background thread; the reply is kept in the field for
                // handleResponse rather than read here.
                response = client.execute(post);

            } catch (Exception e) {

                // Covers URL, body and network failures alike; handleResponse is then skipped.
                result = NetworkingConstants.EmailAndPasswordResult.RequestFailed;

                return false;
            }

        }

        return true;
    }

    private void handleResponse()
    {
        try {

            // A null response reaches this point only when performRequest skipped the request
            // because the context was gone.
            if (response == null)
            {
                result = NetworkingConstants.EmailAndPasswordResult.RequestFailed;

            } else
            {
                int statusCode = response.getStatusLine().getStatusCode();

                switch (statusCode)
                {
                    case 200:
                        // For sign-up a 200 alone is success and sets both the sign-up and login
                        // flags; if the context is gone, nothing is written and result stays
                        // Undefined.
                        if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {

                            if (context.get() != null) {

                                result = NetworkingConstants.EmailAndPasswordResult.Succeeded;

                                ApplicationManager.getAppSharedPreferences(context.get()).edit().putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", true).apply();
                                ApplicationManager.getAppSharedPreferences(context.get()).edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", true).apply();

                            }
                        }

                        else if (NativeNetworkingManager.isLoginAuthenticationType(authenticationType)) {

                            if (context.get() != null) {

                                // Login counts as success only with a non-empty session token in
                                // the body. The token is stored first, then the permissions from
                                // the same body are parsed, then the login flag and Succeeded are
                                // set. An exception midway reaches the outer catch as
                                // RequestFailed, with the token already stored.
                                JSONObject responseJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);
                                String sessionToken = NetworkingUtils.getSessionTokenFromJSONObject(responseJSON);

                                if (!TextUtils.isEmpty(sessionToken)) {

                                    NativeNetworkingManager.getInstance(context.get()).setSessionToken(sessionToken);

                                    JSONObject permissionsJsonObject = NetworkingUtils.getPermissionsFromJsonObject(responseJSON);
                                    PermissionsManager.getInstance(context.get()).parsePermissions(permissionsJsonObject);

                                    ApplicationManager.getAppSharedPreferences(context.get()).edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", true).apply();

                                    result = NetworkingConstants.EmailAndPasswordResult.Succeeded;
                                }
                                else {

                                    result = NetworkingConstants.EmailAndPasswordResult.RequestFailed;
                                }

                            }

                        }

                        break;

                    // 401 maps to Invalid for both sign-up and login.
                    case 401:
                        result = NetworkingConstants.EmailAndPasswordResult.Invalid;
                        break;

                    // 422 defaults to RequestFailed. Only sign-up reads the body's code:
                    // signup_failure_email_already_taken gives EmailTaken, while missing_fields or
                    // any other code keeps RequestFailed.
                    case 422:
                        result = NetworkingConstants.EmailAndPasswordResult.RequestFailed;

                        if (NativeNetworkingManager.isSignUpAuthenticationType(authenticationType)) {

                            String code = NetworkingUtils.getCodeFromResponseBody(response);

                            if (code.equals("signup_failure_email_already_taken")) {

                                result = NetworkingConstants.EmailAndPasswordResult.EmailTaken;
                            }
                            else if (code.equals("missing_fields")) {

                                result = NetworkingConstants.EmailAndPasswordResult.RequestFailed;
                            }

                        }
                        break;

                    default:
                        result = NetworkingConstants.EmailAndPasswordResult.RequestFailed;
                        break;
                }
            }

        } catch (Exception e)
        {
            // Any exception while reading the status, the body or the code, for either type, ends
            // as RequestFailed.
            result = NetworkingConstants.EmailAndPasswordResult.RequestFailed;
        }
    }

    /**
     * Returns null if put throws; performRequest's toString() then throws inside its try, which
     * reports RequestFailed.
     */
    private JSONObject getRequestJSON() {

        JSONObject requestJSON = new JSONObject();

        try {

            // The values are the email and password exactly as passed to the constructor.
            requestJSON.put("email", email);
            requestJSON.put("password", password);

        } catch (JSONException e) {
            requestJSON = null;
        }

        return requestJSON;
    }
    
}
