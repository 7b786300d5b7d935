/*
 * Stand-in for the modified Volley library the app is written against (com.android.volley).
 * Volley: makes a started RequestQueue with the given name (used for its thread names) and number
 * of sending threads. The modified library's two flags are false at every call in the app; the
 * stand-in has no option they could switch on and leaves them unused.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {

    private Volley() {
    }

    public static RequestQueue newRequestQueue(Context context, String name, int threadPoolSize,
            boolean firstFlag, boolean secondFlag) {
        RequestQueue queue = new RequestQueue(name, threadPoolSize);
        queue.start();
        return queue;
    }
}
