package com.meldavo.service;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP clients for the app's server calls. The tasks set their timeouts through getParams(), so
 * the client is the parameter-based DefaultHttpClient of httpclient 4.5, which checks
 * certificates and host names with the platform defaults.
 */
public class HttpsNetworkManager {

    @SuppressWarnings("deprecation")
    public static HttpClient getDefaultHttpClient() {
        return new DefaultHttpClient();
    }

    /**
     * The verifier for file downloads over HttpsURLConnection: the platform's host name check.
     */
    public static HostnameVerifier DO_VERIFY(Context context) {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
