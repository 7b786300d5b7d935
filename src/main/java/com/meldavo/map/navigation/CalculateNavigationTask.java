/*
 * Shows a progress dialog that the user cannot dismiss while a route view computes a navigation
 * path, then reports the result. The path is computed by preCalculatePath inside onPreExecute, on
 * the main thread. The background step returns at once, so onPostExecute follows straight after
 * it. The view is then redrawn, and either a route-not-found toast appears or the delegate is told
 * the calculation finished.
 */
package com.meldavo.map.navigation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.map.MapViewFragment;

public class CalculateNavigationTask extends AsyncTask<Void, Void, Void> {

    Context context;
    ProgressDialog dialog;
    MapNavigationRouteView mapNavigationRouteView;
    public MapViewFragment.CalculateNavigationTaskResponse delegate=null;

    public CalculateNavigationTask(Context context, MapNavigationRouteView view, MapViewFragment.CalculateNavigationTaskResponse calculateNavigationTaskResponse) {
        this.context = context;
        this.mapNavigationRouteView = view;
        this.delegate = calculateNavigationTaskResponse;

        dialog = new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_Black));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Consuming every key, Back included, stops the user from closing the dialog with
                // a key press.
                return true;
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // No work happens here; the path is already computed in onPreExecute.
        return null;
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(LocalizationManager.getString("loading") );
        if (mapNavigationRouteView != null) {
            mapNavigationRouteView.preCalculatePath();
        }
        // The dialog appears only when both endpoints are set, though the path is recomputed
        // either way.
        if (mapNavigationRouteView != null && mapNavigationRouteView.getStartVertex() != null && mapNavigationRouteView.getEndVertex() != null) {
            dialog.show();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // The isShowing check covers the case where onPreExecute never showed the dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (mapNavigationRouteView != null) {
            mapNavigationRouteView.invalidate();
            // The delegate is called only when a route was found.
            if (mapNavigationRouteView.routeNotFound) {
                Toast.makeText(context, LocalizationManager.getString("route_not_found"), Toast.LENGTH_SHORT).show();
            } else {
                if (this.delegate != null) {
                    this.delegate.onCalculateNavigationTaskResponseCompleted();
                }
            }
        }
    }
}
