/*
 * Draws a circular button whose colour changes while pressed and whose size comes from a size code
 * rather than its layout. Each colour setter rebuilds the state background. The title and title
 * background colour are only stored here, and FloatingActionsMenu reads them when the button is
 * added, so set them before adding.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round button with an icon, in two sizes, that a FloatingActionsMenu shows with its title.
 */
public class FloatingActionButton extends AppCompatImageButton {

    /**
     * Size codes for setSize; any value other than SIZE_MINI measures as normal.
     */
    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_MINI = 1;

    private int size = SIZE_NORMAL;
    private int colorNormal = 0xFF607D8B;
    private int colorPressed = 0xFF455A64;
    private int titleBackgroundColor = 0xFF607D8B;
    private String title;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.CENTER);
        updateBackground();
    }

    public void setSize(int size) {
        this.size = size;
        requestLayout();
    }

    public void setColorNormal(int color) {
        this.colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        this.colorPressed = color;
        updateBackground();
    }

    /**
     * The title also becomes the content description that accessibility services read.
     */
    public void setTitle(String title) {
        this.title = title;
        setContentDescription(title);
    }

    public String getTitle() {
        return title;
    }

    public void setIconDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setTitleBackgroundColor(int color) {
        this.titleBackgroundColor = color;
    }

    public int getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs: 56 dp, or 40 dp for mini, is converted to pixels and
        // rounded, e.g. density 2 gives 112 or 80 px.
        int diameter = (int) ((size == SIZE_MINI ? 40 : 56) * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(diameter, diameter);
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        // The pressed state must come before the empty catch-all state, because the first matching
        // state is used.
        background.addState(new int[]{android.R.attr.state_pressed}, circle(colorPressed));
        background.addState(new int[]{}, circle(colorNormal));
        setBackground(background);
    }

    private static Drawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}
