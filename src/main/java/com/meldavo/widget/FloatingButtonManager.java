/*
 * Keeps a FloatingActionsMenu in step with the fragment on screen: a fragment tag maps to a menu
 * type, and the menu is only rebuilt when that type changes. Type -1 hides the menu; any other
 * type shows it with one button per shortcut item from the current event's home configuration.
 * Each button finds its icon in R.drawable by field name, keeps its MenuShortcutItem as its view
 * tag, and on click collapses the menu and opens the item's link through FragmentLauncher.
 */
package com.meldavo.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.utils.MenuIconUtils;

import java.lang.reflect.Field;

public class FloatingButtonManager {

    private FloatingActionsMenu floatingActionsMenu;
    private int mAddButtonColorNormal;
    private int mAddButtonColorPressed;
    /**
     * Starts at -1, the hidden type, so a first tag that also maps to -1 causes no rebuild and
     * leaves the menu's visibility as it was.
     */
    private int menuType = -1;

    public FloatingButtonManager(FloatingActionsMenu floatingActionsMenu, int addButtonColorNormal, int addButtonColorPressed) {
        this.floatingActionsMenu = floatingActionsMenu;
        mAddButtonColorNormal = addButtonColorNormal;
        mAddButtonColorPressed = addButtonColorPressed;
    }

    public void setButtonsForFragmentTagIfNeeded(String tag) {
        int newMenuType = getMenuTypeForFragmentTag(tag);
        if (menuType != newMenuType) {
            menuType = newMenuType;
            resetButtonsForFragmentTag();
        }
    }

    /**
     * Rebuilds for the current type without checking for a change.
     */
    public void resetButtonsForFragmentTag() {
        addButtonsForType(menuType);
    }

    private void addDefaultFloatingMenuButtons(FloatingActionsMenu floatingActionsMenu) {
        // An exception from the configuration or any button stops the loop; buttons added before
        // it stay in the menu.
        try {
            for (MenuShortcutItem menuItem : CurrentEventConfigurationProvider.getHomeJson()) {
                // Items whose location mentions home_screen get a normal-size button, all others a
                // mini one.
                if (menuItem.getLocation() != null && menuItem.getLocation().contains("home_screen")) {
                    addButtonForMenuItem(floatingActionsMenu, menuItem, true);
                }
                else {
                    addButtonForMenuItem(floatingActionsMenu, menuItem, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addButtonForMenuItem(FloatingActionsMenu floatingActionsMenu, MenuShortcutItem menuItem, boolean normalSize) {
        FloatingActionButton floatingActionButton = new FloatingActionButton(floatingActionsMenu.getContext());
        // 0 is the normal size, 1 the mini size
        floatingActionButton.setSize(normalSize ? 0 : 1);
        floatingActionButton.setColorNormal(mAddButtonColorNormal);
        floatingActionButton.setColorPressed(mAddButtonColorPressed);
        floatingActionButton.setTitle(menuItem.getTitle());
        if (menuItem.getNormalImageFile() != null) {
            String image_normal = menuItem.getNormalImageFile();
            int image_norm = 0;
            try {
                // The file name minus ".png" is mapped through MenuIconUtils and read as a static
                // int field of R.drawable; if that lookup throws, image_norm stays 0 and the
                // button gets no icon.
                Class<R.drawable> resourseClass = R.drawable.class;

                image_normal = MenuIconUtils.getIconFileName(image_normal.replace(".png", ""));
                Field image_normal_ID = resourseClass.getField(image_normal);
                image_norm = image_normal_ID.getInt(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Drawable menuItemDrawable = image_norm != 0 ? ContextCompat.getDrawable(floatingActionsMenu.getContext(), image_norm) : null;
            if (menuItemDrawable != null) {
                // SRC_IN paints every opaque pixel of the icon white while keeping its shape.
                menuItemDrawable.setColorFilter(floatingActionsMenu.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                floatingActionButton.setIconDrawable(menuItemDrawable);
            }
        }
        // The item rides in the view tag so the click handler reads it back from the clicked view.
        floatingActionButton.setTag(menuItem);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatingActionsMenu.collapse();

                MenuShortcutItem menuItem = (MenuShortcutItem) view.getTag();
                // Home-screen items all open the same collection link instead of their own
                // location.
                if (menuItem.getLocation() != null && menuItem.getLocation().contains("home_screen")) {
                    FragmentLauncher.handleMeglink((FragmentActivity) view.getContext(), menuItem.getTitle(), "meglink://home_screen/collection" , 0, null);
                } else {
                    FragmentLauncher.handleMeglink((FragmentActivity) view.getContext(), menuItem.getTitle(), menuItem.getLocation(), 0, null);
                }
            }
        });
        floatingActionButton.setTitleBackgroundColor(mAddButtonColorNormal);
        floatingActionsMenu.addButton(floatingActionButton);
    }

    private void addButtonsForType(int type) {
        switch (type) {
            case -1:
                floatingActionsMenu.setVisibility(View.GONE);
                return;
            default:
                floatingActionsMenu.setVisibility(View.VISIBLE);
                // Removing all but the main add button first keeps a rebuild from stacking
                // duplicate buttons.
                floatingActionsMenu.removeAllExceptAddButton();
                addDefaultFloatingMenuButtons(floatingActionsMenu);
                break;
        }
    }

    /**
     * Matches by substring: a null tag, or one containing none of the four paths, gives 0, so
     * "a/surveys/1" yields -1 and "a/news" yields 0.
     */
    private int getMenuTypeForFragmentTag(String tag) {
        int resultType = 0;
        if (tag != null) {
            if (tag.contains("/surveys/")) {
                resultType = -1;
            } else if (tag.contains("/match_making/")) {
                //Match Making folder - to hide the menu.
                resultType = -1;
            } else if (tag.contains("/create_meeting")) {
                //Create Meeting, no floating menu.
                resultType = -1;
            } else if (tag.contains("/edit_profile")) {
                //Edit profile, no floating menu.
                resultType = -1;
            }
        }
        return resultType;
    }
}
