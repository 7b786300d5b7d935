/*
 * Represents a node of a map's routing graph: its stored columns (ids, label, normalized
 * coordinates, type) and the working state of a shortest-path search, namely weighted neighbors,
 * the previous node on the best path and the best distance so far. It converts to and from
 * ContentValues with the same NODE column keys, so a row round-trips unchanged. Equality and
 * hashing use the uuid ignoring case, which lets vertices key the neighbors map. Ordering by
 * minDistance suits a priority queue that yields the closest vertex first.
 */
package com.meldavo.map;

import android.content.ContentValues;
import android.graphics.PointF;
import android.support.annotation.NonNull;

import com.meldavo.database.generated.EntityColumns;

import java.util.HashMap;
import java.util.Map;

public class Vertex implements Comparable<Vertex> {

    public String uuid;

    public String locationUuid;

    public String label;

    public String annotationUuid;

    /**
     * Coordinates are kept as strings and parsed only in getCentroidNormalizedPoint.
     */
    public String xNormalized;

    public String yNormalized;

    public String nodeType;

    /**
     * Edge weights keyed by the neighboring vertex; lookups go through the uuid-based equals and
     * hashCode, so a vertex's uuid must not change while it is a key.
     */
    public Map<Vertex, Double> neighbors;

    public Vertex previous;

    /**
     * Starts at Integer.MAX_VALUE, 2147483647, widened to double, so any real path distance
     * compares smaller.
     */
    public double minDistance = Integer.MAX_VALUE;

    public Vertex(ContentValues nodesValues) {
        uuid = nodesValues.getAsString(EntityColumns.NODE.UUID);
        locationUuid = nodesValues.getAsString(EntityColumns.NODE.LOCATION_UUID);
        label = nodesValues.getAsString(EntityColumns.NODE.LABEL);
        annotationUuid = nodesValues.getAsString(EntityColumns.NODE.ANNOTATION_UUID);
        xNormalized = nodesValues.getAsString(EntityColumns.NODE.X_NORMALIZED);
        yNormalized = nodesValues.getAsString(EntityColumns.NODE.Y_NORMALIZED);
        nodeType = nodesValues.getAsString(EntityColumns.NODE.NODE_TYPE);
        neighbors = new HashMap<Vertex, Double>();
    }

    public Vertex(final String nodeUuid, final String locationId, final String nodeLabel, final String annoUuid,
                  final String xNorm, final String yNorm, final String type) {

        uuid = nodeUuid;
        locationUuid = locationId;
        label = nodeLabel;
        annotationUuid = annoUuid;
        xNormalized = xNorm;
        yNormalized = yNorm;
        nodeType = type;
        neighbors = new HashMap<Vertex, Double>();
    }

    @Override
    public boolean equals(final Object other) {
        boolean result = false;

        if (other != null) {
            if (other instanceof Vertex) {
                Vertex vertex = (Vertex) other;
                // The comparison ignores case, which matches the folding in hashCode below.
                result = vertex.uuid.equalsIgnoreCase(uuid);
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int hash = 1;
        // A null uuid hashes to 31.
        hash = hash * prime + ((uuid == null) ? 0 : caseFoldedHash(uuid));
        return hash;
    }

    /**
     * Folding each char through toUpperCase and then toLowerCase matches how equalsIgnoreCase
     * compares chars, so equal uuids get equal hashes. For example, "Ab" and "aB" both give
     * 31*97+98 = 3105, and hashCode then returns 31+3105 = 3136.
     */
    private static int caseFoldedHash(final String value) {
        int h = 0;
        for (int i = 0; i < value.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
        }
        return h;
    }

    @Override
    public int compareTo(@NonNull final Vertex other) {
        // Lower minDistance sorts first, and equal distances return 0 whatever the uuids.
        return Double.compare(minDistance, other.minDistance);
    }

    /**
     * Uses the same keys the ContentValues constructor reads.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(EntityColumns.NODE.UUID, uuid);
        cv.put(EntityColumns.NODE.LOCATION_UUID, locationUuid);
        cv.put(EntityColumns.NODE.LABEL, label);
        cv.put(EntityColumns.NODE.ANNOTATION_UUID, annotationUuid);
        cv.put(EntityColumns.NODE.X_NORMALIZED, xNormalized);
        cv.put(EntityColumns.NODE.Y_NORMALIZED, yNormalized);
        cv.put(EntityColumns.NODE.NODE_TYPE, nodeType);
        return cv;
    }

    public String getUuid() {
        return uuid;
    }

    public String getLocationUuid() {
        return locationUuid;
    }

    public String getLabel() {
        //return for entrance nodes
        return nodeType.equalsIgnoreCase("entrance") ? MapUtils.getTitleForEntranceNode(label) : label;
    }

    public String getAnnotationUuid() {
        return annotationUuid;
    }

    public String getXNormalized() {
        return xNormalized;
    }

    public String getYNormalized() {
        return yNormalized;
    }

    public PointF getCentroidNormalizedPoint() {
        PointF point = null;

        // Returns null when either coordinate is missing; a non-numeric one makes
        // Double.parseDouble throw NumberFormatException.
        if (xNormalized != null && yNormalized != null) {
            point = getCentroidNormalizedPoint(xNormalized, yNormalized, 1, 1);
        }

        return point;
    }

    /**
     * With width and height of 1 the parsed values pass through unchanged: "0.42" and "0.7" give
     * the float point (0.42, 0.7).
     */
    private PointF getCentroidNormalizedPoint(final String xNormal, final String yNormal, int width, int height) {
        double x = Double.parseDouble(xNormal) * width;
        double y = Double.parseDouble(yNormal) * height;
        return new PointF((float) x, (float) y);
    }

    /**
     * False both when no previous is set and when previous is this vertex, so a walk back along
     * previous links stops at the start.
     */
    public boolean hasPrevious() {
        return (this != previous && previous != null);
    }
}
