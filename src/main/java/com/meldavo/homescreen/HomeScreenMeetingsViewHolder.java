/*
 * Fills the home-screen meetings card. configureHolder sets the title and label, restarts a cursor
 * loader for accepted and pending meetings, shows one placeholder slice at once and sends a
 * network request for all meetings. When the loader delivers rows, each readable row becomes a
 * slice that carries the attendee's full name, and at most MAX_NUMBER_OF_DISPLAYED_SLICES of them
 * are shown in a ViewPager whose indicator dots follow the selected page. configureHolder relies
 * on the view fields that initView assigns. The adapter and page listener are replaced on every
 * update, and mPageChangeListener keeps the previous listener so that it can be detached.
 */
package com.meldavo.homescreen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;
import com.meldavo.nativenetworking.meeting.GetAllMeetingRequest;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.nativenetworking.meeting.MeetingLoader;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * This is the holder for the constant home screen card for the Meetings Carousel.
 */
public class HomeScreenMeetingsViewHolder extends HomeScreenViewHolder implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Passed unchanged to every MeetingLoader this holder creates, so the query covers these two
     * statuses in this order.
     */
    private static final String[] meetingStatuses = { "accepted", "pending" };

    /**
     * Holds the listener added to the pager last, so the next adapter rebuild can remove it before
     * adding a fresh one; without this, every rebuild would leave one more listener updating the
     * dots.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    /**
     * Initialize the holder with the specified params
     *
     * @param context           the interface to global information about an application environment
     * @param loaderManager     the manager for all of the LoaderManager.LoaderCallbacks
     * @param fragmentManager   the object which is used to interact with fragments
     * @param volleyNetworkQueue the Volley Queue which is used to send network requests
     */
    public HomeScreenMeetingsViewHolder(@NonNull final Context context,
        @NonNull final LoaderManager loaderManager, @NonNull final FragmentManager fragmentManager,
        @NonNull final VolleyNetworkQueue volleyNetworkQueue, @NonNull final CardView cardView)
    {
        super(context, loaderManager, fragmentManager, volleyNetworkQueue, cardView);
    }

    /**
     * Assigns the inherited view fields from the card using the ids that end in 3; configureHolder
     * and the pager helpers use them afterwards.
     */
    @Override
    void initView(@NonNull final Context context)
    {
        mTitleText = mCardView.findViewById(R.id.title_text_view3);
        viewPager = mCardView.findViewById(R.id.card_view_pager3);
        pagerDotsParent = mCardView.findViewById(R.id.pager_dots3);
        unreadMsgLayout = mCardView.findViewById(R.id.unread_msg_layout3);
        containerLabel = mCardView.findViewById(R.id.card_view_unread_messages_label3);
        containerValue = mCardView.findViewById(R.id.card_view_unread_messages_value3);
    }

    /**
     * The placeholder is shown before any data arrives, and the loader results replace it later;
     * the network request is sent last and does not touch the views.
     */
    @Override
    void configureHolder(final @NonNull CardDataModel cardDataModel)
    {
        mTitleText.setText(cardDataModel.getTitle());
        if (containerLabel != null) {
            containerLabel.setText(LocalizationManager.getString("home_screen_upcoming_meetings_subtitle"));
        }
        // restartLoader discards any existing loader with this id, so onCreateLoader runs again
        // and the loader gets the current time.
        mLoaderManager.restartLoader(MEETINGS_LOADER_ID, null , this);
        setEventPrimaryColorAsBackgroundColor(containerValue);
        loadPlaceholderSlicesToPager();
        sendMeetingsRequest();
    }


    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int loaderIdentifier, Bundle args)
    {
        // The id and args are ignored, so every call builds a MeetingLoader. It gets the two
        // statuses and the current time in milliseconds as a string.
        return new MeetingLoader(mContext.get(), null, meetingStatuses, String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader)
    {
        //no operation needed
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor)
    {
        // Results from any other loader id are dropped.
        if (loader.getId() == MEETINGS_LOADER_ID) {
            // An empty cursor cannot move to its first row, so it is ignored here and the
            // placeholder slice stays.
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                // getMeetingListFromCursor moves the cursor back to the first row itself, so the
                // moveToFirst above does not skip a row.
                List<CardSliceDataModel> newItems = getMeetingListFromCursor(cursor);
                loadSlicesToPager(newItems);
            }
        }
    }

    /**
     * Builds one slice per readable row. The cursor belongs to the loader and is left open.
     */
    private List<CardSliceDataModel> getMeetingListFromCursor(final Cursor meetingCursor)
    {
        // An empty list comes back when the cursor is unusable or the context is gone, and
        // loadSlicesToPager turns that into the placeholder.
        final List<CardSliceDataModel> itemsList = new ArrayList<>();

        if (meetingCursor != null && !meetingCursor.isClosed() && meetingCursor.moveToFirst() && mContext.get() != null) {

            do {
                try {
                    // Each row is read twice: once as a Meeting and once copied into ContentValues
                    // so that Attendee can pick out its own columns.
                    Meeting m = Meeting.fromCursor(meetingCursor);

                    ContentValues contentValues = new ContentValues();
                    DatabaseUtils.copyCursorToContentValues(meetingCursor, contentValues);
                    Attendee attendee = Attendee.attendeeFromContentValues(contentValues);
                    String attendeeName = attendee.getFullName();
                    // A failure anywhere in this block skips only this row; with five rows where
                    // one throws, four slices are returned.
                    itemsList.add(CardSliceDataModel.initFromMeeting(mContext.get(), m, attendeeName));

                } catch (Exception e) {
                    // rows that cannot be read are skipped
                }

            } while (meetingCursor.moveToNext());
        }

        return itemsList;
    }

    /**
     * The badge counts every item, but the pager is capped. With 7 items and a cap of 3, the badge
     * shows 7 and the pager holds 3 pages.
     */
    private void loadSlicesToPager(final List<CardSliceDataModel> newItems)
    {
        if (newItems.size() < 1) {
            loadPlaceholderSlicesToPager();
        } else {
            setContainerValue(newItems.size());
            setUnreadVisibility(true);
            // subList is a view backed by newItems, so that list must not be changed structurally
            // while the adapter uses it.
            setupViewPagerAdaptorFor(newItems.subList(0, Math.min(MAX_NUMBER_OF_DISPLAYED_SLICES, newItems.size())));
        }
    }

    /**
     * The single placeholder slice has no real start value (-1), no image and links to the
     * meetings screen; the unread badge is hidden while it shows.
     */
    private void loadPlaceholderSlicesToPager()
    {
        setUnreadVisibility(false);
        List<CardSliceDataModel> newItems = new ArrayList<>();
        newItems.add(new CardSliceDataModel(
            LocalizationManager.getString("home_screen_upcoming_meetings_subtitle"),
            "",
            LocalizationManager.getString("home_screen_upcoming_meetings_body"),
            (long) -1,
            null,
            "meglink://networking/meetings",
            "", null));
        setupViewPagerAdaptorFor(newItems);
    }

    /**
     * Each call builds a new adapter, so the pager goes back to its first page. It is skipped
     * entirely when the pager view was not found.
     */
    private void setupViewPagerAdaptorFor(final List<CardSliceDataModel> cardSliceDataModelList)
    {
        if (viewPager != null) {
            final AgendaPagerAdapter agendaPagerAdapter =
                new AgendaPagerAdapter(mFragmentManager, cardSliceDataModelList);
            viewPager.setAdapter(agendaPagerAdapter);
            // With the limit equal to the cap, every slice fragment stays alive instead of being
            // recreated while swiping.
            viewPager.setOffscreenPageLimit(MAX_NUMBER_OF_DISPLAYED_SLICES);
            viewPager.setPageMargin(10);
            // One dot is made per adapter page, for example one dot for the placeholder.
            configurePagerIndicatorDots(viewPager.getAdapter().getCount());

            if (mPageChangeListener != null) {
                viewPager.removeOnPageChangeListener(mPageChangeListener);
            }
            mPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                    //no impl
                }

                @Override
                public void onPageSelected(int position)
                {
                    // The length check keeps the index in range if the dots array is shorter than
                    // the page count. All dots are reset first, so only the selected one stays
                    // marked.
                    if (imageViewsDotsArray != null && imageViewsDotsArray.length > position) {
                        for (ImageView anIvArrayDotsPager : imageViewsDotsArray) {
                            Utils.setNotVisitedDot(anIvArrayDotsPager);
                        }
                        Utils.setSelectedDot(imageViewsDotsArray[position]);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                    //no op
                }
            };
            viewPager.addOnPageChangeListener(mPageChangeListener);
            // Restarts automatic flipping for the new adapter, using the handler inherited from
            // the base holder.
            startFlippingViewPagerIfNeeded(mFlipHandler);
        }
    }


    /**
     * Serves one CardSliceFragment per slice in the list it was given; the list is used in place,
     * not copied.
     */
    private class AgendaPagerAdapter extends FragmentStatePagerAdapter {

        List<CardSliceDataModel> pageViewItemList;

        AgendaPagerAdapter(FragmentManager fm, List<CardSliceDataModel> pageViewItemList)
        {
            super(fm);
            this.pageViewItemList = pageViewItemList;
        }

        @Override
        public Fragment getItem(int pos)
        {
            return CardSliceFragment.newInstance(pageViewItemList.get(pos));
        }

        @Override
        public int getCount()
        {
            return pageViewItemList.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // A null start text becomes an empty title.
            return pageViewItemList.get(position).getStartText() != null ?
                pageViewItemList.get(position).getStartText() : "";
        }
    }


    /**
     * Sends a request to the MEG Service to get all the meetings.
     *
     */
    private void sendMeetingsRequest()
    {
        // Skipped when there is no queue or the context has been released. Both callbacks are
        // empty, so this class does nothing with the response or with errors.
        if (mVolleyNetworkQueue != null && mContext.get() != null) {
            mVolleyNetworkQueue.sendJSONRequest(
                GetAllMeetingRequest.createRequest(mContext.get().getApplicationContext(), null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(final Request<JSONArray> request, final JSONArray responseObject,
                            final Response<JSONArray> response)
                        {
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final Request request, final VolleyError error)
                        {
                            //nothing to implement
                        }
                    }));
        }
    }
}
