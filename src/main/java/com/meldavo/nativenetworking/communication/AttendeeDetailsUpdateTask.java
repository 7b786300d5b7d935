/*
 * Sends the edited profile of the logged-in attendee to the server with an authenticated PUT on a
 * background thread. The constructor fixes the URL from the logged attendee's uuid. doInBackground
 * builds the JSON body from the modified Attendee and can add a base64 JPEG image. It then maps
 * the HTTP status to an AttendeeDetailsUpdateResult. onPostExecute always asks
 * NativeNetworkingManager to refetch the logged attendee's details and then broadcasts the result,
 * provided the weakly held context is still alive.
 */
package com.meldavo.nativenetworking.communication;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants.AttendeeDetailsUpdateResult;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.service.HttpsNetworkManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeDetailsUpdateTask extends AsyncTask<Void, Void, Void> {

	private HttpResponse response = null;
    private WeakReference<Context> context;
    private AttendeeDetailsUpdateResult result = AttendeeDetailsUpdateResult.Undefined;
    private Attendee modifiedAttendee;
    private String urlString;
    /**
     * Used only when attendeeImageModified is true: a non-null file supplies the new image, and
     * null sends JSON null for "image".
     */
    private File file;
    private boolean attendeeImageModified;
    
    public AttendeeDetailsUpdateTask(Context context, Attendee modifiedAttendee, File file, boolean attendeeImageModified) {
        this.context = new WeakReference<Context>(context);
        this.modifiedAttendee = modifiedAttendee;
        this.file = file;
        this.attendeeImageModified = attendeeImageModified;
        String host = NativeNetworkingManager.getInstance(context).getApiHost();
        String network = NativeNetworkingManager.getInstance(context).getApiKey();
        Attendee attendee = EventsManager.getInstance().getLoggedAttendee();
        // The target is the logged attendee's uuid, not the uuid of modifiedAttendee.
        this.urlString = String.format("%s/v1/networks/%s/attendees/%s", host, network, attendee.getUuid());
    }

    @Override
    protected Void doInBackground(Void... params) {
        performAttendeeDetailsUpdate();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(context.get() != null) {
        	// The refetch is requested for every outcome, including failures, before the result is
        	// broadcast.
        	NativeNetworkingManager.getInstance(context.get()).fetchLoggedAttendeeDetailsFromServer(true);
            Intent intent = new Intent("BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED");
            intent.putExtra("BROADCAST_PARAM_RESULT", result);
            context.get().sendBroadcast(intent);
        }
    }

    private void performAttendeeDetailsUpdate() {
        boolean performedSuccessfully = performRequest();
        if(performedSuccessfully)
            handleResponse();
    }

    private boolean performRequest() {
        boolean executedSuccessfully = true;
        JSONObject requestJSON = getRequestJSON();
        HttpClient httpclient = HttpsNetworkManager.getDefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);

        try {
        	HttpPut httpPut = new HttpPut(urlString);
            // The session token is read at the time the request is sent.
            httpPut.setHeader("X-Session-Token", NativeNetworkingManager.getInstance(context.get()).getSessionToken());

            // If getRequestJSON returned null, toString throws here and is caught, so the result
            // becomes RequestFailed.
            StringEntity se = new StringEntity(requestJSON.toString(), HTTP.UTF_8);
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httpPut.setEntity(se);

            response = httpclient.execute(httpPut);
        } catch (Exception e) {
            executedSuccessfully = false;
            result = AttendeeDetailsUpdateResult.RequestFailed;
        }

        return executedSuccessfully;
    }

    private void handleResponse() {
        try {
            if(response == null)
                result = AttendeeDetailsUpdateResult.RequestFailed;
            else {
                int statusCode = response.getStatusLine().getStatusCode();
                switch (statusCode) {
                    case 200:
                        result = AttendeeDetailsUpdateResult.Succeeded;
                        break;
                    // 401 is reported as Invalid; 404 and every other status become RequestFailed.
                    case 401:
                        result = AttendeeDetailsUpdateResult.Invalid;
                        break;
                    case 404:
                    	result = AttendeeDetailsUpdateResult.RequestFailed;
                        break;
                    default:
                        result = AttendeeDetailsUpdateResult.RequestFailed;
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception while reading the status also ends as RequestFailed.
            result = AttendeeDetailsUpdateResult.RequestFailed;
        }
    }

    private JSONObject getRequestJSON() {
        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.put("title", modifiedAttendee.getTitle());
            requestJSON.put("first_name", modifiedAttendee.getFirstName());
            requestJSON.put("last_name", modifiedAttendee.getLastName());
            requestJSON.put("company", modifiedAttendee.getCompany());
            requestJSON.put("position", modifiedAttendee.getPosition());
            requestJSON.put("tags", modifiedAttendee.getTags());
            String aboutMe = modifiedAttendee.getAboutMe();
            // Non-empty text is converted with Html.toHtml, which wraps it in paragraph markup and
            // escapes special characters; null or empty text is sent as "".
            requestJSON.put("about_me", !TextUtils.isEmpty(aboutMe)? Html.toHtml(new SpannableString(aboutMe)) : "");
            String aboutMyCompany = modifiedAttendee.getAboutMyCompany();
            requestJSON.put("about_my_company", !TextUtils.isEmpty(aboutMyCompany)? Html.toHtml(new SpannableString(aboutMyCompany)) : "");
            requestJSON.put("phone", modifiedAttendee.getPhone());
            requestJSON.put("email", modifiedAttendee.getEmail());
            requestJSON.put("twitter", modifiedAttendee.getTwitter());
            requestJSON.put("xing", modifiedAttendee.getXing());
            requestJSON.put("linkedin", modifiedAttendee.getLinkedInd());
            List<String> websites = modifiedAttendee.getWebSites(); 
            JSONArray jsonArray = new JSONArray();
            // The list is iterated directly, so getWebSites must return a non-null list; each
            // entry becomes one array element.
            for (String website : websites) {
            	jsonArray.put(website);
			} 
            requestJSON.put("websites", jsonArray);
            // When the image is unchanged, no "image" key is sent at all.
            if (attendeeImageModified) {

            	JSONObject imageJSON = new JSONObject();
            	if (file != null) {   
                	imageJSON.put("filename", file.getName());
                	// The MIME subtype comes from the path's extension in lower case, so
                	// "/x/photo.PNG" gives "image/png".
                	imageJSON.put("content_type", "image/" + MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath()).toLowerCase());
                	imageJSON.put("base64_encoded_data", getBase64EncodedImage(file.getAbsolutePath()));
                	requestJSON.put("image", imageJSON);
				}else {
					// JSONObject.NULL serializes as a JSON null value, unlike a Java null, which
					// would drop the key.
					requestJSON.put("image", JSONObject.NULL);
				}
			}
        } catch (JSONException e) {
            requestJSON = null;
        }
        return requestJSON;
    }
    
    /**
     * Decodes the file into a Bitmap, re-encodes it as JPEG at quality 100 and returns Base64
     * text. The file must hold an image that BitmapFactory can decode.
     */
    private String getBase64EncodedImage(String filenamePath) {
    	Bitmap bm = BitmapFactory.decodeFile(filenamePath);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] byteArrayImage = baos.toByteArray();
		// Base64.DEFAULT inserts line breaks into the output, and JSONObject escapes them as "\n"
		// in the request body.
		String base64StringImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
		return base64StringImage;
    }
}
