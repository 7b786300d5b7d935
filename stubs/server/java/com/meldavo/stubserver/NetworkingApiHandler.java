package com.meldavo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Stand-in for the attendee-management (networking) API (not part of the app), served by the
 * event-platform stand-in on the same port. Each network's data is a NetworkStore started from
 * {sources}/networking/{network uuid}.json. Calls (prefix /v1/networks/{network uuid}/; "token"
 * means the X-Session-Token header, answered 401 when unknown and 403 when its attendee is not
 * activated):
 *
 * POST auth/access_code_login {access_code}     200 {session_token, permissions}; 401 unknown
 *                                               code; 403 attendee already signed up
 * PUT  auth/access_code_resend, auth/password_reset {email}   200, or 404 for an unknown e-mail
 * POST auth/email_login {email, password}       200 {session_token, permissions}; 401
 * POST auth/email_add {email, password} token   200; 422 {code: missing_fields |
 *                                               signup_failure_email_already_taken}
 * POST auth/{xing,linkedin_v2,facebook_v2}_login   200 {session_token, permissions} for an
 *      access token of the sign-in stand-in (SignInHandler) whose account an attendee has; 401
 * POST auth/{xing,linkedin_v2,facebook_v2}_add  token: links that account to the attendee; 200
 * GET  me, attendees/{uuid}[?event_id=]         token: the attendee with ETag; 304 on If-None-Match
 * PUT  attendees/{uuid}                         token (own uuid): stores the profile; 200
 * GET  attendee_sections?event_id=              token: [{label, pageCount, url}]
 * GET  attendees?event_id=&section=             token: {items, URL, pageCount} with ETag; 304
 * GET  tags/{event}                             token: {tags: {available, selected}}
 * POST devices {device_id, platform, push_token}   token: registers this device; 200
 * DELETE devices/{device_id}                    token: removes it; 200, 404 when unknown
 * GET  permissions                              token: {permissions: {events}} with ETag; 304
 * GET  images/{uuid}.jpg                        an uploaded profile photo
 * Meetings, blocked times and survey answers: MeetingsApiHandler.
 */
public class NetworkingApiHandler implements HttpHandler {

    private final File sources;
    private final Supplier<String> baseUrl;
    private final Map<String, NetworkStore> networks = new HashMap<>();
    private final SignInHandler signIn;
    private final MeetingsApiHandler meetings;

    NetworkingApiHandler(File sources, Supplier<String> baseUrl, SignInHandler signIn) {
        this.sources = sources;
        this.baseUrl = baseUrl;
        this.signIn = signIn;
        this.meetings = new MeetingsApiHandler(sources, baseUrl);
    }

