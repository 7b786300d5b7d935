/*
 * Shows one hall's map. Its arguments name the hall, an annotation to focus and the two end nodes
 * of a route. onViewCreated reads the hall row and starts the image download, passing this
 * fragment as the listener. onAssetDownloaded then shows the bitmap, sizes the view, loads the
 * annotation boxes, markers and logos, and sets mapLoaded before it runs the pending focus and the
 * route. A focusAnnotation call before that only stores the uuid, and onAssetDownloaded replays
 * it. Taps on the image become 0..1 coordinates and are matched against the stored boxes.
 */
package com.meldavo.map;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdf.ReaderView;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.fragments.DocumentDownloadProgressFragment;
import com.meldavo.map.logos.MapBoothLogosLayer;
import com.meldavo.map.navigation.CalculateNavigationTask;
import com.meldavo.map.navigation.MapNavigationRouteView;
import com.meldavo.map.navigation.NavigationUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The map of one hall: the hall image in a ReaderView (pan and zoom) with the overlays on top of
 * it: markers (MapVenueView), booth logos when zoomed in (MapBoothLogosLayer) and a route
 * (MapNavigationRouteView). A tap on a booth annotation, or the annotation it was opened with,
 * is focused: the map zooms to it, marks it and shows its booths below the map.
 */
public class MapViewFragment extends Fragment implements DocumentDownloadProgressFragment.OnAssetDownloadListener {

    /**
     * Told when a route has been found and drawn.
     */
    public interface CalculateNavigationTaskResponse {
        void onCalculateNavigationTaskResponseCompleted();
    }

    /**
     * These are the bundle keys for newInstance's arguments; the origin and destination node uuids
     * may be null, and startNavigation then draws nothing.
     */
    private static final String ARG_LOCATION_UUID = "map_location_uuid";
    private static final String ARG_ANNOTATION_UUID = "map_annotation_uuid";
    private static final String ARG_ORIGIN_NODE_UUID = "map_origin_node_uuid";
    private static final String ARG_DESTINATION_NODE_UUID = "map_destination_node_uuid";
    /**
     * This is the least zoom used when focusing; a deeper current zoom is kept, so a current level
     * of 3 stays 3 and a level of 1 becomes 2.
     */
    private static final float FOCUS_ZOOM_LEVEL = 2f;

    private String locationUuid;
    private String hallTitle;
    private ReaderView readerView;
    private ImageView mapImageView;
    private MapVenueView mapVenueView;
    private MapBoothLogosLayer mapBoothLogosLayer;
    private MapNavigationRouteView mapNavigationRouteView;
    private View boothInfoLayout;
    private TextView boothInfoTitle;
    private TextView boothInfoLocation;
    /**
     * Set once the bitmap is shown; until then focusAnnotation only records the uuid.
     */
    private boolean mapLoaded;
    /**
     * Holds the annotation from the arguments or from the last focus call; onAssetDownloaded
     * focuses it once the image is loaded.
     */
    private String focusedAnnotationUuid;
    /**
     * Bounding boxes (0..1) of the hall's annotations by uuid, for finding the tapped one.
     */
    private final Map<String, RectF> annotationBoxes = new LinkedHashMap<String, RectF>();

