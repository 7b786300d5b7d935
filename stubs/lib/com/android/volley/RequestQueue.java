/*
 * Stand-in for the modified Volley library the app is written against (com.android.volley).
 * RequestQueue: sends queued requests with HttpURLConnection on a fixed number of background
 * threads. Each attempt uses the request's method, headers and body and the retry policy's
 * timeout; a timed-out attempt is repeated while the retry policy allows it. A 2xx or 304 answer
 * is parsed on the background thread; any other status becomes a VolleyError carrying the
 * NetworkResponse. Results and errors are delivered on the main looper unless the request was
 * cancelled meanwhile.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {

    /** Selects requests for cancelAll. */
    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    private final String name;

    private final int threadCount;

    private final BlockingQueue<Request<?>> waiting = new LinkedBlockingQueue<>();

    /** Requests added and not yet finished, for cancelAll. */
    private final Set<Request<?>> current = Collections.newSetFromMap(new ConcurrentHashMap<Request<?>, Boolean>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<Thread> threads = new ArrayList<>();

    public RequestQueue(String name, int threadCount) {
        this.name = name;
        this.threadCount = threadCount;
    }

    /** Starts the sending threads; does nothing when they already run. */
    public synchronized void start() {
        // A second call returns here and leaves the running threads as they are, whereas Volley's
        // RequestQueue.start() first stops its dispatchers and then starts new ones.
        if (!threads.isEmpty()) {
            return;
        }
        for (int i = 0; i < threadCount; i++) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    dispatchLoop();
                }
            }, "volley-" + name + "-" + i);
            thread.setDaemon(true);
            threads.add(thread);
            thread.start();
        }
    }

    public <T> Request<T> add(Request<T> request) {
        current.add(request);
        waiting.add(request);
        return request;
    }

    public void cancelAll(RequestFilter filter) {
        for (Request<?> request : current) {
            if (filter.apply(request)) {
                request.cancel();
            }
        }
    }

    public void cancelAll(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        cancelAll(new RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return tag.equals(request.getTag());
            }
        });
    }

    private void dispatchLoop() {
        while (true) {
            Request<?> request;
            try {
                request = waiting.take();
            } catch (InterruptedException e) {
                return;
            }
            process(request);
        }
    }

    private <T> void process(final Request<T> request) {
        if (request.isCanceled()) {
            current.remove(request);
            return;
        }
        Response<T> parsed;
        try {
            NetworkResponse networkResponse = performWithRetries(request);
            if (networkResponse == null) {
                // Cancelled while waiting for a retry.
                current.remove(request);
                return;
            }
            parsed = request.parseNetworkResponse(networkResponse);
        } catch (VolleyError error) {
            parsed = Response.error(error);
        } catch (RuntimeException e) {
            parsed = Response.error(new VolleyError(e));
        }
        final Response<T> response = parsed;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A request whose parsing gave no response delivers nothing.
                    if (response != null && !request.isCanceled()) {
                        if (response.isSuccess()) {
                            request.deliverResponse(response);
                        } else {
                            request.deliverError(response.error);
                        }
                    }
                } finally {
                    current.remove(request);
                }
            }
        });
    }

    private NetworkResponse performWithRetries(Request<?> request) throws VolleyError {
        while (!request.isCanceled()) {
            RetryPolicy policy = request.getRetryPolicy();
            try {
                return perform(request, policy.getCurrentTimeout());
            } catch (SocketTimeoutException e) {
                // Only a socket timeout leads to a retry here, whereas Volley's BasicNetwork also
                // retries after an HTTP 401 or 403 answer.
                policy.retry(new VolleyError(e));
            } catch (IOException e) {
                throw new VolleyError(e);
            }
        }
        return null;
    }

    private static NetworkResponse perform(Request<?> request, int timeoutMs) throws IOException, VolleyError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setRequestMethod(methodName(request.getMethod()));
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                if (request.getBodyContentType() != null) {
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                }
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            int statusCode = connection.getResponseCode();
            if (statusCode == -1) {
                throw new IOException("No valid HTTP response");
            }
            // Header names are matched without regard to case, as HTTP defines them.
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null && !field.getValue().isEmpty()) {
                    headers.put(field.getKey(), field.getValue().get(0));
                }
            }
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = in != null ? Request.readAll(in) : new byte[0];

            boolean notModified = statusCode == HttpURLConnection.HTTP_NOT_MODIFIED;
            NetworkResponse response = new NetworkResponse(statusCode, data, headers, notModified);
            if (!notModified && (statusCode < 200 || statusCode > 299)) {
                throw new VolleyError(response);
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static String methodName(int method) {
        switch (method) {
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            default:
                return "GET";
        }
    }
}
