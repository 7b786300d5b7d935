package com.meldavo.map.navigation;

import android.content.Context;

import com.meldavo.map.Edge;
import com.meldavo.map.Vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * The undirected, weighted navigation graph of the map. dijkstra(source) computes the distances
 * from source; getShortestPath(source, end) then reads the route back.
 */
public class Graph {

    private final Map<String, Vertex> vertices = new HashMap<String, Vertex>();
    private final ArrayList<Edge> edges;

    public Graph(Context context, ArrayList<Edge> edges, ArrayList<Vertex> nodes) {
        this.edges = edges;
        for (Vertex node : nodes) {
            vertices.put(node.getUuid(), node);
        }
        // Each edge makes both end nodes neighbours of each other, with the edge's weight.
        for (Edge edge : edges) {
            Vertex nodeA = getGraphVertex(edge.getNodeA());
            Vertex nodeB = getGraphVertex(edge.getNodeB());
            if (nodeA != null && nodeB != null) {
                nodeA.neighbors.put(nodeB, edge.getWeight());
                nodeB.neighbors.put(nodeA, edge.getWeight());
            }
        }
    }

    /**
     * The graph's own vertex for the given one (matched by uuid), or null when it is not in the
     * graph. Callers may pass a vertex freshly read from the database.
     */
    private Vertex getGraphVertex(Vertex vertex) {
        return vertex == null ? null : vertices.get(vertex.getUuid());
    }

    public void dijkstra(Vertex sourceVertex) {
        for (Vertex vertex : vertices.values()) {
            vertex.minDistance = Integer.MAX_VALUE;
            vertex.previous = null;
        }
        Vertex source = getGraphVertex(sourceVertex);
        if (source == null) {
            return;
        }
        source.minDistance = 0;
        source.previous = source;

        PriorityQueue<Vertex> queue = new PriorityQueue<Vertex>();
        queue.add(source);
        while (!queue.isEmpty()) {
            Vertex current = queue.poll();
            for (Map.Entry<Vertex, Double> neighbor : current.neighbors.entrySet()) {
                Vertex next = neighbor.getKey();
                double distance = current.minDistance + neighbor.getValue();
                if (distance < next.minDistance) {
                    // The queue orders by minDistance, so the vertex is taken out before its
                    // distance changes and put back after.
                    queue.remove(next);
                    next.minDistance = distance;
                    next.previous = current;
                    queue.add(next);
                }
            }
        }
    }

    /**
     * The route found by the last dijkstra(start). An unreachable end gives weight -1.0 and no
     * edges.
     */
    public ShortestPath getShortestPath(Vertex start, Vertex end) {
        Vertex source = getGraphVertex(start);
        Vertex target = getGraphVertex(end);
        ArrayList<Edge> pathEdges = new ArrayList<Edge>();
        if (source == null || target == null || target.minDistance == Integer.MAX_VALUE) {
            return new ShortestPath(start, end, -1.0, pathEdges);
        }
        for (Vertex vertex = target; vertex.hasPrevious(); vertex = vertex.previous) {
            Edge edge = getEdge(vertex.previous, vertex);
            if (edge != null) {
                pathEdges.add(edge);
            }
        }
        Collections.reverse(pathEdges);
        return new ShortestPath(start, end, target.minDistance, pathEdges);
    }

    /**
     * The lightest edge joining the two vertices.
     */
    private Edge getEdge(Vertex first, Vertex second) {
        Edge found = null;
        for (Edge edge : edges) {
            if (edge.joins(first, second) && (found == null || edge.getWeight() < found.getWeight())) {
                found = edge;
            }
        }
        return found;
    }
}
