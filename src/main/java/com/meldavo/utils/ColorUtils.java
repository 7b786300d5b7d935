/*
 * Color helpers for views that follow the current event's styling. They cover darkening a color
 * through HSV, picking a readable text color by luminance, parsing several string color formats
 * and scaling alpha. The group-background helpers turn a row position into an alpha that cycles
 * over DETAIL_VIEW_SECTION_HEADER_BACKGROUND_MAX_ALPHA_STEPS and layer the event primary color at
 * that alpha over white. The icon, text and layer helpers read the event's font or primary color
 * from CurrentEventConfigurationProvider; the icon helpers fall back to white when EventsManager
 * has no current event.
 */
package com.meldavo.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;

import java.lang.reflect.Field;

public class ColorUtils {

    /**
     * Modulo divisor for both alpha helpers; with 0.2 per step, positions cycle through
     * multipliers 1.0, 0.8, 0.6 and 0.4.
     */
    static int DETAIL_VIEW_SECTION_HEADER_BACKGROUND_MAX_ALPHA_STEPS = 4;

    /**
     * Scales only the HSV value (brightness) by value, so 0.8 gives a color 20% darker with the
     * same hue and saturation; HSVToColor with no alpha argument returns an opaque color.
     */
    public static int darkerColor(int color, float value) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= value; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * A null string leaves the color 0, whose luminance is 0, so the result is LTGRAY. A string
     * without "#" is read as a decimal int, not hex.
     */
    public static int getMatchingForegroundColorForBackgroundColor(String backgroundColorHex) {
        int backgroundColor = 0;
        if(backgroundColorHex != null) {
            if(!backgroundColorHex.startsWith("#")){
                backgroundColor = Integer.parseInt(backgroundColorHex);
            }else {
                backgroundColor = Color.parseColor(backgroundColorHex);
            }
        }
        //testing relative brightness
        float  red = Color.red(backgroundColor) / 255f;
        float green = Color.green(backgroundColor) / 255f;
        float  blue = Color.blue(backgroundColor) / 255f;
        // Relative luminance with the Rec. 709 weights, in 0..1; alpha is ignored. Example:
        // #808080 gives about 0.502, which lies between 0.1 and 0.65, so WHITE is returned.
        float swapValue = 0.2126f * red + 0.7152f * green + 0.0722f * blue;
        float primarySwapPosition = 0.65f;
        float secondarySwapPosition = 0.1f;

        // The checks go from brightest to darkest: above 0.9 is DKGRAY, above 0.65 is BLACK, above
        // 0.1 is WHITE, and anything else is LTGRAY.
        if (swapValue > (1.f - secondarySwapPosition)) { // light background  - dark text
            return Color.DKGRAY;
        } else if (swapValue > primarySwapPosition) { // light background  - black text
            return Color.BLACK;
        } else if (swapValue > secondarySwapPosition) { // dark background - light text
            return Color.WHITE;
        } else { // really dark background - gray text
            return Color.LTGRAY;
        }
    }


    /**
     * Returns 0 (transparent black) for null, empty or unrecognised input. Any string containing
     * "#" goes straight to Color.parseColor.
     */
    public static int parseColor(String value) {
        int color = 0;
        if (value != null && value.length() > 0) {
            if (value.contains("#"))
                color =  Color.parseColor(value);
            else
                if (value.startsWith("0x")) { //handles the value if in hex 0x format
                    value = value.replace("0x","#");
                    color =  Color.parseColor(value);
                }else if(value.length() == 6 && !value.contains(",")) { //handles a six-digit hex value without prefix
                    color =  Color.parseColor("#" + value);
                }
                else {
                    // "r,g,b,a" format with alpha as a fraction
                    String[] colorSegments = value.split(",");
                    // Only exactly four segments are read, in the order r,g,b,alpha. Example:
                    // "255,0,0,0.5" gives alpha (int)127.5 = 127, so a half-transparent red.
                    if (colorSegments != null && colorSegments.length == 4) {
                        color =  Color.argb(
                                (int)(255f * Float.parseFloat(colorSegments[3])),
                                Integer.parseInt(colorSegments[0]),
                                Integer.parseInt(colorSegments[1]),
                                Integer.parseInt(colorSegments[2]));
                    }

                }
        }
        return color;
    }

    /**
     * The position is shifted by the adapters without headers before the cycle is applied, so
     * position 5 with 1 such adapter gives step 0 and alpha 255, and position 3 gives step 2 and
     * about 153. The result stays between about 102 and 255 only while groupPosition is at least
     * numberOfAdaptersWithoutSectionHeader, since Java's % keeps a negative sign.
     */
    public static int getDetailViewGroupBackgroundAlpha(int groupPosition, int numberOfAdaptersWithoutSectionHeader) {
        // Alpha value decreases with the group position, cycling through 4 steps
        int adaptedGroupPosition = groupPosition - numberOfAdaptersWithoutSectionHeader;
        float alphaMultiplier = 1.0f - (0.2f * (adaptedGroupPosition % DETAIL_VIEW_SECTION_HEADER_BACKGROUND_MAX_ALPHA_STEPS));
        return (int)(255f * alphaMultiplier);
    }

