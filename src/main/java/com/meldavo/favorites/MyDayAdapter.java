/*
 * Shows a list of the user's day items, each drawn as a row on a vertical time track, and restyles
 * every visible row as its item moves from future to ongoing to past. Binding copies the item's
 * text, image and calendar action into a view holder and stores the item on the holder.
 * configureHolder then applies the style for the item's time state. Each holder owns a repeating
 * TimerTask on one shared Timer, which re-runs configureHolder on the Handler's thread every 15
 * seconds. The task is cancelled on detach and recreated on attach, and onDestroy stops the Timer.
 */
package com.meldavo.favorites;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.database.Rating;
import com.meldavo.nativenetworking.database.RatingQueries;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.Utils;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Rows are restyled in place from their stored item, so the list itself is never re-bound on a
 * timer tick.
 */
public class MyDayAdapter extends RecyclerView.Adapter<MyDayAdapter.MyDayViewHolder> {
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the adapter, so timer
     * ticks reach views on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * A single background Timer thread runs every holder's update task.
     */
    private final Timer tmr = new Timer();
    private final List<MyDayListItem> items;
    /**
     * These three are pixel sizes read from dimension resources on each view creation, and
     * setTrackTimeImagePosition uses them to place the time marker.
     */
    private float trackLength;
    private float trackHeadImageHeight;
    private float trackTimeImageHeight;

    public MyDayAdapter(List<MyDayListItem> myDayListItems) {
        super();
        this.items = myDayListItems;
    }

