/*
 * Downloads one package update into a per-package update directory and extracts it there. After
 * that, "android_data" only gets a ready-to-install broadcast, while any other package is applied
 * at once and its temporary files are removed. The caller passes the package key, version and URL
 * through execute. onPostExecute removes this task's entry from the shared in-progress table. The
 * finished or error broadcast is sent only when the table becomes empty, so it reflects only the
 * last task to complete. A download or extraction exception deletes the package's update
 * directory.
 */
package com.meldavo.eventsmanager;

import android.content.Context;
import android.os.AsyncTask;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.service.HttpsNetworkManager;
import com.meldavo.utils.FileUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class DownloadAndExtractPackageUpdateTask extends AsyncTask<Object, Void, Boolean> {
	Event event;
	String packageName;
	String packageUrl;
	/**
	 * The initial table is replaced in the constructor by the checker's shared table.
	 */
	Hashtable<String, PackageUpdateInfo> packageUpdatesInProgress = new Hashtable<String, PackageUpdateInfo>();
	File packageUpdateDownloadPath;
	Context context;
	
	public DownloadAndExtractPackageUpdateTask(Context context, Event event, Hashtable<String, PackageUpdateInfo> packageUpdatesInProgress) {
		this.context = context;
		this.event = event;
		this.packageUpdatesInProgress = packageUpdatesInProgress;
	}

	@Override
	protected Boolean doInBackground(Object... objects) {
		boolean success = true;
		// Index 1, the version, is not read here; the version is kept in the PackageUpdateInfo
		// entry in the shared table.
		packageName = (String)objects[0];
		packageUrl = (String)objects[2];
		// Without an event nothing is downloaded; onPostExecute still removes the entry and may
		// broadcast the error.
		if (event == null) {
			success = false;
		} else {
			EventsManager.getInstance().sendEventPackagesUpdateInProgressBroadcast();
			success = downloadPackageUpdate();
			if (success) {
				success = extractPackageUpdate();
				if (success) {					
					// "android_data" is left extracted and not applied here; only the
					// ready-to-install broadcast is sent.
					if(packageName.equals("android_data")){
						EventsManager.getInstance().sendEventPackageUpdateReadyToInstallBroadcast(event.getIdentifier(), packageName);
					}else{
						event.applyDownloadedUpdateForPackage(packageName);					
						event.deleteTmpAndUpdatePackageFiles(packageName);
					}
				}
			}
		}
		
		return success;
	}
	
	
	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);

		// This runs only for tasks that were not cancelled; a cancelled task's entry is removed by
		// the code that cancelled it.
		if (packageUpdatesInProgress.containsKey(packageName)) {
			packageUpdatesInProgress.remove(packageName);
		}
		// Example: with two updates running, the first fails and leaves size 1, so nothing is
		// sent; the second succeeds and sends "finished", and the first failure is never
		// broadcast.
		if (packageUpdatesInProgress.size() == 0) {
			if (success) {
				EventsManager.getInstance().sendEventPackagesUpdateFinishedBroadcast();
			} else {
				EventsManager.getInstance().sendEventPackagesUpdateErrorBroadcast();
			}
		}
		
		LoggingUtils.logMessage(String.format("UPDATES LOG: Package '%s' update finished successfully ? ( %s ).",
				packageName, success), null);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		LoggingUtils.logMessage(String.format("UPDATES LOG: Package '%s' update cancelled.",
				packageName), null);
	}	
	
	
	private boolean downloadPackageUpdate() {
		boolean success = true;
		String filename = FilenameUtils.getName(packageUrl);
		// The directory comes from the event identifier and package key, so each package has its
		// own place and the cleanup below touches only this package.
		File packageUpdateDownloadDirectory = PackageManager.getInstance().createSubpackageUpdateDirectory(event.getIdentifier(), packageName);
		packageUpdateDownloadPath = new File(packageUpdateDownloadDirectory, filename);

		InputStream is = null;
		DataOutputStream dos = null;
		try {
			URL url = new URL(packageUrl.replaceAll(" ", "%20"));
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			
			if(urlConnection instanceof HttpsURLConnection) {
		        ((HttpsURLConnection) urlConnection).setHostnameVerifier(HttpsNetworkManager.DO_VERIFY(context));
		    }

		
			urlConnection.setRequestProperty("User-agent", "Mozilla/4.0");
			urlConnection.connect();

		
		    is = urlConnection.getInputStream();
		
		    dos = new DataOutputStream(new FileOutputStream(packageUpdateDownloadPath));

		    // create a buffer...
		    byte[] b = new byte[1024];
		    int len;
		    // Stops on end of stream (-1) or a zero-length read. Cancellation takes effect after
		    // the current chunk is written, and the truncated file counts as a failed download.
		    while ((len = is.read(b)) > 0) {
				dos.write(b, 0, len);
		    	if (isCancelled()) {
		    		// A cancelled download only returns false; the partial file stays, because
		    		// only the catch below deletes the directory.
		    		success = false;
		    		break;
		    	}
			}
			dos.flush();
			dos.close();
			is.close();	
		} catch(Exception ex) {
			success = false;
			
			String errorMessage = String.format("UPDATES LOG: Package '%s' download failed!", packageName);
			LoggingUtils.logMessage(errorMessage, ex);
			
			// Delete all downloaded and extracted files.
			if (packageUpdateDownloadPath.getParentFile().exists()) {
				FileUtils.deleteRecursive(packageUpdateDownloadPath.getParentFile());
			}
		} finally {
			IOUtils.closeQuietly(dos);
			IOUtils.closeQuietly(is);
		}
		
		if (success) {
			LoggingUtils.logMessage(String.format("UPDATES LOG: Package '%s' downloaded.", packageName), null);
		}
		
		return success;
	}
	
	private boolean extractPackageUpdate() {
		boolean success = true;
		try {
			// Extracts into the same per-package directory that holds the downloaded file.
			PackageManager.getInstance().extractPackageToDirectory(packageUpdateDownloadPath, packageUpdateDownloadPath.getParentFile(), false);
		} catch (Exception ex) {
			success = false;

			String errorMessage = String.format("UPDATES LOG: Package '%s' extraction failed!", packageName);
			LoggingUtils.loge(errorMessage, ex);
			
			// Delete all downloaded and extracted files.
			if (packageUpdateDownloadPath.getParentFile().exists()) {
				FileUtils.deleteRecursive(packageUpdateDownloadPath.getParentFile());
			}
		}

		if (success) {
			LoggingUtils.logMessage(String.format("UPDATES LOG: Package '%s' extracted.", packageName), null);
		}
		
		return success;
	}
}
