package com.meldavo.map.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.arasthel.asyncjob.AsyncJob;
import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.map.Edge;
import com.meldavo.map.Vertex;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;
import com.meldavo.widget.TimeWatch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Process-wide holder of the navigation graph, built from the node and edge tables. A shortest
 * path is read from the database first and computed with Dijkstra only when it is absent.
 */
public class MapNavigationManager {

    private static volatile MapNavigationManager instance;

    private Graph graph;
    private ArrayList<Edge> edgesList = new ArrayList<Edge>();
    private ArrayList<Vertex> nodes = new ArrayList<Vertex>();
    private HashMap<String, Vertex> nodeUuidsMap = new HashMap<String, Vertex>();
    /**
     * Held weakly so the singleton does not keep the context alive. Each entry point returns early
     * once it has been collected.
     */
    private WeakReference<Context> weakContext;
    
    public MapNavigationManager(Context context) {
    	weakContext = new WeakReference<Context>(context);
        // Init Manager
    	reset();
    }
    
    /**
     * The context passed on the first call is the one every later caller shares.
     */
    public static MapNavigationManager getInstance(Context context) {
		if (instance == null)
			synchronized (MapNavigationManager.class) {
				if (instance == null)
					instance = new MapNavigationManager(context);
			}
		return instance;
	}
    
    /**
     * Clears only the static reference. This object keeps its graph and lists, and the next
     * getInstance builds a new manager.
     */
    public void resetManager() {
    	instance = null;
    }

