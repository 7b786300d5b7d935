/*
 * Builds a vertical column whose upper part holds the added buttons, hidden until expanded, and
 * whose bottom is the "+" button that toggles it. The expanded flag mirrors that part's
 * visibility, and expand and collapse change the two together. Each added button sits in its own
 * row with an optional title label to its left.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A "+" button that opens a column of FloatingActionButtons above it, each with its title beside
 * it. Tapping "+" again, or calling collapse, closes the column.
 */
public class FloatingActionsMenu extends LinearLayout {

    private final FloatingActionButton addButton;
    private final LinearLayout itemsLayout;
    private boolean expanded;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(VERTICAL);
        itemsLayout.setGravity(Gravity.END);
        itemsLayout.setVisibility(GONE);
        // Added before the "+" button, so the items appear above it.
        addView(itemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addButton = new FloatingActionButton(context);
        addButton.setImageResource(android.R.drawable.ic_input_add);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the stored flag rather than from the visibility, so expand and
                // collapse are the only places that change either.
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        addView(addButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void addButton(FloatingActionButton button) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        // The title and its background colour are read once here, so changing them on the button
        // later does not update the label.
        if (button.getTitle() != null) {
            TextView label = new TextView(getContext());
            label.setText(button.getTitle());
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(button.getTitleBackgroundColor());
            // 6 dp horizontally and half that vertically, truncated to pixels, e.g. density 1.5
            // gives 9 and 4.
            int padding = (int) (6 * getResources().getDisplayMetrics().density);
            label.setPadding(padding, padding / 2, padding, padding / 2);
            row.addView(label);
        }
        row.addView(button);
        itemsLayout.addView(row);
    }

    /**
     * Removes every button that addButton added; the "+" button stays.
     */
    public void removeAllExceptAddButton() {
        itemsLayout.removeAllViews();
    }

    public void expand() {
        expanded = true;
        itemsLayout.setVisibility(VISIBLE);
    }

    public void collapse() {
        expanded = false;
        itemsLayout.setVisibility(GONE);
    }
}
