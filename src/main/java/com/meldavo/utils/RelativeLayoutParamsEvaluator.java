/*
 * Interpolates the four margins of RelativeLayout.LayoutParams linearly, so a property animation
 * can move a view between two sets of margins.
 */
package com.meldavo.utils;

import android.animation.TypeEvaluator;
import android.os.Build;
import android.widget.RelativeLayout;

public class RelativeLayoutParamsEvaluator implements TypeEvaluator<RelativeLayout.LayoutParams> {
    @Override
    public RelativeLayout.LayoutParams evaluate(float fraction, RelativeLayout.LayoutParams startValue, RelativeLayout.LayoutParams endValue) {
        // From API 19 on, each frame works on a copy of startValue; older versions write into
        // startValue itself.
        RelativeLayout.LayoutParams lp = Build.VERSION.SDK_INT >= 19 ? new RelativeLayout.LayoutParams(startValue) : startValue;
        // E.g. at fraction 0.25 with left margins 0 and 100: 0 + 0.25 × 100 = 25, truncated by the
        // int cast.
        lp.leftMargin = (int) (lp.leftMargin + fraction * (endValue.leftMargin - startValue.leftMargin));
        lp.rightMargin = (int) (lp.rightMargin + fraction * (endValue.rightMargin - startValue.rightMargin));
        lp.topMargin = (int) (lp.topMargin + fraction * (endValue.topMargin - startValue.topMargin));
        lp.bottomMargin = (int) (lp.bottomMargin + fraction * (endValue.bottomMargin - startValue.bottomMargin));
        return lp;
    }
}