    public void createNavigationGraph() {
        // Order matters. Edges resolve their endpoints through nodeUuidsMap, which initializeNodes
        // fills, and the graph takes both lists. Any exception records the graph as not
        // initialized in shared preferences.
        AsyncJob.OnBackgroundJob createGraphInBackgroundJob = new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                try {
                    TimeWatch itemStart = TimeWatch.start();
                    //-- Initialize Nodes ------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                    initializeNodes();
                    itemStart.printTime("======> Finish Initialize Nodes");

                    //-- Initialize Edges ------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                    itemStart = TimeWatch.start();
                    initializeEdges();
                    itemStart.printTime("======> Finish Initialize Edges");

                    //-- Initialize Graph ------------------------------------------------------------------------------------------------------------------------------------------------------------------------
                    itemStart = TimeWatch.start();
                    initializeGraph();
                    itemStart.printTime("======> Finish Initialize Graph");
                    // Need to write on the preferences
                    NavigationUtils.saveGraphInitializedInSharedPreferences(weakContext.get(),true);

                    // PreCalculate MyPlan Paths Task
                    MapFavoritesNavigationManager.getInstance(weakContext.get()).preCalculateMapFavoritesNavigationShortestPathsTask();
                } catch (Exception e) {
                    // Need to write on the preferences
                    NavigationUtils.saveGraphInitializedInSharedPreferences(weakContext.get(),false);
                    e.printStackTrace();
                }

                // Runs after both success and failure, and only logs.
                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                    @Override
                    public void doInUIThread() {
                        // Done
                        Log.i("NavigationGraph", "Creation: DONE");
                    }
                });
            }
        };

        AsyncJob.doInBackground(createGraphInBackgroundJob, MultiEventsApplication.getInstance().getMapNavigationExecutorService());
    }
    /**
     * This method get the vertex that corresponds to a particular annotation.
     * @param annotationUuid the uuid of the annotation you want to get the vertex
     * @return the vertex that corresponds to that annotation
     */
    public Vertex getNodeForAnnotation(String annotationUuid) {
        // Linear scan that returns null when no vertex carries the uuid. annotationUuid must be
        // non-null, since equals is called on it.
        Vertex foundVertex = null;
        if (nodes!= null) {
            for (Vertex vertex : nodes) {
                if (annotationUuid.equals(vertex.annotationUuid)) {
                    foundVertex = vertex;
                    break;
                }
            }
        }
        
        return foundVertex;
    }
    /**
     * This method calculates the shortest path or presents if exists in sqlite database between the start and end vertexes.
     * @param start - beginning node of navigation to get his uuid
     * @param end - ending node of navigation to get its uuid
     * @return the shortest path between the start and end vertexes or null if there is no context
     */
    public ShortestPath getShortestPath(Vertex start, Vertex end) {
        if (weakContext.get() == null) return null;

        System.out.println("Get Shortest Path : " + start.getUuid() + " .... " + end.getUuid());
        TimeWatch itemStart = TimeWatch.start();
        // When start equals end, this placeholder (weight -1.0, no edges) is returned as is.
        // Nothing is looked up, computed or stored.
        ShortestPath foundShortestPath = new ShortestPath(start, end, -1.0, new ArrayList<Edge>());
        if (!start.equals(end)) {
            String shortestPathUuid = FavoritesNavigationUtils.getShortestPathUuidForVertexes(start, end);
            // Check if Event contains this ShortestPath saved in DB
            foundShortestPath = DatabaseUtils.getShortestPathFromDB(weakContext.get(), shortestPathUuid);
        }

        // A database miss runs Dijkstra from start, so createNavigationGraph must have built the
        // graph before this point.
        if (foundShortestPath == null) {
            // The found shortest path was not found in DB -- Need to calculate it...
            graph.dijkstra(start);
            foundShortestPath = graph.getShortestPath(start, end);
            // Store in DB
            FavoritesNavigationUtils.saveShortestPathInDB(weakContext.get(), foundShortestPath);

            // The reverse path is stored as well, so a later lookup from end to start hits the
            // database.
            if (!start.equals(end)) {
                // Save also the inverse shortest path
                ArrayList<Edge> edges = foundShortestPath.getEdgesList();
                Collections.reverse(edges);
                // Reuses the forward weight, so both stored directions carry the same total.
                ShortestPath inverseShortestPath = new ShortestPath(end, start, foundShortestPath.getWeight(), edges);
                FavoritesNavigationUtils.saveShortestPathInDB(weakContext.get(), inverseShortestPath);
            }
        }

        itemStart.printMillis("============> Calculate Shortest Path ");
        return foundShortestPath;
    }

    /***
     * Creates the nodes from data
     */
    private void initializeNodes() {
        // The nodes list is replaced, but nodeUuidsMap is only added to. With duplicate uuids the
        // list keeps both vertices and the map keeps the last one.
        if (weakContext.get() == null) return;

        // Find all nodes
        nodes = new ArrayList<Vertex>();

        Cursor cursor = DBQueriesProvider.getNodeQuery(weakContext.get(), null, null, null).toCursor(weakContext.get());
        try {
        // A null or empty cursor leaves nodes empty.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                ContentValues nodesValues = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(cursor, nodesValues);
                Vertex vertex = new Vertex(nodesValues);
                nodes.add(vertex);
                // PERFORMANCE IMPROVEMENT CASE -- Put in hashmap node with uuid
                nodeUuidsMap.put(vertex.getUuid(), vertex);

            } while (cursor.moveToNext());
        }
        } finally {
            if (cursor != null) cursor.close();
        }

    }
    
    /**
     * Create the graph of the map with the collected data about the nodes and edges in the map
     */
    private void initializeGraph() {
        if (weakContext.get() == null) return;

        graph = new Graph(weakContext.get(), edgesList, nodes);
    }

    /***
     * Creates the edges from data
     */
    private void initializeEdges() {
        // edgesList is appended to rather than replaced, so calling this again without reset
        // accumulates edges.
        if (weakContext.get() == null) return;

        Cursor cursor = DBQueriesProvider.getEdgesQuery(weakContext.get()).toCursor(weakContext.get());
        try {
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                ContentValues edgeValues = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(cursor, edgeValues);

                String nodeAUuid = edgeValues.getAsString(EntityColumns.EDGE.NODE_A);
                String nodeBUuid = edgeValues.getAsString(EntityColumns.EDGE.NODE_B);

                Vertex nodeA = nodeUuidsMap.get(nodeAUuid);
                Vertex nodeB = nodeUuidsMap.get(nodeBUuid);

                // Edges whose endpoint uuid matches no loaded node are dropped.
                if (nodeA != null && nodeB != null) {
                    Edge edge = new Edge(edgeValues, nodeA, nodeB);
                    edgesList.add(edge);
                }

            } while (cursor.moveToNext());
        }
        } finally {
            if (cursor != null) cursor.close();
        }
    }
    
    /**
     * Needs both the in-memory graph and the shared-preferences flag. After a process restart the
     * flag can be true while graph is still null.
     */
    public boolean isEventGraphCreated() {
        if (weakContext.get() == null) return false;
    	// Method for checking that exists a graph and also if symplegma has data for it
        boolean isNavigationGraphCreated = graph != null;
        boolean isEventNavigationGraphInitialized = NavigationUtils.isEventNavigationGraphInitialized(weakContext.get());
        return isNavigationGraphCreated && isEventNavigationGraphInitialized;
        
    }
    
    /**
     * Called from the constructor, so a new manager marks the graph as not initialized until
     * createNavigationGraph succeeds. This does not happen if the context is already gone.
     */
    private void reset() {
        if (weakContext.get() == null) return;

    	nodes.clear();
    	edgesList.clear();
    	nodeUuidsMap.clear();
    	graph = null;
    	NavigationUtils.saveGraphInitializedInSharedPreferences(weakContext.get(), false);
    }
}
