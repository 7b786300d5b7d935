package com.meldavo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the networking-API stand-in (not part of the app): the attendees of one attendee
 * network with their passwords, access codes, linked sign-in accounts, tags, sections, blocked
 * meeting times and uploaded photos, plus the session tokens and devices it hands out. It starts
 * from src/main/event-sources/networking/{network uuid}.json and keeps changes in memory.
 */
class NetworkStore {

    final String networkUuid;
    /** Attendee records by uuid, in the seed's order; the fields of the API plus email, password,
     * access_code, active, tags {event: [..]}, sections {event: [..]}, social_accounts, and
     * optionally permissions {event: {entities, menu}} (the limits of the attendee's access). */
    final Map<String, JsonObject> attendees = new LinkedHashMap<>();
    /** Section labels and available tags per event uuid. */
    final JsonObject sections;
    final JsonObject tags;
    /** Session token to attendee uuid. */
    final Map<String, String> sessions = new HashMap<>();
    /** Device id to its registration ({device_id, platform, push_token, attendee_uuid}). */
    final Map<String, JsonObject> devices = new HashMap<>();
    /** Uploaded photos by attendee uuid. */
    final Map<String, byte[]> images = new HashMap<>();

    NetworkStore(String networkUuid, File seed) throws IOException {
        this.networkUuid = networkUuid;
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement attendee : data.getAsJsonArray("attendees")) {
            JsonObject a = attendee.getAsJsonObject();
            attendees.put(a.get("uuid").getAsString(), a);
        }
        sections = data.getAsJsonObject("sections");
        tags = data.getAsJsonObject("tags");
    }

    synchronized String newSession(String attendeeUuid) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, attendeeUuid);
        XmppAccounts.register(attendeeUuid, token);
        return token;
    }

    synchronized JsonObject attendeeForToken(String token) {
        String uuid = token == null ? null : sessions.get(token);
        return uuid == null ? null : attendees.get(uuid);
    }

    synchronized JsonObject attendeeWith(String field, String value) {
        for (JsonObject a : attendees.values()) {
            if (a.has(field) && !a.get(field).isJsonNull() && a.get(field).getAsString().equalsIgnoreCase(value)) {
                return a;
            }
        }
        return null;
    }

    synchronized JsonObject attendeeWithAccount(String account) {
        for (JsonObject a : attendees.values()) {
            if (a.has("social_accounts") && a.getAsJsonArray("social_accounts").contains(new com.google.gson.JsonPrimitive(account))) {
                return a;
            }
        }
        return null;
    }

    /** The events an attendee belongs to: those of its sections, else every event of the network. */
    List<String> eventsOf(JsonObject attendee) {
        List<String> events = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : attendee.getAsJsonObject("sections").entrySet()) {
            events.add(e.getKey());
        }
        if (events.isEmpty()) {
            for (Map.Entry<String, JsonElement> e : sections.entrySet()) {
                events.add(e.getKey());
            }
        }
        return events;
    }

    /** Login answer: the token and the permissions of the attendee's events (empty: full access,
     * unless the attendee's record names limits for the event). */
    JsonObject loginAnswer(JsonObject attendee) {
        JsonObject answer = new JsonObject();
        answer.addProperty("session_token", newSession(attendee.get("uuid").getAsString()));
        answer.add("permissions", permissions(attendee));
        return answer;
    }

    JsonObject permissions(JsonObject attendee) {
        JsonObject events = new JsonObject();
        JsonObject limits = attendee.has("permissions") ? attendee.getAsJsonObject("permissions") : new JsonObject();
        for (String event : eventsOf(attendee)) {
            events.add(event, limits.has(event) ? limits.get(event).deepCopy() : new JsonObject());
        }
        JsonObject permissions = new JsonObject();
        permissions.add("events", events);
        return permissions;
    }

    /** The attendee as the API shows it; full adds the detail fields (sent with an ETag). */
    JsonObject toJson(JsonObject a, boolean full, String baseUrl) {
        String uuid = a.get("uuid").getAsString();
        String attendeeUrl = baseUrl + "/v1/networks/" + networkUuid + "/attendees/" + uuid;
        JsonObject json = new JsonObject();
        json.addProperty("uuid", uuid);
        json.addProperty("url", attendeeUrl);
        for (String field : new String[] {"title", "first_name", "last_name", "company", "position"}) {
            copy(a, json, field);
        }
        json.add("tags", a.has("tags") ? a.get("tags").deepCopy() : new JsonObject());
        String imageUrl = images.containsKey(uuid) ? baseUrl + "/v1/networks/" + networkUuid + "/images/" + uuid + ".jpg" : null;
        json.addProperty("meg_table_image_full_url", imageUrl);
        copy(a, json, "survey_answer_json_payload");
        if (full) {
            json.addProperty("image_full_url", imageUrl);
            json.addProperty("meg_basic_detail_image_full_url", imageUrl);
            for (String field : new String[] {"about_me", "about_my_company", "phone", "email", "twitter", "xing", "linkedin"}) {
                copy(a, json, field);
            }
            json.add("websites", a.has("websites") ? a.get("websites").deepCopy() : new JsonArray());
        }
        return json;
    }

    private static void copy(JsonObject from, JsonObject to, String field) {
        if (from.has(field) && !from.get(field).isJsonNull()) {
            to.add(field, from.get(field).deepCopy());
        }
    }

    /** Applies a profile update (PUT attendees/{uuid}); tags ("a|b") replace those of each of the attendee's events. */
    synchronized void update(JsonObject a, JsonObject body) {
        for (String field : new String[] {"title", "first_name", "last_name", "company", "position", "about_me",
                "about_my_company", "phone", "email", "twitter", "xing", "linkedin", "websites"}) {
            if (body.has(field)) {
                a.add(field, body.get(field).deepCopy());
            }
        }
        if (body.has("tags") && !body.get("tags").isJsonNull()) {
            JsonArray chosen = new JsonArray();
            for (String tag : body.get("tags").getAsString().split("\\|")) {
                if (!tag.trim().isEmpty()) {
                    chosen.add(tag.trim());
                }
            }
            JsonObject attendeeTags = new JsonObject();
            for (String event : eventsOf(a)) {
                attendeeTags.add(event, chosen.deepCopy());
            }
            a.add("tags", attendeeTags);
        }
        if (body.has("image") && body.get("image").isJsonObject()) {
            String data = body.getAsJsonObject("image").get("base64_encoded_data").getAsString();
            images.put(a.get("uuid").getAsString(), java.util.Base64.getMimeDecoder().decode(data));
        }
    }

    /** The attendees of one section of an event. */
    synchronized List<JsonObject> sectionMembers(String event, String label) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonObject a : attendees.values()) {
            JsonArray labels = a.getAsJsonObject("sections").getAsJsonArray(event);
            if (labels != null && labels.contains(new com.google.gson.JsonPrimitive(label))) {
                members.add(a);
            }
        }
        return members;
    }

    static String etag(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
