package com.meldavo.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.meldavo.LocalizationManager;
import com.meldavo.R;

/**
 * The toggle under a shortened text: "more" with an expand arrow while the text is collapsed, a
 * collapse arrow while it is shown in full.
 */
public class ReadMoreButton extends AppCompatTextView {

    public ReadMoreButton(Context context) {
        super(context);
        setContentCollapsed();
    }

    public ReadMoreButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentCollapsed();
    }

    public ReadMoreButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContentCollapsed();
    }

    public void setContentExpanded() {
        setText(null);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.navigation_collapse, 0);
    }

    public void setContentCollapsed() {
        setText(LocalizationManager.getString("more"));
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.navigation_expand, 0);
    }
}
