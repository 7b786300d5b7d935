/*
 * Fills a home-screen card with meetings and sessions that have no stored rating yet.
 * configureHolder sets the title and label, restarts the session loader and shows one placeholder
 * slice until the loader delivers. onLoadFinished then reads expired meetings straight from
 * MeetingQueries and adds the loaded sessions, keeping only those without a rating in
 * RatingQueries. The combined count goes to the counter, and at most
 * MAX_NUMBER_OF_DISPLAYED_SLICES items go to a ViewPager of CardSliceFragment pages, which uses
 * indicator dots and automatic flipping from the base class. An empty result falls back to the
 * placeholder.
 */
package com.meldavo.homescreen;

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

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.nativenetworking.database.RatingQueries;
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HomeScreenRatingViewHolder extends HomeScreenViewHolder implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The UUID column is read back by name for the rating lookup, so it must stay in this
     * projection.
     */
    private String[] projections = {
            EntityColumns.SESSION.UUID,
            EntityColumns.SESSION.START_TIME_EPOCH,
            EntityColumns.SESSION.END_TIME_EPOCH,
            EntityColumns.SESSION.TITLE,
            EntityColumns.SESSION.DESCRIPTION,
            EntityColumns.SESSION.MODERATOR_TITLES,
            EntityColumns.SESSION.LOCATION_TITLE
    };

    /**
     * Kept so that the next adapter setup can detach the old listener before it attaches a new
     * one.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    public HomeScreenRatingViewHolder(Context context,
                                      LoaderManager loaderManager,
                                      FragmentManager fragmentManager,
                                      VolleyNetworkQueue volleyNetworkQueue,
                                      CardView cardView) {
        super(context, loaderManager, fragmentManager, volleyNetworkQueue, cardView);
    }

    @Override
    void initView(Context context) {
        // The views use ids ending in 5. Any id missing from the card layout leaves its field
        // null, and the dots parent, label and value are null-checked where they are used.
        mTitleText = (TextView) mCardView.findViewById(R.id.title_text_view5);
        viewPager = (ViewPager) mCardView.findViewById(R.id.card_view_pager5);
        pagerDotsParent = (LinearLayout) mCardView.findViewById(R.id.pager_dots5);
        unreadMsgLayout = (LinearLayout) mCardView.findViewById(R.id.unread_msg_layout5);
        containerLabel = (TextView) mCardView.findViewById(R.id.card_view_container_label5);
        containerValue = (TextView) mCardView.findViewById(R.id.card_view_container_value5);
    }

    @Override
    void configureHolder(CardDataModel cardDataModel) {
        mTitleText.setText(cardDataModel.getTitle());

        if (containerLabel != null) {
            containerLabel.setText(LocalizationManager.getString("not_rated_items"));
        }

        // restartLoader discards the previous result for RATE_LOADER_ID, so the query runs again
        // with the current time on every bind. The placeholder shown below stays until
        // onLoadFinished replaces it.
        mLoaderManager.restartLoader(RATE_LOADER_ID, null, this);
        setEventPrimaryColorAsBackgroundColor(containerValue);
        loadPlaceholderSlicesToPager();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int loaderIdentifier, Bundle args) {
        // Builds the session query with the current time in milliseconds, passed as a string, and
        // returns it as a CursorLoader.
        return DBQueriesProvider.getPastSessionQuery(mContext.get(),
                projections,
                String.valueOf(System.currentTimeMillis())).toCursorLoader(mContext.get());
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // Results from other loader ids, and a null cursor, leave the placeholder in place.
        if (loader.getId() == RATE_LOADER_ID && cursor != null) {

            // Expired meetings are queried even when there are no past sessions.
            if (mContext.get() != null) {
                List<CardSliceDataModel> newItems = new ArrayList<>();

                // This cursor is opened here rather than by a loader, so
                // getRatingMeetingListFromCursor closes it.
                Cursor meetingsCursor = MeetingQueries.getInstance(mContext.get()).getAllExpiredMeetingsCursor();
                // Meetings come before sessions, so they fill the first slots when the list is
                // capped. With 3 unrated meetings and 4 unrated sessions, the counter shows 7 and
                // the pager shows the 3 meetings and the first 2 sessions.
                newItems.addAll(getRatingMeetingListFromCursor(meetingsCursor));
                newItems.addAll(getRatingSessionListFromCursor(cursor));

                loadSlicesToPager(newItems);
            }
        }
    }

    /**
     * Keeps only sessions without a stored rating. The passed cursor is owned by the loader and is
     * left open.
     */
    private List<CardSliceDataModel> getRatingSessionListFromCursor(Cursor cursor) {
        List<CardSliceDataModel> itemsList = new ArrayList<>();
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst() && mContext.get() != null) {
            do {
                // An exception on any row, including one from the rating lookup, drops only that
                // row, and the loop moves on.
                try {
                    String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.UUID));
                    CardSliceDataModel cardSliceDataModel = CardSliceDataModel.initFromSessionsCursor(
                            cursor);
                    cardSliceDataModel.setRateMe(true);

                    // A null rating means none is stored for this UUID, so the session is still
                    // offered for rating.
                    if (RatingQueries.getInstance(mContext.get()).getRating(uuid) == null) {
                        itemsList.add(cardSliceDataModel);
                    }
                } catch (Exception ignored) {
                }
            } while (cursor.moveToNext());
        }

        return itemsList;
    }

    /**
     * Turns expired-meeting rows into rate-me slices labelled with the remote attendee's full
     * name, and keeps only meetings whose UUID has no stored rating. It closes the cursor itself
     * because the caller opened it outside a loader.
     */
    private List<CardSliceDataModel> getRatingMeetingListFromCursor(Cursor cursor) {
        List<CardSliceDataModel> itemsList = new ArrayList<>();

        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst() && mContext.get() != null) {
            do {
                try {
                    Meeting m = Meeting.fromCursor(cursor);
                    // If getAttendee returns null, getFullName throws, the exception is swallowed
                    // below and the meeting is left out.
                    Attendee attendee = AttendeeQueries.getInstance(mContext.get()).getAttendee(m.getRemoteAttendeeUuid());
                    String attendeeName = attendee.getFullName();
                    CardSliceDataModel cardSliceDataModel = CardSliceDataModel.initFromMeeting(
                            mContext.get(), m, attendeeName);
                    cardSliceDataModel.setRateMe(true);

                    if(RatingQueries.getInstance(mContext.get()).getRating(m.getUuid()) == null) {
                        itemsList.add(cardSliceDataModel);
                    }

                } catch (Exception ignored) {

                }
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return itemsList;
    }

    /**
     * The counter shows the full count while the pager gets at most MAX_NUMBER_OF_DISPLAYED_SLICES
     * items, for example 7 shown and 5 paged.
     */
    private void loadSlicesToPager(List<CardSliceDataModel> newItems) {
        if (newItems.size() < 1) {
            loadPlaceholderSlicesToPager();
        } else {
            setContainerValue(newItems.size());
            setUnreadVisibility(true);
            setupViewPagerAdaptorFor(newItems.subList(0, Math.min(MAX_NUMBER_OF_DISPLAYED_SLICES, newItems.size())));
        }
    }

    private void loadPlaceholderSlicesToPager() {
        // Hides the label, counter and dots because the placeholder represents no items.
        setUnreadVisibility(false);

        List<CardSliceDataModel> newItems = new ArrayList<>();

        newItems.add(new CardSliceDataModel(LocalizationManager.getString("no_upcoming_events"),
                "",
                LocalizationManager.getString("tap_to_open_agenda"),
                (long) -1,
                null,
                "meglink://sessions/collection",
                "",
                null));

        setupViewPagerAdaptorFor(newItems);
    }


    /**
     * Replaces the adapter on every call and rebuilds the dots from its count. The offscreen limit
     * equals the slice cap, so each page of a capped list stays alive once it has been created.
     */
    private void setupViewPagerAdaptorFor(List<CardSliceDataModel> cardSliceDataModelList) {
        if (viewPager != null) {
            AgendaPagerAdapter agendaPagerAdapter = new AgendaPagerAdapter(mFragmentManager, cardSliceDataModelList);
            viewPager.setAdapter(agendaPagerAdapter);
            viewPager.setOffscreenPageLimit(MAX_NUMBER_OF_DISPLAYED_SLICES);
            viewPager.setPageMargin(10);

            configurePagerIndicatorDots(viewPager.getAdapter().getCount());

            // Without this removal, each reload would add one more listener to the same pager.
            if (mPageChangeListener != null) {
                viewPager.removeOnPageChangeListener(mPageChangeListener);
            }
            mPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The length check skips positions beyond the dots that were built. All dots
                    // are reset before the chosen one is marked, so only one appears selected.
                    if ((imageViewsDotsArray != null)
                            && (imageViewsDotsArray.length > position)) {
                        for (ImageView anIvArrayDotsPager : imageViewsDotsArray) {
                            Utils.setNotVisitedDot(anIvArrayDotsPager);
                        }
                        Utils.setSelectedDot(imageViewsDotsArray[position]);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            viewPager.addOnPageChangeListener(mPageChangeListener);

            // Does nothing if a flip loop is already marked as running for this holder.
            startFlippingViewPagerIfNeeded(mFlipHandler);
        }
    }

    /**
     * Builds a new CardSliceFragment for each page from the list it holds by reference.
     */
    private class AgendaPagerAdapter extends FragmentStatePagerAdapter {

        List<CardSliceDataModel> pageViewItemList;

        AgendaPagerAdapter(FragmentManager fm, List<CardSliceDataModel> pageViewItemList) {
            super(fm);
            this.pageViewItemList = pageViewItemList;
        }

        @Override
        public Fragment getItem(int pos) {
            return CardSliceFragment.newInstance(pageViewItemList.get(pos));
        }

        @Override
        public int getCount() {
            return pageViewItemList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageViewItemList.get(position).getStartText() != null ?
                    pageViewItemList.get(position).getStartText() : "";
        }

    }

}
