/*
 * Wraps one lazily created progress dialog tied to the activity. showLoadingDialog builds the
 * dialog on first use and reuses it afterwards, and dismissLoadingDialog hides it. The cancelable
 * flag is kept, so a value set before the dialog exists still applies when it is first shown.
 */
package com.meldavo.widget;

import android.app.Activity;
import android.app.ProgressDialog;

import com.meldavo.LocalizationManager;

/**
 * The indeterminate "loading" dialog shown while a request runs.
 */
public class MegProcessDialog {

    private final Activity activity;
    private ProgressDialog progressDialog;
    private boolean cancelable = false;

    public MegProcessDialog(Activity activity) {
        this.activity = activity;
    }

    public void showLoadingDialog() {
        // Nothing is shown for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(LocalizationManager.getString("loading_image"));
        }
        progressDialog.setCancelable(cancelable);
        // Repeated calls while the dialog is showing do not show it again.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isLoadingDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void setLoadingDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (progressDialog != null) {
            progressDialog.setCancelable(cancelable);
        }
    }
}
