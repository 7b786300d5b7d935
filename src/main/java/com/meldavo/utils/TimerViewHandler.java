/*
 * Shows a countdown to a start time as seven flip-card digits: three for hours, two for minutes
 * and two for seconds. Each digit lives in a FrameLayout whose fragment is replaced with flip
 * animations. initView must be called first: it finds the containers, then either zeroes the
 * display and fires the callback at once if the start time has passed, or draws the remaining time
 * and starts a one-second CountDownTimer. Each tick recomputes the digits and replaces only those
 * that changed, tracked in per-digit fields that start at -1. cancelTimer stops the ticking.
 */
package com.meldavo.utils;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldavo.R;

import java.util.Date;

public class TimerViewHandler {
    /**
     * Epoch milliseconds, compared against the current Date time.
     */
    private long profileMatchingStartTime;
    private OnTimerFinished onTimerFinished;
    private FragmentManager fragmentManager;
    private FrameLayout hour_id_0_container;
    private FrameLayout hour_id_1_container;
    private FrameLayout hour_id_2_container;
    private FrameLayout minute_id_0_container;
    private FrameLayout minute_id_1_container;
    private FrameLayout second_id_0_container;
    private FrameLayout second_id_1_container;
    private CountDownTimer countDownTimer;
    /**
     * -1 never equals a computed digit, so the first setTime call flips every card.
     */
    private long hour_digit_0 = -1;
    private long hour_digit_1 = -1;
    private long hour_digit_2 = -1;
    private long minute_digit_0 = -1;
    private long minute_digit_1 = -1;
    private long second_digit_0 = -1;
    private long second_digit_1 = -1;

    public TimerViewHandler(FragmentManager fragmentManager, TimerViewHandler.OnTimerFinished onTimerFinished, long profileMatchingStartTime) {
        this.fragmentManager = fragmentManager;
        this.profileMatchingStartTime = profileMatchingStartTime;
        this.onTimerFinished = onTimerFinished;
    }

    /**
     * The container fields are read only by setTimeZero. setTime works through the container
     * resource IDs and the fragment manager.
     */
    public void initView(ViewGroup parent) {
        if(parent != null) {
            hour_id_0_container = (FrameLayout) parent.findViewById(R.id.hour_id_0_container);
            hour_id_1_container = (FrameLayout) parent.findViewById(R.id.hour_id_1_container);
            hour_id_2_container = (FrameLayout) parent.findViewById(R.id.hour_id_2_container);

            minute_id_0_container = (FrameLayout) parent.findViewById(R.id.minute_id_0_container);
            minute_id_1_container = (FrameLayout) parent.findViewById(R.id.minute_id_1_container);

            second_id_0_container = (FrameLayout) parent.findViewById(R.id.second_id_0_container);
            second_id_1_container = (FrameLayout) parent.findViewById(R.id.second_id_1_container);
        }

        long timeUntilStart = profileMatchingStartTime - new Date().getTime();

        if(timeUntilStart <= 0) {
            setTimeZero();
            // The callback runs synchronously inside initView when the start time has already
            // passed.
            onTimerFinished.onTimerFinish();
        } else {
            setTimeUtilFinished(timeUntilStart);
            setupCountdownTimer(timeUntilStart);
        }
    }

    /**
     * Nulls the reference so repeated calls do nothing.
     */
    public void cancelTimer() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Writes "0" into each card's existing TextView without a flip. It leaves the cached digit
     * fields unchanged.
     */
    private void setTimeZero() {
        ((TextView)hour_id_0_container.findViewById(R.id.digit_textView)).setText("0");
        ((TextView)hour_id_1_container.findViewById(R.id.digit_textView)).setText("0");
        ((TextView)hour_id_2_container.findViewById(R.id.digit_textView)).setText("0");
        ((TextView)minute_id_0_container.findViewById(R.id.digit_textView)).setText("0");
        ((TextView)minute_id_1_container.findViewById(R.id.digit_textView)).setText("0");
        ((TextView)second_id_0_container.findViewById(R.id.digit_textView)).setText("0");
        ((TextView)second_id_1_container.findViewById(R.id.digit_textView)).setText("0");
    }

    /**
     * Splits the remaining milliseconds into hours, minutes and seconds, truncating any sub-second
     * part. For example, 3,725,000 ms gives 1 hour, 125,000 ms left over, then 2 minutes and 5
     * seconds.
     */
    private void setTimeUtilFinished(long millisUntilFinished) {
        long oneSecond = 1000;
        long oneMinute = oneSecond*60;
        long oneHour = oneMinute*60;

        long elapsedHours = millisUntilFinished / (oneHour);
        millisUntilFinished = millisUntilFinished % (oneHour);
        long elapsedMinutes = millisUntilFinished / (oneMinute);
        long elapsedSeconds = ((millisUntilFinished % (oneMinute))  / oneSecond);
        setTime(elapsedHours, elapsedMinutes, elapsedSeconds);
    }

