/*
 * Fills the agenda card with upcoming sessions shown as swipeable pages. configureHolder sets the
 * title and subtitle, restarts the agenda loader and shows one placeholder page at once. When the
 * loader returns a cursor with rows, onLoadFinished converts them to slice models and replaces the
 * pages with at most MAX_NUMBER_OF_DISPLAYED_SLICES of them, while the container value shows the
 * full count. Each time pages are set, a new FragmentStatePagerAdapter is installed, the indicator
 * dots are rebuilt and the page-change listener is swapped. viewPager, mLoaderManager, the dot
 * array and the flip handler are not declared here and are shared with the other card code.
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
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HomeScreenAgendaViewHolder extends HomeScreenViewHolder implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Only these session columns are queried. CardSliceDataModel.initFromSessionsCursor reads rows
     * that contain just these columns.
     */
    private String[] projections = {
            EntityColumns.SESSION.UUID,
            EntityColumns.SESSION.START_TIME_EPOCH,
            EntityColumns.SESSION.END_TIME_EPOCH,
            EntityColumns.SESSION.TITLE,
            EntityColumns.SESSION.DESCRIPTION,
            EntityColumns.SESSION.MODERATOR_TITLES,
            EntityColumns.SESSION.LOCATION_TITLE,
    };
    /**
     * Kept so the previous listener can be removed before a new one is added, because the same
     * holder and ViewPager are bound again and again.
     */
    private ViewPager.OnPageChangeListener mAgendaPageChangeListener;

    public HomeScreenAgendaViewHolder(Context context, LoaderManager loaderManager, FragmentManager fragmentManager, VolleyNetworkQueue volleyNetworkQueue, CardView cardView) {
        super(context, loaderManager, fragmentManager, volleyNetworkQueue, cardView);
    }

    @Override
    void initView(Context context) {
        // The ids ending in 2 come from home_screen_card_type2, which the adaptor inflates for
        // agenda cards.
        mTitleText = (TextView) mCardView.findViewById(R.id.title_text_view2);
        viewPager = (ViewPager) mCardView.findViewById(R.id.card_view_pager2);
        pagerDotsParent = (LinearLayout) mCardView.findViewById(R.id.pager_dots2);
        unreadMsgLayout = (LinearLayout) mCardView.findViewById(R.id.unread_msg_layout2);
        containerLabel = (TextView) mCardView.findViewById(R.id.card_view_container_label2);
        containerValue = (TextView) mCardView.findViewById(R.id.card_view_container_value2);
    }

    @Override
    void configureHolder(CardDataModel cardDataModel) {
        mTitleText.setText(cardDataModel.getTitle());

        // findViewById returns null when the id is not in the layout, so the label is set only if
        // it exists.
        if (containerLabel != null) {
            containerLabel.setText(LocalizationManager.getString("home_screen_your_agenda_subtitle"));
        }

        // restartLoader drops any earlier loader with this id and runs a fresh query on every
        // bind, instead of returning cached results.
        mLoaderManager.restartLoader(AGENDA_LOADER_ID, null, this);

        setEventPrimaryColorAsBackgroundColor(containerValue);
        // The placeholder shows right away. onLoadFinished replaces it only when the query returns
        // at least one row.
        loadPlaceholderSlicesToPager();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int loaderIdentifier, Bundle bundle) {
        // The cutoff is the current time in milliseconds, taken when the loader is created.
        // Because every bind restarts the loader, the cutoff moves forward each time.
        return DBQueriesProvider.getFutureSessionQuery(
                mContext.get(),
                projections,
                String.valueOf(System.currentTimeMillis())).toCursorLoader(mContext.get());
    }

    /**
     * The holder keeps no reference to the cursor once its rows are turned into models, so there
     * is nothing to release here.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // A cursor with no rows cannot move to its first row, so the placeholder stays.
        if (loader.getId() == AGENDA_LOADER_ID && cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            List<CardSliceDataModel> newItems = getAgendaListFromCursor(cursor);
            loadSlicesToPager(newItems);
        }
    }

    /**
     * A row that fails to convert is skipped without stopping the loop. The cursor belongs to the
     * loader and is left open.
     */
    private List<CardSliceDataModel> getAgendaListFromCursor(Cursor c) {
        List<CardSliceDataModel> itemsList = new ArrayList<>();

        // moveToFirst is called again, so reading starts at the first row wherever the cursor was
        // left.
        if (c != null && !c.isClosed() && c.moveToFirst()) {
            do {
                try {
                    CardSliceDataModel cardSliceDataModel = CardSliceDataModel.initFromSessionsCursor(c);
                    itemsList.add(cardSliceDataModel);
                } catch (Exception exp) {
                    //supress exception...
                }
            } while (c.moveToNext());
        }

        return itemsList;
    }

    private void loadSlicesToPager(List<CardSliceDataModel> newItems) {
        // The list can be empty even when the cursor had rows, because rows that fail to convert
        // are skipped. In that case the placeholder is shown instead of an empty pager.
        if (newItems.size() < 1) {
            loadPlaceholderSlicesToPager();
        } else {
            // The count covers every converted session, but the pages are capped. subList ends at
            // min(limit, size), so a list shorter than the limit is shown whole and a longer one
            // is cut to its first entries in query order.
            setContainerValue(newItems.size());
            setUnreadVisibility(true);
            setupViewPagerAdaptorFor(newItems.subList(0, Math.min(MAX_NUMBER_OF_DISPLAYED_SLICES, newItems.size())));
        }
    }

    private void loadPlaceholderSlicesToPager() {
        // No real sessions are shown, so the unread indicator is hidden.
        setUnreadVisibility(false);

        List<CardSliceDataModel> newItems = new ArrayList<>();
        // The placeholder reuses the localized subtitle and a body text. -1 fills the long
        // argument because there is no session behind this page.
        CardSliceDataModel cardSliceDataModel0 = new CardSliceDataModel(
                LocalizationManager.getString("home_screen_your_agenda_subtitle"),
                "",
                LocalizationManager.getString("home_screen_upcoming_agenda_body"),
                (long) -1,
                null,
                "meglink://sessions/collection",
                "",
                null);

        newItems.add(cardSliceDataModel0);
        setupViewPagerAdaptorFor(newItems);
    }

    private void setupViewPagerAdaptorFor(List<CardSliceDataModel> cardSliceDataModelList) {

        // viewPager comes from findViewById and is null if the layout lacks the pager id. In that
        // case no pages, dots or listener are set up.
        if (viewPager != null) {
            AgendaPagerAdapter agendaPagerAdapter = new AgendaPagerAdapter(
                    mFragmentManager,
                    cardSliceDataModelList);

            viewPager.setAdapter(agendaPagerAdapter);
            // The offscreen limit equals the page cap, so the fragments of all displayed pages
            // stay alive while swiping.
            viewPager.setOffscreenPageLimit(MAX_NUMBER_OF_DISPLAYED_SLICES);
            viewPager.setPageMargin(10);

            // The number of dots follows the adapter's page count, which is one for the
            // placeholder.
            configurePagerIndicatorDots(viewPager.getAdapter().getCount());

            // Without this removal, each bind of the reused ViewPager would add another listener,
            // and all of them would update the dots.
            if (mAgendaPageChangeListener != null) {
                viewPager.removeOnPageChangeListener(mAgendaPageChangeListener);
            }
            mAgendaPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The bounds check skips the update if there are fewer dots than the selected
                    // position needs. Otherwise every dot is reset and then the selected one is
                    // marked.
                    if (imageViewsDotsArray != null && imageViewsDotsArray.length > position) {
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
            viewPager.addOnPageChangeListener(mAgendaPageChangeListener);

            //animate pager
            startFlippingViewPagerIfNeeded(mFlipHandler);
        }
    }

    /**
     * Creates one CardSliceFragment per page through the fragment manager it was given. The page
     * list is held by reference, and getCount reads its current size.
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
            // A null start text becomes an empty page title.
            return pageViewItemList.get(position).getStartText() != null ?
                    pageViewItemList.get(position).getStartText() : "";
        }
    }
}
