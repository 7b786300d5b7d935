package com.meldavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.map.Edge;
import com.meldavo.map.Vertex;
import com.meldavo.map.navigation.NavigationUtils;
import com.meldavo.map.navigation.ShortestPath;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Helpers over the event database, all going through the content provider.
 */
public class DatabaseUtils {

    /**
     * content://<authority>/<ALIAS>; a null alias gives the provider's root URI.
     */
    public static Uri getContentUri(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        Uri root = MultiEventsApplication.getInstance().getContentURI();
        if (alias == null) {
            return root;
        }
        return Uri.withAppendedPath(root, alias.name());
    }

    /**
     * Puts every column of the cursor's current row under its column name.
     */
    public static void copyCursorToContentValues(Cursor cursor, ContentValues values) {
        android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
    }

    /**
     * Whether the alias's own table has the column. False for a null alias and for aliases that
     * are no table of their own (TOP_SPONSOR, SPEAKER, MAP...): queries of those are written
     * against the real table, so no condition may be qualified with the alias name.
     */
    public static boolean columnInDBTableExists(Context context, DatabaseEntityHelper.DatabaseEntityAliases alias, String column) {
        if (alias == null || context == null || !alias.name().equals(DatabaseEntityHelper.getTableName(alias))) {
            return false;
        }
        boolean exists = false;
        Cursor cursor = context.getContentResolver().query(getContentUri(alias), null,
                "PRAGMA table_info(" + alias.name() + ")", null, "raw");
        if (cursor != null) {
            int nameIndex = cursor.getColumnIndex("name");
            while (!exists && cursor.moveToNext()) {
                exists = cursor.getString(nameIndex).equalsIgnoreCase(column);
            }
            cursor.close();
        }
        return exists;
    }

    public static Vector<String> getVectorFromSpaceSeparatedString(String text) {
        Vector<String> parts = new Vector<>();
        if (text != null) {
            for (String part : text.split(" ")) {
                if (part.length() > 0) {
                    parts.add(part);
                }
            }
        }
        return parts;
    }

    /**
     * False only for a detail meglink (".../<ENTITY>/<uuid>") of the current event whose row is
     * missing or hidden by the access rule; other links (another event's too: that event decides
     * once it is open), and any link while the database cannot be read, are accessible.
     */
    public static boolean isMeglinkAccessible(Context context, String meglink) {
        if (TextUtils.isEmpty(meglink) || !FragmentUtils.isMeglinkFromCurrentEvent(meglink)) {
            return true;
        }
        DatabaseEntityHelper.DatabaseEntityAliases alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
        if (alias == null || TextUtils.isEmpty(uuid) || uuid.equals("collection")
                || !columnInDBTableExists(context, alias, EntityColumns.ACCESS)) {
            return true;
        }
        Cursor cursor = DBQueriesProvider.getFirstRowQueryForEntity(context, alias, EntityColumns.UUID, uuid, false).toCursor(context);
        if (cursor == null) {
            return true;
        }
        boolean accessible = cursor.getCount() > 0;
        cursor.close();
        return accessible;
    }

    /**
     * The visible sessions that start on the day of dayMillis, optionally narrowed by query.
     */
    public static Cursor getCursorForSessionDay(Context context, long dayMillis, String query) {
        String dayQuery = EntityColumns.START_TIME_EPOCH + " >= " + DateTimeUtils.getStartOfDay(dayMillis)
                + " and " + EntityColumns.START_TIME_EPOCH + " <= " + DateTimeUtils.getEndOfDay(dayMillis);
        if (!TextUtils.isEmpty(query)) {
            dayQuery += " and (" + query + ")";
        }
        return DBQueriesProvider.getSessionQuery(context, null, null, dayQuery).toCursor(context);
    }

    /**
     * Whether any visible row of the entity has a value in the column, so that a filter by it
     * would show something.
     */
    public static boolean isFavoritesFilterForEntityEnabled(Context context, DatabaseEntityHelper.DatabaseEntityAliases alias, String column) {
        if (!columnInDBTableExists(context, alias, column)) {
            return false;
        }
        String query = "length(" + DatabaseEntityHelper.getTableName(alias) + "." + column + ") > 0";
        return hasRows(DBQueriesProvider.getQueryForEntity(context, alias, new String[]{EntityColumns._ID}, query, null).toCursor(context));
    }

    /**
     * Whether the entity's rows that pass currentFilter use any track.
     */
    public static boolean isTracksForEntityEnabled(Context context, String currentFilter, DatabaseEntityHelper.DatabaseEntityAliases alias) {
        return hasRows(DBQueriesProvider.getTracksQueryForEntity(context, alias, currentFilter).toCursor(context));
    }

    /**
     * The title of the row with the uuid, or null.
     */
    public static String getMenuItemTitleFromDatabase(Context context, String uuid, DatabaseEntityHelper.DatabaseEntityAliases alias) {
        ContentValues values = DBQueriesProvider.getFirstRowQueryForEntity(context, alias, EntityColumns.UUID, uuid, true).toContentValues(context);
        return values == null ? null : values.getAsString(EntityColumns.TITLE);
    }

    /**
     * The navigation node placed on the annotation, or null.
     */
    public static Vertex getNodeForAnnotation(Context context, String annotationUuid) {
        ContentValues values = DBQueriesProvider.getNodeQuery(context, EntityColumns.NODE.ANNOTATION_UUID, annotationUuid, null).toContentValues(context);
        return values == null ? null : new Vertex(values);
    }

    /**
     * The stored shortest path with the uuid ("<source>|<destination>"), or null when none is stored.
     */
    public static ShortestPath getShortestPathFromDB(Context context, String uuid) {
        ContentValues values = DBQueriesProvider.getShortestPathFirstRowQuery(uuid).toContentValues(context);
        if (values == null) {
            return null;
        }
        Vertex source = NavigationUtils.getVertexFromNodeUuid(context, values.getAsString(EntityColumns.SHORTEST_PATH.SOURCE));
        Vertex destination = NavigationUtils.getVertexFromNodeUuid(context, values.getAsString(EntityColumns.SHORTEST_PATH.DESTINATION));
        Double weight = values.getAsDouble(EntityColumns.SHORTEST_PATH.WEIGHT);
        ArrayList<Edge> edges = new ArrayList<>();
        String edgeUuids = values.getAsString(EntityColumns.SHORTEST_PATH.EDGES);
        if (!TextUtils.isEmpty(edgeUuids)) {
            for (String edgeUuid : edgeUuids.split(",")) {
                Edge edge = NavigationUtils.getEdgeFromUuid(context, edgeUuid.trim());
                if (edge != null) {
                    edges.add(edge);
                }
            }
        }
        return new ShortestPath(source, destination, weight == null ? -1.0 : weight, edges);
    }

    private static boolean hasRows(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        boolean hasRows = cursor.getCount() > 0;
        cursor.close();
        return hasRows;
    }
}
