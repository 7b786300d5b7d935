/*
 * Asks the server whether a newer app configuration package exists and, if it does, downloads that
 * zip into the app's external configuration storage, all on a background thread. doInBackground
 * takes two Boolean flags and sends a "started" broadcast. It then runs the version check, and
 * runs the download only when the check succeeded and found a newer version. It ends with either a
 * "finished" or a "failed" broadcast that echoes the flags back to listeners. The check leaves the
 * package URL and the update flag in fields that the download then reads, so both steps must run
 * in that order on the same instance.
 */
package com.meldavo.eventsmanager;

import android.content.Context;
import android.content.Intent;

import com.artifex.mupdf.AsyncTask;
import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.service.HttpsNetworkManager;
import com.meldavo.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class DownloadAppConfigurationPackageTask extends AsyncTask<Object, Void, Void> {

    Context context;
    /**
     * Set by the check from the response's "url" key, and only when the server version is newer;
     * the download derives both the file name and the request URL from it.
     */
    String packageDownloadUrl = null;
    /**
     * Assigned by the download step: the external config storage directory plus the last path
     * segment of the package URL.
     */
    File packageDownloadPath = null;
    /**
     * Becomes true only when the server's version is greater than the local one; it stays false on
     * a 404 or an equal or lower version.
     */
    boolean updatedAppConfigurationPackageExists = false;
    boolean configurationUpdateRequestedByUser = false;
    boolean configurationUpdateRequestedAfterFailedExtraction = false;

    public DownloadAppConfigurationPackageTask(Context c) {
        context = c;
    }

    @Override
    protected Void doInBackground(Object... objects) {

        // objects must hold two Booleans in this order: triggered by the user, then requested
        // after a failed extraction; a null, missing or non-Boolean argument throws before
        // anything is broadcast.
        configurationUpdateRequestedByUser = (Boolean) objects[0];
        configurationUpdateRequestedAfterFailedExtraction = (Boolean) objects[1];

        Intent intent = new Intent("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_STARTED");
        intent.putExtra("BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER", configurationUpdateRequestedByUser);
        context.sendBroadcast(intent);

        // A 404 from the server also counts as success, with no update flagged, so it ends in the
        // "finished" broadcast with BROADCAST_PARAM_ACTION_UPDATE_EXISTS set to false.
        boolean downloadSuccess = checkForUpdatedAppConfigurationPackage();

        if (downloadSuccess) {
            if (updatedAppConfigurationPackageExists) {
                downloadSuccess = downloadAppConfigurationPackage();
            }
        }

        // Example: the check succeeds with version 7 against local 6, and the download then fails;
        // downloadSuccess becomes false, so the "failed" broadcast is sent even though a newer
        // version was found.
        if (downloadSuccess) {
            Intent i = new Intent("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED");
            i.putExtra("BROADCAST_PARAM_ACTION_UPDATE_EXISTS", updatedAppConfigurationPackageExists);
            i.putExtra("BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL", configurationUpdateRequestedAfterFailedExtraction);
            context.sendBroadcast(i);
        } else {
            Intent i = new Intent("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED");
            i.putExtra("BROADCAST_PARAM_ACTION_TRIGGERED_BY_USER", configurationUpdateRequestedByUser);
            i.putExtra("BROADCAST_PARAM_ACTION_TRIGGERED_BY_EXTRACTION_FAIL", configurationUpdateRequestedAfterFailedExtraction);
            context.sendBroadcast(i);
        }

        return null;
    }

    /**
     * Sends a GET to the server URL plus "/v1/apps/<apiKey>/files/android_app_config" with a
     * 10-second connection timeout. It returns true for a 200 whose body parses as JSON with an
     * int "version", or for a 404. Any other status or any exception returns false.
     */
    private boolean checkForUpdatedAppConfigurationPackage() {

        boolean success = false;

        HttpClient httpClient = HttpsNetworkManager.getDefaultHttpClient();
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);

        String apiKey = ApplicationManager.getInstance(context).getApiKey();
        String url = String.format("%s%s/apps/%s/files/android_app_config",
                EventsManager.getInstance().getServerUrl(), "/v1", apiKey);

        HttpResponse response = null;
        try {
            HttpGet httpGet = new HttpGet();
            httpGet.setURI(new URI(url));
            response = httpClient.execute(httpGet);

            if (null != response && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                // The whole body is read line by line into one string, with a newline re-added
                // after each line, before being parsed as a JSON object.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }

                JSONObject responseJSON = new JSONObject(sb.toString());

                // Example: the server reports version 5 and local is 4, so the update flag is set
                // and "url" is read; with 4 against 4, success is still true, but nothing is
                // flagged or downloaded.
                int newAppConfigurationVersion = responseJSON.getInt("version");
                if (newAppConfigurationVersion > EventsManager.getInstance().getAppConfigurationVersion()) {
                    updatedAppConfigurationPackageExists = true;
                    packageDownloadUrl = responseJSON.getString("url");
                }

                success = true;

            } else if (null != response && response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                success = true;
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // The entity is consumed in every outcome, including errors and non-200 statuses, so
            // the client's connection is released.
            if (null != response && null != response.getEntity()) {
                try {
                    response.getEntity().consumeContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    /**
     * Streams the package at packageDownloadUrl into packageDownloadPath. It returns true only
     * when the copy ends without an exception and without cancellation.
     */
    private boolean downloadAppConfigurationPackage() {

        boolean success = false;
        // Example: a URL ending in "/files/app config.zip" gives the local file name "app
        // config.zip".
        String appConfigZipFileName = FilenameUtils.getName(packageDownloadUrl);
        File appConfigurationsDirectory = new File(MultiEventsApplication.getInstance().getExternalAppConfigStoragePath());
        packageDownloadPath = new File(appConfigurationsDirectory, appConfigZipFileName);

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {

            // Any earlier file with the same name is removed first, so the new download never
            // appends to old bytes.
            if (packageDownloadPath.exists()) {
                FileUtils.deleteRecursive(packageDownloadPath);
            }

            // Only spaces are percent-encoded before the URL is built; other characters are passed
            // through unchanged.
            URL packageUrl = new URL(packageDownloadUrl.replaceAll(" ", "%20"));
            urlConnection = (HttpURLConnection) packageUrl.openConnection();

            // For HTTPS connections, hostname verification is handed to the verifier supplied by
            // HttpsNetworkManager for this context.
            if (urlConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(HttpsNetworkManager.DO_VERIFY(context));
            }

            urlConnection.setRequestProperty("User-agent", "Mozilla/4.0");
            urlConnection.connect();

            inputStream = urlConnection.getInputStream();
            fileOutputStream = new FileOutputStream(packageDownloadPath);

            byte[] buffer = new byte[1024];
            int bufferLength;

            // Copies in 1024-byte chunks and checks for cancellation after each chunk is written,
            // so a cancel stops the copy within one chunk.
            while ((bufferLength = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bufferLength);
                if (isCancelled()) {
                    break;
                }
            }

            fileOutputStream.flush();
            fileOutputStream.close();

            inputStream.close();
            // On cancel, the partly written file is deleted and success stays false, which leads
            // to the "failed" broadcast.
            if (isCancelled()) {
                FileUtils.deleteRecursive(packageDownloadPath);
            } else {
                success = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The streams are closed again here to cover the exception path; on the normal path
            // they were already closed above.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        
        return success;
    }
}
