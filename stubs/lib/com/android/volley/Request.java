/*
 * Stand-in for the modified Volley library the app is written against (com.android.volley).
 * Request: one HTTP request for a RequestQueue: method, URL, headers set as a whole with
 * setHeaders, body, retry policy, tag and cancel flag. The queue sends it on a background thread
 * and hands the answer to parseNetworkResponse there, which unpacks the body (unpackData) and
 * passes it to parseNetworkResponseUnpacked, the step subclasses override. The parsed result or
 * the error reaches the listeners on the main thread, together with the request itself.
 */
package com.android.volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public abstract class Request<T> {

    /** HTTP methods a request can use. */
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
    }

    private final int method;

    private final String url;

    private final Response.ErrorListener errorListener;

    private Map<String, String> headers = Collections.emptyMap();

    private RetryPolicy retryPolicy = new DefaultRetryPolicy();

    private Object tag;

    private volatile boolean canceled;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** Replaces all extra headers sent with this request; entries with a null value are not sent. */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers != null ? new HashMap<>(headers) : Collections.<String, String>emptyMap();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** The body to send, or null for none. */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return null;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    /** Callers turn caching off with this; the stand-in caches no responses in any case. */
    public Request<?> setShouldCache(boolean shouldCache) {
        return this;
    }

    /** After this no listener of the request is called. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Runs on the queue's thread: unpacks the body, then parses it. */
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return parseNetworkResponseUnpacked(unpackData(response));
    }

    /** Parses an answer whose processedData holds the unpacked body. */
    protected abstract Response<T> parseNetworkResponseUnpacked(NetworkResponse response);

    /** Hands a successful result to the request's listener (main thread). */
    protected abstract void deliverResponse(Response<T> response);

    /** Hands an error to the request's error listener (main thread). */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(this, error);
        }
    }

    /**
     * Fills processedData of the response with its body, gunzipped when the answer names gzip as
     * its content encoding, and returns the response.
     */
    public static NetworkResponse unpackData(NetworkResponse response) {
        if (response.processedData == null) {
            byte[] body = response.data;
            String encoding = response.headers.get("Content-Encoding");
            if (encoding != null && encoding.trim().equalsIgnoreCase("gzip") && body.length > 0) {
                try {
                    body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
                } catch (IOException e) {
                    // Not gzip after all: the raw body is kept.
                }
            }
            response.processedData = body;
        }
        return response;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
