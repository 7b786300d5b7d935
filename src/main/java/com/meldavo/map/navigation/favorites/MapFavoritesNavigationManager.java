/*
 * Keeps an ordered list of the location UUIDs of the user's favorite booths and a cache of
 * shortest paths between every ordered pair of them, then orders that list into a walking tour.
 * The pre-calculation task rebuilds the list from the favorites and fills the cache through
 * MapNavigationManager, while the incremental task adds or removes one booth's locations as
 * favorites change. executeTSPTask then moves the chosen location to the front, copies the cached
 * paths into a square matrix and lets TSPCalculator reorder the list by nearest neighbour. The
 * list and the cache are shared between these steps, so the cache must hold every pair before a
 * tour is run.
 */
package com.meldavo.map.navigation.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.arasthel.asyncjob.AsyncJob;
import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.map.Edge;
import com.meldavo.map.Vertex;
import com.meldavo.map.navigation.MapNavigationManager;
import com.meldavo.map.navigation.NavigationUtils;
import com.meldavo.map.navigation.ShortestPath;
import com.meldavo.widget.TimeWatch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class MapFavoritesNavigationManager {

    /**
     * Held volatile so that the double-checked locking in getInstance hands other threads a fully
     * built manager.
     */
    private static volatile MapFavoritesNavigationManager instance;
    /**
     * Weak so the manager does not keep the context alive; once it is cleared, the methods that
     * need it return an empty or null result, or do nothing.
     */
    private WeakReference<Context> weakContext;
    /**
     * Square matrix indexed by positions in favoritesBoothLocationUuidList, where row i, column j
     * holds the path from location i to location j; it is rebuilt on each tour and nulled by
     * reset.
     */
    ShortestPath[][] adjacency_matrix;

    /**
     * Ordered location UUIDs with no duplicates; the tour reorders this list in place, so after
     * executeTSPTask its order is the visiting order.
     */
    ArrayList<String> favoritesBoothLocationUuidList = new ArrayList<>();
    /**
     * Keyed by the from-UUID concatenated with the to-UUID, so A then B and B then A are separate
     * entries; a location paired with itself maps to a path of weight -1.0 with no edges.
     */
    HashMap<String, ShortestPath> favoritesShortestPathsMap = new HashMap<>();

    public MapFavoritesNavigationManager(Context context) {
        weakContext = new WeakReference<>(context);
        reset();
    }

    /**
     * Only the context from the first call is kept; later calls return the existing manager and
     * ignore their argument.
     */
    public static MapFavoritesNavigationManager getInstance(Context context) {

        if (instance == null) {
            synchronized (MapFavoritesNavigationManager.class) {
                if (instance == null) {

                    instance = new MapFavoritesNavigationManager(context);

                }
            }
        }

        return instance;
    }

    /**
     * Drops the singleton so the next getInstance builds a new manager; this object's path map is
     * cleared as well, while its location list is left as is.
     */
    public void resetManager() {
        instance = null;
        favoritesShortestPathsMap.clear();
    }

    /**
     * Leaves the path map untouched, so cached pairs survive a rebuild of the list.
     */
    private void reset() {
        adjacency_matrix = null;
        favoritesBoothLocationUuidList.clear();
    }

    /**
     * Rebuilds the location list from the current favorites and computes paths for all pairs on
     * the application's map navigation executor; the main-thread callback only logs completion.
     */
    public void preCalculateMapFavoritesNavigationShortestPathsTask() {

        AsyncJob.OnBackgroundJob job = new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {

                TimeWatch timeWatch = TimeWatch.start();

                prepareFavoriteBoothLocationsArrayList();
                preCalculateFavoriteshortestPaths();

                timeWatch.printMillis("=======> Finish Pre Calculation of Shortest Paths");

                // Switch to UI Thread
                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {

                    @Override
                    public void doInUIThread() {
                        System.out.print("Finish Pre Calculate Map Favorites Navigation Shortest Paths Task");
                    }
                });
            }

        };

        AsyncJob.doInBackground(job, MultiEventsApplication.getInstance().getMapNavigationExecutorService());
    }

    /**
     * Keeps the list and cache in step with one booth being favorited or unfavorited. On add, the
     * booth's locations are appended and their paths to every listed location are computed; on
     * remove, only the list shrinks, and their cached paths stay in the map.
     */
    public void calculateMapFavoritesNavigationShortestPathsTask(final boolean remove, final String boothUuid) {

        AsyncJob.OnBackgroundJob job = new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {

                TimeWatch timeWatch = TimeWatch.start();

                ArrayList<String> newBoothLocations = getBoothLocationsArrayList(remove, boothUuid);
                if (!remove) {
                    calculateFavoritesShortestPaths(newBoothLocations);
                }

                timeWatch.printMillis("=======> Finish Calculation of Shortest Paths");

                // Switch to UI Thread
                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {

                    @Override
                    public void doInUIThread() {
                        System.out.print("Finish Calculate Map Favorites Navigation Shortest Paths Task");
                    }
                });
            }

        };

        AsyncJob.doInBackground(job, MultiEventsApplication.getInstance().getMapNavigationExecutorService());
    }

    /**
     * Returns false without running the tour when some off-diagonal pair has a weight of -1.0 in
     * either direction; the list then keeps the selected location at the front but is otherwise
     * left unordered. Every pair in the list must already be in the path map before this is
     * called.
     */
    public boolean executeTSPTask(String boothLocationUuidSelected) {

        // SelectedBooth first Index in list
        reorderSelectedBoothLocationToPositionInList(boothLocationUuidSelected, 0);

        boolean preparationSuccess = prepareAdjacencyMatrix();

        if (preparationSuccess) {
            printMatrix();
            executeTSP();
        }

        return preparationSuccess;
    }

    // getters and setters
    public ArrayList<String> getFavoritesBoothLocationUuidList() {
        return favoritesBoothLocationUuidList;
    }

    /**
     * True only when the context is alive, favorites navigation is enabled for the current event,
     * the event graph is built and the alias is BOOTH, compared by name ignoring case.
     */
    public boolean canCalculateShortestPaths(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        return (
                weakContext.get() != null
                        && CurrentEventConfigurationProvider.isFavoritesNavigationEnabled()
                        && MapNavigationManager.getInstance(weakContext.get()).isEventGraphCreated()
                        && alias.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name())
        );
    }

    public ArrayList<String> getFavoriteBoothUuidsList() {

        if (weakContext.get() == null) {
            return null;
        }

        return FavoritesManager.getInstance(weakContext.get()).getFavoriteUuidsForEntity(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
    }

    private void reorderBoothLocationsList(ArrayList<Integer> shortestPathPositionsList) {

        // The copy keeps each tour position pointing at the order from before reordering while the
        // live list is rearranged. For list [A,B,C] and tour [0,2,1]: A goes to 0, then C (old
        // index 2) goes to 1, giving [A,C,B], and B stays at 2.
        ArrayList<String> newFavoritesBoothLocationUuidList = new ArrayList<>(favoritesBoothLocationUuidList);
        for (int i = 0; i < shortestPathPositionsList.size(); i++) {

            int position = shortestPathPositionsList.get(i);
            String boothLocationUuid = newFavoritesBoothLocationUuidList.get(position);
            reorderSelectedBoothLocationToPositionInList(boothLocationUuid, i);
        }
    }

    /**
     * Moves the UUID by removing it and then inserting it at position, which must be a valid index
     * in the shortened list; a null or unlisted UUID is ignored.
     */
    private void reorderSelectedBoothLocationToPositionInList(String boothLocationUuidSelected, int position) {

        if (boothLocationUuidSelected == null
                || !favoritesBoothLocationUuidList.contains(boothLocationUuidSelected)) {
            return;
        }
        favoritesBoothLocationUuidList.remove(boothLocationUuidSelected);
        favoritesBoothLocationUuidList.add(position, boothLocationUuidSelected);
    }

    private void prepareFavoriteBoothLocationsArrayList() {

        // Clears the list and the matrix first, so a missing context or a missing favorites list
        // leaves the list empty rather than stale.
        reset();

        ArrayList<String> favoriteBoothUuidsList = getFavoriteBoothUuidsList();
        if (favoriteBoothUuidsList == null) {
            return;
        }
        for (String boothUuid : favoriteBoothUuidsList) {
            if (boothUuid == null) {
                continue;
            }

            ArrayList<String> boothLocations = getBoothLocationsListForBoothUuid(boothUuid);
            for (String boothLocation : boothLocations) {
                // A location shared by two favorite booths is listed only once.
                if (!favoritesBoothLocationUuidList.contains(boothLocation)) {
                    favoritesBoothLocationUuidList.add(boothLocation);
                }
            }
        }
    }

    /**
     * Adds or removes the given booth's locations, skipping those already present on add or absent
     * on remove, and returns all of that booth's locations either way so the caller knows which
     * ones need paths.
     */
    private ArrayList<String> getBoothLocationsArrayList(boolean remove, String newBoothUuid) {

        ArrayList<String> boothLocations = getBoothLocationsListForBoothUuid(newBoothUuid);
        for (String boothLocation : boothLocations) {

            if (remove && favoritesBoothLocationUuidList.contains(boothLocation)) {
                favoritesBoothLocationUuidList.remove(boothLocation);
            } else if (!remove && !favoritesBoothLocationUuidList.contains(boothLocation)) {
                favoritesBoothLocationUuidList.add(boothLocation);
            }
        }

        return boothLocations;
    }

    /**
     * Queries one booth's locations and collects the UUID column of each row, skipping null UUIDs;
     * it returns an empty list when the context is gone or the query yields no cursor, and closes
     * the cursor after reading.
     */
    private ArrayList<String> getBoothLocationsListForBoothUuid(String boothUuid) {

        ArrayList<String> boothLocationList;
        if (weakContext.get() == null) {
            boothLocationList = new ArrayList<>();
            return boothLocationList;
        }

        boothLocationList = new ArrayList<>();

        String[] projection = new String[]{EntityColumns._ID, EntityColumns.UUID, EntityColumns.BOOTH_NUMBER, EntityColumns.LOCATION};
        DBQuery boothLocationQuery = DBQueriesProvider.getBoothLocationQuery(weakContext.get(), boothUuid, EntityColumns.BOOTH, projection);

        Cursor locationCursor = boothLocationQuery.toCursor(weakContext.get());

        if (locationCursor != null) {
            int count = locationCursor.getCount();
            if (count > 0) {
                if (locationCursor.moveToFirst()) {
                    do {
                        ContentValues boothLocation = new ContentValues();
                        DatabaseUtils.copyCursorToContentValues(locationCursor, boothLocation);

                        String boothLocationUuid = boothLocation.getAsString(EntityColumns.UUID);
                        if (boothLocationUuid != null) {
                            boothLocationList.add(boothLocationUuid);
                        }

                    } while (locationCursor.moveToNext());
                }
            }
            locationCursor.close();
        }

        return boothLocationList;
    }

    /**
     * Visits each unordered pair once, with j starting at i: the diagonal gets a self path, and
     * each other pair has both directions stored by addShortestPathsToMap. With 3 locations this
     * is 6 iterations and 9 map entries; it always returns true.
     */
    private boolean preCalculateFavoriteshortestPaths() {

        int number_of_nodes = favoritesBoothLocationUuidList.size();
        for (int i = 0; i < number_of_nodes; i++) {
            for (int j = i; j < number_of_nodes; j++) {

                String boothLocation1 = favoritesBoothLocationUuidList.get(i);
                String boothLocation2 = favoritesBoothLocationUuidList.get(j);

                if (boothLocation1.equalsIgnoreCase(boothLocation2)) {
                    addSimilarShortestPathsToMap(boothLocation1);
                    continue;
                }

                addShortestPathsToMap(boothLocation1, boothLocation2);
            }
        }

        return true;
    }

    private boolean calculateFavoritesShortestPaths(ArrayList<String> newBoothLocations) {

        for (String boothLocation1 : newBoothLocations) {
            // The list already holds the new locations, so pairs among them are computed too, once
            // from each side.
            for (String boothLocation2 : favoritesBoothLocationUuidList) {

                if (boothLocation1.equalsIgnoreCase(boothLocation2)) {
                    addSimilarShortestPathsToMap(boothLocation1);
                    continue;
                }

                addShortestPathsToMap(boothLocation1, boothLocation2);
            }
        }

        return true;
    }

    private void addSimilarShortestPathsToMap(String boothLocation1) {

        if (weakContext.get() != null) {
            Vertex vertex = NavigationUtils.getVertexFromBoothLocationUuid(weakContext.get(), boothLocation1);
            // A weight of -1.0 marks a self path; prepareAdjacencyMatrix accepts it only on the
            // diagonal, and TSPCalculator never picks it.
            ShortestPath shortestPath = new ShortestPath(vertex, vertex, -1.0, new ArrayList<Edge>());

            // Explicitly set the path
            favoritesShortestPathsMap.put(boothLocation1.concat(boothLocation1), shortestPath);
        }
    }

    /**
     * Looks up each direction separately and stores both, so the matrix can hold different weights
     * for i to j and for j to i; nothing is stored if the context is gone.
     */
    private void addShortestPathsToMap(String boothLocation1, String boothLocation2) {

        if (weakContext.get() != null) {

            Vertex vertex1 = NavigationUtils.getVertexFromBoothLocationUuid(weakContext.get(), boothLocation1);
            Vertex vertex2 = NavigationUtils.getVertexFromBoothLocationUuid(weakContext.get(), boothLocation2);

            ShortestPath shortestPath1 = MapNavigationManager.getInstance(weakContext.get()).getShortestPath(vertex1, vertex2);
            ShortestPath shortestPath2 = MapNavigationManager.getInstance(weakContext.get()).getShortestPath(vertex2, vertex1);

            favoritesShortestPathsMap.put(boothLocation1.concat(boothLocation2), shortestPath1);
            favoritesShortestPathsMap.put(boothLocation2.concat(boothLocation1), shortestPath2);

        }
    }

    /**
     * Fills the matrix from the map, placing the i-to-j path above the diagonal and the j-to-i
     * path below it. It returns false at the first off-diagonal pair whose weight is -1.0 in
     * either direction, leaving the remaining cells null.
     */
    private boolean prepareAdjacencyMatrix() {

        int number_of_nodes = favoritesBoothLocationUuidList.size();
        adjacency_matrix = new ShortestPath[number_of_nodes][number_of_nodes];

        for (int i = 0; i < number_of_nodes; i++) {
            for (int j = i; j < number_of_nodes; j++) {

                String boothLocation1 = favoritesBoothLocationUuidList.get(i);
                String boothLocation2 = favoritesBoothLocationUuidList.get(j);

                ShortestPath shortestPath1 = favoritesShortestPathsMap.get(boothLocation1.concat(boothLocation2));
                ShortestPath shortestPath2 = favoritesShortestPathsMap.get(boothLocation2.concat(boothLocation1));

                // The i != j check exempts the diagonal, where -1.0 is the self-path marker.
                if ((shortestPath1.getWeight() == -1.0 || shortestPath2.getWeight() == -1.0) && i != j) {
                    return false;
                }

                adjacency_matrix[i][j] = shortestPath1;
                adjacency_matrix[j][i] = shortestPath2;
            }
        }

        return true;
    }

    /**
     * Logs the matrix row by row with weights cut to whole numbers, skipping null cells.
     */
    private void printMatrix() {

        for (ShortestPath[] anAdjacency_matrix : adjacency_matrix) {
            System.out.println("\n");
            for (int j = 0; j < adjacency_matrix.length; j++) {
                if (anAdjacency_matrix[j] == null) {
                    continue;
                }
                System.out.print((int) anAdjacency_matrix[j].getWeight() + "\t");
            }
        }
    }

    private void executeTSP() {

        TSPCalculator tspNearestNeighbour = new TSPCalculator();
        // The tour starts at index 0, where executeTSPTask placed the selected location; the
        // returned positions index the list as it was before reordering.
        ArrayList<Integer> shortestPathPositionsList = tspNearestNeighbour.calculateTsp(adjacency_matrix, 0);

        System.out.println("\n" + shortestPathPositionsList);

        reorderBoothLocationsList(shortestPathPositionsList);
    }
}