    /** Serves the networking API, the sign-in stand-in and the sign-in callback page on the server. */
    public static void register(HttpServer server, File sources, Supplier<String> baseUrl) {
        SignInHandler signIn = new SignInHandler();
        server.createContext("/v1/networks/", new NetworkingApiHandler(sources, baseUrl, signIn));
        server.createContext("/signin/", signIn);
        server.createContext("/social_callback", signIn);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().substring("/v1/networks/".length()).split("/", 2);
            NetworkStore store = network(parts[0]);
            if (store == null || parts.length < 2) {
                send(exchange, 404, null);
                return;
            }
            synchronized (store) {
                route(exchange, store, parts[1], exchange.getRequestMethod());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, null);
        }
    }

    private synchronized NetworkStore network(String uuid) throws IOException {
        NetworkStore store = networks.get(uuid);
        File seed = new File(sources, "networking/" + uuid + ".json");
        if (store == null && seed.isFile()) {
            store = new NetworkStore(uuid, seed);
            networks.put(uuid, store);
            meetings.data(store);
        }
        return store;
    }

    private void route(HttpExchange exchange, NetworkStore store, String path, String method) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("auth/")) {
            auth(exchange, store, path.substring("auth/".length()), method);
            return;
        }
        if (path.startsWith("images/") && method.equals("GET")) {
            byte[] image = store.images.get(path.substring("images/".length()).replace(".jpg", ""));
            if (image == null) {
                send(exchange, 404, null);
            } else {
                sendBytes(exchange, 200, "image/jpeg", image);
            }
            return;
        }
        JsonObject me = store.attendeeForToken(exchange.getRequestHeaders().getFirst("X-Session-Token"));
        if (me == null) {
            send(exchange, 401, null);
            return;
        }
        if (!me.get("active").getAsBoolean()) {
            send(exchange, 403, null);
            return;
        }
        String[] segments = path.split("/");
        if (path.equals("me") && method.equals("GET")) {
            sendTagged(exchange, store.toJson(me, true, baseUrl.get()));
        } else if (segments[0].equals("attendees") && segments.length == 2) {
            JsonObject attendee = store.attendees.get(segments[1]);
            if (attendee == null) {
                send(exchange, 404, null);
            } else if (method.equals("GET")) {
                sendTagged(exchange, store.toJson(attendee, true, baseUrl.get()));
            } else if (method.equals("PUT") && attendee == me) {
                store.update(me, body(exchange));
                send(exchange, 200, store.toJson(me, true, baseUrl.get()));
            } else {
                send(exchange, 403, null);
            }
        } else if (path.equals("attendee_sections") && method.equals("GET")) {
            JsonArray answer = new JsonArray();
            String event = query.get("event_id");
            JsonArray labels = store.sections.getAsJsonArray(event);
            for (JsonElement label : labels != null ? labels : new JsonArray()) {
                JsonObject section = new JsonObject();
                section.addProperty("label", label.getAsString());
                section.addProperty("pageCount", store.sectionMembers(event, label.getAsString()).size());
                section.addProperty("url", sectionUrl(store, event, label.getAsString()));
                answer.add(section);
            }
            send(exchange, 200, answer);
        } else if (path.equals("attendees") && method.equals("GET")) {
            String event = query.get("event_id");
            String label = query.get("section");
            JsonArray items = new JsonArray();
            for (JsonObject attendee : store.sectionMembers(event, label)) {
                items.add(store.toJson(attendee, false, baseUrl.get()));
            }
            JsonObject answer = new JsonObject();
            answer.add("items", items);
            answer.addProperty("URL", sectionUrl(store, event, label));
            answer.addProperty("pageCount", items.size());
            sendTagged(exchange, answer);
        } else if (segments[0].equals("tags") && segments.length == 2 && method.equals("GET")) {
            JsonObject tags = new JsonObject();
            JsonArray available = store.tags.getAsJsonArray(segments[1]);
            JsonArray selected = me.getAsJsonObject("tags").getAsJsonArray(segments[1]);
            tags.add("available", available != null ? available : new JsonArray());
            tags.add("selected", selected != null ? selected : new JsonArray());
            JsonObject answer = new JsonObject();
            answer.add("tags", tags);
            send(exchange, 200, answer);
        } else if (path.equals("devices") && method.equals("POST")) {
            JsonObject device = body(exchange);
            if (string(device, "device_id").isEmpty()) {
                send(exchange, 422, code("missing_fields"));
                return;
            }
            device.addProperty("attendee_uuid", me.get("uuid").getAsString());
            store.devices.put(device.get("device_id").getAsString(), device);
            send(exchange, 200, device);
        } else if (segments[0].equals("devices") && segments.length == 2 && method.equals("DELETE")) {
            send(exchange, store.devices.remove(segments[1]) != null ? 200 : 404, null);
        } else if (path.equals("permissions") && method.equals("GET")) {
            JsonObject answer = new JsonObject();
            answer.add("permissions", store.permissions(me));
            sendTagged(exchange, answer);
        } else if (!meetings.route(exchange, store, me, path, method, query)) {
            send(exchange, 404, null);
        }
    }

    private void auth(HttpExchange exchange, NetworkStore store, String call, String method) throws IOException {
        JsonObject body = body(exchange);
        JsonObject session = store.attendeeForToken(exchange.getRequestHeaders().getFirst("X-Session-Token"));
        if (call.equals("access_code_login") && method.equals("POST")) {
            JsonObject attendee = store.attendeeWith("access_code", string(body, "access_code"));
            if (attendee == null) {
                send(exchange, 401, null);
            } else if (attendee.has("password")) {
                send(exchange, 403, null);
            } else {
                send(exchange, 200, store.loginAnswer(attendee));
            }
        } else if ((call.equals("access_code_resend") || call.equals("password_reset")) && method.equals("PUT")) {
            JsonObject attendee = store.attendeeWith("email", string(body, "email"));
            boolean known = attendee != null && (call.equals("password_reset") || attendee.has("access_code"));
            send(exchange, known ? 200 : 404, null);
        } else if (call.equals("email_login") && method.equals("POST")) {
            JsonObject attendee = store.attendeeWith("email", string(body, "email"));
            if (attendee != null && attendee.has("password") && attendee.get("password").getAsString().equals(string(body, "password"))) {
                send(exchange, 200, store.loginAnswer(attendee));
            } else {
                send(exchange, 401, null);
            }
        } else if (call.equals("email_add") && method.equals("POST")) {
            String email = string(body, "email");
            String password = string(body, "password");
            JsonObject owner = email.isEmpty() ? null : store.attendeeWith("email", email);
            if (session == null) {
                send(exchange, 401, null);
            } else if (email.isEmpty() || password.isEmpty()) {
                send(exchange, 422, code("missing_fields"));
            } else if (owner != null && owner != session) {
                send(exchange, 422, code("signup_failure_email_already_taken"));
            } else {
                session.addProperty("email", email);
                session.addProperty("password", password);
                send(exchange, 200, new JsonObject());
            }
        } else if (call.matches("(xing|linkedin_v2|facebook_v2)_(login|add)") && method.equals("POST")) {
            String service = call.substring(0, call.indexOf('_'));
            String account = service.equals("xing")
                    ? signIn.accountForXing(string(body, "oauth_token"), string(body, "oauth_secret"))
                    : signIn.accountFor(service, string(body, "access_token"));
            if (account == null) {
                send(exchange, 401, null);
            } else if (call.endsWith("_add")) {
                if (session == null) {
                    send(exchange, 401, null);
                } else {
                    session.getAsJsonArray("social_accounts").add(service + ":" + account);
                    send(exchange, 200, new JsonObject());
                }
            } else {
                JsonObject attendee = store.attendeeWithAccount(service + ":" + account);
                if (attendee == null) {
                    send(exchange, 401, null);
                } else {
                    send(exchange, 200, store.loginAnswer(attendee));
                }
            }
        } else {
            send(exchange, 404, null);
        }
    }

    private String sectionUrl(NetworkStore store, String event, String label) throws UnsupportedEncodingException {
        return baseUrl.get() + "/v1/networks/" + store.networkUuid + "/attendees?event_id=" + event + "&section="
                + java.net.URLEncoder.encode(label, "UTF-8").replace("+", "%20");
    }

    private static JsonObject code(String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        return answer;
    }

    private static String string(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : "";
    }

    static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** 200 with an ETag over the answer, or 304 (with the same ETag) when the client holds it. */
    private static void sendTagged(HttpExchange exchange, JsonElement answer) throws IOException {
        String etag = NetworkStore.etag(answer.toString());
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
        } else {
            send(exchange, 200, answer);
        }
    }

    private static void send(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        sendBytes(exchange, status, "application/json; charset=utf-8",
                (answer != null ? answer.toString() : "{}").getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