    @Override
    public MyDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_day_item, parent, false);
        // All rows share one layout, so each newly created holder overwrites these fields with the
        // same values.
        trackLength = listItem.getContext().getResources().getDimension(R.dimen.my_day_list_item_height);
        trackHeadImageHeight = listItem.getContext().getResources().getDimension(R.dimen.my_day_list_item_track_head_image);
        trackTimeImageHeight = listItem.getContext().getResources().getDimension(R.dimen.my_day_list_item_track_time_image);
        return new MyDayViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(MyDayViewHolder myDayViewHolder, int position) {
        // configureItem also stores the item on the holder, which lets later timer ticks restyle
        // the row without the position.
        MyDayListItem myDayListItem = this.items.get(position);
        configureItem(myDayViewHolder, myDayListItem);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onViewAttachedToWindow(MyDayViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A holder whose task was cancelled on detach gets a new one here. A cancelled TimerTask
        // cannot be scheduled again, so startUpdateTimer always builds a fresh task.
        if (holder.updateTask == null) startUpdateTimer(holder);
    }

    @Override
    public void onViewDetachedFromWindow(MyDayViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.updateTask != null) {
            // Nulling the task after cancel is what makes onViewAttachedToWindow restart updates
            // when the view comes back.
            holder.updateTask.cancel();
            holder.updateTask = null;
        }
    }

    /**
     * Returns null when the list is null or the position is at or past its size, for example
     * position 5 in a list of 5.
     */
    public MyDayListItem getItemAtPosition(int position) {
        return (this.items != null) && (this.items.size() > position) ? this.items.get(position) : null;
    }

    public void onDestroy() {
        tmr.cancel();
    }

    /**
     * The task runs at once and then every 15000 ms. Each run only posts to the Handler, because
     * the view changes in configureHolder must happen on the Handler's thread and not on the Timer
     * thread.
     */
    private void startUpdateTimer(final MyDayViewHolder myDayViewHolder) {
        myDayViewHolder.updateTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (myDayViewHolder != null) {
                            configureHolder(myDayViewHolder);
                        }
                    }
                });
            }
        };
        tmr.schedule(myDayViewHolder.updateTask, 0, 15000);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void configureItem(final MyDayViewHolder myDayViewHolder, final MyDayListItem myDayListItem) {
        //configure item
        myDayViewHolder.title.setText(myDayListItem.getTitle());
        // A null subtitle becomes an empty string. Any other value is parsed as HTML, so markup in
        // it is rendered rather than shown as text.
        myDayViewHolder.subtitle.setText(myDayListItem.getSubtitle() == null ? "" :
                Html.fromHtml(String.valueOf(myDayListItem.getSubtitle())));
        myDayViewHolder.subtitle.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        Utils.setupItemImageWithPlaceholder(myDayViewHolder.itemImage, "", 12, myDayListItem.getImageUrl());
        myDayViewHolder.timeInterval.setText(String.valueOf(myDayListItem.getTimeIntervalString()));
        myDayViewHolder.location.setText(String.valueOf(myDayListItem.getLocation()));
        // The item must be stored before configureHolder runs below, since every configure method
        // reads it from the holder.
        myDayViewHolder.attachedMyDayListItem = myDayListItem;
        myDayViewHolder.rateMe.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        myDayViewHolder.rateMe.setText(LocalizationManager.getString("rate_it"));
        Drawable img  = ContextCompat.getDrawable(myDayViewHolder.addToCalendar.getContext(),R.drawable.we_add_calender);
        if (img!=null) {
            // SRC_IN replaces the icon's colour with black while keeping its shape.
            img.setColorFilter(ContextCompat.getColor(myDayViewHolder.addToCalendar.getContext(),android.R.color.black), PorterDuff.Mode.SRC_IN);
            myDayViewHolder.addToCalendar.setCompoundDrawablesRelativeWithIntrinsicBounds(null,img,null,null);
        }

        // The listener is replaced on each bind, so it always captures the item currently bound to
        // this row.
        myDayViewHolder.addToCalendar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event adds the entry. Returning true for every action
                // consumes the whole gesture, so no other touch or click handling on the button
                // runs.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String eventTitle = myDayListItem.getTitle();
                    Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(myDayListItem.getStartDate());
                    Calendar endTime = DateTimeUtils.parseDatabaseTimeToCalendar(myDayListItem.getEndDate());
                    DateTimeUtils.addToCalendar(v.getContext(), startTime, endTime, eventTitle, myDayListItem.getLocation(), myDayListItem.getSubtitle());
                }
                return true;
            }
        });

        //configure according to start and end date (ongoing, future, past)
        configureHolder(myDayViewHolder);
    }

    /**
     * Ongoing is tested before passed, so an item reporting both is styled as ongoing. Anything
     * that is neither is treated as future. The track colour and marker are applied after the
     * state, on every call, so a row that changes state on a tick is fully restyled.
     */
    private void configureHolder(MyDayViewHolder myDayViewHolder) {
        MyDayListItem myDayListItem = myDayViewHolder.attachedMyDayListItem;
        if (myDayListItem != null) {
            if (myDayListItem.isOngoing()) {
                configureOngoingItem(myDayViewHolder);
            } else if (myDayListItem.isPassed()) {
                configurePastItem(myDayViewHolder);
            } else {
               configureFutureItem(myDayViewHolder);
            }
            configureTrackImage(myDayViewHolder);
            configureTrackForItem(myDayViewHolder);

        }
    }

    private void configureTrackForItem(MyDayViewHolder myDayViewHolder) {
        MyDayListItem myDayListItem = myDayViewHolder.attachedMyDayListItem;
        if (myDayListItem != null) {
            // Only an ongoing item shows the moving time marker and the pulsing head. Otherwise
            // the marker is hidden and any running pulse is stopped, which clears leftovers from a
            // recycled row.
            if (myDayListItem.isOngoing()) {
                showTrackTimeImagePosition(myDayViewHolder);
                setTrackTimeImagePosition(myDayViewHolder);
                heartPulse(myDayViewHolder.trackHeadImage);
            } else {
                hideTrackTimeImagePosition(myDayViewHolder);
                stopAnimating(myDayViewHolder.trackHeadImage);
            }
        }
    }

    private void configurePastItem(MyDayViewHolder myDayViewHolder) {
        MyDayListItem myDayListItem = myDayViewHolder.attachedMyDayListItem;
        // Past rows are dimmed to 30% opacity, and setHolderAlpha also gives the head container a
        // white background for any alpha other than 1.
        float alpha = 0.3f;
        setHolderAlpha(myDayViewHolder, alpha);
        myDayViewHolder.itemImage.setVisibility(View.VISIBLE);
        if ((myDayViewHolder.attachedMyDayListItem != null)) {
            android.content.Context context = myDayViewHolder.parentView.getContext();
            // The rating is looked up by the item's uuid in the local rating store on every call,
            // including on each 15-second tick.
            Rating rating = RatingQueries.getInstance(context).getRating(myDayViewHolder.attachedMyDayListItem.getUuid());
            //check if we should enable rate me bar because of existing rating
            if (rating != null) {
                myDayViewHolder.rateMeBar.setVisibility(View.VISIBLE);
                // The stored value is divided by 20 for the bar, so a stored 80 shows as 4.
                myDayViewHolder.rateMeBar.setRating(rating.getRating() / 20);
                myDayViewHolder.rateMe.setVisibility(View.GONE);
            } else {
                // Without a stored rating, the rate prompt is shown in place of the bar.
                myDayViewHolder.rateMeBar.setVisibility(View.GONE);
                myDayViewHolder.rateMe.setVisibility(View.VISIBLE);
            }
        }
        // Past items never offer the calendar action.
        myDayViewHolder.addToCalendar.setVisibility(View.GONE);
    }

    private void configureOngoingItem(MyDayViewHolder myDayViewHolder) {
        MyDayListItem myDayListItem = myDayViewHolder.attachedMyDayListItem;
        myDayViewHolder.rateMeBar.setVisibility(View.GONE);
        myDayViewHolder.rateMe.setVisibility(View.GONE);
        myDayViewHolder.itemImage.setVisibility(View.VISIBLE);
        // Sessions swap the item image for the add-to-calendar button, and other types keep the
        // image and hide the button.
        if (myDayListItem.getType().equals(MyDayListItem.TYPE.SESSION)) {
                myDayViewHolder.itemImage.setVisibility(View.GONE);
                myDayViewHolder.addToCalendar.setVisibility(View.VISIBLE);
            } else {
                myDayViewHolder.itemImage.setVisibility(View.VISIBLE);
                myDayViewHolder.addToCalendar.setVisibility(View.GONE);
            }
        float alpha = 1.0f;
        setHolderAlpha(myDayViewHolder, alpha);
    }

    private void configureFutureItem(MyDayViewHolder myDayViewHolder) {
        MyDayListItem myDayListItem = myDayViewHolder.attachedMyDayListItem;
        myDayViewHolder.rateMeBar.setVisibility(View.GONE);
        myDayViewHolder.rateMe.setVisibility(View.GONE);
        // Same split as for ongoing items: sessions show the calendar button, and other types show
        // the image.
        if (myDayListItem.getType().equals(MyDayListItem.TYPE.SESSION)) {
            myDayViewHolder.itemImage.setVisibility(View.GONE);
            myDayViewHolder.addToCalendar.setVisibility(View.VISIBLE);
        } else {
            myDayViewHolder.itemImage.setVisibility(View.VISIBLE);
            myDayViewHolder.addToCalendar.setVisibility(View.GONE);
        }
        float alpha = 1.0f;
        setHolderAlpha(myDayViewHolder, alpha);
    }

    private void setHolderAlpha(MyDayViewHolder myDayViewHolder, float alpha) {
        if (myDayViewHolder != null) {
            myDayViewHolder.itemImage.setAlpha(alpha);
            myDayViewHolder.trackLine.setAlpha(alpha);
            myDayViewHolder.trackHeadImage.setAlpha(alpha);
            myDayViewHolder.location.setAlpha(alpha);
            myDayViewHolder.title.setAlpha(alpha);
            myDayViewHolder.subtitle.setAlpha(alpha);
            myDayViewHolder.timeInterval.setAlpha(alpha);
            // The white background is used only when alpha is not exactly 1.0f, which here means
            // past rows.
            myDayViewHolder.headImageContainer.setBackgroundColor(alpha==1.0f?Color.TRANSPARENT:Color.WHITE);
        }
    }

    private void setTrackTimeImagePosition(MyDayViewHolder myDayViewHolder) {
        MyDayListItem myDayListItem = myDayViewHolder.attachedMyDayListItem;
        // leftInterval works out to current time minus start, the elapsed part. For example, start
        // 1000, end 2000 and now 1500 gives total 1000, elapsed 500 and progression 0.5.
        float totalInterval = myDayListItem.getEndDate()-myDayListItem.getStartDate();
        float leftInterval = totalInterval-(myDayListItem.getEndDate()-MyDayListItem.getCurrentTime());
        // Without elapsed time the marker keeps its previous margins.
        if (leftInterval > 0) {
            RelativeLayout.LayoutParams trackTimeImageParams = (RelativeLayout.LayoutParams) myDayViewHolder.trackTimeImage.getLayoutParams();
            float positionProgression = leftInterval/totalInterval;
            // The marker travels only along the line between the head image and the bottom, less
            // its own height. With trackLength 100, head 20 and marker 10, the line is 70, so
            // progression 0.5 puts the top margin at 20 + 35 = 55 px.
            float trackLineLength = trackLength - trackHeadImageHeight - trackTimeImageHeight;
            trackTimeImageParams.setMargins(trackTimeImageParams.leftMargin, (int) (trackHeadImageHeight + trackLineLength * positionProgression),trackTimeImageParams.rightMargin, trackTimeImageParams.bottomMargin);
            myDayViewHolder.trackTimeImage.setLayoutParams(trackTimeImageParams);
            // Only the top margin changes, and the other three margins are copied from the current
            // layout params.
            myDayViewHolder.trackTimeImage.invalidate();
        }
    }

    private void showTrackTimeImagePosition(MyDayViewHolder myDayViewHolder) {
        myDayViewHolder.trackTimeImage.setVisibility(View.VISIBLE);
    }

    private void hideTrackTimeImagePosition(MyDayViewHolder myDayViewHolder) {
        myDayViewHolder.trackTimeImage.setVisibility(View.GONE);
    }

    private void configureTrackImage(MyDayViewHolder myDayViewHolder) {
        MyDayListItem myDayListItem = myDayViewHolder.attachedMyDayListItem;
        int eventColor;
        // Ongoing items use the accept colour, and all other states use the event's primary colour
        // for both the line and the head circle.
        if (myDayListItem.isOngoing()) {
            eventColor = ContextCompat.getColor(myDayViewHolder.trackHeadImage.getContext(), R.color.accept_color);
        } else {
            eventColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
        }

        myDayViewHolder.trackLine.setBackgroundColor(eventColor);
        // Context.getDrawable exists only from Lollipop on, so older devices keep the layout's
        // default head images and only the line colour changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable circle = myDayViewHolder.trackHeadImage.getContext().getDrawable(R.drawable.circle_accepted);
            if (circle != null) {
                // mutate gives this row its own drawable state, so the colour filter does not tint
                // the same resource shown in other rows.
                circle = circle.mutate();
                circle.setColorFilter(eventColor, PorterDuff.Mode.SRC_IN);
            }
            myDayViewHolder.trackHeadImage.setBackground(circle);
            // Sessions get the star icon and all other types the meeting icon, both tinted white
            // over the coloured circle.
            Drawable headImage = myDayViewHolder.trackHeadImage.getContext().getDrawable(myDayListItem.getType().equals(MyDayListItem.TYPE.SESSION) ?
                    R.drawable.we_star_selected : R.drawable.we_meeting);
            if (headImage != null) {
                headImage = headImage.mutate();
                headImage.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
            myDayViewHolder.trackHeadImage.setImageDrawable(headImage);
        }
    }

    private void heartPulse(View view) {
        // A pulse that has already started is left running, so the 15-second ticks do not restart
        // the animation from the beginning.
        if (view == null || (view.getAnimation() != null && view.getAnimation().hasStarted())) return;
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.heart_pulse);
        view.startAnimation(animation);
        // The tag is stored under the animation's resource id as the key.
        view.setTag(R.anim.heart_pulse, 1);
    }

    private void stopAnimating(View view) {
        if (view == null || view.getAnimation() == null) return;
        // Cancelling the animation and then clearing it from the view leaves getAnimation null, so
        // a later heartPulse can start a new one.
        view.getAnimation().cancel();
        view.clearAnimation();
    }


    /**
     * An inner class, so its constructor can reach the adapter's Timer and startUpdateTimer.
     */
    public class MyDayViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        TextView title;
        TextView subtitle;
        TextView timeInterval;
        TextView location;
        TextView rateMe;
        RatingBar rateMeBar;
        ImageView itemImage;
        ImageView trackHeadImage;
        ImageView trackTimeImage;
        View trackLine;
        View headImageContainer;
        /**
         * This is the item the timer task restyles against. It stays null until the first bind,
         * and configureHolder skips the holder until then.
         */
        MyDayListItem attachedMyDayListItem;
        Button addToCalendar;
        /**
         * This is the holder's scheduled refresh. It is non-null while the task is active and null
         * after a detach cancels it.
         */
        TimerTask updateTask;


        public MyDayViewHolder(View itemView) {
            super(itemView);
            parentView = itemView;
            title = (TextView) itemView.findViewById(R.id.my_day_title);
            subtitle = (TextView) itemView.findViewById(R.id.my_day_subtitle);
            timeInterval = (TextView) itemView.findViewById(R.id.my_day_time_interval);
            location = (TextView) itemView.findViewById(R.id.my_day_location_text);
            itemImage = (ImageView) itemView.findViewById(R.id.my_day_item_image);
            trackHeadImage = (ImageView) itemView.findViewById(R.id.my_day_track_head_image);
            trackTimeImage = (ImageView) itemView.findViewById(R.id.my_day_track_time_image);
            trackLine = itemView.findViewById(R.id.my_day_track_line);
            rateMe = (TextView) itemView.findViewById(R.id.my_day_item_rate_me_text_view);
            rateMeBar = (RatingBar) itemView.findViewById(R.id.my_day_item_rate_me_bar);
            headImageContainer = itemView.findViewById(R.id.my_day_track_head_image_container);
            addToCalendar = (Button) itemView.findViewById(R.id.my_day_item_add_to_calendar_text_view);
            // Updates start as soon as the holder exists. The non-null task then stops
            // onViewAttachedToWindow from scheduling a second one on first attach.
            startUpdateTimer(this);
        }
    }
}
