/*
 * Static helpers for map navigation: they turn database rows into graph objects (Vertex, Edge) or
 * a booth title, keep a graph-initialized flag in the event's shared preferences, build the
 * origin/destination picker list, and trigger graph construction. Each lookup runs a
 * DBQueriesProvider query, reads only the first row, closes the cursor and returns null when there
 * is no row. initializeMapNavigation builds or rebuilds the shared MapNavigationManager graph
 * before any favorites shortest-path work. That work only starts once a graph exists.
 */
package com.meldavo.map.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListViewFragmentWithFakeActionBar;
import com.meldavo.map.Edge;
import com.meldavo.map.Vertex;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;

public class NavigationUtils {

    /*
     * Loads a Vertex from DB for a exhibitor title original or destination.
     */
    public static Vertex getVertexFromBoothLocationUuid(Context context, String boothLocationUuid) {
        // Stays null when the cursor is null or empty; the cursor is closed on both paths.
        Vertex boothVertex = null;

        Cursor cursor = DBQueriesProvider.getAnnotationForBoothLocation(boothLocationUuid).toCursor(context);

        // get the CM4Annotation uuid
        if (cursor != null && cursor.moveToFirst()) {
            // Column 0 of the first row is the annotation uuid; any further matching rows are
            // ignored.
            String annotationUuid = cursor.getString(0);
            // The vertex comes from the navigation manager's in-memory graph, not from the row, so
            // the graph must already be created for this lookup to find a node.
            boothVertex = MapNavigationManager.getInstance(context).getNodeForAnnotation(annotationUuid);
        }
        if (cursor != null) {
            cursor.close();
        }

        return boothVertex;
    }

