/*
 * Measures and places its visible children in rows, using the same wrap rule in both passes: a
 * child moves to a new row when the gap plus its width would pass the content width. onMeasure
 * sizes the layout to the widest row and to the row heights added up with gaps and padding.
 * onLayout repeats the walk to set the positions. Gone children take no space in either pass.
 */
package com.meldavo.nativenetworking.tags;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (tag chips) out left to right and starts a new line when the next child does
 * not fit the width, with a small gap between chips and between lines.
 */
public class TagViewWrapLayout extends ViewGroup {

    private final int spacing;

    public TagViewWrapLayout(Context context) {
        this(context, null);
    }

    public TagViewWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four density-independent pixels, for example 8 px at density 2, used both between chips
        // and between rows.
        spacing = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every child fits on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // The lineWidth > 0 test puts an over-wide child on a row by itself instead of leaving
            // an empty row before it. For example, with a width of 100 and spacing 8, chips of 40
            // and 40 make a row of 88, and a 30 chip would need 126, so it wraps.
            if (lineWidth > 0 && lineWidth + spacing + childWidth > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                usedHeight += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? spacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        usedHeight += lineHeight;

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = usedHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize caps the wanted size by an AT_MOST or EXACTLY spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // x already includes the trailing gap, so this matches the measure pass's lineWidth +
            // spacing + childWidth test.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
