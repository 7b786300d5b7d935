/*
 * Shows a countdown until profile matching opens and passes the end of the countdown on to a
 * callback. Its title, subtitle, HTML description and button text come from LocalizationManager. A
 * TimerViewHandler built in onCreateView runs the timer against the stored start time and calls
 * onTimerFinish here, which forwards the call. The start time is kept in the argument bundle as
 * well as in a field, so when the fragment is created through the empty constructor, onCreate can
 * restore both the time and the callback.
 */
package com.meldavo.nativenetworking.profilematching;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.TimerViewHandler;

public class TimerViewFragment extends Fragment implements TimerViewHandler.OnTimerFinished {

    private TimerViewHandler timerViewHandler;
    private long profileMatchingStartTime;
    private TimerViewHandler.OnTimerFinished onTimerFinished;

    /**
     * Used when the system re-creates the fragment: onCreate then takes the time from the
     * arguments and reports to the parent fragment, the holder.
     */
    public TimerViewFragment() { }

    /**
     * The callback is kept only in a field, while the time is also written to the arguments
     * Bundle.
     */
    public TimerViewFragment(TimerViewHandler.OnTimerFinished onTimerFinished, long profileMatchingStartTime) {
        this.onTimerFinished = onTimerFinished;
        this.profileMatchingStartTime = profileMatchingStartTime;
        Bundle args = new Bundle();
        args.putLong("profileMatchingStartTime", profileMatchingStartTime);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null callback means the empty constructor was used: then the parent fragment must
        // implement OnTimerFinished or the cast throws ClassCastException, and the time is read
        // back from the arguments.
        if (onTimerFinished == null) {
            onTimerFinished = (TimerViewHandler.OnTimerFinished) getParentFragment();
            profileMatchingStartTime = getArguments().getLong("profileMatchingStartTime");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.timer_layout, container, false);
        TextView title = (TextView) view.findViewById(R.id.matching_timer_title);
        TextView subtitle = (TextView) view.findViewById(R.id.matching_timer_subtitle);
        WebView description = (WebView) view.findViewById(R.id.matching_timer_webview);
        Button sendButton = (Button) view.findViewById(R.id.matching_timer_view_send);

        title.setText(LocalizationManager.getString("count_down_title"));
        subtitle.setText(LocalizationManager.getString("count_down_subtitle"));

        description.getSettings().setJavaScriptEnabled(true);
        description.loadData(LocalizationManager.getString("count_down_description"), "text/html; charset=utf-8", "UTF-8");

        sendButton.setText(LocalizationManager.getString("send_notification"));
        sendButton.setBackgroundColor(EventsManager.getInstance().getPrimaryColor());
        sendButton.setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));

        // A new handler, and so a new timer, is created each time the view is built; onDestroyView
        // cancels it.
        timerViewHandler = new TimerViewHandler(getChildFragmentManager(), this, profileMatchingStartTime);
        timerViewHandler.initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling before super stops the timer from firing after the view is gone.
        timerViewHandler.cancelTimer();
        super.onDestroyView();
    }

    @Override
    public void onTimerFinish() {
        // Forwards the finished countdown to the callback, which is the holder fragment.
        onTimerFinished.onTimerFinish();
    }
}
