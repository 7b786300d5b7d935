/*
 * Draws one bitmap through a matrix built from a scale and a translation, which touch gestures
 * change: a one-finger drag pans, and a pinch or a double tap zooms about the touch point. The
 * smallest scale fits the whole bitmap in the view, and the largest is five times that. Every
 * change goes through applyMatrix, which clamps the translation and then rebuilds the matrix and
 * redraws.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.meldavo.map.MapAnnotation;

import java.util.Vector;

/**
 * Shows one bitmap that the user can pan with a finger and zoom with two, never smaller than the
 * size that fits the view.
 */
public class InteractiveMapView extends View {

    /**
     * Largest scale as a multiple of minScale.
     */
    private static final float MAX_ZOOM = 5f;

    private Bitmap bitmap;
    private Vector<MapAnnotation> annotations;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Fit-to-view scale; it stays 1 until resizeAndReposition runs with both the view and the
     * bitmap sized.
     */
    private float minScale = 1f;
    private float scale = 1f;
    private float translateX;
    private float translateY;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public InteractiveMapView(Context context) {
        this(context, null);
    }

    public InteractiveMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InteractiveMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old position minus the new one, so subtracting it moves the
                // bitmap with the finger.
                translateX -= distanceX;
                translateY -= distanceY;
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below twice the fit scale this zooms in by 2, capped at the maximum; otherwise
                // it returns to the fit scale.
                zoomBy(scale < minScale * 2 ? 2f : minScale / scale, e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * @param selectedAnnotation the annotation to show first; null for none
     * @param fitToView start at the size that fits the view
     */
    public void setBitmap(Bitmap bitmap, Vector<MapAnnotation> annotations, MapAnnotation selectedAnnotation, boolean fitToView) {
        this.bitmap = bitmap;
        this.annotations = annotations;
        if (fitToView) {
            resizeAndReposition();
        } else {
            applyMatrix();
        }
    }

    /**
     * Fits the whole bitmap into the view, centred.
     */
    public void resizeAndReposition() {
        // Before the first layout the size is 0, and onSizeChanged calls this again once the size
        // is known.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            invalidate();
            return;
        }
        // Takes the smaller ratio so both sides fit, e.g. view 1000x500 with bitmap 2000x500 gives
        // min(0.5, 1) = 0.5, then translateX 0 and translateY (500 - 250) / 2 = 125.
        minScale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        scale = minScale;
        translateX = (getWidth() - bitmap.getWidth() * scale) / 2f;
        translateY = (getHeight() - bitmap.getHeight() * scale) / 2f;
        applyMatrix();
    }

    public void clear() {
        bitmap = null;
        annotations = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeAndReposition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        // Every event feeds the pinch detector, but the pan and double-tap detector only gets
        // events while no pinch runs, so a pinch does not also pan.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the scale to minScale..5 x minScale, then shifts the translation so the point
        // under the focus stays put, e.g. scale 1 to 2 at focusX 100 with translateX 0 gives 100 -
        // 100 x 2 = -100.
        float newScale = Math.max(minScale, Math.min(scale * factor, minScale * MAX_ZOOM));
        float applied = newScale / scale;
        translateX = focusX - (focusX - translateX) * applied;
        translateY = focusY - (focusY - translateY) * applied;
        scale = newScale;
        applyMatrix();
    }

    /**
     * Keeps the bitmap inside the view: centred along an axis where it is smaller, with no gap at
     * the edges where it is larger.
     */
    private void applyMatrix() {
        if (bitmap != null) {
            float width = bitmap.getWidth() * scale;
            float height = bitmap.getHeight() * scale;
            // When wider than the view, the range is viewWidth - scaledWidth to 0, e.g. view 1000
            // and width 1500 allow -500 to 0.
            translateX = width <= getWidth() ? (getWidth() - width) / 2f : Math.min(0, Math.max(getWidth() - width, translateX));
            translateY = height <= getHeight() ? (getHeight() - height) / 2f : Math.min(0, Math.max(getHeight() - height, translateY));
        }
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        invalidate();
    }
}
