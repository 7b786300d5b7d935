/*
 * Keeps a row of TextView tabs in step with a ViewPager. setViewPager builds one tab per adapter
 * page and registers a page listener, whose callbacks update the selected position and offset held
 * in TabStrip and scroll the row. TabStrip draws the bar from that shared state, so each change to
 * it is followed by invalidate. Minimum width and even distribution are read only when tabs are
 * built. Custom titles are also applied when tabs are built, and setCustomTitle additionally
 * updates a tab that already exists.
 */
package com.meldavo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

/**
 * A scrolling row of tabs, one per page of a ViewPager, with a bar under the selected one. A tap
 * on a tab shows its page; paging scrolls the row so the selected tab stays in view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TAB_PADDING_DP = 12;
    private static final int TEXT_SIZE_SP = 14;
    private static final int INDICATOR_HEIGHT_DP = 3;

    private final TabStrip tabStrip;
    private final SparseArray<String> customTitles = new SparseArray<String>();
    private ViewPager viewPager;
    private boolean distributeEvenly;
    private int tabMinimumWidthPx;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least this view's width, so tabs with weight 1
        // can share that width evenly.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Read only while populateTabStrip builds tabs, so it must be called before setViewPager to
     * take effect.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * The title shown on tab index instead of the page title of the adapter.
     */
    public void setCustomTitle(int index, String title) {
        customTitles.put(index, title);
        if (index < tabStrip.getChildCount()) {
            ((TextView) tabStrip.getChildAt(index)).setText(title);
        }
    }

    /**
     * @param minimumWidth in dp
     */
    public void setTabMinimumWidth(int minimumWidth) {
        // Stored in pixels and read in createTab, so it applies only to tabs created by a later
        // setViewPager.
        this.tabMinimumWidthPx = dpToPx(minimumWidth);
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so calling this again with another pager rebuilds the row
        // from that pager's adapter.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = createTab();
            String title = customTitles.get(i);
            tab.setText(title != null ? title : adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            tabStrip.addView(tab);
        }
        // Tab i matches page i, so the pager's current item is the tab to mark and underline.
        tabStrip.selectedPosition = viewPager.getCurrentItem();
        updateSelectedTab();
    }

    private TextView createTab() {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
        tab.setAllCaps(true);
        int padding = dpToPx(TAB_PADDING_DP);
        tab.setPadding(padding, padding, padding, padding);
        tab.setMinWidth(tabMinimumWidthPx);
        tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return tab;
    }

    private void updateSelectedTab() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Selected state lets a tab's state-based styling follow the page. It is set on page
            // selection and when tabs are built, not on every scroll step.
            tabStrip.getChildAt(i).setSelected(i == tabStrip.selectedPosition);
        }
        tabStrip.invalidate();
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab, shifted by the scroll offset. For a tab at left 300 and width 100
            // in a 400 wide view, offset 0 gives 300 - 150 = 150 and offset 0.5 gives 200, and
            // negative targets clamp to 0.
            int target = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
            scrollTo(Math.max(0, target), 0);
        }
    }

    private int dpToPx(int dp) {
        // Adding 0.5 rounds to the nearest pixel, so 12 dp at density 2.625 gives 31.5 + 0.5,
        // truncated to 32.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the two partly shown ones, and positionOffset is the
            // fraction scrolled toward the next page, so the bar slides while the finger moves.
            tabStrip.selectedPosition = position;
            tabStrip.selectionOffset = positionOffset;
            tabStrip.invalidate();
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            tabStrip.selectedPosition = position;
            tabStrip.selectionOffset = 0f;
            updateSelectedTab();
            scrollToTab(position, 0);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * The row of tabs; draws the bar under the selected tab, sliding with the page offset.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        int[] indicatorColors = {Color.DKGRAY};
        int selectedPosition;
        float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // ViewGroups skip onDraw by default, so without this the bar would never be drawn.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorHeight = (int) (INDICATOR_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(selectedPosition);
            if (selected == null || indicatorColors.length == 0) {
                return;
            }
            int left = selected.getLeft();
            int right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && next != null) {
                // Linear blend toward the next tab: with the selected tab at 0 to 100, the next
                // tab at 100 to 250 and offset 0.4, the bar spans 40 to 160.
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            // Colours cycle by tab position, so with two colours tab 3 gets the second one.
            indicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
