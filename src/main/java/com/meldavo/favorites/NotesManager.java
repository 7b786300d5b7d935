package com.meldavo.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class specially helps in the SuperNotes implementation.
 * Features:
 * <ul>
 * <li>It holds all the notes for the current event in hashMap, for easy storage/modification</li>
 * </ul>
 */
public class NotesManager {
    /**
     * Passed with each entity alias when the notes file for that entity is created in
     * writeAllEntitiesNotesToFile.
     */
    static final String NOTES_FILE_SUFFIX = "_notes.json";
    private static NotesManager instance;
    /**
     * Kept so storeNotesToDisk can tell whether an earlier write is still pending or running.
     */
    private StoreNotesToDiskTask storeNotesToDiskTask;
    /**
     * This array holds all the entities that can have notes, Add more entities here if you allow them to
     * have notes
     */
    String[] canHaveNotesEntities = new String[]{DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.PEOPLE.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.RELATED_MODERATORS.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.TOP_SPONSOR.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.SPEAKER.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.SURVEY.name()};
    /**
     * Notes keyed first by the resolved entity alias, then by item uuid. After loading, every
     * alias in noteEntities has a map here, possibly empty.
     */
    private HashMap<DatabaseEntityHelper.DatabaseEntityAliases, HashMap<String, Note>> notes = new
            HashMap<>();
    /**
     * Set by every change to notes; cleared when a StoreNotesToDiskTask starts. A change made
     * while it writes is written by the next task, which onPostExecute starts.
     */
    private boolean notesModified = false;
    /**
     * Weak so this long-lived singleton does not keep a Context alive; each use checks get() for
     * null first.
     */
    private WeakReference<Context> weakContext;
    /**
     * Only these aliases are looped over for loading, counting, clearing and writing. A note
     * stored under an alias that appears only in canHaveNotesEntities is counted and written only
     * if that alias resolves to one of these.
     */
    private String[] noteEntities = {
            DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.SURVEY.name()};

    public NotesManager(Context context) {
        weakContext = new WeakReference<>(context);
    }