    /**
     * The opaque white bottom layer makes a lower alpha read as a lighter tint of the event color,
     * not as see-through to whatever lies behind the view.
     */
    public static LayerDrawable getDetailViewGroupBackground(int alpha) {
        ShapeDrawable whiteBackground = new ShapeDrawable(new RectShape());
        whiteBackground.getPaint().setColor(MultiEventsApplication.getAppContext().getResources().getColor(android.R.color.white));
        ShapeDrawable eventColorBackground = new ShapeDrawable(new RectShape());
        eventColorBackground.getPaint().setColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        // setColor also sets the paint's alpha from the color, so setAlpha must come after it for
        // the passed alpha to take effect.
        eventColorBackground.getPaint().setAlpha(alpha);
        LayerDrawable groupLayerBackground = new LayerDrawable(new Drawable[] { whiteBackground, eventColorBackground });
        return groupLayerBackground;
    }


    /**
     * Tints the passed drawable itself and returns the same instance; SRC_IN keeps the icon's
     * shape from its alpha and replaces its colors with the event font color.
     */
    public static Drawable combinationColorImage(Drawable icon){
        int color = Color.WHITE;
        if(EventsManager.getInstance().getCurrentEvent() != null){
            color = CurrentEventConfigurationProvider.getEventFontColor();
        }
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return icon;
    }


    /**
     * Decodes the resource into a new BitmapDrawable, so the color filter applies to this instance
     * only.
     */
    public static Drawable combinationColorImage(Context context, int icon){
        //from resource

        Drawable newDrawable = new BitmapDrawable(context.getResources(), Utils.getDecodedBitmapFromResources(context, icon));
        int color = Color.WHITE;
        if(EventsManager.getInstance().getCurrentEvent() != null){
            color = CurrentEventConfigurationProvider.getEventFontColor();
        }
        newDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return newDrawable;
    }

    /**
     * Same shifted four-step alpha cycle as getDetailViewGroupBackgroundAlpha.
     */
    public static int getGroupBackgroundAlpha(int groupPosition, int numberOfAdaptersWithoutSectionHeader) {
        // Alpha value decreases with the group position, cycling through 4 steps
        int adaptedGroupPosition = groupPosition - numberOfAdaptersWithoutSectionHeader;
        float alphaMultiplier = 1.0f - (0.2f * (adaptedGroupPosition % DETAIL_VIEW_SECTION_HEADER_BACKGROUND_MAX_ALPHA_STEPS));
        return (int)(255f * alphaMultiplier);
    }

    public static LayerDrawable getGroupBackground(int alpha) {
        ShapeDrawable whiteBackground = new ShapeDrawable(new RectShape());
        whiteBackground.getPaint().setColor(MultiEventsApplication.getAppContext().getResources().getColor(android.R.color.white));
        ShapeDrawable eventColorBackground = new ShapeDrawable(new RectShape());
        eventColorBackground.getPaint().setColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        eventColorBackground.getPaint().setAlpha(alpha);
        LayerDrawable groupLayerBackground = new LayerDrawable(new Drawable[] { whiteBackground, eventColorBackground });
        return groupLayerBackground;
    }

    public static Spanned getEventFontColoredText(String text) {
        Spanned coloredText = new SpannedString(text);
        int eventFontColor = CurrentEventConfigurationProvider.getEventFontColor();
        // A font color of 0 is treated as unset, and the plain text is returned.
        if (text != null && eventFontColor != 0) {
            // toHexString of an ARGB int gives eight digits when the alpha byte is at least 0x10;
            // substring(2) drops the alpha pair. Example: 0xFF3366CC becomes "#3366cc".
            String hexColor = "#" + Integer.toHexString(eventFontColor).substring(2);
            coloredText = Html.fromHtml("<font color='" + hexColor + "'>" + text + "</font>");
        }
        return coloredText;
    }

    /**
     * Both cursor drawables are built from the TextView's own cursor resource and tinted, then
     * written into the Editor's private field. Any reflection failure is swallowed and the cursor
     * keeps its default look.
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        try {
            // Replaces the cursor drawables through the private TextView/Editor fields
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            Context context = editText.getContext();
            drawables[0] = ContextCompat.getDrawable(context, mCursorDrawableRes);
            drawables[1] = ContextCompat.getDrawable(context, mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Multiplies the existing alpha by ratio while keeping RGB. Example: alpha 128 with ratio 0.5
     * becomes 64.
     */
    public static int getColorWithAlpha(int color, float ratio) {
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }
}
