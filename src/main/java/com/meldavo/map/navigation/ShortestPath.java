package com.meldavo.map.navigation;

import com.meldavo.map.Edge;
import com.meldavo.map.Vertex;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;

import java.util.ArrayList;

/**
 * A route from source to destination: its edges in order and its total weight. A weight of -1.0
 * with no edges means there is no route (or source and destination are the same).
 */
public class ShortestPath {

    private Vertex source;
    private Vertex destination;
    private double weight;
    private ArrayList<Edge> edges;

    public ShortestPath(Vertex source, Vertex destination, double weight, ArrayList<Edge> edges) {
        this.source = source;
        this.destination = destination;
        this.weight = weight;
        this.edges = edges != null ? edges : new ArrayList<Edge>();
    }

    /**
     * "source|destination", the key the path is stored under.
     */
    public String getUuid() {
        return FavoritesNavigationUtils.getShortestPathUuidForVertexes(source, destination);
    }

    public Vertex getSource() {
        return source;
    }

    public Vertex getDestination() {
        return destination;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * A copy, so a caller that reorders it (as for the reverse path) leaves this path's edges as
     * they are.
     */
    public ArrayList<Edge> getEdgesList() {
        return new ArrayList<Edge>(edges);
    }

    /**
     * The edge uuids joined by commas, e.g. "e1,e2".
     */
    public String getCommaSeparatedListString() {
        StringBuilder builder = new StringBuilder();
        for (Edge edge : edges) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(edge.getUuid());
        }
        return builder.toString();
    }
}
