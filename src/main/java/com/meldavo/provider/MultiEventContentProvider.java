/*
 * Maps content URIs to tables of the current event's SQLite database and runs queries and changes
 * on them. addContentProviderURI fills the static UriMatcher, and getAlias builds it on first use
 * if it has not run yet. getDatabase opens the database lazily on each call. The matcher and the
 * database handle are static, so all provider instances share them. The open, close and check
 * methods synchronize on the class. Because openDatabase returns early while a handle is open,
 * switching events needs closeDatabase before the next call opens the new event's database.
 * Changing writes notify their URI, and query cursors watch it.
 */
package com.meldavo.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.EventsManagerConstants;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;

import java.io.File;

/**
 * Serves the current event's database (android_data/database.sqlite of the event's unpacked
 * package). One URI per DatabaseEntityHelper alias, content://<authority>/<ALIAS>, reads and writes
 * the alias's table; the bare authority names no table. A sort order of "raw" (or ending in " raw")
 * marks the selection as a whole SQL statement, which is run as it is. A statement that fails gives
 * a null cursor.
 */
public class MultiEventContentProvider extends ContentProvider {

    private static final String RAW_SORT_ORDER = "raw";
    /**
     * One past the last alias ordinal, so it cannot clash with an alias code; with 5 aliases the
     * ordinals are 0 to 4 and ROOT is 5.
     */
    private static final int ROOT = DatabaseEntityHelper.DatabaseEntityAliases.values().length;

    private static UriMatcher uriMatcher;
    /**
     * Shared by every caller until closeDatabase runs; null while no event database is open.
     */
    private static SQLiteDatabase database;

    /**
     * Registers the URIs under the application's authority. Runs once at application start.
     */
    public static synchronized void addContentProviderURI() {
        String authority = MultiEventsApplication.getInstance().getContentProvider();
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // A null path registers the bare authority.
        uriMatcher.addURI(authority, null, ROOT);
        for (DatabaseEntityHelper.DatabaseEntityAliases alias : DatabaseEntityHelper.DatabaseEntityAliases.values()) {
            // Each alias's code is its ordinal, which getAlias turns back into the enum by
            // indexing values().
            uriMatcher.addURI(authority, alias.name(), alias.ordinal());
        }
    }

    /**
     * Opens the current event's database, if there is a current event and its database is on the
     * device. Does nothing while a database is open.
     */
    public static synchronized void openDatabase(Context context) {
        // isDatabaseOpen also checks isOpen(), so a handle that was closed some other way is
        // opened again.
        if (isDatabaseOpen()) {
            return;
        }
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event == null) {
            return;
        }
        File file = PackageManager.getInstance().getFile(event.getIdentifier(), EventsManagerConstants.PACKAGE_NAME_DATA,
                EventsManagerConstants.DATABASE_NAME);
        if (file == null) {
            LoggingUtils.logd("No database for event " + event.getIdentifier());
            return;
        }
        try {
            // Opened read-write because insert, update and delete use the same handle.
            database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLException e) {
            LoggingUtils.loge("Cannot open " + file, e);
            // No handle is kept, so the next getDatabase call tries to open the database again.
            database = null;
        }
    }

    public static synchronized void closeDatabase(Context context) {
        if (database != null) {
            database.close();
            // Clearing the field makes the next getDatabase open whichever event is current then.
            database = null;
        }
    }

    public static synchronized boolean isDatabaseOpen() {
        return database != null && database.isOpen();
    }

    private static synchronized SQLiteDatabase getDatabase(Context context) {
        // Opening on each call means a provider call picks up the database as soon as an event
        // that has one is current; the result is null otherwise.
        openDatabase(context);
        return database;
    }

    /**
     * The alias of an entity URI, or null for the root URI and unknown ones.
     */
    private static DatabaseEntityHelper.DatabaseEntityAliases getAlias(Uri uri) {
        if (uriMatcher == null) {
            addContentProviderURI();
        }
        int code = uriMatcher.match(uri);
        // NO_MATCH is -1, so unknown URIs give null, and so does the root.
        if (code < 0 || code == ROOT) {
            return null;
        }
        return DatabaseEntityHelper.DatabaseEntityAliases.values()[code];
    }

    private static boolean isRaw(String sortOrder) {
        if (sortOrder == null) {
            return false;
        }
        String order = sortOrder.trim();
        // Trimming first means trailing spaces are ignored. "raw" and "name raw" count as raw,
        // while "draw" does not, since it neither equals "raw" nor ends in " raw".
        return order.equals(RAW_SORT_ORDER) || order.endsWith(" " + RAW_SORT_ORDER);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getDatabase(getContext());
        if (db == null) {
            return null;
        }
        Cursor cursor;
        try {
            // A raw query ignores the URI, the projection and the sort. The selection is the whole
            // statement, with selectionArgs bound to its ? marks, so it runs even for the root URI
            // or an unknown URI.
            if (isRaw(sortOrder)) {
                cursor = db.rawQuery(selection, selectionArgs);
            } else {
                DatabaseEntityHelper.DatabaseEntityAliases alias = getAlias(uri);
                if (alias == null) {
                    return null;
                }
                // A sortOrder that is not raw is passed as ORDER BY.
                cursor = db.query(DatabaseEntityHelper.getTableName(alias), projection, selection, selectionArgs, null, null, sortOrder);
            }
        } catch (SQLException e) {
            // The failing statement is logged, and the caller gets null, just as when no database
            // is open.
            LoggingUtils.loge("Query failed on " + uri + ": " + selection, e);
            return null;
        }
        // Lets the cursor hear the notifyChange that insert, update and delete send for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = getAlias(uri);
        // Every alias gets a dir MIME type, since each URI names a whole table.
        return alias == null ? null : "vnd.android.cursor.dir/" + alias.name();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = getAlias(uri);
        SQLiteDatabase db = getDatabase(getContext());
        // Null both for an unknown URI and when no event database is open.
        if (alias == null || db == null) {
            return null;
        }
        long id = db.insert(DatabaseEntityHelper.getTableName(alias), null, values);
        // SQLiteDatabase.insert returns -1 on failure, and no change is notified then.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = getAlias(uri);
        SQLiteDatabase db = getDatabase(getContext());
        if (alias == null || db == null) {
            return 0;
        }
        int count = db.update(DatabaseEntityHelper.getTableName(alias), values, selection, selectionArgs);
        // Observers are told only when at least one row changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = getAlias(uri);
        SQLiteDatabase db = getDatabase(getContext());
        if (alias == null || db == null) {
            return 0;
        }
        // A null selection deletes every row of the table.
        int count = db.delete(DatabaseEntityHelper.getTableName(alias), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
