package com.meldavo.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the images that the event data names by URL. A local file (a path or file:// URL) or a
 * copy downloaded earlier into the app's cache is decoded at once. Otherwise the image is
 * downloaded: on a background thread when a handler is given, which then receives
 * {@link #MESSAGE_IMAGE_LOADED} with the bitmap or {@link #MESSAGE_IMAGE_ERROR}; on the calling
 * thread when there is no handler and not only local images are asked for.
 */
public class LoadImageManager {

	public static final int MESSAGE_IMAGE_ERROR = 101;
	public static final int MESSAGE_IMAGE_LOADED = 102;

	private static final int TIMEOUT_MS = 15000;

	public static Bitmap loadImage(Context context, String url, Handler handler, int requiredSize, boolean checkJustLocalImages) {
		if (context == null || TextUtils.isEmpty(url)) {
			return null;
		}
		File local = getLocalFile(context, url);
		if (local != null && local.exists()) {
			Bitmap bitmap = decodeFile(local.getAbsolutePath(), requiredSize);
			if (bitmap != null) {
				return bitmap;
			}
		}
		if (!isRemote(url)) {
			return null;
		}
		final File cached = getCacheFile(context, url);
		if (handler != null) {
			downloadInBackground(url, cached, handler);
			return null;
		}
		if (!checkJustLocalImages) {
			return download(url, cached);
		}
		return null;
	}

	private static Bitmap decodeFile(String path, int requiredSize) {
		if (requiredSize <= 0) {
			return BitmapFactory.decodeFile(path);
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int scale = 1;
		while (bounds.outWidth / (scale * 2) >= requiredSize && bounds.outHeight / (scale * 2) >= requiredSize) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	private static boolean isRemote(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	/**
	 * The file itself for a local image, else the cached copy of a remote one.
	 */
	private static File getLocalFile(Context context, String url) {
		if (url.startsWith("file://")) {
			return new File(Uri.parse(url).getPath());
		}
		if (url.startsWith("/")) {
			return new File(url);
		}
		if (isRemote(url)) {
			return getCacheFile(context, url);
		}
		return null;
	}

	private static File getCacheFile(Context context, String url) {
		File dir = new File(context.getCacheDir(), "images");
		return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	private static void downloadInBackground(final String url, final File cached, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = download(url, cached);
				Message msg = Message.obtain();
				if (bitmap != null) {
					msg.what = MESSAGE_IMAGE_LOADED;
					msg.obj = bitmap;
				} else {
					msg.what = MESSAGE_IMAGE_ERROR;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private static Bitmap download(String url, File cached) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setInstanceFollowRedirects(true);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			cached.getParentFile().mkdirs();
			File part = File.createTempFile(cached.getName(), ".part", cached.getParentFile());
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			Bitmap bitmap = BitmapFactory.decodeFile(part.getAbsolutePath());
			if (bitmap != null) {
				if (!part.renameTo(cached)) {
					part.delete();
				}
			} else {
				part.delete();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
