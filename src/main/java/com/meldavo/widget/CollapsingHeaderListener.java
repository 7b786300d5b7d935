/*
 * Moves, shrinks and slides a floating title as an AbsListView scrolls, carrying it from the
 * bottom of a tall header into the collapsed action bar. The constructor reads the pixel
 * dimensions once; each onScroll then estimates the scroll offset and turns it into a 0 to 1
 * progress value that drives translation and scale.
 */
package com.meldavo.widget;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.meldavo.R;

public class CollapsingHeaderListener implements AbsListView.OnScrollListener {
    private Context context;
    private View floatTitle;
    private float headerHeight;
    private float minHeaderHeight;
    private float floatTitleLeftMargin;
    private float floatTitleSize;
    private float floatTitleSizeLarge;

    public CollapsingHeaderListener(Context context, View floatTitle) {
        this.context = context;
        this.floatTitle = floatTitle;
        initMeasure();
    }

    private void initMeasure() {
        headerHeight = context.getResources().getDimension(R.dimen.header_height);
        minHeaderHeight = context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        floatTitleLeftMargin = context.getResources().getDimension(R.dimen.float_title_left_margin);
        //And there are two sizes of font in title bar and collapsed header.
        floatTitleSize = context.getResources().getDimension(R.dimen.float_title_size);
        floatTitleSizeLarge = context.getResources().getDimension(R.dimen.float_title_size_large);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        float scrollY = getScrollY(view);
        // Distance left before the header is fully collapsed. With a 200 px header and a 56 px bar
        // the range is 144, so scrollY 72 leaves 72 and alpha is 0.5; past 144 the value goes
        // negative, the max clamps it to 0 and alpha stays 1.
        float scrollYOnTitle = headerHeight - minHeaderHeight - scrollY;
        //This float alpha is from 0 to 1. When it is 0, the action bar title is just on the bottom of header view.
        //When it is 1, the action bar title is in its original position in the collapsed header.
        float alpha = 1 - Math.max(scrollYOnTitle / (headerHeight - minHeaderHeight), 0);
        // Pivot at the text's left edge so shrinking pulls the title toward that edge rather than
        // its centre.
        floatTitle.setPivotX(floatTitle.getLeft() + floatTitle.getPaddingLeft());
        float scaleRatio = floatTitleSize / floatTitleSizeLarge;
        floatTitle.setTranslationX((floatTitleLeftMargin) * alpha);
        // Y moves from headerHeight minus the title height at alpha 0, the header's bottom, to a
        // spot inside the action bar at alpha 1 that allows for the title's smaller scaled height.
        floatTitle.setTranslationY(
                ((-(floatTitle.getHeight() - minHeaderHeight) + floatTitle.getHeight() * (1 - scaleRatio))/2 * alpha +
                (headerHeight - floatTitle.getHeight()) * (1 - alpha))
                );

        floatTitle.setScaleX(1 - (1 - scaleRatio) * alpha);
        floatTitle.setScaleY(1 - (1 - scaleRatio) * alpha);
    }

    /**
     * Estimates the offset from the first visible child as if every row above had that child's
     * height, adding the header height once position 0 is gone; position 3, row height 50, top -10
     * and header 200 give 10 + 150 + 200 = 360.
     */
    private float getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();
        float headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = this.headerHeight;
        }
        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }
}