    /**
     * Singleton instance of NotesManager
     */
    public static NotesManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotesManager(context);
        }
        return instance;
    }

    /**
     * Concatenates the uuids of every entity in noteEntities. If two aliases resolve to the same
     * entity, its uuids are added twice.
     */
    public ArrayList<String> getNotesUUIDs() {
        List<String> entities = Arrays.asList(noteEntities);
        ArrayList<String> allUuids = new ArrayList<>();
        for (String entity : entities) {
            DatabaseEntityHelper.DatabaseEntityAliases aliases = DatabaseEntityHelper.resolveToDatabaseEntity
                    (entity);
            ArrayList<String> listOfUuids = getUuidsWithNotesForEntity(aliases);
            for (String uuid : listOfUuids) {
                allUuids.add(uuid);
            }
        }

        return allUuids;
    }

    /**
     * Builds an SQL condition selecting the rows that have notes. For SESSION with notes on a and
     * b this gives: SESSION.uuid in ('a','b') and SESSION.<ACCESS column> = '1'. With no notes the
     * list is empty: "in ()".
     */
    public String getAllNoteUuidsQueryForEntity(DatabaseEntityHelper.DatabaseEntityAliases entity) {
        DatabaseEntityHelper.DatabaseEntityAliases aliases = DatabaseEntityHelper
                .resolveToDatabaseEntity(entity.name());
        ArrayList<String> uuidsWithNotes = getUuidsWithNotesForEntity(aliases);

        StringBuilder notes = new StringBuilder();
        if (aliases == null) {
            notes.append(" uuid in (");
        } else {
            // ATTENDEES is matched on the column spelled UUID and gets no access filter below.
            if (aliases.equals(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES)) {
                notes.append(aliases).append(".UUID in (");
            } else {
                notes.append(aliases).append(".uuid in (");
            }
        }

        // Empty keys are skipped so that no '' entry ends up in the list.
        for (String key : uuidsWithNotes) {
            if (!TextUtils.isEmpty(key)) {
                // quotes are doubled so the uuid stays inside the SQL string literal
                notes.append("'").append(key.replace("'", "''")).append("',");
            }
        }

        // Drops the trailing comma left by the loop. If no uuid was added, the last character is
        // '(' and nothing is removed.
        if (notes.toString().substring(notes.length() - 1, notes.length()).equals(",")) {
            notes.deleteCharAt(notes.length() - 1);
        }

        notes.append(")");

        if (aliases != null && aliases.equals(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES)) {
            // no access flag column for attendees.
            notes.append("");
        } else {
            notes.append(" and ").append(aliases).append(".").append(EntityColumns.ACCESS)
                    .append(" = '1'");
        }

        return notes.toString();
    }

    /**
     * Helps to gauge which entities are actually supported by mega in the notes feature
     *
     * @param entity the entity to be tested
     * @return true if the entity can have notes
     */
    public boolean canEntityHaveNotes(DatabaseEntityHelper.DatabaseEntityAliases entity) {
        List<String> allItems = new ArrayList<>(Arrays.asList(canHaveNotesEntities));
        return allItems.contains(entity.name());
    }

    /**
     * @return the number of notes available on all the entities in the event
     */
    public int getNotesCount() {
        return getNotesUUIDs().size();
    }

    /**
     * @param entity the entity to be tested
     * @return return the number of notes available for the entity
     */
    public int getNotesCountForEntity(DatabaseEntityHelper.DatabaseEntityAliases entity) {
        int count = 0;
        DatabaseEntityHelper.DatabaseEntityAliases aliases = DatabaseEntityHelper
                .resolveToDatabaseEntity(entity.name());
        if (aliases != null && notes != null) {
            ArrayList<String> listOfUuids = getUuidsWithNotesForEntity(aliases);
            if (listOfUuids != null) {
                count = listOfUuids.size();
            }
        }
        return count;
    }

    /**
     * @param entity The entity to be tested
     * @param uuid   The UUID of the item to be tested
     * @return return true if there is a note available for an object for an entity
     */
    public boolean objectHasNote(DatabaseEntityHelper.DatabaseEntityAliases entity, String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases aliases = DatabaseEntityHelper
                .resolveToDatabaseEntity(entity.name());
        if (aliases != null && notes != null) {
            HashMap<String, Note> uuidsWithNotes = notes.get(aliases);
            if (uuidsWithNotes != null) {
                return uuidsWithNotes.containsKey(uuid);
            }
        }
        return false;
    }

    /**
     * @param entity The entity to be tested
     * @param uuid   The UUID of the item for which note Details are needed
     * @return The note available for the object having uuid in that entity
     */
    public Note getNoteForItem(DatabaseEntityHelper.DatabaseEntityAliases entity, String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases aliases = DatabaseEntityHelper
                .resolveToDatabaseEntity(entity.name());
        if (aliases != null && notes != null) {
            HashMap<String, Note> uuidsWithNotes = notes.get(aliases);
            if (uuidsWithNotes != null) {
                return uuidsWithNotes.get(uuid);
            }
        }
        return null;
    }

    /**
     * @param entity The entity to be tested
     * @param uuid   The UUID of the item for which the note is needed
     * @return return the note body for the entity, and the particular item
     */
    public String getNoteBodyForItem(DatabaseEntityHelper.DatabaseEntityAliases entity, String uuid) {
        Note note = getNoteForItem(entity, uuid);
        if (note != null) {
            return note.getBody();
        }
        return null;
    }

    /**
     * Remove notes associated with the entity and uuid
     *
     * @param entity The entity to be tested
     * @param uuid   The UUID of the item for which the note is needed
     */
    public synchronized void removeNoteForItem(DatabaseEntityHelper.DatabaseEntityAliases entity, String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases aliases = DatabaseEntityHelper
                .resolveToDatabaseEntity(entity.name());
        if (aliases != null && notes != null) {
            HashMap<String, Note> uuidsWithNotes = notes.get(aliases);
            if (uuidsWithNotes != null) {
                uuidsWithNotes.remove(uuid);
                // The entity keeps a map entry, empty, after its last note is removed.
                if (uuidsWithNotes.size() == 0) {
                    notes.put(aliases, new HashMap<String, Note>());
                }
            }
            notesModified = true;
        }
    }

    /**
     * Adds notes for an entity and uuid.
     *
     * @param entity    The entity to be tested
     * @param uuid      The UUID of the item for which the note is needed
     * @param noteTitle A string to hold the noteTitle
     * @param noteBody  A string to hold the noteBody
     */
    public synchronized void addNoteForItem(DatabaseEntityHelper.DatabaseEntityAliases entity, String uuid,
                               String noteTitle, String noteBody) {
        DatabaseEntityHelper.DatabaseEntityAliases aliases = DatabaseEntityHelper
                .resolveToDatabaseEntity(entity.name());
        if (aliases != null && notes != null) {
            HashMap<String, Note> listOfUuids = notes.get(aliases);
            if (listOfUuids == null) {
                listOfUuids = new HashMap<>();
                notes.put(aliases, listOfUuids);
            }
            Note note = new Note(noteTitle, noteBody);
            listOfUuids.put(uuid, note);
            notesModified = true;
        }
    }

    /**
     * Resets the notes of every entity to empty values.
     */
    public synchronized void deleteNotes() {
        List<String> entities = Arrays.asList(noteEntities);
        for (String entity : entities) {
            DatabaseEntityHelper.DatabaseEntityAliases aliases = DatabaseEntityHelper
                    .resolveToDatabaseEntity(entity);
            if (aliases != null && notes != null) {
                HashMap<String, Note> uuidsWithNotes = new HashMap<>();
                notes.put(aliases, uuidsWithNotes);
            }
        }
        notesModified = true;
    }

    /**
     * This method stores notes to the disk.
     * <p/>
     * NOTE: The storing to disk happens only if notes have been modified.
     */
    public void storeNotesToDisk() {
        if (isNotesModified()) {
            if (storeNotesToDiskTask != null) {
                if (storeNotesToDiskTask.getStatus() == AsyncTask.Status.FINISHED) {
                    storeNotesToDiskTask = new StoreNotesToDiskTask();
                    storeNotesToDiskTask.execute();
                }
            } else {
                storeNotesToDiskTask = new StoreNotesToDiskTask();
                storeNotesToDiskTask.execute();
            }
        }
    }

    /**
     * This method loads all the notes for the current event.
     */
    public void loadNotesForCurrentEvent() {
        List<String> entities = Arrays.asList(noteEntities);
        for (String aliasString : entities) {
            DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper
                    .resolveToDatabaseEntity(aliasString);
            loadCurrentEvenNotesFromDiskForEntity(alias);
        }
    }

    /**
     * This method migrates all the notes in the event from SharedPreferences to the disk.
     */
    public synchronized void migrateNotesFromSharedPreferences() {
        if (weakContext.get() != null) {
            SharedPreferences notesData = EventsManager.getEventNotesSharedPreferences(weakContext
                    .get().getApplicationContext
                            ());
            List<String> uuidsOfNotesInSharedPreferences = new ArrayList<>(notesData.getAll()
                    .keySet());
            List<String> entities = Arrays.asList(noteEntities);
            for (String aliasString : entities) {
                DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper
                        .resolveToDatabaseEntity(aliasString);
                HashMap<String, Note> uuidAndNotesInPreferences = getNotesForEntityFromSharedPreferences
                        (alias, uuidsOfNotesInSharedPreferences);
                HashMap<String, Note> uuidAndNotesInDisk = notes.get(alias);
                if (uuidAndNotesInDisk != null) {
                    for (String uuid : uuidAndNotesInPreferences.keySet()) {
                        if (!uuidAndNotesInDisk.containsKey(uuid)) {
                            Note note = uuidAndNotesInPreferences.get(uuid);
                            uuidAndNotesInDisk.put(uuid, note);
                        }
                    }
                    notes.put(alias, uuidAndNotesInDisk);
                }
            }
            // empty the sharedPreferences, the notes have been migrated to file.
            EventsManager.getEventNotesSharedPreferences(weakContext.get().getApplicationContext())
                    .edit().clear().apply();
            // Forced to true so the merged maps are written even if nothing new came from
            // preferences.
            notesModified = true;
            storeNotesToDisk();
        }
    }

    /**
     * A value may be a plain string, which becomes a body with no title, or a JSON object passed
     * to Note; any other type is skipped. A bad entry is logged and skipped without stopping the
     * rest. An absent or null object leaves the entity with an empty map.
     */
    private void loadCurrentEvenNotesFromDiskForEntity(DatabaseEntityHelper.DatabaseEntityAliases entity) {
        HashMap<String, Note> uuidsWithNotes = new HashMap<>();
        JSONObject jsonObject = getNoteJsonObjectForEntity(entity);
        if (jsonObject != null) {
            Iterator iter = jsonObject.keys();
            while (iter.hasNext()) {
                try {
                    String uuid = (String) iter.next();
                    Object result = jsonObject.get(uuid);
                    Note note = null;
                    if (result instanceof String) {
                        note = new Note(null, (String) result);
                    } else if (result instanceof JSONObject) {
                        note = new Note((JSONObject) result);
                    }
                    if (note != null) {
                        uuidsWithNotes.put(uuid, note);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        notes.put(entity, uuidsWithNotes);
    }

    /**
     * Returns an empty object when there is no file or reading throws.
     */
    private JSONObject getNoteJsonObjectForEntity(DatabaseEntityHelper.DatabaseEntityAliases entity) {
        JSONObject jsonObject = new JSONObject();
        try {
            File file = JsonStorageUtils.getCurrentEventNotesFileForEntity(entity);
            if (file != null) {
                jsonObject = FileUtils.getJSONObjectFromJSONFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Each preference key is tried against this entity's table and kept only when the lookup
     * yields content values. A missing preference value gives an empty body. Returns null when the
     * context is gone.
     */
    private HashMap<String, Note> getNotesForEntityFromSharedPreferences(DatabaseEntityHelper.DatabaseEntityAliases entity,
                                                                         List<String> notesUuids) {
        HashMap<String, Note> uuidAndNotesInPreferences = null;
        if (weakContext.get() != null) {
            uuidAndNotesInPreferences = new HashMap<>();
            for (String noteUuid : notesUuids) {
                ContentValues contentValues = DBQueriesProvider.getFirstRowQueryForEntity(weakContext.get(),
                        entity, EntityColumns.UUID, noteUuid, false).toContentValues(weakContext.get());
                if (contentValues != null) {
                    String noteBody = EventsManager.getEventNotesSharedPreferences(weakContext.get()
                            .getApplicationContext()).getString(noteUuid, "");
                    Note note = new Note(null, noteBody);
                    uuidAndNotesInPreferences.put(noteUuid, note);
                }
            }
        }
        return uuidAndNotesInPreferences;
    }

    private boolean isNotesModified() {
        return notesModified;
    }

    /**
     * Always returns a new list, empty when the entity has no map; changing it does not touch
     * notes.
     */
    public ArrayList<String> getUuidsWithNotesForEntity(DatabaseEntityHelper.DatabaseEntityAliases entity) {
        HashMap<String, Note> uuidsWithNotes = notes.get(entity);
        ArrayList<String> listOfUuids = new ArrayList<>();
        if (uuidsWithNotes != null) {
            Set<String> uuids = uuidsWithNotes.keySet();
            listOfUuids = new ArrayList<>(uuids);
        }
        return listOfUuids;
    }

    /**
     * Writes the files on a worker thread. Each map is turned into JSON while the main thread's
     * changes, which hold the same lock, wait.
     */
    public class StoreNotesToDiskTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            notesModified = false;
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            writeAllEntitiesNotesToFile();
            return null;
        }


        @Override
        protected void onPostExecute(final Void aVoid) {
            super.onPostExecute(aVoid);
            storeNotesToDiskTask = null;
            storeNotesToDisk();
        }

        private void writeAllEntitiesNotesToFile() {
            List<String> entities = Arrays.asList(noteEntities);
            for (String alias : entities) {
                // Entities whose notes file could not be created are not written.
                boolean notesFileForEntityExists =
                        JsonStorageUtils.createFavoritesOrNotesJsonFileForCurrentEventForEntity(alias,
                                NotesManager.NOTES_FILE_SUFFIX);
                if (notesFileForEntityExists) {
                    DatabaseEntityHelper.DatabaseEntityAliases aliases = DatabaseEntityHelper
                            .resolveToDatabaseEntity(alias);
                    writeNotesToFile(aliases);
                }
            }
        }

        /**
         * Overwrites the whole file with the current map. An entity with no map leaves its file
         * unchanged.
         */
        private void writeNotesToFile(DatabaseEntityHelper.DatabaseEntityAliases entity) {
            String notesFilePath = JsonStorageUtils.getCurrentEventNotesFileForEntity(entity)
                    .getAbsolutePath();
            JSONObject jsonObject;
            synchronized (NotesManager.this) {
                HashMap<String, Note> uuidsWithNotes = notes.get(entity);
                jsonObject = uuidsWithNotes != null ? JsonStorageUtils.getJsonObjectFromHashMap(uuidsWithNotes) : null;
            }
            if (jsonObject != null) {
                try {
                    FileWriter file = new FileWriter(notesFilePath);
                    file.write(jsonObject.toString());
                    System.out.println("Successfully Copied Note JSON Object to " + entity
                            + " File...");
                    file.flush();
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
