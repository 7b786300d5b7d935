/*
 * Opens a document from the app's external event-assets folder, downloading it first behind a
 * spinner dialog when no local copy is found. The static methods openDocument and downloadMap look
 * for the local file. When it is missing, they create this fragment, write url, file name, title
 * and listener straight into its fields, and show it. onCreateDialog starts a
 * DocumentDownloadAsyncTask with those values, and onCancel and onDestroy cancel that task.
 * documentPostAvailabilityAction hands a saved file to another app through a FileProvider uri.
 */
package com.meldavo.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.utils.SaveMapBinariesToInternalStorage;
import com.meldavo.utils.Utils;

import java.io.File;

public class DocumentDownloadProgressFragment extends DialogFragment {

	/**
	 * Set only by the static methods before show(); a fragment made any other way keeps all four
	 * fields null.
	 */
	private OnAssetDownloadListener listener;
	private DocumentDownloadAsyncTask downloadTask;
	private String url;
	private String filePath;
	private String title;

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light);

		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		// DialogFragment implements OnCancelListener, so a back press or outside tap on the dialog
		// reaches onCancel below.
		dialog.setOnCancelListener(this);
		dialog.setMessage(title);

		// The download starts when the dialog is created. A dialog that the system re-creates has
		// lost its url and listener, so it closes instead.
		if (url == null) {
			dismiss();
		} else {
			downloadTask = new DocumentDownloadAsyncTask(getActivity(), listener, title, dialog);
			// filePath here holds the bare file name set by the static methods, not an absolute
			// path.
			downloadTask.execute(url, filePath);
		}

		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The task would otherwise go on for a dialog and an activity that are gone.
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// cancel(true) also interrupts the task's worker thread if it is already running.
		downloadTask.cancel(true);
	}

	// For open file
	public static void documentPostAvailabilityAction(final FragmentActivity activity, String title, String filePath, String dataType) {
		try {
			File localFile = new File(filePath);
			Intent target = new Intent(Intent.ACTION_VIEW);
			// The authority is the package name plus ".fileProvider" and must match the provider
			// declared in the manifest; a mismatch, or a file outside the provider's configured
			// paths, throws IllegalArgumentException, and the last catch shows its message as a
			// toast.
			Uri uri = FileProvider.getUriForFile(
					activity,
					activity.getApplicationContext().getPackageName() + ".fileProvider",
					localFile);
			target.setDataAndType(uri, dataType);
			// NO_HISTORY keeps the viewer out of the back stack, and the read grant lets the
			// receiving app open the content uri.
			target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

			activity.startActivity(target);

		} catch (ActivityNotFoundException e) {

			try {
				// No app handles the data type, so a toast is shown and a market: link to a reader
				// app is opened; if no store app exists either, the inner catch only logs.
				Toast.makeText(activity, LocalizationManager.getString("compatible_application_not_found"), Toast.LENGTH_SHORT).show();

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
				activity.startActivity(intent);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		} catch (Exception e) {
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public static void downloadMap(String locationUuid, final FragmentActivity activity, String title, String urlString, OnAssetDownloadListener listener) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(urlString).toLowerCase();

		String fileName = urlString.replace("?", "");
		fileName = fileName.replace(":", "");
		fileName = fileName.replace("%", "");

		fileName = fileName + "." + extension.toLowerCase();

		File downlodedFile = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/" + fileName);

		// Only an existing, non-empty file counts as downloaded, so a zero-length file is fetched
		// again.
		if (downlodedFile.exists() && downlodedFile.length() > 0) {
			listener.onAssetDownloaded(urlString, fileName, downlodedFile.getAbsolutePath());
		} else {
			boolean mapBinariesLoaded = false;

			try {
				// Fetches the location's map binaries, image or PDF depending on
				// Utils.showMapsImages(); true re-enters downloadMap to check the file again,
				// while false or an exception falls back to the dialog download.
				if (Utils.showMapsImages()) {
					mapBinariesLoaded =SaveMapBinariesToInternalStorage.downloadMapImageBinaries(activity, locationUuid);
				} else {
					mapBinariesLoaded =SaveMapBinariesToInternalStorage.downloadMapPdfBinaries(activity, locationUuid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mapBinariesLoaded) {
				downloadMap( locationUuid, activity,  title,  urlString,  listener);
			} else {
				DocumentDownloadProgressFragment downloadProgressDialog = new DocumentDownloadProgressFragment();
				// The dialog gets the same derived name that was checked above.
				downloadProgressDialog.filePath = fileName;
				downloadProgressDialog.url = urlString;
				downloadProgressDialog.title = title;
				downloadProgressDialog.listener = listener;

				try {
					// show() throws IllegalStateException once the activity has saved its state;
					// that case is only logged.
					downloadProgressDialog.show(activity.getSupportFragmentManager(), "documentDownload");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void openDocument(FragmentActivity activity, String title, String urlPath, String fileName, String dataType) {
		File localFile = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/" + fileName);
		// Unlike downloadMap, this check uses only exists(), so an empty file is opened as is, and
		// no listener is set, so the task receives null for it.
		if (localFile.exists()) {
			documentPostAvailabilityAction(activity, title, localFile.getAbsolutePath(), dataType);
		} else {
			DocumentDownloadProgressFragment downloadProgressDialog = new DocumentDownloadProgressFragment();
			downloadProgressDialog.filePath = fileName;
			downloadProgressDialog.url = urlPath;
			downloadProgressDialog.title = title;
			try {
				downloadProgressDialog.show(activity.getSupportFragmentManager(), "documentDownload");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public interface OnAssetDownloadListener {
		/**
		 * Receives the original url, the derived file name and the file's absolute path.
		 */
		public void onAssetDownloaded(String url, String fileName, String path);
	}

}
