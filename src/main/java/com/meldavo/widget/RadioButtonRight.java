/*
 * Moves the radio check mark from its usual place before the text to a right-hand compound
 * drawable, reusing the drawable that the superclass set up from the theme or attributes.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/**
 * A radio button with its check mark on the right of the text.
 */
public class RadioButtonRight extends AppCompatRadioButton {

    public RadioButtonRight(Context context) {
        super(context);
        moveButtonToRight();
    }

    public RadioButtonRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        moveButtonToRight();
    }

    public RadioButtonRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        moveButtonToRight();
    }

    private void moveButtonToRight() {
        Drawable button = CompoundButtonCompat.getButtonDrawable(this);
        if (button != null) {
            // Clearing the button drawable removes the space it held at the start; if there is no
            // drawable, the layout is left as is.
            setButtonDrawable(null);
            setCompoundDrawablesWithIntrinsicBounds(null, null, button, null);
        }
    }
}