    /**
     * Hours fill the units, tens and hundreds cards, for example 125 gives 5, 2 and 1. The
     * hundreds card takes hours / 100 with no modulus. Minutes and seconds stay below 60, so their
     * tens digits stay at 5 or below.
     */
    private void setTime(long elapsedHours, long elapsedMinutes, long elapsedSeconds) {
        long newHour_digit_0 = elapsedHours % 10;
        if(hour_digit_0 != newHour_digit_0) {
            hour_digit_0 = newHour_digit_0;
            flipToNewCardInContainer(R.id.hour_id_0_container, R.layout.timer_card_number_layout, String.format("%01d", hour_digit_0));
        }
        long newHour_digit_1 = (elapsedHours / 10) % 10;
        if(hour_digit_1 != newHour_digit_1) {
            hour_digit_1 = newHour_digit_1;
            flipToNewCardInContainer(R.id.hour_id_1_container, R.layout.timer_card_number_layout, String.format("%01d", hour_digit_1));
        }
        long newHour_digit_2 = (elapsedHours / 100);
        if(hour_digit_2 != newHour_digit_2) {
            hour_digit_2 = newHour_digit_2;
            flipToNewCardInContainer(R.id.hour_id_2_container, R.layout.timer_card_number_layout, String.format("%01d", hour_digit_2));
        }
        long newMinute_digit_0 = elapsedMinutes % 10;
        if(minute_digit_0 != newMinute_digit_0) {
            minute_digit_0 = newMinute_digit_0;
            flipToNewCardInContainer(R.id.minute_id_0_container, R.layout.timer_card_number_layout, String.format("%01d", minute_digit_0));
        }
        long newMinute_digit_1 = (elapsedMinutes / 10);
        if(minute_digit_1 != newMinute_digit_1) {
            minute_digit_1 = newMinute_digit_1;
            flipToNewCardInContainer(R.id.minute_id_1_container, R.layout.timer_card_number_layout, String.format("%01d", minute_digit_1));
        }
        long newSecond_digit_0 = elapsedSeconds % 10;
        if(second_digit_0 != newSecond_digit_0) {
            second_digit_0 = newSecond_digit_0;
            flipToNewCardInContainer(R.id.second_id_0_container, R.layout.timer_card_number_layout, String.format("%01d", second_digit_0));
        }
        long newSecond_digit_1 = (elapsedSeconds / 10);
        if(second_digit_1 != newSecond_digit_1) {
            second_digit_1 = newSecond_digit_1;
            flipToNewCardInContainer(R.id.second_id_1_container, R.layout.timer_card_number_layout, String.format("%01d", second_digit_1));
        }
    }

    /**
     * Each change commits a transaction replacing the container's fragment with a new card, using
     * top and bottom flip animators. An IllegalStateException skips the flip, but the cached digit
     * is already updated, so that card is not redrawn until the digit changes again.
     */
    private void flipToNewCardInContainer(@IdRes int container, @LayoutRes int layout, String newDigit) {
        try {
            fragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.animator.card_flip_top_in,
                            R.animator.card_flip_top_out,
                            R.animator.card_flip_bottom_in,
                            R.animator.card_flip_bottom_out)
                    .replace(container, new CardBackFragment(layout, newDigit))
                    .commit();
        } catch (IllegalStateException e) {

        }
    }

    private void setupCountdownTimer(long timeUntilStart) {
        // Ticks every 1000 ms; onTick receives the milliseconds remaining.
        countDownTimer = new CountDownTimer(timeUntilStart, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                setTimeUtilFinished(millisUntilFinished);
            }

            // Mirrors the already-started branch of initView: it zeroes the display, then notifies
            // the listener.
            public void onFinish()
            {
                setTimeZero();
                onTimerFinished.onTimerFinish();
            }
        }.start();
    }

    public interface OnTimerFinished {
        void onTimerFinish();
    }

    /**
     * Keeps its layout and digit in the arguments Bundle, so an instance the system re-creates
     * through the empty constructor inflates the same card.
     */
    public static class CardBackFragment extends Fragment {

        /**
         * Used when the system re-creates the fragment, which keeps its arguments.
         */
        public CardBackFragment() { }

        public CardBackFragment(@LayoutRes int layout, String newDigit) {
            Bundle args = new Bundle();
            args.putInt("layout", layout);
            args.putString("newDigit", newDigit);
            setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            // The inflated layout's root must be a TextView for this cast to succeed.
            TextView view = (TextView) inflater.inflate(getArguments().getInt("layout"), container, false);
            view.setText(getArguments().getString("newDigit"));
            return view;
        }
    }
}
