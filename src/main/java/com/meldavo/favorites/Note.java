package com.meldavo.favorites;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A note on an item: an optional title and a body. Stored in the notes JSON files as
 * {"title": ..., "body": ...}.
 */
public class Note {

    private static final String TITLE = "title";
    private static final String BODY = "body";

    private String title;
    private String body;

    public Note(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public Note(JSONObject jsonObject) throws JSONException {
        this.title = jsonObject.isNull(TITLE) ? null : jsonObject.getString(TITLE);
        this.body = jsonObject.isNull(BODY) ? null : jsonObject.getString(BODY);
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(TITLE, title);
        jsonObject.put(BODY, body);
        return jsonObject;
    }
}
