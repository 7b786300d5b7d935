package com.meldavo.imagesmanager;

import android.graphics.Bitmap;

/**
 * Receives the bitmap that ImageService downloaded for a URL.
 */
public interface ImageServiceListener {

	void onImageDownloaded(String url, Bitmap bitmap);
}
