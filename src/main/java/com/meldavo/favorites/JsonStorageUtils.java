package com.meldavo.favorites;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The favourites and notes JSON files of the current event:
 * <user data>/<event identifier>/<ALIAS><suffix>, e.g. .../<event>/SESSION_notes.json.
 */
public class JsonStorageUtils {

    private static File getCurrentEventUserDataDirectory() {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null) {
            return null;
        }
        return new File(MultiEventsApplication.getInstance().getExternalUserDataStoragePath() + currentEvent.getIdentifier());
    }

    /**
     * Creates the file (holding an empty JSON object) when it is missing. Returns whether the file
     * exists afterwards; false when there is no current event.
     */
    public static boolean createFavoritesOrNotesJsonFileForCurrentEventForEntity(String aliasName, String suffix) {
        File directory = getCurrentEventUserDataDirectory();
        if (directory == null) {
            return false;
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, aliasName + suffix);
        if (!file.exists()) {
            try {
                FileWriter writer = new FileWriter(file);
                writer.write("{}");
                writer.close();
            } catch (IOException e) {
                LoggingUtils.loge("Cannot create " + file, e);
            }
        }
        return file.exists();
    }

    /**
     * Returns null when there is no current event or the file does not exist yet.
     */
    public static File getCurrentEventNotesFileForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        File directory = getCurrentEventUserDataDirectory();
        if (directory == null) {
            return null;
        }
        File file = new File(directory, alias.name() + NotesManager.NOTES_FILE_SUFFIX);
        return file.exists() ? file : null;
    }

    /**
     * {uuid: {"title": ..., "body": ...}, ...}
     */
    public static JSONObject getJsonObjectFromHashMap(HashMap<String, Note> uuidsWithNotes) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Note> entry : uuidsWithNotes.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue().toJSONObject());
            } catch (JSONException e) {
                LoggingUtils.loge("Cannot store the note of " + entry.getKey(), e);
            }
        }
        return jsonObject;
    }
}
