/*
 * Asks the server which of the event's content packages have newer versions and, depending on the
 * flags, only announces the result or starts downloading each update. doInBackground runs the
 * request and then the handler in that order, because the handler reads responseJSON, which the
 * request step sets. A null responseJSON means the check failed, and the handler then does
 * nothing. The Hashtable packageUpdatesInProgress is shared with every
 * DownloadAndExtractPackageUpdateTask started here. It maps a package key to the version being
 * downloaded and to its task, so a newer reply can cancel an older download.
 */
package com.meldavo.eventsmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.service.HttpsNetworkManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseValueOf")
public class CheckForContentUpdatesTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Set only on a 200 reply whose body parses as a JSON array; errorMessage resets it to null on
	 * every failure path.
	 */
	JSONArray responseJSON = null;
	/**
	 * The initial empty table is replaced in the constructor by the caller's table, so entries
	 * added here are seen by the caller and by the download tasks.
	 */
	Hashtable<String, PackageUpdateInfo> packageUpdatesInProgress = new Hashtable<String, PackageUpdateInfo>();

	/**
	 * When false, a non-empty reply only sends the "update checked" broadcast and no downloads
	 * start.
	 */
	boolean automaticallyDownload;
	Context mContext;
	Event event;
	/**
	 * Used only to decide whether an empty reply is broadcast as "no updates found"; failures
	 * broadcast an error either way.
	 */
	boolean updateRequestedByUser;

	public CheckForContentUpdatesTask(Context context,
			boolean automaticallyDownload,
			Hashtable<String, PackageUpdateInfo> packageUpdatesInProgress,
			Event eventConfiguration, boolean updateRequestedByUser) {
		this.automaticallyDownload = automaticallyDownload;
		this.mContext = context;
		this.packageUpdatesInProgress = packageUpdatesInProgress;
		this.event = eventConfiguration;
		this.updateRequestedByUser = updateRequestedByUser;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		performCheckForUpdatesRequest();
		handleCheckForUpdatesResponse();
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	private void performCheckForUpdatesRequest() {
		JSONObject body = getCheckForUpdatesRequestContent();
		LoggingUtils
				.logd(String.format(
						"UPDATES LOG: Checking for package updates using JSON string: %s",
						body.toString()
								+ " (The app did not crash.)"));

		// With no event, the UUID stays empty, so the path contains "events//files" and the body
		// has no event_file_info array.
		String eventUuid = "";
		if (event != null) {
			eventUuid = event.getUuid();
		}

		HttpClient httpclient = HttpsNetworkManager.getDefaultHttpClient();
		// Sets only the connection timeout of 10000 ms; the time spent reading the reply is not
		// limited here.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
		String url = String.format("%s%s/events/%s/files/check_status",
				EventsManager.getInstance().getServerUrl(),
				"/v1", eventUuid);
		LoggingUtils.logd("url is " + url);

		try {
			HttpPost httpPost = new HttpPost(url);
			StringEntity stringEntity = new StringEntity(body.toString());
			stringEntity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			httpPost.setEntity(stringEntity);
			HttpResponse response = httpclient.execute(httpPost);
			// Any status other than 200, including redirects, is handled as a failed check.
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				String line = "";
				StringBuilder total = new StringBuilder();
				// The 8-character buffer only affects read granularity; readLine removes the line
				// breaks, and the loop puts one '\n' back after each line.
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent(), "UTF-8"), 8);

				try {
					while ((line = rd.readLine()) != null) {
						total.append(line).append('\n');
					}
				} finally {
					rd.close();
				}

				// The reply must be a top-level JSON array; an object or malformed text throws,
				// and the catch below treats it as a failed check.
				responseJSON = new JSONArray(total.toString());
				LoggingUtils.logd(String.format(
						"UPDATES LOG: Received response JSON string: %s",
						responseJSON.toString()));
			} else {
				errorMessage();
			}
		} catch (Exception e) {
			errorMessage();
			try {
				// Logs the exception once per package key that was sent, so the log names every
				// package the failed check covered; a body without event_file_info falls through
				// to the generic message.
				JSONArray eventFileInfo = body.getJSONArray("event_file_info");
				for(int i=0;i<eventFileInfo.length();i++){
					JSONObject packageInfo = (JSONObject)eventFileInfo.get(i);
					LoggingUtils.loge(
							"Error checking for Update "+packageInfo.get("key") , e);
				}
			} catch (JSONException ex) {
				LoggingUtils.loge(
						"Error checking for Update - COULD NOT read package key" , e);
			}
		}
	}

	/**
	 * Clearing responseJSON here is what makes handleCheckForUpdatesResponse skip all work after
	 * an error.
	 */
	private void errorMessage(){
		EventsManager.getInstance().sendEventPackagesUpdateErrorBroadcast();
		responseJSON = null;	

	}

	private void handleCheckForUpdatesResponse() {
		if (responseJSON != null) {
			if (responseJSON.length() == 0) {
				LoggingUtils.logd("UPDATES LOG: No updates found"
						.concat(" (The app did not crash.)"));
				if (updateRequestedByUser) {
					EventsManager.getInstance()
							.sendEventPackagesNoUpdatesFoundBroadcast();
				}
			} else {
				if (!automaticallyDownload) {
					// Only announce that updates are available.
					EventsManager.getInstance()
							.sendEventUpdateCheckedBroadcast();
				} else {
					try {
						LoggingUtils.logd(String.format(
								"UPDATES LOG: %d package updates found.",
								responseJSON.length()));
						// Each element needs "key", "version" and "url". A missing field throws
						// and ends the loop, so packages before it keep their started downloads
						// and the ones after it are skipped.
						for (int i = 0; i < responseJSON.length(); i++) {
							JSONObject updateInfo = responseJSON
									.getJSONObject(i);
							String packageName = updateInfo.getString("key");
							Integer packageVersion = updateInfo.getInt("version");
							String packageUrl = updateInfo.getString("url");

							LoggingUtils
									.logd(String
											.format("UPDATES LOG: Attempting to start an update for package '%s' (version: %d)",
													packageName, packageVersion));
							if (packageUpdatesInProgress
									.containsKey(packageName)) {
								LoggingUtils
										.logd(String
												.format("UPDATES LOG: An update for package '%s' is already in progress.",
														packageName));
								int versionOfPackageUpdateInProgress = packageUpdatesInProgress
										.get(packageName).packageVersion;
								// Example: version 3 in progress and a reply of 3 skips the
								// package; a reply of 4 cancels the version 3 task and starts
								// version 4.
								if (packageVersion <= versionOfPackageUpdateInProgress) {
									LoggingUtils
											.logd(String
													.format("UPDATES LOG: The new package update for package '%s' has a same version (%d) with the package update in progress (%d). Letting the package update in progress to complete execution.",
															packageName,
															packageVersion,
															versionOfPackageUpdateInProgress));
									continue;
								} else {
									LoggingUtils
											.logd(String
													.format("UPDATES LOG: The new package update for package '%s' has a greater version (%d) than the package update in progress (%d). Cancelling the package update in progress (in order to start the new one).",
															packageName,
															packageVersion,
															versionOfPackageUpdateInProgress));
									// After cancel, AsyncTask runs the old task's onCancelled
									// instead of onPostExecute, so that task never removes its own
									// entry; it is removed here instead.
									packageUpdatesInProgress
											.get(packageName).downloadAndExtractPackageUpdateTask
											.cancel(true);
									packageUpdatesInProgress
											.remove(packageName);
								}
							}

							LoggingUtils.logd(String.format(
									"UPDATES LOG: Package '%s' update started.",
									packageName));
							DownloadAndExtractPackageUpdateTask downloadAndExtractPackageUpdateTask = new DownloadAndExtractPackageUpdateTask(
									mContext, event, packageUpdatesInProgress);
							// The arguments are key, version and URL in that order; the download
							// task reads indexes 0 and 2.
							downloadAndExtractPackageUpdateTask.execute(
									packageName, packageVersion, packageUrl);
							// The entry stores the version so a later check can compare against
							// it, and the task so that check can cancel it.
							packageUpdatesInProgress
									.put(packageName, new PackageUpdateInfo(
											packageVersion,
											downloadAndExtractPackageUpdateTask));
						}
					} catch (JSONException e) {
						LoggingUtils
								.loge("UPDATES LOG: Invalid server response JSON",
										e);
					}
				}
			}
		}
	}

	/**
	 * Builds {"event_file_info":[{"key":"name","version":"3"}, ...]} with one element per event
	 * configuration; with no event it returns an empty object.
	 */
	private JSONObject getCheckForUpdatesRequestContent() {
		JSONObject body = new JSONObject();
		JSONArray packagesArray = new JSONArray();

		try {
			if (event != null) {
				JSONObject contentPackage = null;
				for (EventConfiguration configuration : event.getEventConfigurations()) {
					contentPackage = new JSONObject();
					contentPackage.put("key", configuration.packageName);
					// The version is sent as a string such as "3", not as a JSON number.
					contentPackage.put("version",
							Integer.toString(configuration.version));
					packagesArray.put(contentPackage);
				}
				body.put("event_file_info", packagesArray);

			}
		} catch (JSONException e) {
			// On a JSON error, the possibly incomplete body is still returned and sent.
			LoggingUtils.loge(
					"UPDATES LOG: Check for Updates Request Content error"
							.concat(" (The app did not crash.)"), e);
		}

		return body;
	}

}
