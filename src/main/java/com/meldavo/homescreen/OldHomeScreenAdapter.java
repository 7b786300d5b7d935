/*
 * Supplies views for a list of home-screen menu shortcuts. Each row shows a localized title and an
 * icon looked up by file name, both tinted with the event's shortcut foreground color. When clicks
 * are enabled, the adapter itself handles a tap: it logs an analytics event and hands the
 * shortcut's title and location to FragmentLauncher.
 */
package com.meldavo.homescreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;

@Deprecated
public class OldHomeScreenAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<MenuShortcutItem> homeScreenMenuItems;
    private boolean onClickListenerEnabled;

    public OldHomeScreenAdapter(Context context,
                                ArrayList<MenuShortcutItem> homeScreenMenuItems,
                                boolean onClickListenerEnabled) {
        this.context = context;
        this.homeScreenMenuItems = homeScreenMenuItems;
        this.onClickListenerEnabled = onClickListenerEnabled;
    }

    @Override
    public int getCount() {
        return homeScreenMenuItems.size();
    }

    @Override
    public MenuShortcutItem getItem(int position) {
        return homeScreenMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they are not stable across list changes.
        return position;
    }

    @SuppressLint("HomeScreenViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        view = View.inflate(context, R.layout.home_screen_list_horizontal_item, null);

        String title = LocalizationManager.getString(homeScreenMenuItems.get(position).getTitle());
        String image_normal = homeScreenMenuItems.get(position).getNormalImageFile();
        Field field;

        int image_norm = 0;

        StateListDrawable stateDrawable = new StateListDrawable();

        try {
            // Resolves the drawable id by reflection from the file name without ".png", so
            // icon.png maps to the field icon. If the lookup fails, image_norm stays 0 and the
            // trace is printed.
            field = R.drawable.class.getField(image_normal.replace(".png", ""));
            image_norm = field.getInt(null);
            stateDrawable.addState(new int[]{-android.R.attr.state_window_focused},
                    ContextCompat.getDrawable(context, image_norm));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView homeImageView = (ImageView) view.findViewById(R.id.home_image);
        TextView homeTextView = (TextView) view.findViewById(R.id.home_text);

        int shortcutsForegroundColor = CurrentEventConfigurationProvider.getHomeScreenShortcutsForegroundColor();
        String shortcutsForegroundColorString = CurrentEventConfigurationProvider.getHomeScreenShortcutsForegroundColorString();
        // When no foreground color string is configured, a color is derived from the shortcut
        // background color.
        if (TextUtils.isEmpty(shortcutsForegroundColorString)) {
            shortcutsForegroundColor = ColorUtils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getHomeScreenShortcutsBackgroundColorString());
        }

        Bitmap bitmapIcon = Utils.getDecodedBitmapFromResources(context, image_norm);
        Drawable newDrawable = new BitmapDrawable(context.getResources(), bitmapIcon);
        // SRC_IN keeps the icon's shape and replaces its pixels with the foreground color.
        newDrawable.setColorFilter(shortcutsForegroundColor, PorterDuff.Mode.SRC_IN);

        homeImageView.setBackgroundDrawable(newDrawable);
        homeTextView.setText(title);
        homeTextView.setTextColor(shortcutsForegroundColor);

        MenuShortcutItem shortcut = homeScreenMenuItems.get(position);
        // The tag carries the shortcut so that onClick can recover it from the clicked view.
        view.setTag(shortcut);
        if (onClickListenerEnabled) {
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        MenuShortcutItem homeMenu = (MenuShortcutItem) v.getTag();
        LoggingUtils.logEventInGA("Home screen", "Home Item", LocalizationManager.getString(homeMenu
                .getTitle()));
        // Casts the adapter's context, so clicks need it to be a FragmentActivity.
        FragmentLauncher.handleMeglink((FragmentActivity) context, homeMenu.getTitle(), homeMenu.getLocation(), 0, null);

    }

}
