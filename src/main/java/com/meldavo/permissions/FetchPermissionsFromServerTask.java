/*
 * Runs one permissions request off the main thread and acts on its result on the main thread.
 * doInBackground only records the status code, the parsed permissions and the response ETag in
 * fields, and onPostExecute reads those fields to update PermissionsManager or send a session
 * broadcast. An AsyncTask instance executes once, so the fields always hold the result of one
 * request.
 */
package com.meldavo.permissions;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meldavo.ApplicationManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.service.HttpsNetworkManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Fetches the logged attendee's permissions (GET {api_host}/v1/networks/{uuid}/permissions with the
 * session token and the last ETag). New permissions are parsed and stored, their ETag kept, and
 * BROADCAST_UPDATE_PERMISSIONS_FINISHED sent; 304 leaves them as they are; 401 and 403 send the
 * session broadcasts the activities handle.
 */
public class FetchPermissionsFromServerTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	/**
	 * Stays 0 when there is no session token or the request throws, which onPostExecute treats as
	 * the default case and ignores.
	 */
	private int statusCode;
	private JSONObject permissionsJSON;
	/**
	 * Null when a 200 response carries no ETag header; that null is then stored as the permissions
	 * ETag.
	 */
	private String etag;

	public FetchPermissionsFromServerTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		NativeNetworkingManager networkingManager = NativeNetworkingManager.getInstance(context);
		String sessionToken = networkingManager.getSessionToken();
		// Without a session token no request is made, and statusCode stays 0, so onPostExecute
		// does nothing.
		if (TextUtils.isEmpty(sessionToken)) {
			return null;
		}

		HttpClient client = HttpsNetworkManager.getDefaultHttpClient();
		// Only the connection timeout is set, at 10000 ms.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

		try {
			// The network uuid in the path is the value of getApiKey().
			String url = String.format("%s/v1/networks/%s/permissions", networkingManager.getApiHost(), networkingManager.getApiKey());
			HttpGet request = new HttpGet(url);
			request.setHeader("X-Session-Token", sessionToken);
			String storedEtag = PermissionsManager.getInstance(context).getPermissionsEtag();
			// The stored ETag lets the server answer 304 when the permissions are unchanged; 304
			// falls to the default case and keeps the current permissions.
			if (!TextUtils.isEmpty(storedEtag)) {
				request.setHeader("If-None-Match", storedEtag);
			}

			HttpResponse response = client.execute(request);
			statusCode = response.getStatusLine().getStatusCode();
			// Only a 200 body is read; for any other code permissionsJSON and etag stay null.
			if (statusCode == 200) {
				JSONObject responseJSON = NetworkingUtils.getJSONObjectFromResponseBody(response);
				permissionsJSON = NetworkingUtils.getPermissionsFromJsonObject(responseJSON);
				Header etagHeader = response.getFirstHeader("ETag");
				etag = etagHeader != null ? etagHeader.getValue() : null;
			}
		} catch (Exception e) {
			// Any failure is only printed. That includes a read or parse error after statusCode
			// was already set to 200, which leaves permissionsJSON null.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		PermissionsManager permissionsManager = PermissionsManager.getInstance(context);
		switch (statusCode) {
			case 200:
				// Skips a 200 whose body could not be read or parsed: nothing is stored and no
				// broadcast is sent.
				if (permissionsJSON != null) {
					permissionsManager.parsePermissions(permissionsJSON);
					// The ETag goes to the manager, where the next request reads it for
					// If-None-Match, and to the app preferences under PERMISSIONS_ETAG.
					permissionsManager.setPermissionsEtag(etag);
					ApplicationManager.getAppSharedPreferences(context).edit().putString("PERMISSIONS_ETAG", etag).apply();
					// Listeners are told only after parsing and storing, so they read the new
					// permissions.
					permissionsManager.sendUpdatedPermissionsBroadcast();
				}
				break;
			case 401:
				context.sendBroadcast(new Intent("BROADCAST_SESSION_TOKEN_INVALID"));
				break;
			case 403:
				context.sendBroadcast(new Intent("BROADCAST_ATTENDEE_NOT_ACTIVATED"));
				break;
			default:
				break;
		}
	}
}
