package com.meldavo.interfaces;

/**
 * Told by a list when it scrolls, so the host can show or hide its ads title bar.
 */
public interface OnAdsTitleBarListener {

    void onUpScrolling();

    void onDownScrolling();
}
