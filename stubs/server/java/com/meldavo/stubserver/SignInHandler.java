package com.meldavo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Plain stand-in for the Xing, LinkedIn and Facebook sign-in services (not part of the app) and
 * for the event platform's sign-in callback page. Each service has one member, "member-1", who
 * approves every sign-in at once (no log-in page). The app's scribejava provider definitions
 * (stubs/lib/com/github/scribejava/apis) point here.
 *
 * POST /signin/xing/request_token        OAuth 1.0a request token (form answer)
 * GET  /signin/xing/authorize?oauth_token=   redirects to the callback with oauth_token and oauth_verifier
 * POST /signin/xing/access_token         access token for the verified request token
 * GET  /signin/{linkedin,facebook}/authorize?redirect_uri=&state=   redirects with code and state
 * POST|GET /signin/{linkedin,facebook}/access_token (code)   {"access_token", "expires_in"}
 * GET  /social_callback?scheme=&...      the callback page: redirects into the app,
 *                                        {scheme}://oauth?{the other parameters}
 */
class SignInHandler implements HttpHandler {

    static final String MEMBER = "member-1";

    /** Xing request tokens (by token): {secret, callback, verifier}. */
    private final Map<String, String[]> requestTokens = new HashMap<>();
    /** Issued access tokens ("service:token" or "xing:token:secret") to the member. */
    private final Map<String, String> accessTokens = new HashMap<>();
    /** OAuth 2 codes ("service:code") to the member. */
    private final Map<String, String> codes = new HashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (this) {
                route(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = NetworkingApiHandler.query(exchange.getRequestURI().getRawQuery());
        params.putAll(NetworkingApiHandler.query(new String(NetworkingApiHandler.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim()));
        params.putAll(oauthHeader(exchange.getRequestHeaders().getFirst("Authorization")));

        if (path.equals("/social_callback")) {
            StringBuilder target = new StringBuilder(params.get("scheme")).append("://oauth?");
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query.split("&")) {
                if (!pair.startsWith("scheme=")) {
                    target.append(pair).append('&');
                }
            }
            redirect(exchange, target.substring(0, target.length() - 1));
        } else if (path.equals("/signin/xing/request_token")) {
            String token = UUID.randomUUID().toString();
            String secret = UUID.randomUUID().toString();
            requestTokens.put(token, new String[] {secret, params.get("oauth_callback"), null});
            send(exchange, 200, "application/x-www-form-urlencoded",
                    "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        } else if (path.equals("/signin/xing/authorize")) {
            String[] request = requestTokens.get(params.get("oauth_token"));
            if (request == null) {
                send(exchange, 401, "text/plain", "unknown request token");
                return;
            }
            request[2] = UUID.randomUUID().toString();
            String callback = callbackAddress(request[1]);
            redirect(exchange, callback + (callback.contains("?") ? "&" : "?") + "oauth_token="
                    + params.get("oauth_token") + "&oauth_verifier=" + request[2]);
        } else if (path.equals("/signin/xing/access_token")) {
            String[] request = requestTokens.remove(params.get("oauth_token"));
            if (request == null || request[2] == null || !request[2].equals(params.get("oauth_verifier"))) {
                send(exchange, 401, "text/plain", "request token not authorized");
                return;
            }
            String token = UUID.randomUUID().toString();
            String secret = UUID.randomUUID().toString();
            accessTokens.put("xing:" + token + ":" + secret, MEMBER);
            send(exchange, 200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret=" + secret);
        } else if (path.matches("/signin/(linkedin|facebook)/authorize")) {
            String service = path.split("/")[2];
            String code = UUID.randomUUID().toString();
            codes.put(service + ":" + code, MEMBER);
            String redirectUri = callbackAddress(params.get("redirect_uri"));
            redirect(exchange, redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code
                    + (params.containsKey("state") ? "&state=" + params.get("state") : ""));
        } else if (path.matches("/signin/(linkedin|facebook)/access_token")) {
            String service = path.split("/")[2];
            String member = codes.remove(service + ":" + params.get("code"));
            if (member == null) {
                send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            accessTokens.put(service + ":" + token, member);
            send(exchange, 200, "application/json", "{\"access_token\":\"" + token + "\",\"expires_in\":5184000}");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /** The member an issued Xing access token belongs to, or null. */
    synchronized String accountForXing(String token, String secret) {
        return accessTokens.get("xing:" + token + ":" + secret);
    }

    /** The member an issued LinkedIn ("linkedin") or Facebook ("facebook") access token belongs to, or null. */
    synchronized String accountFor(String service, String token) {
        return accessTokens.get(service + ":" + token);
    }

    /**
     * The callback address the app gave. The app builds it with Uri.Builder.authority, which
     * encodes the ':' before a port; the callback page of this stand-in runs on a port, so the
     * separator is restored.
     */
    private static String callbackAddress(String callback) {
        return callback.replaceFirst("^(https?://[^/?%]+)%3A", "$1:");
    }

    /** The parameters of an OAuth 1.0a Authorization header. */
    private static Map<String, String> oauthHeader(String header) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (header != null && header.startsWith("OAuth ")) {
            for (String part : header.substring("OAuth ".length()).split(",")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2) {
                    params.put(kv[0], URLDecoder.decode(kv[1].replace("\"", ""), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
