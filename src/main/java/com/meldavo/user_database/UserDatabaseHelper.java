package com.meldavo.user_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.AttendeeSectionQueries;
import com.meldavo.nativenetworking.database.RatingQueries;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's own database: the networking data (attendees, their sections, meetings, messages),
 * the ratings and the calendar entries the app made. The Queries classes issue the SQL; this
 * class creates the tables and lets loaders observe changes by key (an attendee or meeting uuid,
 * a section label, "allConversations", ...).
 */
public class UserDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "user_database.sqlite";
    private static final int DATABASE_VERSION = 1;

    /**
     * No UUID column.
     */
    private static final String[] ATTENDEE_SECTION_ATTENDEES_COLUMNS = { "ATTENDEE_UUID TEXT", "ATTENDEE_SECTION_UUID TEXT",
            "UNIQUE (ATTENDEE_UUID, ATTENDEE_SECTION_UUID) ON CONFLICT REPLACE" };

    /**
     * START_DATE and END_DATE are epoch milliseconds; MeetingQueries compares them with quoted
     * literals, which the INTEGER affinity turns into numbers. No _id or TITLE column: MeetingLoader
     * selects MEETING.* beside MEETING.UUID as _id and ATTENDEES.TITLE.
     */
    private static final String[] MEETING_COLUMNS = { "UUID TEXT PRIMARY KEY NOT NULL", "START_DATE INTEGER",
            "END_DATE INTEGER", "STATUS INTEGER", "REMOTE_ATTENDEE_UUID TEXT", "INITIATED_BY_REMOTE_ATTENDEE INTEGER", "LOCATION TEXT",
            "READ INTEGER" };

    private static final String[] MESSAGES_COLUMNS = { "_id INTEGER PRIMARY KEY AUTOINCREMENT", "UUID TEXT UNIQUE NOT NULL", "TYPE INTEGER",
            "TEXT TEXT", "TITLE TEXT", "LABEL TEXT", "URL TEXT", "TABLE_IMAGE_URL TEXT", "DETAIL_IMAGE_URL TEXT", "DATE INTEGER",
            "READ INTEGER", "IS_INCOMING INTEGER", "DELIVERY_STATUS INTEGER", "REMOTE_PARTICIPANT_UUID TEXT", "MEETING_UUID TEXT",
            "MEETING_STATUS INTEGER", "EVENT_UUID TEXT", "RELATED_ENTITY_UUID TEXT" };

    static final String CALENDAR_ENTRIES_TABLE = "CALENDAR_ENTRIES";
    static final String[] CALENDAR_ENTRIES_COLUMNS = { "ENTITY_UUID TEXT PRIMARY KEY NOT NULL ON CONFLICT REPLACE", "CALENDAR_EVENT_ID TEXT" };

    private static UserDatabaseHelper instance;

    private final Map<String, CopyOnWriteArrayList<ContentObserver>> observers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UserDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A null context falls back to the application's.
     */
    public static synchronized UserDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            Context appContext = context != null ? context.getApplicationContext() : MultiEventsApplication.getAppContext();
            instance = new UserDatabaseHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "ATTENDEES", AttendeeQueries.columns);
        createTable(db, "ATTENDEE_SECTIONS", AttendeeSectionQueries.columns);
        createTable(db, "ATTENDEE_SECTION_ATTENDEES", ATTENDEE_SECTION_ATTENDEES_COLUMNS);
        createTable(db, "MEETING", MEETING_COLUMNS);
        createTable(db, "MESSAGES", MESSAGES_COLUMNS);
        createTable(db, "RATING_TABLE", RatingQueries.columns);
        createTable(db, CALENDAR_ENTRIES_TABLE, CALENDAR_ENTRIES_COLUMNS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static void createTable(SQLiteDatabase db, String table, String[] columns) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + TextUtils.join(", ", columns) + ")");
    }

    /**
     * SELECT * FROM table followed by the caller's clause (WHERE ..., ORDER BY ...). Null when the
     * statement fails.
     */
    public Cursor query(String table, String whereAndOrderClause) {
        return rawQuery("SELECT * FROM " + table + " " + whereAndOrderClause);
    }

    /**
     * A query on ATTENDEES.
     */
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String orderBy) {
        try {
            return getReadableDatabase().query("ATTENDEES", projection, selection, selectionArgs, null, null, orderBy);
        } catch (SQLiteException e) {
            LoggingUtils.loge("Query on ATTENDEES failed", e);
            return null;
        }
    }

    /**
     * Null when the statement fails.
     */
    public Cursor rawQuery(String sql) {
        try {
            return getReadableDatabase().rawQuery(sql, null);
        } catch (SQLiteException e) {
            LoggingUtils.loge("Query failed: " + sql, e);
            return null;
        }
    }

    public long insertOrReplace(String table, ContentValues values) {
        return getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ContentValues getContentValuesFromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        return values;
    }

    /**
     * A select list naming each column with its table, e.g. ATTENDEES.UUID AS "ATTENDEES.UUID", so
     * that joined tables keep apart columns of the same name.
     */
    public String columns(List<String> columnNames, String table) {
        StringBuilder builder = new StringBuilder();
        for (String column : columnNames) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(table).append('.').append(column).append(" AS \"").append(table).append('.').append(column).append('"');
        }
        return builder.toString();
    }

    public void registerContentObserver(String key, ContentObserver observer) {
        synchronized (observers) {
            CopyOnWriteArrayList<ContentObserver> keyObservers = observers.get(key);
            if (keyObservers == null) {
                keyObservers = new CopyOnWriteArrayList<>();
                observers.put(key, keyObservers);
            }
            keyObservers.addIfAbsent(observer);
        }
    }

    public void unregisterContentObserver(String key, ContentObserver observer) {
        synchronized (observers) {
            CopyOnWriteArrayList<ContentObserver> keyObservers = observers.get(key);
            if (keyObservers != null) {
                keyObservers.remove(observer);
                if (keyObservers.isEmpty()) {
                    observers.remove(key);
                }
            }
        }
    }

    /**
     * Tells the observers of this key on the main thread; callable from any thread.
     */
    public void notifyObserversOnUIThread(final String key) {
        final CopyOnWriteArrayList<ContentObserver> keyObservers;
        synchronized (observers) {
            keyObservers = observers.get(key);
        }
        if (keyObservers == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ContentObserver observer : keyObservers) {
                    observer.dispatchChange(false, null);
                }
            }
        });
    }
}
