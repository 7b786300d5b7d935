/*
 * Applies a font loaded from an asset path to the spanned text, both when the text is measured and
 * when it is drawn, so the measured widths match the drawn glyphs. Loaded fonts are kept in a
 * static table keyed by path and shared by all spans.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.Hashtable;

/**
 * Draws the spanned text in a font from the app's assets (e.g. "fonts/normalBold.ttf").
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    private Typeface typeface;

    public TypefaceSpan(Context context, String assetFontPath) {
        typeface = typefaceCache.get(assetFontPath);
        if (typeface == null) {
            // Loads through the application context's assets, and the span keeps no context.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetFontPath);
            typefaceCache.put(assetFontPath, typeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
