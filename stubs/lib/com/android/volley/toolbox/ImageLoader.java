/*
 * Stand-in for the modified Volley library the app is written against (com.android.volley).
 * ImageLoader: fetches images through a RequestQueue, decodes them with BitmapFactory on the
 * queue's thread and keeps them in the given ImageCache under their URL. An ImageUrl names one
 * image and, in the modified library's form, the images to load after it (a larger version that
 * replaces it, or a second try), the time limits of its own download in seconds, and whether the
 * bitmap goes into the cache.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.List;

public class ImageLoader {

    /** Bitmaps kept between loads, keyed by image URL. */
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    /** One image to show, with the images that follow it. */
    public static class ImageUrl {

        private final String url;

        private final List<ImageUrl> followUps;

        private final int connectTimeoutSeconds;

        private final int readTimeoutSeconds;

        private final boolean cacheable;

        public ImageUrl(String url, boolean cacheable) {
            this(url, null, 0, 0, cacheable);
        }

        /**
         * followUps are loaded after this image, each shown in its place when it arrives. The two
         * time limits (seconds) bound this image's download; 0 keeps the default policy.
         */
        public ImageUrl(String url, List<ImageUrl> followUps, int connectTimeoutSeconds,
                int readTimeoutSeconds, boolean cacheable) {
            this.url = url;
            this.followUps = followUps != null ? followUps : Collections.<ImageUrl>emptyList();
            this.connectTimeoutSeconds = connectTimeoutSeconds;
            this.readTimeoutSeconds = readTimeoutSeconds;
            this.cacheable = cacheable;
        }

        String getUrl() {
            return url;
        }

        List<ImageUrl> getFollowUps() {
            return followUps;
        }

        /** The URL itself (null when there is none), which callers use as a view tag. */
        @Override
        public String toString() {
            return url;
        }
    }

    /** Receives the outcome of one image load on the main thread. */
    interface ImageListener {
        void onImage(ImageUrl imageUrl, Bitmap bitmap);

        void onError(ImageUrl imageUrl, VolleyError error);
    }

    private final RequestQueue requestQueue;

    private final ImageCache imageCache;

    public ImageLoader(RequestQueue requestQueue, ImageCache imageCache) {
        this.requestQueue = requestQueue;
        this.imageCache = imageCache;
    }

    /** The cached bitmap of the image, or null. */
    Bitmap getCached(ImageUrl imageUrl) {
        if (imageUrl.cacheable && imageCache != null) {
            return imageCache.getBitmap(imageUrl.url);
        }
        return null;
    }

    /** Starts downloading the image; the returned request can be cancelled. */
    Request<Bitmap> load(final ImageUrl imageUrl, final ImageListener listener) {
        ImageRequest request = new ImageRequest(imageUrl, listener);
        int timeoutSeconds = Math.max(imageUrl.connectTimeoutSeconds, imageUrl.readTimeoutSeconds);
        if (timeoutSeconds > 0) {
            request.setRetryPolicy(new DefaultRetryPolicy(timeoutSeconds * 1000, 0, 1f));
        }
        requestQueue.add(request);
        return request;
    }

    private class ImageRequest extends Request<Bitmap> {

        private final ImageUrl imageUrl;

        private final ImageListener listener;

        ImageRequest(ImageUrl imageUrl, ImageListener listener) {
            super(Method.GET, imageUrl.url, null);
            this.imageUrl = imageUrl;
            this.listener = listener;
        }

        @Override
        protected Response<Bitmap> parseNetworkResponseUnpacked(NetworkResponse response) {
            byte[] data = response.processedData;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return Response.error(new VolleyError("Image could not be decoded: " + imageUrl.url));
            }
            return Response.success(bitmap);
        }

        @Override
        protected void deliverResponse(Response<Bitmap> response) {
            if (imageUrl.cacheable && imageCache != null) {
                imageCache.putBitmap(imageUrl.url, response.result);
            }
            listener.onImage(imageUrl, response.result);
        }

        @Override
        public void deliverError(VolleyError error) {
            listener.onError(imageUrl, error);
        }
    }
}
