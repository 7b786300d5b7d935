/*
 * Stand-in for the barcode scanner view of me.dm7.barcodescanner (not served): the camera and the
 * QR decoder are not rebuilt. The view shows an empty preview area while the camera is "started";
 * a decoded text comes in through deliverScan (what camera and decoder would produce) and reaches
 * the result handler on the main looper.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(String text);
    }

    private ResultHandler resultHandler;
    private boolean cameraStarted;

    public ZXingScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    /**
     * Entry point of a decoded code. Returns false, and drops it, while the camera is stopped or no
     * handler is set.
     */
    public boolean deliverScan(final String text) {
        final ResultHandler handler = resultHandler;
        if (!cameraStarted || handler == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.handleResult(text);
            }
        });
        return true;
    }
}
