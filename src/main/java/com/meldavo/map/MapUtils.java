package com.meldavo.map;

import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.generated.EntityColumns;

/**
 * State shared between the lists and the map, and helpers to open the map.
 */
public class MapUtils {

    /**
     * Where clause of the list last opened from a collection meglink; the map marks that list's
     * booths when highlightMaps is 1.
     */
    public static String myQuery;

    /**
     * True when myQuery selects products rather than booths.
     */
    public static boolean comingFromProduct;

    /**
     * HIGHLIGHT_ON_MAPS of the flexible list last opened (1 marks its booths on the map).
     */
    public static int highlightMaps;

    /**
     * Title of the highlighted list.
     */
    public static String myTitle;

    public static Drawable getLayoutBackgroundColor(int color) {
        return new ColorDrawable(color);
    }

    /**
     * An entrance node shows its label, or the localized word for an entrance when it has none.
     */
    public static String getTitleForEntranceNode(String label) {
        return TextUtils.isEmpty(label) ? LocalizationManager.getString("map_navigation_entrance") : label;
    }

    /**
     * Opens the map focused on the annotation of the booth location row (its ANNOTATION column).
     * When the map is already shown, it is focused there instead of opening a new one.
     */
    public static void showInMap(FragmentActivity activity, ContentValues boothLocation, MapParentViewFragment openMap) {
        String annotationUuid = boothLocation.getAsString(EntityColumns.BOOTH_LOCATION.ANNOTATION);
        if (TextUtils.isEmpty(annotationUuid)) {
            return;
        }
        ContentValues annotation = DBQueriesProvider.getAnnotationQuery(activity, annotationUuid, EntityColumns.UUID, false).toContentValues(activity);
        if (annotation == null) {
            return;
        }
        String mapLocationUuid = annotation.getAsString(EntityColumns.MAP_LOCATION);
        if (openMap != null) {
            openMap.focusAnnotation(annotationUuid, mapLocationUuid);
        } else {
            MapParentViewFragment.openMapAndFocusAnnotation(activity, annotationUuid, mapLocationUuid);
        }
    }

    public static boolean isMapFragment(Fragment fragment) {
        return fragment instanceof MapParentViewFragment || fragment instanceof MapViewFragment;
    }
}
