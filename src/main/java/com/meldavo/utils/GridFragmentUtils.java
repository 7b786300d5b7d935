/*
 * Styles time-slot TextViews by setting text colour and background, and, for the free, blocked and
 * meeting states, whether the slot is enabled.
 */
package com.meldavo.utils;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.meldavo.R;

public class GridFragmentUtils {

    public static void setSelected(TextView textView) {
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.BLACK);
    }

    /**
     * Neither this method nor setSelected changes the enabled flag, so a slot disabled earlier
     * stays disabled.
     */
    public static void setNotSelected(TextView textView) {
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundResource(R.drawable.border_for_layout_timepicker);
    }

    /**
     * Looks the same as setNotSelected but re-enables the view, so a slot disabled earlier becomes
     * clickable again only through this method.
     */
    public static void setFreeTime(TextView textView) {
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundResource(R.drawable.border_for_layout_timepicker);
        textView.setEnabled(true);
    }

    public static void setBlockedTime(TextView textView) {
        textView.setTextColor(Color.LTGRAY);
        textView.setBackgroundResource(R.drawable.border_for_layout_timepicker_disabled);
        textView.setEnabled(false);
    }

    public static void setMeetingStatusPending(TextView textView) {
        textView.setTextColor(Color.BLACK);
        // The colour resource is resolved through the view's own context, and the slot is
        // disabled.
        textView.setBackgroundColor(ContextCompat.getColor(textView.getContext(), R.color.occupied_color));
        textView.setEnabled(false);
    }

    public static void setMeetingStatusAccepted(TextView textView) {
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundColor(ContextCompat.getColor(textView.getContext(), R.color.accept_color));
        textView.setEnabled(false);
    }

}
