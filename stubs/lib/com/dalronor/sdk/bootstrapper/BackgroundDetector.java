/*
 * Stand-in for com.dalronor.sdk.bootstrapper.BackgroundDetector of the Dalronor beacon SDK (not
 * obtainable): activity lifecycle callbacks that count the started activities and tell the
 * bootstrapper when the app comes to the foreground (first one started) or goes to the background
 * (last one stopped).
 */
package com.dalronor.sdk.bootstrapper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class BackgroundDetector implements Application.ActivityLifecycleCallbacks {

    private final DalronorApplicationBootstrapper bootstrapper;
    private int startedActivities;

    public BackgroundDetector(DalronorApplicationBootstrapper bootstrapper) {
        this.bootstrapper = bootstrapper;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            bootstrapper.hostApplicationInForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
            if (startedActivities == 0) {
                bootstrapper.hostApplicationInBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
