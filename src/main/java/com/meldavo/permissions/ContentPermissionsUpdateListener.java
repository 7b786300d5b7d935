package com.meldavo.permissions;

/**
 * A screen that redraws itself when the content permissions change.
 */
public interface ContentPermissionsUpdateListener {

    void updateFragment();
}
