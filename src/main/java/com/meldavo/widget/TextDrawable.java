/*
 * Paints a string over a solid color as an Android drawable: the constructor converts the sp font
 * size to pixels for a center-aligned paint and precomputes a vertical offset, and draw uses both
 * to place the text at the middle of the current bounds. Changing the text through setText
 * requests a redraw.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;

/**
 * A drawable that fills its bounds with a background color and draws a centered text on it
 */
public class TextDrawable extends Drawable {
    private final Paint paint;

    private String text;
    private int backgroundColor;
    private final int textHeight;

    public TextDrawable(Context context, String text, int color, Typeface font, float fontSize, int fontColor) {
        setText(text);
        backgroundColor = color;

        paint = new Paint();
        paint.setColor(fontColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(font);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, context.getResources().getDisplayMetrics());
        paint.setTextSize(textSize);

        // Approximates the glyph height as the text size minus 4sp; with 16sp at a scaled density
        // of 2 that is 32 - 8 = 24px, so draw puts the baseline 12px below the center.
        textHeight = (int) (textSize - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // drawColor fills the whole clip of the canvas, not only the bounds.
        canvas.drawColor(backgroundColor);
        canvas.drawText(text, 0, text.length(), bounds.centerX(), bounds.centerY() + textHeight / 2, paint);

    }

    @Override
    public int getOpacity() {
        // Only the text paint's alpha counts here; setAlpha and setColorFilter likewise act on the
        // text, not on the background.
        return paint.getAlpha() < 255 ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        invalidateSelf();
    }
}
