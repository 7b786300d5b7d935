/*
 * Stand-in for android.support.v17.leanback.graphics.FitWidthBitmapDrawable of the leanback
 * support library (not served among the support 28.0.0 artifacts in use): a Drawable that draws
 * its bitmap scaled to the width of its bounds, keeping the aspect ratio, from the top edge, and
 * clipped to the bounds.
 */
package android.support.v17.leanback.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FitWidthBitmapDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect source = new Rect();
    private final Rect destination = new Rect();
    private Bitmap bitmap;

    public FitWidthBitmapDrawable() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bitmap == null || bitmap.getWidth() == 0 || bounds.isEmpty()) {
            return;
        }
        float scale = (float) bounds.width() / bitmap.getWidth();
        source.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        destination.set(bounds.left, bounds.top, bounds.right,
                bounds.top + Math.round(bitmap.getHeight() * scale));
        canvas.save();
        canvas.clipRect(bounds);
        canvas.drawBitmap(bitmap, source, destination, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return (bitmap == null || bitmap.hasAlpha() || paint.getAlpha() < 255)
                ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }
}
