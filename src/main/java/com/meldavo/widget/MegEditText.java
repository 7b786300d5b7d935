/*
 * Calls the listener with itself and its current text when the back key is released, before the
 * input method handles it, which is the press that closes the soft keyboard; the key then goes on
 * to normal handling.
 */
package com.meldavo.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.meldavo.interfaces.EditTextImeBackListener;

/**
 * An edit text that reports the back key which closes the soft keyboard, with the text typed so
 * far.
 */
public class MegEditText extends AppCompatEditText {

    private EditTextImeBackListener onImeBackListener;

    public MegEditText(Context context) {
        super(context);
    }

    public MegEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MegEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP counts, so one press calls the listener once; with no listener set,
        // nothing is reported.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onImeBackListener != null) {
            onImeBackListener.onImeBack(this, getText().toString());
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        this.onImeBackListener = listener;
    }
}
