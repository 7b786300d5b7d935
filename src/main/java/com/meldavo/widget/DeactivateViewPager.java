/*
 * Blocks swiping while the pager is disabled: both touch hooks return false without running the
 * pager's own handling, so it neither takes nor handles touches until it is enabled again.
 */
package com.meldavo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A view pager that ignores swipes while it is disabled.
 */
public class DeactivateViewPager extends ViewPager {

    public DeactivateViewPager(Context context) {
        super(context);
    }

    public DeactivateViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isEnabled() && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isEnabled() && super.onTouchEvent(event);
    }
}
