/*
 * Base class for home-screen cards in a RecyclerView. It holds the shared views and services, and
 * a Handler that drives timed rotation either of an ad ViewFlipper or of a ViewPager. The
 * constructor stores its arguments and calls initView, and configureHolder later fills the card.
 * The isFlipRunning flag is shared by both rotation paths, so each holder runs at most one loop
 * started through these methods. A loop keeps reposting itself while the flag is set, and clearing
 * the handler's callbacks is what stops it.
 */
package com.meldavo.homescreen;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.configurations.TitlebarAdsConfiguration;
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;
import com.meldavo.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class HomeScreenViewHolder extends RecyclerView.ViewHolder {

    /**
     * These ids identify each card's loader within a shared LoaderManager; onLoadFinished compares
     * against them to ignore other loaders.
     */
    static final int AGENDA_LOADER_ID = 123;
    static final int MESSAGES_LOADER_ID = 12;
    static final int RATE_LOADER_ID = 12345;
    static final int MEETINGS_LOADER_ID = 1234;
    /**
     * Delay in milliseconds between automatic ViewPager page changes.
     */
    static int viewPagerFlipInterval = 5000;
    static int MAX_NUMBER_OF_DISPLAYED_SLICES = 5;

    /**
     * Held weakly, so every use checks get() for null before it creates views.
     */
    WeakReference<Context> mContext;
    FragmentManager mFragmentManager;
    LoaderManager mLoaderManager;
    VolleyNetworkQueue mVolleyNetworkQueue;
    Handler mFlipHandler;
    CardView mCardView;

    TextView mTitleText;
    ViewFlipper mViewFlipper;

    ViewPager viewPager;
    LinearLayout pagerDotsParent;
    ImageView[] imageViewsDotsArray;
    LinearLayout unreadMsgLayout;
    TextView containerLabel;
    TextView containerValue;

    /**
     * Set when a flip loop is scheduled; both start methods return early while it is true.
     */
    private boolean isFlipRunning = false;

    int TITLEBAR_LINK = R.id.titlebar_link;
    int TITLEBAR_DURATION = R.id.titlebar_duration;


    public HomeScreenViewHolder(Context context,
                                LoaderManager loaderManager,
                                FragmentManager fragmentManager,
                                VolleyNetworkQueue volleyNetworkQueue,
                                CardView cardView) {
        super(cardView);
        mCardView = cardView;
        mContext = new WeakReference<>(context);
        mFragmentManager = fragmentManager;
        mLoaderManager = loaderManager;
        mVolleyNetworkQueue = volleyNetworkQueue;
        mFlipHandler = new Handler();
        // Runs inside this constructor, before subclass field initializers, so a subclass's
        // initView cannot rely on its own initialized fields.
        initView(context);
    }

    abstract void initView(Context context);

    abstract void configureHolder(final CardDataModel cardDataModel);

    void setContainerValue(int numberOfUnreadMsg) {
        if (containerValue != null) {
            containerValue.setText(String.valueOf(numberOfUnreadMsg));
        }
    }

    void setUnreadVisibility(boolean visible) {
        if (containerLabel != null) {
            containerLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (containerValue != null) {
            containerValue.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (pagerDotsParent != null) {
            pagerDotsParent.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebuilds the flipper from the configured display order and cancels every callback on the
     * handler first. Stale loops therefore stop, and the running flag can be reset safely.
     */
    void configureAdsViewFlipper(ViewFlipper viewFlipper, Handler flipHandler) {
        List<String> titleBarAdsDisplayOrder = Arrays.asList(CurrentEventConfigurationProvider.getTitleBarAdsDisplayOrder());
        viewFlipper.removeAllViews();
        flipHandler.removeCallbacksAndMessages(null);
        // pending flip callbacks were just removed, so the flipper is no longer running
        isFlipRunning = false;

        if (titleBarAdsDisplayOrder.size() > 0) {
            ArrayList<TitlebarAdsConfiguration.TitlebarAdItem> titleBarAdsList = CurrentEventConfigurationProvider.getTitleBarAdsList();

            ImageView iv;
            FrameLayout.LayoutParams lp;

            // With no ad list or no context, the flipper is left empty and no rotation is
            // scheduled.
            if ((titleBarAdsList == null) || (titleBarAdsList.size() <= 0) || (mContext.get() == null))
                return;

            // Views follow the display order, not the list order. Every ad whose id matches an
            // entry is added, so a repeated id adds repeated views, and ads whose id appears in no
            // entry are never shown.
            for (String order : titleBarAdsDisplayOrder) {
                for (TitlebarAdsConfiguration.TitlebarAdItem titlebarAdItem : titleBarAdsList) {
                    if (titlebarAdItem.getId().equals(order)) {
                        iv = new ImageView(mContext.get());
                        iv.setTag(TITLEBAR_LINK, titlebarAdItem.getLink());
                        iv.setTag(TITLEBAR_DURATION, titlebarAdItem.getDuration());
                        iv.setImageBitmap(titlebarAdItem.getAdFile());
                        lp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        viewFlipper.addView(iv, lp);
                    }
                }
            }

            startFlipperIfNeeded(viewFlipper, flipHandler);
        }
    }

    void configurePagerIndicatorDots(int pageCount) {
        imageViewsDotsArray = new ImageView[pageCount];
        // The array is sized before this check. The non-short-circuit & evaluates all three
        // conditions, and any one of them being false skips building the dots.
        boolean isCreatingDots = viewPager != null & pagerDotsParent != null & mContext.get() != null;
        if (!isCreatingDots) {
            return;
        }
        pagerDotsParent.removeAllViews();
        for (int i = 0; i < imageViewsDotsArray.length; i++) {
            imageViewsDotsArray[i] = new ImageView(mContext.get());

            Utils.setNotVisitedDot(imageViewsDotsArray[i]);
            final int finalI = i;
            // Tapping a dot jumps the pager straight to that dot's page.
            imageViewsDotsArray[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(finalI);
                }
            });
            pagerDotsParent.addView(imageViewsDotsArray[i]);
            pagerDotsParent.bringToFront();
        }

        if (imageViewsDotsArray.length > 0) {
            Utils.setSelectedDot(imageViewsDotsArray[0]);
        }
    }

    private void startFlipperIfNeeded(ViewFlipper viewFlipper, Handler flipHandler) {
        if ((!isFlipRunning) && (viewFlipper != null) && (viewFlipper.getChildCount() > 1)) {
            isFlipRunning = true;
            // The duration tag is in seconds; a tag of 4 gives a delay of 4000 ms before the first
            // flip.
            int duration = ((int) viewFlipper.getCurrentView().getTag(TITLEBAR_DURATION)) * 1000;

            flipHandler.postDelayed(getRunnable(viewFlipper, flipHandler), duration);
        }
    }

    private Runnable getRunnable(final ViewFlipper viewFlipper, final Handler flipHandler) {
        return new Runnable() {
            public void run() {
                try {
                    int displayedChild = viewFlipper.getDisplayedChild();
                    int childCount = viewFlipper.getChildCount();

                    // Wraps around at the end: with 3 children, index 2 goes back to 0.
                    if (displayedChild == (childCount - 1)) {
                        displayedChild = 0;
                    } else {
                        displayedChild++;
                    }
                    viewFlipper.setDisplayedChild(displayedChild);
                    if (isFlipRunning) {
                        // Each next delay comes from the duration of the newly shown ad, so ads
                        // can stay on screen for different times.
                        flipHandler.postDelayed(this, ((int) viewFlipper.getCurrentView().getTag(TITLEBAR_DURATION)) * 1000);
                    }
                } catch (Exception e) {
                    // An exception prints its trace and skips the repost, which ends the loop.
                    e.printStackTrace();
                }
            }
        };
    }


    void startFlippingViewPagerIfNeeded(Handler flipHandler) {
        // A pager with one page or none never flips.
        boolean shouldFlipPager = (!isFlipRunning) && (viewPager != null) && (viewPager.getAdapter().getCount() > 1);

        if (!shouldFlipPager) {
            return;
        }

        isFlipRunning = true;
        flipHandler.postDelayed(getFlipRunnable(flipHandler), viewPagerFlipInterval);
    }

    private Runnable getFlipRunnable(final Handler flipHandler) {
        return new Runnable() {
            public void run() {
                try {
                    // From the last page the pager jumps to 0 without smooth scrolling; otherwise
                    // it scrolls smoothly to the next page.
                    if ((viewPager.getAdapter().getCount() - 1) <= viewPager.getCurrentItem()) {
                        viewPager.setCurrentItem(0);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    }
                    if (isFlipRunning) {
                        flipHandler.postDelayed(this, viewPagerFlipInterval);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    void setEventPrimaryColorAsBackgroundColor(View view) {
        if (view != null) {
            view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        }
    }
}
