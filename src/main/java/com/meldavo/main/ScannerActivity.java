/*
 * Shows a full-screen QR camera view and hands the first decoded text back to the caller. The
 * handler is registered and the camera started on each resume, and the camera is stopped on pause,
 * so it only runs while the activity is in front.
 */
package com.meldavo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a QR code and returns its text as RESULT_OK with the extra "scanner_result_key".
 */
public class ScannerActivity extends Activity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(String text) {
        // Callers read the decoded text from the returned Intent under this extra key, and the
        // scan ends with the first result.
        setResult(RESULT_OK, new Intent().putExtra("scanner_result_key", text));
        finish();
    }
}
