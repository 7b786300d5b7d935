/*
 * Binds to ImageService, keeps the image downloads still waiting keyed by URL, and sends each
 * downloaded bitmap back to the listeners that asked for it. A later request for a URL already
 * waiting is chained onto that URL's node as a similar request. The component registers itself as
 * the service's listener, so onImageDownloaded removes the URL's entry and passes the bitmap down
 * the chain. Pausing cancels each waiting URL at the service, and resuming or reconnecting submits
 * them again. onCreate must run before any request is added, because it creates the map.
 */
package com.meldavo.imagesmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;

import com.meldavo.utils.ImageService;
import com.meldavo.utils.MemoryCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

public class ImageServiceActivityComponent extends ActivityComponent implements ImageServiceListener {

	/**
	 * Held weakly so this component does not keep the context alive; onDestroy sets it to null
	 * after unbinding.
	 */
	private WeakReference<Context> context;
	private MemoryCache memoryCache;
	/**
	 * Keyed by URL and created in onCreate; addManagedImageRequest and onImageDownloaded need
	 * onCreate to have run first.
	 */
	private HashMap<String, ManagedImageRequest> managedImageRequests;
	/**
	 * Set only while the service is bound: null before onServiceConnected and after
	 * onServiceDisconnected, which is why it is checked before each submit.
	 */
	private ImageService imageService;

	public ImageServiceActivityComponent(Context context, MemoryCache memoryCache) {
		this.context = new WeakReference<Context>(context);
		this.memoryCache = memoryCache;
	}


	/**
	 * One node per request; processImageResponse notifies its own listener, then recurses into
	 * each chained similar request, so one download can reach several listeners.
	 */
	private static class ManagedImageRequest {
		public enum Type {
			LISTENER, IMAGE_VIEW
		}

		private String url;
		private Type type;

		private LinkedList<ManagedImageRequest> similarRequest;

		private ImageServiceListener listener;

		void addSimilarRequest(ManagedImageRequest request) {
			if (similarRequest == null) {
				similarRequest = new LinkedList<ImageServiceActivityComponent.ManagedImageRequest>();
			}
			similarRequest.add(request);
		}

		ManagedImageRequest(String url, ImageServiceListener listener) {
			this.url = url;
			this.listener = listener;
			type = Type.LISTENER;
		}

		void processImageResponse(Bitmap bitmap) {
			// The only constructor always sets LISTENER, so every node built here calls back.
			if (type == Type.LISTENER) {
				listener.onImageDownloaded(url, bitmap);
			}
			if (similarRequest != null) {
				for (ManagedImageRequest request : similarRequest) {
					request.processImageResponse(bitmap);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Binding is asynchronous, so imageService stays null until onServiceConnected runs;
		// BIND_AUTO_CREATE creates the service if it is not running.
		if (context.get() != null && context.get().bindService(new Intent(context.get(), ImageService.class), imageServiceConnection, Context.BIND_AUTO_CREATE)) {
			System.out.println("Connecting");
		} else {
			System.out.println("failed connection");
		}
		managedImageRequests = new HashMap<String, ImageServiceActivityComponent.ManagedImageRequest>();
	}

	@Override
	public void onDestroy() {
		if (context.get() != null) {
			context.get().unbindService(imageServiceConnection);
			context = null;
		}
	}

	@Override
	public void onPause() {
		cancelPendingRequests();
	}

	@Override
	public void onResume() {
		restartPendingRequests();
	}

	public MemoryCache getMemoryCache() {
		return memoryCache;
	}

	@Override
	public void onImageDownloaded(String url, Bitmap bitmap) {		
		// Unknown or already handled URLs are ignored; remove makes a second delivery for the same
		// URL do nothing.
		if (url != null && managedImageRequests.containsKey(url)) {
			managedImageRequests.remove(url).processImageResponse(bitmap);
		}
	}

	public void addManagedImageRequest(String url, ImageServiceListener listener) {
		addManagedImageRequest(new ManagedImageRequest(url, listener));
	}

	private void addManagedImageRequest(ManagedImageRequest request) {
		// When the URL is already waiting, the new request is chained onto the old node, and the
		// service request for that URL is cancelled and added again.
		if (managedImageRequests.containsKey(request.url)) {
			ManagedImageRequest oldRequest = managedImageRequests.get(request.url);
			oldRequest.addSimilarRequest(request);
			if (imageService != null) {
				imageService.cancelImageRequest(oldRequest.url);
				imageService.addImageRequest(oldRequest.url, this);
			}
		}
		// The map entry for the URL now points at the new node, replacing the previous one.
		managedImageRequests.put(request.url, request);
		if (imageService != null) {
			imageService.addImageRequest(request.url, this);
		}
	}

	private ServiceConnection imageServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			imageService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			imageService = ((ImageService.ServiceBinder) service).getService();
			// Requests added while unbound were only stored in the map; this submits them now.
			restartPendingRequests();
		}
	};

	/**
	 * Submits each URL still in the map again; does nothing while unbound.
	 */
	private void restartPendingRequests() {
		if (imageService != null) {
			Set<String> keySet = managedImageRequests.keySet();
			for (String key : keySet) {
				imageService.addImageRequest(key, this);
			}
		}
	}

	private void cancelPendingRequests() {
		if (managedImageRequests != null) {
			// Any exception from the service calls, including a null imageService, ends the loop
			// and is only printed.
			try {
				Set<String> keySet = managedImageRequests.keySet();
				for (String key : keySet) {
					imageService.cancelImageRequest(key);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
