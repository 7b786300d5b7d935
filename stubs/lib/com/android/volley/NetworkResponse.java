/*
 * Stand-in for the modified Volley library the app is written against (com.android.volley).
 * NetworkResponse: one HTTP answer as received: status code, raw body and headers (header names
 * looked up without regard to case). processedData is the body after Request.unpackData, i.e.
 * with a gzip content encoding undone.
 */
package com.android.volley;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class NetworkResponse {

    public final int statusCode;

    public final byte[] data;

    public final Map<String, String> headers;

    public final boolean notModified;

    /** The unpacked body; null until Request.unpackData has run on this response. */
    public byte[] processedData;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        this.statusCode = statusCode;
        this.data = data != null ? data : new byte[0];
        Map<String, String> caseless = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (headers != null) {
            caseless.putAll(headers);
        }
        this.headers = Collections.unmodifiableMap(caseless);
        this.notModified = notModified;
    }
}
