/*
 * Lays the adapter's views out side by side in one horizontal row and can scroll so that a chosen
 * item sits in the middle. setAdapter fills the row, and setCenter reads the laid-out positions of
 * the row's children, so it only finds items that setAdapter has added.
 */
package com.meldavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal row of the adapter's views that can scroll a given item to its centre.
 */
public class CenterLockHorizontalScrollview extends HorizontalScrollView {

    private final LinearLayout container;

    public CenterLockHorizontalScrollview(Context context) {
        this(context, null);
    }

    public CenterLockHorizontalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(BaseAdapter adapter) {
        // Clears the previous items first, and each view is built with no recycled view, so every
        // item exists at once.
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            container.addView(adapter.getView(i, null, container));
        }
    }

    /**
     * Scrolls item index to the middle, once the row has been laid out.
     */
    public void setCenter(final int index) {
        post(new Runnable() {
            @Override
            public void run() {
                View item = container.getChildAt(index);
                if (item != null) {
                    // Item centre minus half the view width, e.g. left 300, width 100, view 400
                    // gives 300 + 50 - 200 = 150; items near the start give a negative value,
                    // clamped to 0.
                    int target = item.getLeft() + item.getWidth() / 2 - getWidth() / 2;
                    smoothScrollTo(Math.max(0, target), 0);
                }
            }
        });
    }
}
