/*
 * Fetches an event's complete content bundle in three steps: it asks the server for the bundle
 * URL, streams the file into the external event content directory and extracts it there. Each step
 * returns a boolean, and the chain stops at the first false. The event's content status and
 * progress are updated on the Event object as the work runs. Broadcast intents report start,
 * progress, finish and failure. Error toasts are posted to the main looper because doInBackground
 * runs on a worker thread.
 */
package com.meldavo.eventsmanager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.service.HttpsNetworkManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class DownloadAndExtractEventContentTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Written by retrieveContentDownloadUrl and read by downloadContent, so the steps must run in
	 * that order.
	 */
	String contentDownloadUrl = null;
	/**
	 * Written by downloadContent; extractContent unpacks this file into its parent directory.
	 */
	File contentDownloadPath = null;
	Context context;
	Event event;
	/**
	 * Reused for every broadcast this task sends.
	 */
	private Intent broadcastIntent;
	
	public DownloadAndExtractEventContentTask(Context context, Event event) {
		this.context = context;
		this.event = event;
	}
	
	@ Override
	protected Void doInBackground(Void...arg0) {
		boolean success = retrieveContentDownloadUrl();
		if (success)
		{
			success = downloadContent();
			if(success)
			{
				success = extractContent();
			}	
		}
		  
		// A failure in any of the three steps ends up here; the success path already sent its
		// FINISHED broadcast inside downloadContent.
		if (success == false)
		{
			event.setContentStatus(Event.EventContentStatus.ContentNotOnDevice);
			broadcastIntent = new Intent("BROADCAST_DOWNLOAD_EVENT_CONTENT_FAILED");
			context.sendBroadcast(broadcastIntent);
		}
		else
		{
			event.setContentStatus(Event.EventContentStatus.ContentOnDevice);
		}
		// Progress is reset to 0 on both outcomes, so a later run starts from zero.
		event.setContentDownloadProgress(0);
		event.setContentExtractionProgress(0);
		
		return null;
	}
	
	private boolean retrieveContentDownloadUrl() {
		LoggingUtils.logd("inside retrieveContentDownloadUrl");
		boolean success = true;
		HttpClient httpClient = HttpsNetworkManager.getDefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
		String url = String.format("%s%s/events/%s/files/android_event_bundle", EventsManager.getInstance().getServerUrl(), "/v1", event.getUuid());
		LoggingUtils.logd("url " + url);
		try {
			HttpGet httpGet = new HttpGet();
			httpGet.setURI(new URI(url));
			HttpResponse response = httpClient.execute(httpGet);
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				String line = "";
				StringBuilder total = new StringBuilder();
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);
				try {
					while ((line = rd.readLine()) != null) {
						total.append(line).append('\n');
					}
				} finally {
					rd.close();
				}
				JSONObject responseJSONObject = new JSONObject(total.toString());
				// The reply must be a JSON object with a string "url"; if it is missing, the
				// exception is caught below and the step returns false.
				contentDownloadUrl = responseJSONObject.getString("url");
			} else {
				errorMessage();
				success = false;
			}
		} catch (Exception e) {
			errorMessage();
			e.printStackTrace();
			success = false;
		}
		return success;		
	}
	
	
	private boolean downloadContent() {
		boolean success = false;
		event.setContentStatus(Event.EventContentStatus.Downloading);
		event.setContentDownloadProgress(0);
		broadcastIntent = new Intent("BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED");		
		broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
		context.sendBroadcast(broadcastIntent);
		
		// Keeps only the last path segment, so ".../files/bundle.zip" is saved as "bundle.zip".
		String filename = FilenameUtils.getName(contentDownloadUrl);
		File eventsContentDirectory = new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath());
		// mkdir creates only the last directory level and its result is not checked; if the file
		// cannot be opened later, the catch reports the failure.
		if (!eventsContentDirectory.exists()) {
			eventsContentDirectory.mkdir();
		}
		contentDownloadPath = new File(eventsContentDirectory, filename);

		InputStream input = null;
		OutputStream output = null;
		try {
			// Only spaces are percent-encoded; any other special characters must already be
			// encoded in the server's URL.
			URL url = new URL(contentDownloadUrl.replaceAll(" ", "%20"));
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			
			if(urlConnection instanceof HttpsURLConnection) {
		        HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
		        httpsConnection.setHostnameVerifier(HttpsNetworkManager.DO_VERIFY(context));
		    }
			
			urlConnection.setRequestProperty("User-agent", "Mozilla/4.0");
			urlConnection.connect();
			 
			// Returns -1 when the server sends no length; progress then stays at 0, but a progress
			// broadcast is still sent for each chunk.
			int lengthOfFile = urlConnection.getContentLength();
			input = urlConnection.getInputStream();
			output = new FileOutputStream(contentDownloadPath);
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
			    total += count;
			    if (lengthOfFile > 0) {
			    	// Example: 524288 bytes read of a 2097152-byte file sets progress to 0.25.
			    	event.setContentDownloadProgress((float) total / lengthOfFile);
			    }
				// One broadcast is sent per read, which is at most 1024 bytes.
				broadcastIntent = new Intent("BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO");
				broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
				broadcastIntent.putExtra("BROADCAST_PARAM_PROGRESS", event.getContentDownloadProgress());
				context.sendBroadcast(broadcastIntent);
			    
			    
				output.write(data, 0, count);
			    
			    // Checked after the chunk is written. Breaking out still runs the close below;
			    // a cancelled download is then reported as failed.
			    if (isCancelled()) {
			    	break;
			    }
			}
			output.flush();
			output.close();
			input.close();
			// A cancelled download returns false, so doInBackground marks the content as not on
			// the device and broadcasts failure.
			if (isCancelled()) {
				return false;
			}

			broadcastIntent = new Intent("BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED");		
			broadcastIntent.putExtra("BROADCAST_PARAM_EVENT_IDENTIFIER", event.getIdentifier());
			context.sendBroadcast(broadcastIntent);
			
			success = true;
		} catch (Exception e) {
			errorMessage();
			e.printStackTrace();
		} finally {
			// Covers the exception path; after the explicit closes above, these calls do nothing
			// harmful.
			IOUtils.closeQuietly(output);
			IOUtils.closeQuietly(input);
		}
		
		return success;
	}

	private boolean extractContent() {
		boolean success = true;
		try {
			// Extracts next to the downloaded file; the package update task passes false for the
			// third argument.
			PackageManager.getInstance().extractPackageToDirectory(contentDownloadPath, contentDownloadPath.getParentFile(), true);
		} catch (Exception e) {
			errorMessage();
			event.setContentStatus(Event.EventContentStatus.ContentNotOnDevice);
			LoggingUtils.loge(LocalizationManager.getString("event_content_download_error"), e);
			success = false;
		}
		
		return success;
	}
	
	
	/**
	 * Toast needs a looper thread, and doInBackground runs without one, so the toast is posted to
	 * the main looper.
	 */
	private void errorMessage(){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
	         @Override
	         public void run() {
	         Toast.makeText(context, LocalizationManager.getString("event_content_download_error"), Toast.LENGTH_SHORT).show();
	         }
	      });
	}
	
	
	
}
