/*
 * Stand-in for the modified Volley library the app is written against (com.android.volley).
 * RetryPolicy: how long one attempt of a request may take and whether a timed-out request is
 * tried again. RequestQueue uses getCurrentTimeout() as connect and read timeout of each attempt
 * and calls retry() after a timeout; retry() throws to give up, otherwise the request is sent again.
 */
package com.android.volley;

public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    void retry(VolleyError error) throws VolleyError;
}
