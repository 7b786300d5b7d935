/*
 * Downloads bitmaps on a thread pool and hands each finished image to the listener that asked for
 * it, on the main thread where onCreate builds the handler. Clients bind, get the service through
 * ServiceBinder, then call addImageRequest. Each pending Future is kept in a map keyed by URL.
 * Both cancelImageRequest and a worker's finishing step hold the service's lock on that map, so a
 * request removed by cancelling is not delivered.
 */
package com.meldavo.utils;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.meldavo.imagesmanager.ImageServiceListener;
import com.meldavo.service.LoadImageManager;

import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageService extends Service {

	private ThreadPoolExecutor threadPool;
	private ServiceBinder binder;
	private ImageListenerHandler handler;
	private HashMap<String, Future<?>> requests;
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.binder = new ServiceBinder();

		// create the thread pool
		LinkedBlockingLIFOQueue<Runnable> queue = new LinkedBlockingLIFOQueue<Runnable>();
		// With one core thread, extra threads (up to six) are only started when the queue refuses
		// a task, and they stop after 100 ms idle.
		this.threadPool = new ThreadPoolExecutor(1, 6, 100, TimeUnit.MILLISECONDS, queue);
		this.requests = new HashMap<String, Future<?>>();
		this.handler = new ImageListenerHandler();
	}

	@Override
	public void onDestroy() {
		// shutdownNow interrupts running downloads and drops queued ones, so their listeners get
		// no callback.
		this.threadPool.shutdownNow();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	public class ServiceBinder extends Binder {
		public ImageService getService() {
			return ImageService.this;
		}
	}

	
	/**
	 * A second request for the same URL replaces the stored Future, so cancelImageRequest can then
	 * reach only the later one. Submit failures are printed and swallowed.
	 */
	public synchronized void addImageRequest(String url, ImageServiceListener listener) {
		try {
			ImageRequest imageRequest = new ImageRequest(url, listener);
			Future<?> future = this.threadPool.submit(imageRequest);
			this.requests.put(url, future);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public synchronized void cancelImageRequest(String url) {
        // Cancel the download if present
        final Future<?> future = this.requests.get(url);
        if (future != null) {
            // cancel(false) does not interrupt a download already running. Removing the key is
            // what keeps its result from being delivered, and purge drops cancelled tasks still
            // waiting in the queue.
            future.cancel(false);
            this.requests.remove(url);
            try {
                this.threadPool.purge();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	private class ImageRequest implements Runnable {

		private ImageServiceListener listener;
		private String url;
		private Bitmap bitmap;

		ImageRequest(String url, ImageServiceListener listener) {
			this.url = url;
			this.listener = listener;
		}

		public ImageServiceListener getListener() {
			return this.listener;
		}
		
		public Bitmap getBitmap() {
			return this.bitmap;
		}
		
		public String getUrl() {
			return this.url;
		}
		
		@Override
		public void run() {
			try {
				bitmap = LoadImageManager.loadImage(ImageService.this, getUrl(), null, 0, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// only deliver the result if the request was not cancelled meanwhile
			synchronized (ImageService.this) {
				// Checked and removed under the same lock as cancelImageRequest, so either the
				// cancel or the delivery wins, never both.
				if (ImageService.this.requests.containsKey(this.url)) {
					ImageService.this.requests.remove(this.url);
					if (bitmap != null) {
						// The request itself is the payload, so the handler reads listener, URL
						// and bitmap from it on the main thread.
						handler.sendMessage(handler.obtainMessage(0, this));
					}
				}
			}
		}
	}

	private static class ImageListenerHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				ImageRequest req = (ImageRequest) msg.obj;
				req.getListener().onImageDownloaded(req.getUrl(), req.getBitmap());
			}
		}
	}
}
