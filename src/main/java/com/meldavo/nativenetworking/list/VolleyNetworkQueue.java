package com.meldavo.nativenetworking.list;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Implementation of the Api Communication Queue
 * 
 */

public class VolleyNetworkQueue {

	// The request queue
	private RequestQueue requestQueue;

	// The image loader
	private ImageLoader imageLoader;

	// Singleton instance
	private static VolleyNetworkQueue instance;

	/**
	 * Creates and starts the response and image request queues
	 */
	private VolleyNetworkQueue(Context context) {
		// Only the application context is kept, so the singleton does not hold on to an activity.
		Context applicationContext = 
				context.getApplicationContext();
		requestQueue = 
				Volley.newRequestQueue(
						applicationContext, 
						"responses", 
						10,
						false, 
						false);
		requestQueue.start();

		// Images use their own queue, so image loads do not wait behind JSON requests.
		RequestQueue imageRequestQueue = 
				Volley.newRequestQueue(
						applicationContext, 
						"images", 
						10,
						false,
						false);
		imageRequestQueue.start();

		ImageLoader.ImageCache imageCache = new ImageCacheManager();
		imageLoader = new ImageLoader(imageRequestQueue, imageCache);
	}

	/**
	 * Method to get a single instance of the Volley network queue
	 */
	public static VolleyNetworkQueue getInstance(Context context) {
		if (instance == null) {
			synchronized (VolleyNetworkQueue.class) {
				if (instance == null) {
					// Only the first caller's context is used; later contexts are ignored.
					instance = new VolleyNetworkQueue(
							context.getApplicationContext());
				}
			}
		}

		return instance;
	}

	/**
	 * Clear the instance of the Volley network queue
	 */
	public static void clearInstance() {
		// Only the response queue is cancelled; the image queue keeps running.
		if (instance != null && instance.requestQueue != null) {
			instance.requestQueue
					.cancelAll(new RequestQueue.RequestFilter() {
						@Override
						public boolean apply(Request<?> request) {
							return true;
						}
					});
		}
		instance = null;
	}

	/**
	 * Returns the image loader
	 */
	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Adds a request to the queue
	 */
	public void sendJSONRequest(
			Request<?> request) {
		// Null requests and a missing queue are silently ignored.
		if (null != requestQueue && null != request) {
			requestQueue.add(request);
		}
	}

	/**
	 * Cancels all requests with the given tag
	 */
	public void cancelAllWithTag(Object tag) {
		// Volley rejects a null tag here.
		requestQueue.cancelAll(tag);
	}
}
