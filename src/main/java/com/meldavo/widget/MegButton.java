package com.meldavo.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button, declared in the layouts by this class name.
 */
public class MegButton extends AppCompatButton {

    public MegButton(Context context) {
        super(context);
    }

    public MegButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MegButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