    /*
         * Loads a Vertex from DB for a entrance selection original or destination.
         */
    public static Vertex getVertexFromNodeUuid(Context context, String nodeUuid) {
        Vertex vertex = null;

        Cursor cursor = null;

        // Filters nodes by uuid and sorts by label ascending; the sort only decides which row is
        // first if several rows share the uuid.
        cursor = DBQueriesProvider.getNodeQuery(context, EntityColumns.NODE.UUID, nodeUuid, EntityColumns.LABEL + " ASC").toCursor(context);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ContentValues cv = new ContentValues();
                // The whole first row is copied so the Vertex constructor can read its columns by
                // name.
                DatabaseUtils.copyCursorToContentValues(cursor, cv);
                vertex = new Vertex(cv);
            }
            cursor.close();
        }

        return vertex;
    }

    public static Edge getEdgeFromUuid(Context context, String edgeUuid) {
        Edge resultEdge = null;
        Cursor cursor = DBQueriesProvider.getEdgeQuery(context, edgeUuid).toCursor(context);

        if (cursor != null && cursor.moveToFirst()) {
            ContentValues cv = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(cursor, cv);
            // Unlike Vertex, Edge is built with the context as well as the row values.
            resultEdge = new Edge(context, cv);
        }
        if (cursor != null) {
            cursor.close();
        }

        return resultEdge;
    }

    public static String getExhibitorTitleFromBoothLocationUuid(Context context, String boothLocationUuid) {
        String boothTitle = null;
        Cursor cursor = DBQueriesProvider.getBoothTitleFromBoothLocationUuid(boothLocationUuid).toCursor(context);

        if (cursor != null && cursor.moveToFirst()) {
            boothTitle = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return boothTitle;
    }

    public static void saveGraphInitializedInSharedPreferences(Context context, boolean saveValue) {
        // Same key and application-context preferences as isEventNavigationGraphInitialized;
        // apply() updates memory at once and writes to disk in the background.
        EventsManager.getEventSharedPreferences(context.getApplicationContext()).edit().putBoolean("EVENT_NAVIGATION_GRAPH_INITIALIZED", saveValue).apply();
    }

    public static boolean isEventNavigationGraphInitialized(Context context) {
        // Reads false when the flag was never saved.
        return EventsManager.getEventSharedPreferences(context.getApplicationContext()).getBoolean("EVENT_NAVIGATION_GRAPH_INITIALIZED", false);
    }

    public static ListViewFragment getMapNavigationExhibitorsListFragment(FragmentActivity activity, int selectionType) {
        String title = null;
        // Any selectionType other than these two ids leaves the title null.
        if (selectionType == R.id.origin_selection) {
            title = LocalizationManager.getString("map_navigation_prompt_select_origin");
        } else if (selectionType == R.id.destination_selection) {
            title = LocalizationManager.getString("map_navigation_prompt_select_destination");
        }

        ListViewFragment listViewFragment = new ListViewFragmentWithFakeActionBar(title, "meglink://maps/collection", selectionType);
        listViewFragment.setCancelable(true);
        listViewFragment.setStyle(1, 0);
        listViewFragment.setShowSearchBox(true);
        listViewFragment.setSearchBoxHint(LocalizationManager.getString("search"));

        //create entrances adapter
        CustomSimpleCursorAdapter entranceAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityHelper.DatabaseEntityAliases.NODE);
        ListQueryProvider entranceListQuery = new ListQueryProvider();
        entranceListQuery.entity = DatabaseEntityHelper.DatabaseEntityAliases.NODE;
        // Only nodes whose type is 'entrance' are listed, and the search box filters them by
        // label.
        entranceListQuery.query = EntityColumns.NODE.NODE_TYPE + "='entrance'";
        entranceListQuery.sortOrder = EntityColumns.LABEL + " ASC";
        entranceListQuery.filterColumn = EntityColumns.LABEL;
        entranceAdapter.setQueryProvider(entranceListQuery);

        //create exhibitors adapter
        CustomSimpleCursorAdapter boothAdapter = AdapterFactory.adapterForId(activity, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        ListQueryProvider boothListQuery = new ListQueryProvider();
        boothListQuery.entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        // Inner joins from booth through booth location and annotation (alias annot) to location
        // keep only booths that have a booth location with an annotation.
        boothListQuery.join = "  JOIN " +
                DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION + " ON " + DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION + "." + EntityColumns.BOOTH + "=" + DatabaseEntityHelper.DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID + "  JOIN " +
                DatabaseEntityHelper.DatabaseEntityAliases.LOCATION + " ON annot." + EntityColumns.MAP_LOCATION + "=" + EntityColumns.LOCATION + "." + EntityColumns.UUID + "  JOIN " +
                DatabaseEntityHelper.DatabaseEntityAliases.ANNOTATION + " annot ON annot." + EntityColumns.UUID + "=" + DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION + "." + EntityColumns.ANNOTATION;
        boothListQuery.sortOrder = EntityColumns.TITLE + " ASC";
        boothAdapter.setQueryProvider(boothListQuery);

        // Booth rows are grouped into sections by the first letter of the title.
        boothAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);

        if (EventsManager.getInstance().isKMApp()) {
            boothAdapter.setHideFirstSectionTopShadow(false);
        }

        // Each adapter is registered both as a query provider and as a list adapter; the entrance
        // adapter is added before the booth adapter.
        listViewFragment.addListQueryProvider(entranceAdapter);
        listViewFragment.addAdapter(entranceAdapter);

        listViewFragment.addListQueryProvider(boothAdapter);
        listViewFragment.addAdapter(boothAdapter);

        return listViewFragment;
    }

    public static void initializeMapNavigation(Context context, boolean forceRefresh) {

        // The graph is built only when navigation is enabled and the graph is either missing or a
        // refresh is forced. A forced refresh resets the manager first so the graph is rebuilt
        // from scratch.
        if (CurrentEventConfigurationProvider.isMapNavigationEnabled() && (!MapNavigationManager.getInstance(context).isEventGraphCreated() || forceRefresh)) {
            if (forceRefresh) {
                MapNavigationManager.getInstance(context).resetManager();
            }
            MapNavigationManager.getInstance(context).createNavigationGraph();
        }

        // Checked after the block above, so a graph created just now counts. Favorite shortest
        // paths are reset and recalculated only on a forced refresh.
        if (MapNavigationManager.getInstance(context).isEventGraphCreated() && CurrentEventConfigurationProvider.isFavoritesNavigationEnabled()) {
            if (forceRefresh) {
                MapFavoritesNavigationManager.getInstance(context).resetManager();
                MapFavoritesNavigationManager.getInstance(context).preCalculateMapFavoritesNavigationShortestPathsTask();
            }
        }
    }
}
