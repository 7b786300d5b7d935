package com.meldavo.notifications;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Short in-window notices. The activities cancel the ones still shown before they are destroyed.
 */
public class Crouton {

    private static final ArrayList<View> shownCroutons = new ArrayList<View>();

    /**
     * Removes every notice still shown from its window.
     */
    public static void cancelAllCroutons() {
        synchronized (shownCroutons) {
            for (View crouton : shownCroutons) {
                if (crouton.getParent() instanceof ViewGroup) {
                    ((ViewGroup) crouton.getParent()).removeView(crouton);
                }
            }
            shownCroutons.clear();
        }
    }
}
