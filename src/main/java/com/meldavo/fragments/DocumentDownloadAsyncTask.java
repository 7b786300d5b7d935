/*
 * Downloads one URL into a file under the event's external assets path on a background thread,
 * then reports the result on the UI thread. doInBackground writes to a ".part" file next to the
 * target and renames it only after the whole body has been read. Any failure, any status other
 * than 200 and any cancellation return null. onPostExecute closes the progress dialog. It then
 * shows an error toast, passes the url, file name and absolute path to the listener, or opens the
 * file by its MIME type. url and fileName are set in doInBackground and read again in
 * onPostExecute.
 */
package com.meldavo.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.service.HttpsNetworkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads a document or map file (url, file path) into the event's assets folder while the
 * progress dialog shows. Then the dialog closes and the file goes to the listener, or, without
 * one, opens in a viewer app.
 */
public class DocumentDownloadAsyncTask extends AsyncTask<String, Void, File> {

	private FragmentActivity activity;
	private DocumentDownloadProgressFragment.OnAssetDownloadListener listener;
	private String title;
	private ProgressDialog dialog;
	private String url;
	private String fileName;

	public DocumentDownloadAsyncTask(FragmentActivity activity, DocumentDownloadProgressFragment.OnAssetDownloadListener listener, String title, ProgressDialog dialog) {
		this.activity = activity;
		this.listener = listener;
		this.title = title;
		this.dialog = dialog;
	}

	@Override
	protected File doInBackground(String... params) {
		// params needs at least two entries: the URL first, then the file name relative to the
		// assets folder. These lines run before the try block, so fewer entries throw out of the
		// task.
		url = params[0];
		fileName = params[1];
		File destination = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/" + fileName);
		File partFile = new File(destination.getAbsolutePath() + ".part");

		try {
			// Creates the assets folder, and any subfolders named in fileName, before anything is
			// written. A false result for a folder that already exists does not matter.
			destination.getParentFile().mkdirs();

			// Only spaces are escaped, so "a b.pdf" becomes "a%20b.pdf". Every other character is
			// passed through as given.
			HttpURLConnection connection = (HttpURLConnection) new URL(url.replaceAll(" ", "%20")).openConnection();
			if (connection instanceof HttpsURLConnection) {
				((HttpsURLConnection) connection).setHostnameVerifier(HttpsNetworkManager.DO_VERIFY(activity));
			}
			connection.setRequestProperty("User-agent", "Mozilla/4.0");
			connection.connect();
			// Any other status, such as 404 or 206, is treated as a failure and ends in the error
			// toast.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return null;
			}

			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(partFile);
			byte[] buffer = new byte[8192];
			int count;
			// Copies 8 KiB at a time. Checking isCancelled on each chunk lets a cancel stop the
			// transfer early, and the partial .part file is then deleted below.
			while ((count = input.read(buffer)) != -1) {
				if (isCancelled()) {
					break;
				}
				output.write(buffer, 0, count);
			}
			output.close();
			input.close();
			connection.disconnect();

			// A cancelled task and a failed rename both delete the partial file and return null.
			// The destination is therefore only written by a rename of a finished download.
			if (isCancelled() || !partFile.renameTo(destination)) {
				partFile.delete();
				return null;
			}
			return destination;
		} catch (Exception e) {
			e.printStackTrace();
			partFile.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		// The dialog may already be gone, for example when the activity closed. A failure to
		// dismiss is only printed, so the result still reaches the user.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (file == null) {
			Toast.makeText(activity, LocalizationManager.getString("error_occured"), Toast.LENGTH_SHORT).show();
		} else if (listener != null) {
			listener.onAssetDownloaded(url, fileName, file.getAbsolutePath());
		} else {
			// The extension is lower-cased, so "MAP.PDF" maps the same way as "map.pdf". An
			// extension that MimeTypeMap does not know gives a null MIME type.
			String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase();
			DocumentDownloadProgressFragment.documentPostAvailabilityAction(activity, title, file.getAbsolutePath(),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
		}
	}
}
