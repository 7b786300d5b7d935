package com.meldavo.map;

import android.graphics.PointF;

/**
 * One booth annotation of a hall map: its shape as normalized (0..1) text values of the ANNOTATION
 * row. Two wrappers of the same annotation uuid are equal.
 */
public class AnnotationWrapper {

    private String uuid;
    private String mapLocation;
    private String label;
    private String centroidNormalized;
    private String svgPathNormalized;
    private String boundingBoxNormalized;

    public AnnotationWrapper(String uuid, String mapLocation, String label, String centroidNormalized,
                             String svgPathNormalized, String boundingBoxNormalized) {
        this.uuid = uuid;
        this.mapLocation = mapLocation;
        this.label = label;
        this.centroidNormalized = centroidNormalized;
        this.svgPathNormalized = svgPathNormalized;
        this.boundingBoxNormalized = boundingBoxNormalized;
    }

    /**
     * Parses a centroid "x,y", e.g. "0.2,0.25" gives (0.2, 0.25). Null or malformed text gives
     * (0, 0).
     */
    public static PointF getCentroidNormalizedPoint(String centroidNormalized) {
        PointF point = new PointF(0f, 0f);
        if (centroidNormalized != null) {
            String[] values = centroidNormalized.split(",");
            if (values.length == 2) {
                try {
                    point.set(Float.parseFloat(values[0].trim()), Float.parseFloat(values[1].trim()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return point;
    }

    public String getUuid() {
        return uuid;
    }

    public String getCentroidNormalized() {
        return centroidNormalized;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AnnotationWrapper && uuid != null && uuid.equals(((AnnotationWrapper) other).uuid);
    }

    @Override
    public int hashCode() {
        return uuid == null ? 0 : uuid.hashCode();
    }
}
