/*
 * Sets the font at construction from the app's stored font style. Each constructor calls applyFont
 * after the superclass has applied its attributes, so this font replaces any typeface set there.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.meldavo.ApplicationManager;
import com.meldavo.utils.Utils;

/**
 * A text view in the app's font: "Default" keeps the system font, any other font style uses
 * "fonts/normal<style>.ttf" from the assets.
 */
public class MegTextView extends AppCompatTextView {

    public MegTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public MegTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public MegTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // Layout previews skip the lookup and keep the default font.
        if (isInEditMode()) {
            return;
        }
        String fontStyle = ApplicationManager.getInstance(context).getFontStyle();
        if (fontStyle != null && !fontStyle.equalsIgnoreCase("Default")) {
            // E.g. style "Bold" loads "fonts/normalBold.ttf"; a null result leaves the current
            // font.
            Typeface typeface = Utils.getTypeFaceForPath("fonts/normal" + fontStyle + ".ttf", context);
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
    }
}
