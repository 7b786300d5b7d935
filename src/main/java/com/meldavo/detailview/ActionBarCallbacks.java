/*
 * Declares the five action bar actions a detail view can trigger, one callback each.
 */
package com.meldavo.detailview;

public interface ActionBarCallbacks {
    void notes();
    void addToContacts();
    void addToFavorites();
    void shareContact();
    void emailContact();
}
