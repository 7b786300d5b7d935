package com.meldavo.map;

/**
 * An annotation (a marked area) of a map image, as InteractiveMapView.setBitmap takes them.
 */
public class MapAnnotation {
}
