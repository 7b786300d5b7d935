/*
 * Draws its own string turned a quarter turn so it reads from bottom to top, centered in the view.
 * Text and color are set together through setText(String, int), and each onDraw builds a fresh
 * paint whose font and size follow the app-wide font style from ApplicationManager. Until a
 * non-null string is set, onDraw draws nothing, not even the superclass content.
 */
package com.meldavo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.meldavo.ApplicationManager;
import com.meldavo.utils.Utils;

public class TextRotated extends MegTextView {
    private TextPaint      paint;
    private String         text;
    private int            color;
    private Context context;

    public TextRotated(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public TextRotated(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas) {
        final Paint textPaint = new Paint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Only "Default" and "Style1" pick a typeface; other names keep the paint's default, yet
        // still feed the size lookup below.
        final String fontName = ApplicationManager.getInstance(context).getFontStyle();
        if (fontName.equals("Default")) {
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (fontName.equals("Style1")) {
            textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/bold"+fontName+".ttf"));
        }

        // The size comes from the integer resource named "xsmall" plus the style name, read as dp
        // and converted to pixels.
        final int size = getContext().getResources().getInteger(Utils.getResourcesInteger("xsmall"+fontName));
        final int sizeInPx = Utils.dpToPx(size, context);
        textPaint.setTextSize(sizeInPx);

        textPaint.setStrokeWidth(0.01f);

        if (text != null) {
            canvas.save();
            super.onDraw(canvas);

            final int height = getHeight();
            final int width = getWidth();

            final Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            // Glyphs sit to the left of an upward path, so shifting the line right by half the
            // text height centers them across the view; the path is as long as the text is wide.
            // For a 40×200 view and 120×14 text bounds, the line runs at x = 27 from y = 160 up to
            // y = 40.
            final int startX = width / 2 + bounds.height() / 2;
            final int startY = height / 2 + bounds.width() / 2;

            // vertical path from bottom to top, so the text is drawn rotated
            final Path path = new Path();
            path.moveTo(startX, startY); // used for first point
            path.lineTo(startX, (height / 2 - bounds.width() / 2));

            canvas.drawTextOnPath(text, path, 0, 0, textPaint);

            canvas.restore();
        }
    }

    public void setText(final String text, final int color) {
        this.text = text;
        this.color = color;
        invalidate();
    }
}
