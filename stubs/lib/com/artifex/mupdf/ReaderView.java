/*
 * Stand-in for com.artifex.mupdf.ReaderView, the pan/zoom view of the MuPDF viewer as modified for
 * the venue map (not obtainable). It lays its children out on top of one another over a content
 * area that is the view's own size times the zoom level, and lets the user pan it by dragging and
 * zoom it by pinching, or the app zoom to a point (setMapZoomLevel). Children, hidden ones too, are
 * re-laid out at each change, so overlays placed by normalized coordinates follow the map and can
 * show or hide themselves by the zoom level.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

public class ReaderView extends ViewGroup implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 5.0f;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private float scale = MIN_SCALE;
    /** Offset of the content's top-left corner from the view's top-left corner. */
    private float xOffset;
    private float yOffset;
    private boolean userInteracting;
    private boolean gestureActive;
    /** The content point (0..1) to centre at the next layout, or null. */
    private float[] pendingFocus;

    public ReaderView(Context context) {
        this(context, null);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, this);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    /**
     * True while a finger is on the view, from the first touch until the last one lifts.
     */
    public boolean isUserInteracting() {
        return userInteracting;
    }

    /**
     * The current zoom level: 1 shows the whole content in the view, 2 shows it twice as large.
     */
    public float getMapZoomLevel() {
        return scale;
    }

    /**
     * Zooms to the level (kept within 1 to 5) and centres the content point given in 0..1 of the
     * content's width and height, as far as the content's edges allow.
     */
    public void setMapZoomLevel(float zoomLevel, float xNormalized, float yNormalized) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, zoomLevel));
        // Applied at the next layout, when the view's size is known.
        pendingFocus = new float[]{xNormalized, yNormalized};
        relayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                userInteracting = true;
                gestureActive = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch; the children stop getting the touches.
                gestureActive = true;
                break;
            default:
                break;
        }
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        boolean handled = super.dispatchTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            userInteracting = false;
            gestureActive = false;
            // The children lay out again now that the user has let go.
            relayout();
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return gestureActive;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.round(width * scale), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.round(height * scale), MeasureSpec.EXACTLY);
        // Hidden children are measured and laid out too: an overlay decides in its own onLayout
        // whether it shows at the current zoom.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (pendingFocus != null && width > 0 && height > 0) {
            xOffset = width / 2f - pendingFocus[0] * width * scale;
            yOffset = height / 2f - pendingFocus[1] * height * scale;
            pendingFocus = null;
        }
        clampOffsets(width, height);
        int contentLeft = Math.round(xOffset);
        int contentTop = Math.round(yOffset);
        int contentRight = contentLeft + Math.round(width * scale);
        int contentBottom = contentTop + Math.round(height * scale);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(contentLeft, contentTop, contentRight, contentBottom);
        }
    }

    /**
     * Lays the children out again even where their size and place are unchanged, so that each
     * sees the current zoom level and interaction state in its own onLayout.
     */
    private void relayout() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).forceLayout();
        }
        requestLayout();
    }

    /**
     * Keeps the content covering the view: it can be moved no further than its edges.
     */
    private void clampOffsets(int width, int height) {
        float minX = width - width * scale;
        float minY = height - height * scale;
        xOffset = Math.max(minX, Math.min(0f, xOffset));
        yOffset = Math.max(minY, Math.min(0f, yOffset));
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        gestureActive = true;
        xOffset -= distanceX;
        yOffset -= distanceY;
        relayout();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
        float factor = newScale / scale;
        // The point under the fingers stays where it is.
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();
        xOffset = focusX - (focusX - xOffset) * factor;
        yOffset = focusY - (focusY - yOffset) * factor;
        scale = newScale;
        relayout();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        gestureActive = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
