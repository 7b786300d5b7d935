/*
 * Fills the home-screen messages card. configureHolder sets the title and label, restarts the
 * inbox loader and shows one placeholder slice. When the loader returns a non-empty cursor,
 * MessageManager turns the rows into slices, which are sorted with CardSliceDataModel's comparator
 * and capped at MAX_NUMBER_OF_DISPLAYED_SLICES. The pager adapter is rebuilt only when
 * hasContentNotChanged finds that the new slices differ from those held by messagePagerAdapter, so
 * an identical reload leaves the pager on its current page. messagePagerAdapter and
 * pageChangeListener are the state carried from one update to the next.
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
import com.meldavo.message.InboxLoader;
import com.meldavo.message.MessageManager;
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is the holder for the constant home screen card for the Message Slices.
 */
public class HomeScreenMessageViewHolder extends HomeScreenViewHolder implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * The adapter set last. New slice lists are compared against it, and it is replaced only when
     * they differ.
     */
    private MessagePagerAdapter messagePagerAdapter;
    /**
     * Kept so the previous listener can be removed whenever the adapter is replaced.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;


    /**
     * Initialize the holder with the specified params
     *
     * @param context           the interface to global information about an application environment
     * @param loaderManager     the mLoaderManager for all of the LoaderManager.LoaderCallbacks
     * @param fragmentManager   the object which is used to interact with fragments
     * @param volleyNetworkQueue the Volley Queue which is used to send NW requests
     */
    public HomeScreenMessageViewHolder(@NonNull final Context context, @NonNull final LoaderManager loaderManager,
        @NonNull final FragmentManager fragmentManager, @NonNull final VolleyNetworkQueue volleyNetworkQueue,
                                       @NonNull final CardView cardView)
    {
        super(context, loaderManager, fragmentManager, volleyNetworkQueue, cardView);
    }

    /**
     * Uses the view ids ending in 1, which separates this card from the meetings card in the same
     * layout.
     */
    @Override
    void initView(@NonNull final Context context)
    {
        mTitleText = mCardView.findViewById(R.id.title_text_view1);
        viewPager = mCardView.findViewById(R.id.card_view_pager1);
        pagerDotsParent = mCardView.findViewById(R.id.pager_dots1);
        unreadMsgLayout = mCardView.findViewById(R.id.unread_msg_layout1);
        containerLabel = mCardView.findViewById(R.id.card_view_container_label1);
        containerValue = mCardView.findViewById(R.id.card_view_container_value1);
    }


    /**
     * The placeholder goes in first and the loader result replaces it. Calling this again with the
     * placeholder already shown changes nothing, because the placeholder compares equal to itself.
     */
    @Override
    void configureHolder(final @NonNull CardDataModel cardDataModel)
    {
        mTitleText.setText(cardDataModel.getTitle());
        if (containerLabel != null) {
            containerLabel.setText(LocalizationManager.getString("home_screen_latest_messages_subtitle"));
        }
        mLoaderManager.restartLoader(MESSAGES_LOADER_ID, null , this);
        setEventPrimaryColorAsBackgroundColor(containerValue);
        loadPlaceholderSlicesToPager();
    }

    /**
     * The badge shows the full item count before the cap; only the shown pages are limited.
     */
    private void loadSlicesToPager(final List<CardSliceDataModel> newItems)
    {
        if (newItems.size() < 1) {
            loadPlaceholderSlicesToPager();
        } else {
            setUnreadVisibility(true);

            setContainerValue(newItems.size());

            // Sorts the caller's list in place before taking the capped prefix, so the first N
            // items in sorted order are the ones shown.
            Collections.sort(newItems, CardSliceDataModel.cardSliceDataModelComparator);
            setupViewPagerAdaptorFor(newItems.subList(0, Math.min(MAX_NUMBER_OF_DISPLAYED_SLICES, newItems.size())));
        }
    }

    private void loadPlaceholderSlicesToPager()
    {
        setUnreadVisibility(false);

        List<CardSliceDataModel> newItems = new ArrayList<>();
        newItems.add(new CardSliceDataModel(
            LocalizationManager.getString("home_screen_latest_messages_subtitle"),
            "",
            LocalizationManager.getString("home_screen_latest_messages_body"),
            (long) -1,
            null,
            "meglink://networking/inbox",
            "", null));
        setupViewPagerAdaptorFor(newItems);
    }

    /**
     * @return true if the pagerAdapter's slices are IDENTICAL to those in the newCardSliceDataModelList
     */
    private boolean hasContentNotChanged(final MessagePagerAdapter messagePagerAdapter,
                                         final List<CardSliceDataModel> newCardSliceDataModelList)
    {
        // Starts as unchanged, and any mismatch below clears it; a null adapter or list, or a
        // different size, always counts as changed.
        boolean hasNotChanged = true;
        //no data shown on the screen yet, or a different number of slices
        if (messagePagerAdapter == null || messagePagerAdapter.getPageViewItemList() == null ||
            newCardSliceDataModelList == null ||
            messagePagerAdapter.getPageViewItemList().size() != newCardSliceDataModelList.size()) {
            hasNotChanged = false;
        } else {
            List<CardSliceDataModel> oldCardSliceDataModelList = messagePagerAdapter.getPageViewItemList();
            if (oldCardSliceDataModelList != null) {
                for (int i = 0; i < oldCardSliceDataModelList.size(); i++) {
                    // Only start values are compared, pairwise in order. Old [100, 200] against
                    // new [100, 250] counts as changed, while two lists with the same start values
                    // but different text count as unchanged.
                    if (!oldCardSliceDataModelList.get(i).getStartLong().equals(
                        newCardSliceDataModelList.get(i).getStartLong())) {
                        hasNotChanged = false;
                    }
                }
            }
        }

        return hasNotChanged;
    }

    private void setupViewPagerAdaptorFor(final List<CardSliceDataModel> cardSliceDataModelList)
    {
        // When the content is unchanged, nothing below runs: the adapter, dots, listener and
        // flipping all stay as they were.
        if (viewPager != null && !hasContentNotChanged(messagePagerAdapter, cardSliceDataModelList)) {
            messagePagerAdapter = new MessagePagerAdapter(mFragmentManager, cardSliceDataModelList);
            viewPager.setAdapter(messagePagerAdapter);
            viewPager.setOffscreenPageLimit(MAX_NUMBER_OF_DISPLAYED_SLICES);
            viewPager.setPageMargin(10);
            configurePagerIndicatorDots(viewPager.getAdapter().getCount());

            if (pageChangeListener != null) {
                viewPager.removeOnPageChangeListener(pageChangeListener);
            }
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                    //no impl
                }

                @Override
                public void onPageSelected(int position)
                {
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
            viewPager.addOnPageChangeListener(pageChangeListener);
            startFlippingViewPagerIfNeeded(mFlipHandler);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int loaderIdentifier, Bundle args)
    {
        // A plain Loader is the default; an InboxLoader replaces it only for the messages id and
        // only while the context is still available.
        Loader<Cursor> cursorLoader = new Loader<>(mContext.get());
        if (loaderIdentifier == MESSAGES_LOADER_ID && mContext.get() != null) {
            cursorLoader = new InboxLoader(mContext.get());
        }
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader)
    {
        //no impl needed
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor)
    {
        // An empty or closed cursor is ignored, leaving the current slices.
        if (loader.getId() == MESSAGES_LOADER_ID && cursor != null && !cursor.isClosed() && cursor.moveToFirst() && mContext.get() != null) {
            List<CardSliceDataModel> newItems = MessageManager.getInstance(mContext.get()).messageCursorToCardSlices(cursor);
            loadSlicesToPager(newItems);
        }
    }

    /**
     * Like a standard state pager adapter, but it also exposes its list so hasContentNotChanged
     * can compare old and new slices.
     */
    private class MessagePagerAdapter extends FragmentStatePagerAdapter {

        List<CardSliceDataModel> pageViewItemList;

        MessagePagerAdapter(FragmentManager fm, List<CardSliceDataModel> pageViewItemList)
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

        /**
         * Returns the list the adapter was built with, possibly a subList view; callers read it
         * and do not modify it.
         */
        public List<CardSliceDataModel> getPageViewItemList()
        {
            return pageViewItemList;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return pageViewItemList.get(position).getStartText() != null ?
                pageViewItemList.get(position).getStartText() : "";
        }
    }

}
