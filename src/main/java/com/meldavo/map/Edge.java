package com.meldavo.map;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.PointF;

import com.meldavo.database.generated.EntityColumns;
import com.meldavo.map.navigation.NavigationUtils;

/**
 * An undirected edge of the navigation graph between two nodes. The EDGE table holds no weight,
 * so the weight is the distance between the two nodes' normalized positions.
 */
public class Edge {

    private String uuid;
    private Vertex nodeA;
    private Vertex nodeB;
    private double weight;

    /**
     * Edge of the in-memory graph, whose end nodes are already loaded.
     */
    public Edge(ContentValues edgeValues, Vertex nodeA, Vertex nodeB) {
        this.uuid = edgeValues.getAsString(EntityColumns.EDGE.UUID);
        this.nodeA = nodeA;
        this.nodeB = nodeB;
        this.weight = getDistance(nodeA, nodeB);
    }

    /**
     * Edge read back from the database; its end nodes are loaded by uuid.
     */
    public Edge(Context context, ContentValues edgeValues) {
        this(edgeValues,
                NavigationUtils.getVertexFromNodeUuid(context, edgeValues.getAsString(EntityColumns.EDGE.NODE_A)),
                NavigationUtils.getVertexFromNodeUuid(context, edgeValues.getAsString(EntityColumns.EDGE.NODE_B)));
    }

    /**
     * 0 when a node or one of its coordinates is missing.
     */
    private static double getDistance(Vertex a, Vertex b) {
        if (a == null || b == null) {
            return 0;
        }
        PointF pointA = a.getCentroidNormalizedPoint();
        PointF pointB = b.getCentroidNormalizedPoint();
        if (pointA == null || pointB == null) {
            return 0;
        }
        return Math.hypot(pointA.x - pointB.x, pointA.y - pointB.y);
    }

    public String getUuid() {
        return uuid;
    }

    public Vertex getNodeA() {
        return nodeA;
    }

    public Vertex getNodeB() {
        return nodeB;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * True when the edge joins the two vertices, in either direction.
     */
    public boolean joins(Vertex first, Vertex second) {
        return (first.equals(nodeA) && second.equals(nodeB)) || (first.equals(nodeB) && second.equals(nodeA));
    }
}
