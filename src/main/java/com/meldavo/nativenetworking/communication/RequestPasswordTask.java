/*
 * Sends a password reset request for one email address in the background and reports the outcome
 * by broadcast. The constructor builds the endpoint URL from the networking manager's API host and
 * key. doInBackground runs performRequest and then, if no exception was thrown, handleResponse;
 * together they map the HTTP outcome onto the result field. onPostExecute sends that value as the
 * BROADCAST_PARAM_RESULT extra of a BROADCAST_PASSWORD_RESEND_FINISHED intent, so the response and
 * result fields carry state from the background step to the post step.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;

import com.artifex.mupdf.AsyncTask;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants.PasswordResendResult;
import com.meldavo.service.HttpsNetworkManager;

import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPasswordTask extends AsyncTask<Void, Void, Void> {


    private HttpResponse response = null;
    /**
     * Starting value only: on every path through doInBackground either performRequest or
     * handleResponse overwrites it.
     */
    private PasswordResendResult result = PasswordResendResult.Undefined;

    private String emailAddress;

    private String urlString;




    /**
     * Held weakly so the task does not keep the context alive; once it has been collected,
     * onPostExecute sends no broadcast.
     */
    private WeakReference<Context> context;

    public RequestPasswordTask(Context context, String emailAddress){
        this.context = new WeakReference<>(context);
        this.emailAddress = emailAddress;

        String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
        this.urlString = String.format("%s/v1/networks/%s/auth/password_reset", apiHost, apiKey);
    }

    @Override
    protected Void doInBackground(Void... params) {
        performRequestPassword();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);


        if (context.get() != null) {
            Intent broadcastIntent = new Intent("BROADCAST_PASSWORD_RESEND_FINISHED");
            broadcastIntent.putExtra("BROADCAST_PARAM_RESULT", result);
            context.get().sendBroadcast(broadcastIntent);
        }
    }




    private void performRequestPassword() {
        // handleResponse runs only when execute returned without throwing; a thrown exception has
        // already set RequestFailed.
        boolean success = performRequest();

        if (success) {
            handleResponse();
        }
    }

    private boolean performRequest() {

        JSONObject requestJSON = getRequestJSON();

        HttpClient client = HttpsNetworkManager.getDefaultHttpClient();
        // Bounds only connection setup, at 10000 ms; any read timeout is whatever the shared
        // client already carries.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

        // This local flag shadows the field, so the enum outcome must be written through
        // this.result.
        boolean result = true;
        try {

            HttpPut post = new HttpPut(urlString);
            // If getRequestJSON returned null, toString throws here inside the try, so the call
            // ends as RequestFailed.
            StringEntity entity = new StringEntity(requestJSON.toString(), "UTF-8");
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post.setEntity(entity);



            response = client.execute(post);

        } catch(Exception e){
            this.result = PasswordResendResult.RequestFailed;
            result = false;
        }

        return result;
    }

    private void handleResponse() {

        try {
            if (this.response == null) {
                this.result = PasswordResendResult.RequestFailed;
            } else {
                // The status code should be 200 or 404 if nothing is wrong about the call itself
                int statusCode = this.response.getStatusLine().getStatusCode();

                // 200 maps to Succeeded, 404 to EmailNotFound, and every other code, 422 included,
                // to RequestFailed.
                switch (statusCode) {

                    case 200:
                        this.result = PasswordResendResult.Succeeded;

                        break;
                    case 404 :
                        this.result = PasswordResendResult.EmailNotFound;
                        break;

                    case 422:
                        this.result = PasswordResendResult.RequestFailed;
                        break;

                    default:
                        this.result = PasswordResendResult.RequestFailed;

                        break;
                }
            }
        } catch (Exception e){
            // Also covers a reply with no readable status line.
            this.result = PasswordResendResult.RequestFailed;
        }

    }

    private JSONObject getRequestJSON() {

        JSONObject requestJSON = new JSONObject();

        try {
            requestJSON.put("email", this.emailAddress);
        } catch (JSONException e) {
            // A null body makes performRequest throw and report RequestFailed.
            requestJSON = null;
        }

        return requestJSON;
    }



}
