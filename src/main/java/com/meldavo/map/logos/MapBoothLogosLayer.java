/*
 * Overlays groups of booth logos on a map page, with each group centred on its annotation's
 * normalized centroid. setupBoothLogosFromCursor reads annotation and booth rows, groups booth
 * icons by annotation and inflates one grid view per group as a child. On each layout pass,
 * onLayout checks the ReaderView's interaction state and zoom against a threshold scaled for
 * screen width. When logos should show, calculateRects turns each centroid into a pixel rectangle
 * from the layer size and the child's measured size, and displayViews copies that rectangle's
 * corner into the child's AbsoluteLayout params before the superclass positions the children.
 * setReaderView must be called first, or onLayout does nothing.
 */
package com.meldavo.map.logos;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.GridView;

import com.artifex.mupdf.ReaderView;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.map.AnnotationWrapper;
import com.meldavo.map.MapUtils;
import com.meldavo.utils.GridViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapBoothLogosLayer extends AbsoluteLayout {

    /**
     * View tag keys: CENTROID holds the normalized PointF, RECTANGLE the computed pixel Rect and
     * UUID the annotation uuid of each child.
     */
    int CENTROID = R.id.centroid;
    int RECTANGLE = R.id.rectangle;
    int UUID = R.id.uuid;
    /**
     * Layer size in pixels from the last visible layout pass; calculateRects scales centroids by
     * it.
     */
    int height;
    int width;
    private HashMap<AnnotationWrapper, PointF> centroids = new HashMap<>();
    /**
     * Booth icons grouped by annotation; rows whose AnnotationWrapper keys are equal share one
     * list and so one view.
     */
    private HashMap<AnnotationWrapper, ArrayList<BoothIcon>> boothLogoUrlsMap = new HashMap<>();
    private ReaderView readerView;
    /**
     * Children added by initializeViews, in the same order as they were added to the layout.
     */
    private List<View> boothIconViews = new ArrayList<>();
    private boolean showLogos = true;
    /**
     * The context is held weakly; once it is collected, no views are built and the zoom threshold
     * falls to 0.
     */
    private WeakReference<Context> weakContext;

    /**
     * Constructor of Booth Logos Layers which is going to contain all the booth logo images
     * of Map taking of account centroids' location
     *
     * @param context - Context
     */
    public MapBoothLogosLayer(Context context) {
        super(context);

        weakContext = new WeakReference<Context>(context);
        Drawable dw = MapUtils.getLayoutBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        setBackgroundDrawable(dw);

    }

    /**
     * Set the reader view showing the map
     *
     * @param readerView
     */
    public void setReaderView(final ReaderView readerView) {
        this.readerView = readerView;
    }

    /**
     * This layer never handles touch events.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Shows the logos only while the user is not interacting, the map is zoomed in far enough
     * and logos are enabled; otherwise the layer is hidden.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no ReaderView set, the method returns without laying out any children.
        if (readerView != null) {
            final boolean isUserInteracting = readerView.isUserInteracting();
            int mapExhibitorLogoZoomLevel = CurrentEventConfigurationProvider.getMapExhibitorLogoZoomLevel();
            float deviveZoomLevel = getZoomLevelBasedOnDevice(mapExhibitorLogoZoomLevel);
            final float mapZoomLevel = readerView.getMapZoomLevel();
            // The hidden branch never calls super.onLayout, so children keep their old positions
            // until the logos show again.
            if (isUserInteracting || (mapZoomLevel < deviveZoomLevel) || !showLogos) {
                setVisibility(View.GONE);
                setAlpha(0f);
            } else {
                setVisibility(View.VISIBLE);
                setAlpha(1f);
                // Stored before calculateRects runs, because it reads these fields.
                width = right - left;
                height = bottom - top;
                if ((boothIconViews != null) && (boothIconViews.size() > 0)) {
                    calculateRects(boothIconViews);
                    displayViews(boothIconViews);
                }
                // AbsoluteLayout places each child at its params x and y, so displayViews must
                // update them before this call.
                super.onLayout(changed, left, top, right, bottom);
            }
        }
    }

    /**
     * Only stores the flag; the change appears at the next layout pass that something else
     * triggers.
     */
    public void showMapBoothLogos(boolean show) {
        showLogos = show;
    }

    /**
     * Expects columns in this order: annotation uuid, floor uuid, label, normalized centroid, svg,
     * bounding box, booth uuid and booth logo URL. All old state and children are dropped first,
     * so a null or empty cursor leaves the layer empty.
     */
    public void setupBoothLogosFromCursor(final Cursor c) {
        //Clear collections.
        centroids.clear();
        boothIconViews.clear();
        boothLogoUrlsMap.clear();
        removeAllViews();
        //Iterate over cursor to initialize HashMap and views arrays.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                String uuid = c.getString(0);
                String floorUuid = c.getString(1);
                String label = c.getString(2);
                String centroidNormalized = c.getString(3);
                String svg = c.getString(4);
                String boundingBox = c.getString(5);
                AnnotationWrapper annotationWrapper = new AnnotationWrapper(uuid, floorUuid, label, centroidNormalized, svg, boundingBox);
                String centroid = annotationWrapper.getCentroidNormalized();
                PointF centroidPoint = AnnotationWrapper.getCentroidNormalizedPoint(centroid);
                // A repeated annotation overwrites its centroid with the value from the later row.
                centroids.put(annotationWrapper, centroidPoint);
                String boothUuid = c.getString(6);
                String boothLogoUrl = c.getString(7);
                BoothIcon boothIcon = new BoothIcon(boothLogoUrl, boothUuid);
                if (!boothLogoUrlsMap.containsKey(annotationWrapper)) {
                    ArrayList<BoothIcon> boothIconsList = new ArrayList<>();
                    boothIconsList.add(boothIcon);
                    boothLogoUrlsMap.put(annotationWrapper, boothIconsList);
                } else {
                    ArrayList<BoothIcon> boothLogoUrls = boothLogoUrlsMap.get(annotationWrapper);
                    boothLogoUrls.add(boothIcon);
                }
            } while (c.moveToNext());
            // The cursor is closed here only when it had rows; a null or empty cursor is left as
            // given.
            c.close();
        }

        for (Map.Entry<AnnotationWrapper, ArrayList<BoothIcon>> entry : boothLogoUrlsMap.entrySet()) {
            AnnotationWrapper annotationWrapper = entry.getKey();
            ArrayList<BoothIcon> boothIconsList = entry.getValue();
            initializeViews(boothIconsList, annotationWrapper);
        }

        // Requests a pass so onLayout can place the new children.
        requestLayout();
    }

    /**
     * Builds one map_booth_logo view per annotation. Its grid is sized by GridViewUtils from the
     * icon count and logo size, and the view is tagged with the centroid and annotation uuid,
     * added as a child and recorded in boothIconViews.
     */
    private void initializeViews(final ArrayList<BoothIcon> boothIconsList, final AnnotationWrapper annotatinWrapper) {
        if (weakContext != null) {
            Context context = weakContext.get();
            if (context != null) {
                View boothIconView = View.inflate(weakContext.get(), R.layout.map_booth_logo, null);
                //Define view information
                if (boothIconView != null) {
                    //Inflate grid view and set data source
                    GridView gridview = (GridView) boothIconView.findViewById(R.id.logosGridView);
                    gridview.setAdapter(new MapBoothLogosAdapter(weakContext.get(), boothIconsList));

                    //Extract image default size from resource to build ImageView
                    int logoSize = (int) weakContext.get().getResources().getDimension(R.dimen.map_booth_logo_size);
                    //Get number of elements to display
                    int adapterCount = gridview.getAdapter().getCount();
                    //Obtain number of columns
                    int numOfColumns = GridViewUtils.getGridViewNumberOfColumns(weakContext.get(), adapterCount, logoSize);
                    gridview.setNumColumns(numOfColumns);
                    //Calculate width and height
                    int height = GridViewUtils.getGridViewHeight(adapterCount, 1, logoSize, numOfColumns);
                    int width = GridViewUtils.getGridViewWidth(1, logoSize, numOfColumns);
                    // Writing into the inflated layout params fixes the grid at the computed size.
                    gridview.getLayoutParams().height = height;
                    gridview.getLayoutParams().width = width;

                    // calculateRects later reads this centroid back to position the view.
                    boothIconView.setTag(CENTROID, centroids.get(annotatinWrapper));
                    boothIconView.setTag(UUID, annotatinWrapper.getUuid());
                    addView(boothIconView);
                    boothIconView.setVisibility(View.VISIBLE);
                    boothIconViews.add(boothIconView);
                }
            }

        }
    }

    // Needs to be always called between layout and display views
    private void calculateRects(List<View> boothIconViews) {
        // Centroid (0.5, 0.25) in a 1000 by 800 layer, with an inner view measured at 120 by 60,
        // gives x = 500-60 = 440, y = 200-30 = 170 and Rect(440, 170, 560, 230).
        for (int i = 0; i < boothIconViews.size(); i++) {
            View childView = boothIconViews.get(i);
            View mainView = childView.findViewById(R.id.map_booth_logo_layout);
            // Children without a map_booth_logo_layout view get no rectangle.
            if (mainView != null) {
                PointF point = (PointF) childView.getTag(CENTROID);
                // Center the view on the centroid
                int x = (int) ((point.x * width) - (mainView.getMeasuredWidth() * 1f) / 2f);
                int y = (int) ((point.y * height) - (mainView.getMeasuredHeight() * 1f) / 2f);

                Rect rectangle = new Rect();
                rectangle.set(x, y, (x + mainView.getMeasuredWidth()), (y + mainView.getMeasuredHeight()));

                childView.setTag(RECTANGLE, rectangle);
            }
        }
    }

    /**
     * Reads the RECTANGLE tag set by calculateRects, so it depends on that call having run in the
     * same pass.
     */
    private void displayViews(List<View> boothIconViews) {
        if (boothIconViews != null) {
            for (int i = 0; i < boothIconViews.size(); i++) {
                View childView = boothIconViews.get(i);
                //Place the view at the top-left corner of its rectangle
                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) childView.getLayoutParams();
                Rect rectangle = (Rect) childView.getTag(RECTANGLE);
                params.x = rectangle.left;
                params.y = rectangle.top;
                childView.setLayoutParams(params);
            }
        }
    }

    /**
     * Scales the configured logo zoom level by screen width in pixels, so narrower screens need
     * more zoom. With a configured level of 4, a 480 px screen gives 12, a 600 px screen 8, a 1080
     * px screen 4 and a 1440 px screen about 1.33, while screens wider than 1600 px keep 4.
     */
    private float getZoomLevelBasedOnDevice(int mapExhibitorLogoZoomLevel) {
        if (weakContext.get() == null) {
            return 0;
        }
        WindowManager wm = (WindowManager) weakContext.get().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Display.getWidth gives the default display's width in pixels, so the threshold depends
        // on the device and not on this layer's size.
        @SuppressWarnings("deprecation") Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        float zoomLevelB = mapExhibitorLogoZoomLevel;
        if (width <= 480) {
            zoomLevelB = mapExhibitorLogoZoomLevel * 3f;
        } else if (width <= 720) {
            zoomLevelB = mapExhibitorLogoZoomLevel * 2F;
        } else if (width <= 1080) {
            zoomLevelB = mapExhibitorLogoZoomLevel;
        } else if (width <= 1280) {
            zoomLevelB = mapExhibitorLogoZoomLevel / 2F;
        } else if (width <= 1600) {
            zoomLevelB = mapExhibitorLogoZoomLevel / 3F;
        }
        return zoomLevelB;
    }


}
