package com.meldavo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Part of the networking-API stand-in (not part of the app): meetings, their time slots, the
 * attendees' blocked times and survey answers, answered from memory. NetworkingApiHandler passes
 * it the calls it does not serve itself, after checking the session token. Each network starts
 * from {sources}/networking/{network uuid}-meetings.json: per event its time zone, its meeting
 * time spans ({start_time, end_time, interval}, epoch seconds) and meeting locations (a name per
 * language); per survey the answers other attendees already gave. A time slot is one interval of
 * a span at one location; its id is its number in that order, counted over all events.
 *
 * GET  meetings?event_uuid=[&state=]            [meeting] the logged attendee takes part in
 * POST meetings {event_uuid, invitee_uuid, time_slot_id}   200 {meeting} (pending); 422 {code:
 *      meeting_already_exists, uuid} while a pending or accepted one with the invitee exists,
 *      {code: time_no_longer_available} when the slot is taken or either party is busy
 * GET  meetings/{m}?event_uuid=                 {meeting}; 404 for others' meetings
 * PUT  meetings/{m}/accept, meetings/{m}/cancel {event_uuid}   200 {meeting}; 422 {code:
 *      action_not_allowed} (accept: only the invitee, while pending; cancel: while pending or
 *      accepted, the invitee's cancel of a pending request rejects it)
 * GET  meetings/availabilities?invitee_uuid=&event_uuid=   {availabilities: {yyyy-MM-dd: {HH:mm:
 *      [[location name, slot id]]}}} (event time zone) of the slots free for both and not taken
 * GET  blocked_times/{event}                    {availability: {event_time_spans, blocked_time_spans}}
 * PUT  blocked_times/{event} {blocked_time_spans}   stores the own blocked spans; 200 as GET
 * GET  surveys/{s}/answers                      the own answers, keyed by question
 * POST surveys/{s}/answers {survey_answer: {answers_json}}   merges the answers; the attendee's
 *      survey_answer_json_payload shows them; 200; 422 when answers_json is no JSON object
 * Meeting: {uuid, state, start_time, end_time, invitee, initiator, location_<language>}.
 */
class MeetingsApiHandler {

    private final File sources;
    private final Supplier<String> baseUrl;
    private final Map<NetworkStore, Data> data = new IdentityHashMap<>();

    MeetingsApiHandler(File sources, Supplier<String> baseUrl) {
        this.sources = sources;
        this.baseUrl = baseUrl;
    }

    /** Serves the call and returns true, or returns false when it is none of these calls. */
    boolean route(HttpExchange exchange, NetworkStore store, JsonObject me, String path, String method,
                  Map<String, String> query) throws IOException {
        Data d = data(store);
        String[] segments = path.split("/");
        String myUuid = me.get("uuid").getAsString();
        if (path.equals("meetings/availabilities") && method.equals("GET")) {
            send(exchange, 200, availabilities(d, store, query.get("event_uuid"), myUuid, query.get("invitee_uuid")));
        } else if (path.equals("meetings") && method.equals("GET")) {
            JsonArray answer = new JsonArray();
            for (JsonObject meeting : d.meetings.values()) {
                if (takesPart(meeting, myUuid) && meeting.get("event").getAsString().equals(query.get("event_uuid"))
                        && (query.get("state") == null || query.get("state").equals(meeting.get("state").getAsString()))) {
                    answer.add(toJson(d, store, meeting));
                }
            }
            send(exchange, 200, answer);
        } else if (path.equals("meetings") && method.equals("POST")) {
            createMeeting(exchange, d, store, myUuid, body(exchange));
        } else if (segments[0].equals("meetings") && segments.length >= 2 && segments.length <= 3) {
            JsonObject meeting = d.meetings.get(segments[1]);
            if (meeting == null || !takesPart(meeting, myUuid)) {
                send(exchange, 404, null);
            } else if (segments.length == 2 && method.equals("GET")) {
                send(exchange, 200, wrap("meeting", toJson(d, store, meeting)));
            } else if (segments.length == 3 && method.equals("PUT")) {
                updateMeeting(exchange, d, store, meeting, myUuid, segments[2]);
            } else {
                send(exchange, 404, null);
            }
        } else if (segments[0].equals("blocked_times") && segments.length == 2 && d.events.has(segments[1])) {
            if (method.equals("PUT")) {
                List<long[]> spans = new ArrayList<>();
                for (JsonElement span : body(exchange).getAsJsonArray("blocked_time_spans")) {
                    spans.add(new long[] {seconds(span, "start_time"), seconds(span, "end_time")});
                }
                d.blocked.computeIfAbsent(myUuid, k -> new LinkedHashMap<>()).put(segments[1], spans);
            } else if (!method.equals("GET")) {
                return false;
            }
            send(exchange, 200, blockedTimes(d, segments[1], myUuid));
        } else if (segments[0].equals("surveys") && segments.length == 3 && segments[2].equals("answers")) {
            Map<String, JsonObject> surveyAnswers = d.answers.computeIfAbsent(segments[1], k -> new LinkedHashMap<>());
            JsonObject mine = surveyAnswers.computeIfAbsent(myUuid, k -> new JsonObject());
            if (method.equals("POST")) {
                JsonObject given;
                JsonObject posted = body(exchange);
                try {
                    String answersJson = posted.getAsJsonObject("survey_answer").get("answers_json").getAsString();
                    JsonElement parsed = JsonParser.parseString(answersJson);
                    given = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    JsonObject code = new JsonObject();
                    code.addProperty("code", "missing_fields");
                    send(exchange, 422, code);
                    return true;
                }
                for (Map.Entry<String, JsonElement> answer : given.entrySet()) {
                    mine.add(answer.getKey(), answer.getValue());
                }
                showAnswers(me, mine);
                JsonObject surveyAnswer = new JsonObject();
                surveyAnswer.addProperty("answers_json", mine.toString());
                send(exchange, 200, wrap("survey_answer", surveyAnswer));
            } else if (method.equals("GET")) {
                send(exchange, 200, mine);
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ meetings

    private void createMeeting(HttpExchange exchange, Data d, NetworkStore store, String myUuid, JsonObject body) throws IOException {
        String event = body.has("event_uuid") ? body.get("event_uuid").getAsString() : "";
        String invitee = body.has("invitee_uuid") ? body.get("invitee_uuid").getAsString() : "";
        if (!store.attendees.containsKey(invitee) || invitee.equals(myUuid) || !body.has("time_slot_id")) {
            send(exchange, 404, null);
            return;
        }
        for (JsonObject meeting : d.meetings.values()) {
            if (isOpen(meeting) && meeting.get("event").getAsString().equals(event)
                    && takesPart(meeting, myUuid) && takesPart(meeting, invitee)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("code", "meeting_already_exists");
                answer.addProperty("uuid", meeting.get("uuid").getAsString());
                send(exchange, 422, answer);
                return;
            }
        }
        Slot slot = d.slot(body.get("time_slot_id").getAsInt());
        if (slot == null || !slot.event.equals(event) || !isFree(d, slot, myUuid, invitee)) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", "time_no_longer_available");
            send(exchange, 422, answer);
            return;
        }
        JsonObject meeting = new JsonObject();
        meeting.addProperty("uuid", UUID.randomUUID().toString());
        meeting.addProperty("event", event);
        meeting.addProperty("state", "pending");
        meeting.addProperty("slot", slot.id);
        meeting.addProperty("initiator", myUuid);
        meeting.addProperty("invitee", invitee);
        d.meetings.put(meeting.get("uuid").getAsString(), meeting);
        send(exchange, 200, wrap("meeting", toJson(d, store, meeting)));
    }

    private void updateMeeting(HttpExchange exchange, Data d, NetworkStore store, JsonObject meeting, String myUuid, String action) throws IOException {
        String state = meeting.get("state").getAsString();
        boolean invitee = meeting.get("invitee").getAsString().equals(myUuid);
        String newState = null;
        if (action.equals("accept") && invitee && state.equals("pending")) {
            newState = "accepted";
        } else if (action.equals("cancel") && isOpen(meeting)) {
            newState = invitee && state.equals("pending") ? "rejected" : "cancelled";
        } else if (!action.equals("accept") && !action.equals("cancel")) {
            send(exchange, 404, null);
            return;
        }
        if (newState == null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", "action_not_allowed");
            send(exchange, 422, answer);
            return;
        }
        meeting.addProperty("state", newState);
        send(exchange, 200, wrap("meeting", toJson(d, store, meeting)));
    }

    private static boolean takesPart(JsonObject meeting, String attendee) {
        return meeting.get("initiator").getAsString().equals(attendee) || meeting.get("invitee").getAsString().equals(attendee);
    }

    private static boolean isOpen(JsonObject meeting) {
        String state = meeting.get("state").getAsString();
        return state.equals("pending") || state.equals("accepted");
    }

    private JsonObject toJson(Data d, NetworkStore store, JsonObject meeting) {
        Slot slot = d.slot(meeting.get("slot").getAsInt());
        JsonObject json = new JsonObject();
        json.addProperty("uuid", meeting.get("uuid").getAsString());
        json.addProperty("state", meeting.get("state").getAsString());
        json.addProperty("start_time", slot.start);
        json.addProperty("end_time", slot.end);
        json.add("invitee", store.toJson(store.attendees.get(meeting.get("invitee").getAsString()), false, baseUrl.get()));
        json.add("initiator", store.toJson(store.attendees.get(meeting.get("initiator").getAsString()), false, baseUrl.get()));
        for (Map.Entry<String, JsonElement> name : location(d, slot).entrySet()) {
            json.add("location_" + name.getKey(), name.getValue());
        }
        return json;
    }

    // ------------------------------------------------------------------ slots and blocked times

    /** The slot's time is free for both attendees and its location is not taken. */
    private static boolean isFree(Data d, Slot slot, String first, String second) {
        for (JsonObject meeting : d.meetings.values()) {
            if (isOpen(meeting)) {
                Slot taken = d.slot(meeting.get("slot").getAsInt());
                boolean sameTime = taken.start < slot.end && taken.end > slot.start;
                if (taken.id == slot.id || sameTime && (takesPart(meeting, first) || takesPart(meeting, second))) {
                    return false;
                }
            }
        }
        return !isBlocked(d, slot, first) && !isBlocked(d, slot, second);
    }

    private static boolean isBlocked(Data d, Slot slot, String attendee) {
        Map<String, List<long[]>> events = d.blocked.get(attendee);
        List<long[]> spans = events == null ? null : events.get(slot.event);
        if (spans != null) {
            for (long[] span : spans) {
                if (span[0] < slot.end && span[1] > slot.start) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject availabilities(Data d, NetworkStore store, String event, String me, String invitee) {
        JsonObject days = new JsonObject();
        if (event != null && d.events.has(event) && store.attendees.containsKey(invitee)) {
            TimeZone zone = TimeZone.getTimeZone(d.events.getAsJsonObject(event).get("time_zone").getAsString());
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            dayFormat.setTimeZone(zone);
            timeFormat.setTimeZone(zone);
            for (Slot slot : d.slots) {
                if (slot.event.equals(event) && isFree(d, slot, me, invitee)) {
                    Date start = new Date(slot.start * 1000);
                    JsonObject times = days.has(dayFormat.format(start)) ? days.getAsJsonObject(dayFormat.format(start)) : new JsonObject();
                    days.add(dayFormat.format(start), times);
                    JsonArray locations = times.has(timeFormat.format(start)) ? times.getAsJsonArray(timeFormat.format(start)) : new JsonArray();
                    times.add(timeFormat.format(start), locations);
                    JsonArray pair = new JsonArray();
                    pair.add(location(d, slot).get("en").getAsString());
                    pair.add(String.valueOf(slot.id));
                    locations.add(pair);
                }
            }
        }
        return wrap("availabilities", days);
    }

    private static JsonObject blockedTimes(Data d, String event, String attendee) {
        JsonArray eventSpans = new JsonArray();
        for (JsonElement span : d.events.getAsJsonObject(event).getAsJsonArray("event_time_spans")) {
            JsonObject s = new JsonObject();
            for (String field : new String[] {"start_time", "end_time", "interval"}) {
                s.addProperty(field, span.getAsJsonObject().get(field).getAsString());
            }
            eventSpans.add(s);
        }
        JsonArray blockedSpans = new JsonArray();
        Map<String, List<long[]>> events = d.blocked.get(attendee);
        for (long[] span : events != null && events.get(event) != null ? events.get(event) : new ArrayList<long[]>()) {
            JsonObject s = new JsonObject();
            s.addProperty("start_time", String.valueOf(span[0]));
            s.addProperty("end_time", String.valueOf(span[1]));
            blockedSpans.add(s);
        }
        JsonObject availability = new JsonObject();
        availability.add("event_time_spans", eventSpans);
        availability.add("blocked_time_spans", blockedSpans);
        return wrap("availability", availability);
    }

    private static JsonObject location(Data d, Slot slot) {
        return d.events.getAsJsonObject(slot.event).getAsJsonArray("locations").get(slot.location).getAsJsonObject();
    }

    /** The attendee JSON's survey_answer_json_payload: [{answers_json: "<answers object>"}]. */
    private static void showAnswers(JsonObject attendee, JsonObject answers) {
        JsonObject entry = new JsonObject();
        entry.addProperty("answers_json", answers.toString());
        JsonArray payload = new JsonArray();
        payload.add(entry);
        attendee.addProperty("survey_answer_json_payload", payload.toString());
    }

    // ------------------------------------------------------------------ data

    /** The network's meeting data, started from its seed (which also shows the seeded survey answers on the attendees). */
    synchronized Data data(NetworkStore store) throws IOException {
        Data d = data.get(store);
        if (d == null) {
            File seed = new File(sources, "networking/" + store.networkUuid + "-meetings.json");
            JsonObject json = seed.isFile()
                    ? JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                    : new JsonObject();
            d = new Data(json.has("events") ? json.getAsJsonObject("events") : new JsonObject());
            JsonObject surveys = json.has("survey_answers") ? json.getAsJsonObject("survey_answers") : new JsonObject();
            for (Map.Entry<String, JsonElement> survey : surveys.entrySet()) {
                Map<String, JsonObject> given = d.answers.computeIfAbsent(survey.getKey(), k -> new LinkedHashMap<>());
                for (Map.Entry<String, JsonElement> attendee : survey.getValue().getAsJsonObject().entrySet()) {
                    given.put(attendee.getKey(), attendee.getValue().getAsJsonObject().deepCopy());
                    if (store.attendees.containsKey(attendee.getKey())) {
                        showAnswers(store.attendees.get(attendee.getKey()), attendee.getValue().getAsJsonObject());
                    }
                }
            }
            data.put(store, d);
        }
        return d;
    }

    private static class Slot {
        final int id;
        final String event;
        final long start;
        final long end;
        final int location;

        Slot(int id, String event, long start, long end, int location) {
            this.id = id;
            this.event = event;
            this.start = start;
            this.end = end;
            this.location = location;
        }
    }

    static class Data {
        final JsonObject events;
        final List<Slot> slots = new ArrayList<>();
        /** Meeting records by uuid: {uuid, event, state, slot, initiator, invitee}. */
        final Map<String, JsonObject> meetings = new LinkedHashMap<>();
        /** Blocked spans ({start, end} in seconds) by attendee and event. */
        final Map<String, Map<String, List<long[]>>> blocked = new LinkedHashMap<>();
        /** Answers by survey and attendee. */
        final Map<String, Map<String, JsonObject>> answers = new LinkedHashMap<>();

        Data(JsonObject events) {
            this.events = events;
            for (Map.Entry<String, JsonElement> event : events.entrySet()) {
                JsonObject e = event.getValue().getAsJsonObject();
                int locations = e.getAsJsonArray("locations").size();
                for (JsonElement span : e.getAsJsonArray("event_time_spans")) {
                    long interval = seconds(span, "interval");
                    for (long start = seconds(span, "start_time"); start + interval <= seconds(span, "end_time"); start += interval) {
                        for (int location = 0; location < locations; location++) {
                            slots.add(new Slot(slots.size() + 1, event.getKey(), start, start + interval, location));
                        }
                    }
                }
            }
        }

        Slot slot(int id) {
            return id >= 1 && id <= slots.size() ? slots.get(id - 1) : null;
        }
    }

    private static long seconds(JsonElement object, String field) {
        return Long.parseLong(object.getAsJsonObject().get(field).getAsString());
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.add(name, value);
        return answer;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(NetworkingApiHandler.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static void send(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        byte[] body = (answer != null ? answer.toString() : "{}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
