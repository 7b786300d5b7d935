/*
 * Stand-in for com.arasthel.asyncjob.AsyncJob (the AsyncJob library, not served by a public
 * registry at a usable coordinate): runs a job on a given executor and hands work back to the
 * main thread.
 */
package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

public class AsyncJob {

    public interface OnBackgroundJob {
        void doOnBackground();
    }

    public interface OnMainThreadJob {
        void doInUIThread();
    }

    /**
     * Runs the job on the executor's thread.
     */
    public static void doInBackground(final OnBackgroundJob job, ExecutorService executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                job.doOnBackground();
            }
        });
    }

    /**
     * Posts the job to the main looper; it runs after the calling code has returned.
     */
    public static void doOnMainThread(final OnMainThreadJob job) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                job.doInUIThread();
            }
        });
    }
}
