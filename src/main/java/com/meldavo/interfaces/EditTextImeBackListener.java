package com.meldavo.interfaces;

import com.meldavo.widget.MegEditText;

/**
 * Told when the soft keyboard is closed with the back key while a MegEditText has focus.
 */
public interface EditTextImeBackListener {

    void onImeBack(MegEditText editText, String text);
}
