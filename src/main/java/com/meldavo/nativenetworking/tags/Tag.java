/*
 * Immutable tag value holding a title, colors and a text size; tags order by title using the app's
 * current locale.
 */
package com.meldavo.nativenetworking.tags;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.meldavo.MultiEventsApplication;

import java.text.Collator;
import java.util.Locale;

public class Tag implements Comparable<Tag> {

    private int backgroundColor;
    private int textColor;
    private int textSize;
    private String title;

    /**
     * The default chip is white text at size 14 on a black background.
     */
    public Tag(String title) {
        // default colors and size
        this.title = title;
        backgroundColor = Color.BLACK;
        textColor = Color.WHITE;
        textSize = 14;
    }

    public Tag(String title, int backgroundColor, int textColor, int textSize) {
        this.title = title;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    public String getTitle() {
        return title;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }


    /**
     * A collator is built from the app's current locale on every comparison. SECONDARY strength
     * ignores case but keeps accent differences, so "apple" and "Apple" compare as 0, and a stable
     * Collections.sort leaves them in their input order.
     */
    @Override
    public int compareTo(@NonNull Tag another) {
        Locale currentLocale = MultiEventsApplication.getAppContext().getResources().getConfiguration().locale;
        Collator collator = java.text.Collator.getInstance(currentLocale);
        collator.setStrength(Collator.SECONDARY);
        return collator.compare(this.getTitle(), another.getTitle());
    }
}
