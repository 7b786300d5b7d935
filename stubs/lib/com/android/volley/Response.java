/*
 * Stand-in for the modified Volley library the app is written against (com.android.volley).
 * Response: the parsed outcome of a request (a result or an error), and the listener interfaces
 * of the modified library, which hand the listener the Request it answers along with the result.
 * This stand-in keeps no response cache, so every response comes from the network.
 */
package com.android.volley;

public class Response<T> {

    /** Receives a successful result on the main thread. */
    public interface Listener<T> {
        void onResponse(Request<T> request, T response, Response<T> networkResponse);
    }

    /** Receives a failed request's error on the main thread. */
    public interface ErrorListener {
        void onErrorResponse(Request<?> request, VolleyError error);
    }

    public final T result;

    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    /** True for an answer served from a cache; there is none here, so always false. */
    public boolean isCachedResponse() {
        return false;
    }
}
