/*
 * Draws an image view's normal content and then, when requested, one overlay icon on top: either a
 * zoom-in badge pinned to the bottom-right corner or a "new" badge scaled into a small box at the
 * top-left. showEnlargeButton and showNewIcon each clear the other's flag and replace the shared
 * overlay bitmap, so at most one badge is active, and passing false removes it. Neither method
 * invalidates the view, so a change appears on the next redraw.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.meldavo.R;

/**
 * Custom imageView with the ability to draw an icon above the image
 */
public class TwoImageView extends AppCompatImageView {

    private Bitmap secondImage;

    private boolean showEnlargeImage;
    private boolean showNewIconImage;

    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    private Paint paint2 = new Paint();

    private RectF src, dst;

    public TwoImageView(Context context) {
        super(context);
    }

    public TwoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only this constructor tints the zoom badge's paint: LightingColorFilter multiplies each
        // channel by light gray and adds 1, darkening it.
        this.paint.setColorFilter(new LightingColorFilter(Color.LTGRAY, 1));
    }

    public void showEnlargeButton(boolean startEnlarge) {
        this.showEnlargeImage = startEnlarge;
        showNewIconImage = false;

        if (startEnlarge) {
            secondImage = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.we_zoom_in)).getBitmap();
            src = new RectF(0, 0, secondImage.getWidth(), secondImage.getHeight());
            dst = new RectF(0, 0, MeasureSpec.makeMeasureSpec(30, 1), MeasureSpec.makeMeasureSpec(30, 1));
        } else {
            secondImage = null;
        }
    }

    public void showNewIcon(boolean showIcon) {
        showEnlargeImage = false;
        showNewIconImage = showIcon;

        if (showIcon) {
            secondImage = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.icon_new)).getBitmap();
            src = new RectF(0, 0, secondImage.getWidth(), secondImage.getHeight());
            dst = new RectF(0, 0, MeasureSpec.makeMeasureSpec(30, 1), MeasureSpec.makeMeasureSpec(30, 1));
        } else {
            secondImage = null;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (secondImage != null) {
            if (showEnlargeImage) {
                // The zoom badge is drawn at its natural bitmap size, offset so its lower-right
                // corner meets the view's.
                canvas.drawBitmap(secondImage, getWidth() - secondImage.getWidth(), getHeight() - secondImage.getHeight(), this.paint);
            } else if (showNewIconImage) {
                // START keeps the aspect ratio and aligns the scaled badge to the top-left of dst,
                // which was sized when the icon was enabled.
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                canvas.drawBitmap(secondImage, matrix, paint2);
            }
        }
    }
}