    /**
     * The four uuids travel in the fragment arguments, so they survive the framework re-creating
     * the fragment; getLocationUuid reads them from there rather than from the field.
     */
    public static MapViewFragment newInstance(String locationUuid, String annotationUuid, String originNodeUuid, String destinationNodeUuid) {
        MapViewFragment fragment = new MapViewFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_LOCATION_UUID, locationUuid);
        arguments.putString(ARG_ANNOTATION_UUID, annotationUuid);
        arguments.putString(ARG_ORIGIN_NODE_UUID, originNodeUuid);
        arguments.putString(ARG_DESTINATION_NODE_UUID, destinationNodeUuid);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_view_fragment, container, false);
        readerView = (ReaderView) view.findViewById(R.id.map_reader_view);
        boothInfoLayout = view.findViewById(R.id.map_booth_info_layout);
        boothInfoTitle = (TextView) view.findViewById(R.id.map_booth_info_title);
        boothInfoLocation = (TextView) view.findViewById(R.id.map_booth_info_location);
        // Both text colours come from the current event's configuration.
        boothInfoTitle.setTextColor(CurrentEventConfigurationProvider.getMapExhibitorInfoTopTextColor());
        boothInfoLocation.setTextColor(CurrentEventConfigurationProvider.getMapExhibitorInfoBottomTextColor());

        // The hall image is a plain ImageView; FIT_XY stretches the bitmap over the whole view, so
        // view coordinates scale linearly to image coordinates, which the tap math below relies
        // on.
        mapImageView = new ImageView(getActivity());
        mapImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        final GestureDetector tapDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Dividing by the view's size gives 0..1 coordinates in the same space as the
                // normalized bounding boxes; a tap at 300,150 on a 600x300 view gives 0.5,0.5.
                onMapTapped(e.getX() / mapImageView.getWidth(), e.getY() / mapImageView.getHeight());
                return true;
            }
        });
        mapImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch event is passed to the detector, and its result decides whether the
                // image view consumes the event.
                return tapDetector.onTouchEvent(event);
            }
        });
        mapVenueView = new MapVenueView(getActivity());
        mapBoothLogosLayer = new MapBoothLogosLayer(getActivity());
        mapBoothLogosLayer.setReaderView(readerView);
        mapNavigationRouteView = new MapNavigationRouteView(getActivity());
        // The image is added first and the overlays after it, in the order markers, logos, route.
        readerView.addView(mapImageView);
        readerView.addView(mapVenueView);
        readerView.addView(mapBoothLogosLayer);
        readerView.addView(mapNavigationRouteView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are filled here and not in onCreateView; locationUuid must be set before
        // getHallCondition is used.
        locationUuid = getArguments().getString(ARG_LOCATION_UUID);
        focusedAnnotationUuid = getArguments().getString(ARG_ANNOTATION_UUID);
        ContentValues location = DBQueriesProvider.getLocationFirstRowQuery(getActivity(), locationUuid, EntityColumns.UUID, true).toContentValues(getActivity());
        // With no hall row nothing starts the download, so the map stays empty.
        if (location == null) {
            return;
        }
        hallTitle = location.getAsString(EntityColumns.ROW_TOP);
        String mapUrl = location.getAsString(EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL);
        if (!TextUtils.isEmpty(mapUrl)) {
            // This fragment is the OnAssetDownloadListener, and its onAssetDownloaded receives the
            // local file path.
            DocumentDownloadProgressFragment.downloadMap(locationUuid, getActivity(), hallTitle, mapUrl, this);
        }
    }

    /**
     * The hall image is on the device: show it and put the hall's data on the overlays.
     */
    @Override
    public void onAssetDownloaded(String url, String fileName, String path) {
        // The callback can arrive after the view is gone, and everything below needs the views,
        // including getView() in fitReaderViewToImage.
        if (getView() == null) {
            return;
        }
        Bitmap mapBitmap = null;
        try {
            // decodeStream gives null for a file it cannot decode; that case and an IOException
            // both end at the null check below, which leaves mapLoaded false.
            FileInputStream input = new FileInputStream(path);
            mapBitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mapBitmap == null) {
            return;
        }
        mapImageView.setImageBitmap(mapBitmap);
        fitReaderViewToImage(mapBitmap.getWidth(), mapBitmap.getHeight());
        // This is set before the focus call because focusAnnotation returns early while it is
        // false.
        mapLoaded = true;
        loadAnnotations();
        showVenueMarkers();
        if (CurrentEventConfigurationProvider.isMapExhibitorLogosEnabled()) {
            // The logo query uses the same hall condition as the markers.
            mapBoothLogosLayer.setupBoothLogosFromCursor(DBQueriesProvider.getBoothsWithLogosInMapQuery(getHallCondition()).toCursor(getActivity()));
            mapBoothLogosLayer.showMapBoothLogos(true);
        } else {
            mapBoothLogosLayer.showMapBoothLogos(false);
        }
        // This replays a focus requested in the arguments, or one requested before the image
        // arrived.
        if (focusedAnnotationUuid != null) {
            focusAnnotation(focusedAnnotationUuid);
        }
        // Both node uuids may be null, and startNavigation then returns without drawing.
        startNavigation(getArguments().getString(ARG_ORIGIN_NODE_UUID), getArguments().getString(ARG_DESTINATION_NODE_UUID));
    }

    /**
     * Sizes the map view to the hall image's proportions, as large as its container allows, so
     * that normalized positions fall on the image where they belong.
     */
    private void fitReaderViewToImage(final int imageWidth, final int imageHeight) {
        // The sizing runs in a layout listener because the container's size is known only after
        // layout; the requestLayout at the end forces such a pass.
        final View container = getView().findViewById(R.id.map_reader_view_container);
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int height = bottom - top;
                // A pass before the container has a size reports zero; it is skipped and a later
                // pass does the sizing.
                if (width == 0 || height == 0) {
                    return;
                }
                ViewGroup.LayoutParams params = readerView.getLayoutParams();
                // Integer arithmetic fits the whole image inside the container. For a 1000x800
                // container and a 2000x1000 image, fittedWidth = min(1000, 800*2000/1000=1600) =
                // 1000 and fittedHeight = min(800, 1000*1000/2000=500) = 500.
                int fittedWidth = Math.min(width, height * imageWidth / imageHeight);
                int fittedHeight = Math.min(height, width * imageHeight / imageWidth);
                // If the listener fires again, the sizes already match and nothing more is posted,
                // so no layout loop follows.
                if (params.width != fittedWidth || params.height != fittedHeight) {
                    params.width = fittedWidth;
                    params.height = fittedHeight;
                    // The relayout is posted rather than requested directly because this runs
                    // inside a layout pass.
                    readerView.post(new Runnable() {
                        @Override
                        public void run() {
                            readerView.requestLayout();
                        }
                    });
                }
            }
        });
        container.requestLayout();
    }

    /**
     * This reads the arguments, so it works even before onViewCreated sets the field.
     */
    public String getLocationUuid() {
        return getArguments().getString(ARG_LOCATION_UUID);
    }

    /**
     * "map_location='<hall uuid>'", the condition on the annotation table that the map queries
     * take.
     */
    private String getHallCondition() {
        // Single quotes in the uuid are doubled as SQL string literals require, so a uuid ab'c
        // yields ='ab''c' and the condition stays well formed.
        return EntityColumns.MAP_LOCATION + "='" + locationUuid.replace("'", "''") + "'";
    }

    private void loadAnnotations() {
        // Cleared first, so a reload drops the boxes of an earlier load.
        annotationBoxes.clear();
        Cursor cursor = DBQueriesProvider.getAnnotationQuery(getActivity(), locationUuid, EntityColumns.MAP_LOCATION, true).toCursor(getActivity());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String box = cursor.getString(cursor.getColumnIndex(EntityColumns.BOUNDING_BOX_NORMALIZED));
                // The box is a comma-separated string; only exactly four numbers become a RectF,
                // taken as left, top, right and bottom. "0.1,0.2,0.3,0.4" spans x 0.1 to 0.3 and y
                // 0.2 to 0.4; null, other counts and unparsable parts are skipped, so such an
                // annotation cannot be tapped.
                String[] sides = box == null ? new String[0] : box.split(",");
                if (sides.length == 4) {
                    try {
                        annotationBoxes.put(cursor.getString(cursor.getColumnIndex(EntityColumns.UUID)),
                                new RectF(Float.parseFloat(sides[0].trim()), Float.parseFloat(sides[1].trim()),
                                        Float.parseFloat(sides[2].trim()), Float.parseFloat(sides[3].trim())));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Marks the booths of the list highlighted on maps, else the favourite booths when favourites
     * are shown on the map.
     */
    private void showVenueMarkers() {
        Cursor markers = null;
        // The highlighted list wins over favourites. The venue query is used only when the last
        // list asked for highlighting and left a where clause in MapUtils.myQuery; otherwise
        // favourites are used when enabled, and otherwise null is passed.
        if (MapUtils.highlightMaps == 1 && !TextUtils.isEmpty(MapUtils.myQuery)) {
            markers = DBQueriesProvider.getBoothsInMapQuery4Venues(getActivity(), getHallCondition()).toCursor(getActivity());
        } else if (CurrentEventConfigurationProvider.isMapFavoritesEnabled()) {
            markers = DBQueriesProvider.getFavoriteBoothsInMapQuery(getActivity(), getHallCondition()).toCursor(getActivity());
        }
        mapVenueView.setupVenueToursInMapFromCursor(markers);
        if (markers != null) {
            // The cursor is closed right after setup, so the view has to read what it needs during
            // the call.
            markers.close();
        }
    }

    private void onMapTapped(float x, float y) {
        // Boxes are tried in query order, which the LinkedHashMap keeps; the first one containing
        // the point wins, so where boxes overlap the earlier row is focused, and a tap outside
        // every box does nothing.
        for (Map.Entry<String, RectF> annotation : annotationBoxes.entrySet()) {
            if (annotation.getValue().contains(x, y)) {
                focusAnnotation(annotation.getKey());
                return;
            }
        }
    }

    /**
     * Zooms to the annotation, marks it and shows its booths (or its label) below the map.
     */
    public void focusAnnotation(String annotationUuid) {
        // Stored first even when the map is not ready, so onAssetDownloaded can replay it.
        focusedAnnotationUuid = annotationUuid;
        if (!mapLoaded) {
            return;
        }
        ContentValues annotation = DBQueriesProvider.getAnnotationQuery(getActivity(), annotationUuid, EntityColumns.UUID, true).toContentValues(getActivity());
        if (annotation == null) {
            return;
        }
        String centroid = annotation.getAsString(EntityColumns.CENTROID_NORMALIZED);
        PointF point = AnnotationWrapper.getCentroidNormalizedPoint(centroid);
        readerView.setMapZoomLevel(Math.max(FOCUS_ZOOM_LEVEL, readerView.getMapZoomLevel()), point.x, point.y);
        // The focused annotation goes to the same marker setup as showVenueMarkers, as a one-row
        // cursor that holds only its centroid.
        MatrixCursor marker = new MatrixCursor(new String[]{EntityColumns.CENTROID_NORMALIZED});
        marker.addRow(new Object[]{centroid});
        mapVenueView.setupVenueToursInMapFromCursor(marker);
        marker.close();

        if (CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled()) {
            StringBuilder booths = new StringBuilder();
            Cursor cursor = DBQueriesProvider.getBoothAnnotationQuery(annotationUuid).toCursor(getActivity());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The text in column index 3 of each booth row is joined with ", ", so two
                    // rows A and B give "A, B".
                    booths.append(booths.length() > 0 ? ", " : "").append(cursor.getString(3));
                }
                cursor.close();
            }
            String label = annotation.getAsString(EntityColumns.LABEL);
            // With no booth rows the label becomes the title. The location line joins hall title
            // and label, so hall H and label L give "H, L", or it shows only the label when the
            // hall has no title.
            boothInfoTitle.setText(booths.length() > 0 ? booths.toString() : label);
            boothInfoLocation.setText(TextUtils.isEmpty(hallTitle) ? label : hallTitle + ", " + label);
            boothInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the route between two nodes when map navigation is enabled.
     */
    private void startNavigation(String originNodeUuid, String destinationNodeUuid) {
        // Nothing is drawn unless both node uuids are given and map navigation is enabled.
        if (TextUtils.isEmpty(originNodeUuid) || TextUtils.isEmpty(destinationNodeUuid) || !CurrentEventConfigurationProvider.isMapNavigationEnabled()) {
            return;
        }
        // Start and end must be set on the route view before the task runs, because the task is
        // given that same view.
        mapNavigationRouteView.setStartAndEndVertex(NavigationUtils.getVertexFromNodeUuid(getActivity(), originNodeUuid),
                NavigationUtils.getVertexFromNodeUuid(getActivity(), destinationNodeUuid));
        new CalculateNavigationTask(getActivity(), mapNavigationRouteView, new CalculateNavigationTaskResponse() {
            @Override
            public void onCalculateNavigationTaskResponseCompleted() {
                // The booth info panel is hidden once the route is done.
                boothInfoLayout.setVisibility(View.GONE);
            }
        }).execute();
    }
}
