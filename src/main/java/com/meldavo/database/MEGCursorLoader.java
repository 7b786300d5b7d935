/*
 * Loads a cursor on a background thread and keeps the one last delivered, closing each cursor it
 * replaces, drops after reset, cancels, or holds at reset. The observer is registered on the first
 * start and removed only at reset. A change it reports forces a load while started, or is
 * remembered so that the next start reloads.
 */
package com.meldavo.database;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader of a cursor over the app's own database. The subclass runs the query in loadCursor()
 * and names the keys it is refreshed by in registerObserver/unregisterObserver; a change notified
 * under one of them loads again.
 */
public abstract class MEGCursorLoader extends AsyncTaskLoader<Cursor> {

    /**
     * One observer instance is passed to both subclass hooks so registration and removal pair up.
     */
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    /**
     * onStartLoading runs on every start, so this flag keeps the observer from being registered
     * twice.
     */
    private boolean observerRegistered;
    private Cursor cursor;

    public MEGCursorLoader(Context context) {
        super(context);
    }

    public abstract Cursor loadCursor();

    protected abstract void registerObserver(ContentObserver observer);

    protected abstract void unregisterObserver(ContentObserver observer);

    @Override
    public Cursor loadInBackground() {
        Cursor loaded = loadCursor();
        if (loaded != null) {
            // Fills the cursor's window here, off the main thread.
            loaded.getCount();
        }
        return loaded;
    }

    @Override
    public void deliverResult(Cursor data) {
        // After reset nothing receives results, so the cursor is closed here.
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old cursor is closed only after the new one is delivered; the same cursor
        // redelivered by onStartLoading is left open.
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (!observerRegistered) {
            registerObserver(observer);
            observerRegistered = true;
        }
        if (cursor != null) {
            deliverResult(cursor);
        }
        // Reloads when a change arrived while stopped, or when nothing has been loaded yet.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        // A cancelled load's result is never delivered, so it is closed here.
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels a running load before the observer and cursor are dropped.
        onStopLoading();
        if (observerRegistered) {
            unregisterObserver(observer);
            observerRegistered = false;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
