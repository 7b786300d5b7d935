/*
 * Derives theme and styling values from the current event configuration. getApplicationStyle picks
 * the app theme from the app type, the event font color and whether table banner ads are on. The
 * other methods read a styleable attribute from the active theme, build selected/unselected color
 * lists for tabs and time pickers, and return tinted drawables. The methods share no state, and
 * event colors are read from CurrentEventConfigurationProvider on each call.
 */
package com.meldavo.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;

public class StylesAndThemesUtils {

    /**
     * context must be an AppCompatActivity with a support action bar, because it is cast and the
     * bar is used directly. The decoded back-arrow bitmap becomes the home-as-up indicator.
     */
    public static void configureHomeAsUpIconInActionBar(Context context) {
        Drawable upArrow = new BitmapDrawable(context.getResources(), Utils.getDecodedBitmapFromResources(context, R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        ((AppCompatActivity) context).getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    //return appropriate application theme according to parameters from configuration keys
    public static int getApplicationStyle(){
        // Unification is the result for any app type other than "Default" (compared ignoring
        // case), and also whenever an exception occurs, e.g. a null app type.
        int style = R.style.Unification;
        try {

            //get values of app type and font color from configuration
            String selectedTheme = EventsManager.getInstance().getAppType();
            int fontColor = CurrentEventConfigurationProvider.getEventFontColor();

            // The next step drops the first two hex digits, which are the alpha of an opaque ARGB
            // color: 0xFF336699 gives "ff336699" and then "#336699". The foreground color matched
            // to that value decides the theme variant.
            if (Integer.toHexString(fontColor).length() > 0) {

                //transform numeric value of color to hex presentation
                String hexPrimaryColor = "#" + Integer.toHexString(fontColor).substring(2);

                //get info about appropriate color and combination for various icons
                int combination_adapted_color = ColorUtils.getMatchingForegroundColorForBackgroundColor(hexPrimaryColor);

                if (selectedTheme.equalsIgnoreCase("Default")) {
                    //check if table advertising is on
                    if (CurrentEventConfigurationProvider.isTableBannerAdsEnabled()) {
                        // A black or dark gray foreground selects the Light variant and any other
                        // foreground the Dark one. The same rule applies in the branch without ads
                        // below.
                        if (combination_adapted_color == Color.BLACK || combination_adapted_color == Color.DKGRAY){
                            style = R.style.DefaultAdsLight;
                        }else{
                            style = R.style.DefaultAdsDark;
                        }
                    } else {
                        if (combination_adapted_color == Color.BLACK || combination_adapted_color == Color.DKGRAY){
                            style = R.style.DefaultLight;
                        }else{
                            style = R.style.DefaultDark;
                        }
                    }
                }
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }

        return style;
    }

    /**
     * Reads one attribute of the MEGAppList styleable from the current theme.
     */
    public static int getAppListResourceId(Context context, int resourceId){
        return getStyleableResourceId(context, R.styleable.MEGAppList, resourceId);
    }

    /**
     * resourceId is an index into styleableArrayId, not a resource id, and the result is 0 when
     * the theme does not set that attribute. The TypedArray is recycled after the single read, as
     * obtainStyledAttributes requires.
     */
    public static int getStyleableResourceId(Context context, int[] styleableArrayId, int resourceId){
        TypedArray appListStyles = context.getTheme().obtainStyledAttributes(styleableArrayId);
        int tabBackgroundDrawable = appListStyles.getResourceId(resourceId, 0);
        appListStyles.recycle();
        return tabBackgroundDrawable;
    }

    public static ColorStateList getTabColorStateList(){
        //states list for selected / non selected tabs
        ColorStateList tabColorStateList;
        // Android uses the first state set that matches, so the empty set must stay last as the
        // fallback. Selected tabs get the event primary color, and all others get black.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected }, // enabled when selected
                new int[] { } // enabled when NOT selected
        };
        int[] colors = new int[] {
                CurrentEventConfigurationProvider.getEventPrimaryColor(),
                Color.BLACK
        };
        tabColorStateList = new ColorStateList(states, colors);
        return tabColorStateList;
    }

    public static ColorStateList getTimePickerColorStateList(){
        //states list for timepicker am / pm tabs
        ColorStateList tabColorStateList;
        // Same ordering rule: the selected state gets black and anything else gets white.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected }, // enabled when selected
                new int[] { } // enabled when NOT selected
        };
        int[] colors = new int[] {
                Color.BLACK,
                Color.WHITE
        };
        tabColorStateList = new ColorStateList(states, colors);
        return tabColorStateList;
    }

    public static Drawable getDrawableWithEventColorFilling(Context context, @DrawableRes int drawableResource){
        return getDrawableWithColorFilling(context, drawableResource, CurrentEventConfigurationProvider.getEventPrimaryColor());
    }

    public static Drawable getDrawableWithColorFilling(Context context, @DrawableRes int drawableResource, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResource);
        if (drawable != null) {
            // mutate keeps the color filter from reaching other drawables loaded from the same
            // resource. MULTIPLY scales each pixel by the color, so dark areas stay dark. A
            // resource that loads as null is returned as null.
            drawable = drawable.mutate();
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
        return drawable;
    }
}
