/*
 * Stand-in for the modified Volley library the app is written against (com.android.volley).
 * VolleyError: the error a request's ErrorListener receives. When the server answered with a
 * status outside 2xx (other than 304) it carries that answer in networkResponse; when the request
 * failed without an answer (timeout, no connection, bad body) networkResponse is null and the
 * cause's message is the error's message.
 */
package com.android.volley;

public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse networkResponse) {
        super("HTTP status " + networkResponse.statusCode);
        this.networkResponse = networkResponse;
    }

    public VolleyError(String message) {
        super(message);
        this.networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause.getMessage(), cause);
        this.networkResponse = null;
    }
}
