/*
 * Stand-in for the modified Volley library the app is written against (com.android.volley).
 * JsonRequest: the shared part of JsonObjectRequest and JsonArrayRequest: a JSON text as body,
 * the listener that receives the request with its parsed result, and reading the unpacked answer
 * as text in the charset the answer names (UTF-8 otherwise).
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.Charset;

public abstract class JsonRequest<T> extends Request<T> {

    private static final String CONTENT_TYPE = "application/json; charset=utf-8";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Response.Listener<T> listener;

    private final String requestBody;

    protected JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    protected void deliverResponse(Response<T> response) {
        if (listener != null) {
            listener.onResponse(this, response.result, response);
        }
    }

    @Override
    public byte[] getBody() {
        return requestBody != null ? requestBody.getBytes(UTF_8) : null;
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    /** True for a 304 without a body: the caller's copy is current and there is nothing to parse. */
    static boolean isEmptyNotModified(NetworkResponse response) {
        return response.notModified && response.processedData.length == 0;
    }

    static String bodyText(NetworkResponse response) {
        Charset charset = UTF_8;
        String contentType = response.headers.get("Content-Type");
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    try {
                        charset = Charset.forName(pair[1].trim().replace("\"", ""));
                    } catch (RuntimeException e) {
                        // Unknown charset name: UTF-8 is kept.
                    }
                }
            }
        }
        return new String(response.processedData, charset);
    }
}
