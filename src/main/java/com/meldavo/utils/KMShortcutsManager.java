/*
 * Runs a bar of up to five home shortcuts. It loads shortcut items from the current event
 * configuration, binds each one to a layout view found by index, and restyles views as default,
 * pressed or selected. Selecting a link, by click or setShortcutSelected, shows the divider lines,
 * recolors each registered view by whether its link matches, hides the lines beside the selected
 * one and broadcasts a menu refresh. Badge-style views are remembered by link kind and show
 * favorites or notes counts. A single shared instance holds the activity weakly.
 * setShortcutsLayoutView must be called before customizeKMShortcutViews.
 */
package com.meldavo.utils;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.MapUtils;
import com.meldavo.menu.MenuShortcutItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KMShortcutsManager implements View.OnTouchListener, View.OnClickListener {
	
	/**
	 * Held weakly so the static shared instance does not keep a finished activity alive; most
	 * methods skip their work once it is cleared.
	 */
	private WeakReference<Activity> weakActivity;
	private View shortcutFavoritesOnlyView;
	private View shortcutNotesOnlyView;
	private View shortcutFavoritesAndNotesView;
	private View shortcutFavoritesView;
	/**
	 * Maps each shortcut link to its view; filled by customizeKMShortcut, walked by
	 * setShortcutSelected, emptied only by clearShortcutViews.
	 */
	private HashMap<String, View> shortcutViews = new HashMap<String, View>();
	private View shortcutViewSelected = null;
	private String shortcutMeglinkSelected;
	private static KMShortcutsManager sharedInstance = null;
	private View shortcutsLayoutView;
	
	private KMShortcutsManager(Activity activity) {
		setContext(activity);
	}
	
	/**
	 * Not synchronized. Later calls only swap in the new activity, so registered views and the
	 * current selection carry over.
	 */
	public static KMShortcutsManager getInstance(Activity activity) {
		if (sharedInstance == null) {
			sharedInstance = new KMShortcutsManager(activity);
		} else {
			sharedInstance.setContext(activity);
		}
		
		return sharedInstance;
	}
	
	public void setContext(Activity activity) {
		weakActivity = new WeakReference<Activity>(activity);
	}
	
	/**
	 * Both views are looked up on the activity, not inside shortcutsLayoutView.
	 */
	public void showShortcutsBar() {
		if (weakActivity.get() != null) {
		    View shortcutsShadowView = weakActivity.get().findViewById(R.id.shortcutsBarShadow);
		    shortcutsShadowView.setVisibility(View.VISIBLE);
			View shortcutsLayoutView = weakActivity.get().findViewById(R.id.shortcutsBar);
			shortcutsLayoutView.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideShortcutsBar() {
		if (weakActivity.get() != null) {
		    View shortcutsShadowView = weakActivity.get().findViewById(R.id.shortcutsBarShadow);
		    shortcutsShadowView.setVisibility(View.GONE);
			View shortcutsLayoutView = weakActivity.get().findViewById(R.id.shortcutsBar);
			shortcutsLayoutView.setVisibility(View.GONE);
		}
	}

	public void setShortcutsLayoutView(View layoutView) {
		shortcutsLayoutView = layoutView;
	}
	
	public void addShortcutView(View shortcutView, String meglink) {
		shortcutViews.put(meglink, shortcutView);
	}
	
	public void setShortcutFavoritesOnlyView(View shortcutFavoritesOnly) {
		shortcutFavoritesOnlyView = shortcutFavoritesOnly;
	}
	
	public void setShortcutNotesOnlyView(View shortcutNotesOnly) {
		shortcutNotesOnlyView = shortcutNotesOnly;
	}
	public void setShortcutFavoritesAndNotesView(View shortcutFavoritesAndNotes) {
		shortcutFavoritesAndNotesView = shortcutFavoritesAndNotes;
	}
	
	public void setShortcutFavoritesView(View shortcutFavorites) {
		shortcutFavoritesView = shortcutFavorites;
	}
	
	public void setShortcutViewSelected(View shortcutSelected) {
		shortcutViewSelected = shortcutSelected;
	}
	
	public View getShortcutViewSelected() {
		return shortcutViewSelected;
	}
	
	public void setShortcutMeglinkSelected(String shortcutSelected) {
		shortcutMeglinkSelected = shortcutSelected;
	}
	
	public String getShortcutMeglinkSelected() {
		return shortcutMeglinkSelected;
	}
	
	/**
	 * An exact match always selects. A match that differs only in case selects only when the
	 * selected link's action is collection. For example, kmMeglink "A" against "a" gives itemId
	 * true and no exact match, so the result depends on the action.
	 */
	public boolean isKMMeglinkSelected (String kmMeglink, String meglinkSelected) {
		boolean selected = false;
		
		boolean itemId = false;
		if ((kmMeglink != null) && (kmMeglink.equalsIgnoreCase(meglinkSelected))){
			itemId = true;
		}
		
		boolean actionIsCollection = MeglinkUtils.getActionFromMeglink(meglinkSelected).equalsIgnoreCase("collection");		
		
		if ((meglinkSelected != null) && (kmMeglink != null)) {
			// case-insensitive matches only count for collection links
			if ((kmMeglink.equals(meglinkSelected)) || (itemId && actionIsCollection)) {
				selected =  true;
			}
		}
		
		return selected;
	}
	
	/**
	 * The order matters. The selected view is cleared and all lines are shown first. The loop then
	 * marks every matching view, so if several keys match, the one iterated last (HashMap order)
	 * stays selected. Finally the lines beside it are hidden.
	 */
	public void setShortcutSelected(String shortcutSelected) {
		
		setShortcutMeglinkSelected(shortcutSelected);
		setShortcutViewSelected(null);
		showKMShortcutLines();
		
		refreshKMShortcutsBarFavoritesItem();
		
		if (shortcutViews.size() > 0) {
			Iterator<Map.Entry<String, View>> it = shortcutViews.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry<String, View> pairs = it.next();
		        String kmMeglink = pairs.getKey();
				View shortcutView = pairs.getValue();
				
				if (isKMMeglinkSelected(kmMeglink, shortcutSelected)) {
					setShortcutViewSelected(shortcutView);
					setShortcutSelectedState(shortcutView);
				} else {
					setShortcutDefaultState(shortcutView);
				}
				
				
				
		    }
			
		    
		}
		
		hideKMShortcutLines();
		
		FragmentUtils.sendRefreshMenuBroadcast(weakActivity.get());
	}
	
	/**
	 * The list is capped at the first five items, which matches the shortcut0 to shortcut4 views
	 * and line positions 0 to 4. Copying detaches the result from the subList view. If loading
	 * throws before assignment, the initial empty list is returned.
	 */
	public ArrayList<MenuShortcutItem> getShortcuts() {
		ArrayList<MenuShortcutItem> menuItems = new ArrayList<MenuShortcutItem>();
		try {
			menuItems = CurrentEventConfigurationProvider.getHomeJson();
			if (menuItems.size() > 5) {
				List<MenuShortcutItem> shortenedMenu = menuItems.subList(0, 5); 
				menuItems = new ArrayList<MenuShortcutItem>(shortenedMenu.size());
				menuItems.addAll(shortenedMenu);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return menuItems;
	}
	
	public void customizeKMShortcutViews() {
		try {
			ArrayList<MenuShortcutItem> menuItems = getShortcuts();
			for (int i = 0; i < menuItems.size(); i++) {
				MenuShortcutItem menuItem = menuItems.get(i);
				customizeKMShortcut(menuItem, i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The view id is resolved by name, so index 2 looks up shortcut2. The item is stored as the
	 * plain tag, which configureShortcutIcon, configureShortcutText, hideKMShortcutLines and
	 * onClick read back. The index is kept under R.id.shortcut.
	 */
	private void customizeKMShortcut(MenuShortcutItem menuItem, int index) {
		
		if (weakActivity.get() != null) {
			String link = menuItem.getLocation();
			
			int lineSelect = 0;
			int res = weakActivity.get().getResources().getIdentifier("shortcut" + index, "id", weakActivity.get().getPackageName());
			View view = shortcutsLayoutView.findViewById(res);
			view.setTag(menuItem);
			view.setTag(R.id.shortcut, Integer.valueOf(index));
			view.setOnTouchListener(this);
			view.setOnClickListener(this);
			view.setVisibility(View.VISIBLE);

	        // if shortcut is selected, then it is not necessary to change the background line
			if (index == 0) {
				lineSelect = 0;
			} else {
				if (getShortcutViewSelected() == null) {
					customizeShortcutLine(index, lineSelect);
				}
			}
			
			// Badge-style items are recorded by link kind and their badges refreshed here.
			KMShortcutsManager.this.customizeFavoritesShortcuts(view, menuItem.getStyle(), link);
			this.addShortcutView(view, link);
	    
			int shortcutPrimaryColor = ColorUtils.getColorWithAlpha(weakActivity.get().getResources().getColor(R.color.km_shortcuts_font_color_normal), 0.85f);
			// Once a view is selected, later shortcuts keep their current icon and text until a
			// state method restyles them.
			if (getShortcutViewSelected() == null) {
				configureShortcutIcon(view, shortcutPrimaryColor);
				configureShortcutText(view, shortcutPrimaryColor);
			}
		
		}
	}
	
	/**
	 * Returns null when the activity is gone. Otherwise it stacks a translucent black layer under
	 * a fainter layer in the event's primary color.
	 */
	public Drawable getDefautlShortcutBackground() {
		LayerDrawable background;
		
		if (weakActivity.get() == null) {
			background = null;
		} else {
			ColorDrawable blackBackground = new ColorDrawable(ColorUtils.getColorWithAlpha(weakActivity.get().getResources().getColor(R.color.km_shortcuts_black_background_color_normal), 0.35f));
			ColorDrawable primaryColorlayer = new ColorDrawable(ColorUtils.getColorWithAlpha(CurrentEventConfigurationProvider.getEventPrimaryColor(), 0.05f));
			background = new LayerDrawable(new Drawable[]{blackBackground, primaryColorlayer});
		}
		return background;
	}
	
	/**
	 * Default look: transparent background, dimmed font color on icon and text, and a badge in the
	 * event's primary color with white digits.
	 */
	public void setShortcutDefaultState(View shortcutView) {
		if (weakActivity.get() != null) {
			int shortcutPrimaryColor = ColorUtils.getColorWithAlpha(weakActivity.get().getResources().getColor(R.color.km_shortcuts_font_color_normal), 0.85f);
			configureShortcutIcon(shortcutView, shortcutPrimaryColor);
			configureShortcutText(shortcutView, shortcutPrimaryColor);
			shortcutView.setBackgroundColor(weakActivity.get().getResources().getColor(android.R.color.transparent));

			((TextView) shortcutView.findViewById(R.id.badgeText)).setTextColor(weakActivity.get().getResources().getColor(android.R.color.white));
			shortcutView.findViewById(R.id.shortcut_badge).setBackgroundDrawable(getBadgeBackground(CurrentEventConfigurationProvider.getEventPrimaryColor()));
		}
	}

	/**
	 * Pressed look: same dimmed font color, a faint dark background, and the badge in the normal
	 * badge color.
	 */
	public void setShortcutPressedState(View shortcutView) {
		if (weakActivity.get() != null) {
			int shortcutPrimaryColor = ColorUtils.getColorWithAlpha(weakActivity.get().getResources().getColor(R.color.km_shortcuts_font_color_normal), 0.85f);
			configureShortcutIcon(shortcutView, shortcutPrimaryColor);
			configureShortcutText(shortcutView, shortcutPrimaryColor);
			ColorDrawable blackBButton = new ColorDrawable(ColorUtils.getColorWithAlpha(weakActivity.get().getResources().getColor(R.color.km_shortcuts_black_background_color_normal), 0.08f));
			LayerDrawable newBackground = new LayerDrawable(new Drawable[]{blackBButton});
			shortcutView.setBackgroundDrawable(newBackground);

			((TextView) shortcutView.findViewById(R.id.badgeText)).setTextColor(weakActivity.get().getResources().getColor(android.R.color.white));
			shortcutView.findViewById(R.id.shortcut_badge).setBackgroundDrawable(getBadgeBackground(weakActivity.get().getResources().getColor(R.color.km_shortcuts_badge_color_normal)));
		}
	}
	
	/**
	 * Selected look: full font color, the event's primary color as background, and badge digits in
	 * that color over the selected badge color.
	 */
	public void setShortcutSelectedState(View shortcutView) {
		if (weakActivity.get() != null) {
			int shortcutPrimaryColor = weakActivity.get().getResources().getColor(R.color.km_shortcuts_font_color_normal);
			configureShortcutIcon(shortcutView, shortcutPrimaryColor);
			configureShortcutText(shortcutView, shortcutPrimaryColor);
			shortcutView.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
			
			((TextView) shortcutView.findViewById(R.id.badgeText)).setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
			shortcutView.findViewById(R.id.shortcut_badge).setBackgroundDrawable(getBadgeBackground(weakActivity.get().getResources().getColor(R.color.km_shortcuts_badge_color_selected)));
		}
	}
	
	/**
	 * Doesn't check the activity. Counts above 99 show as "99+", so 120 reads "99+" and 99 reads
	 * "99".
	 */
	public void refreshFavoritesBadge(View shortcut, int favoritesNumber) {
		shortcut.findViewById(R.id.shortcut_badge).setVisibility(View.VISIBLE);
		String bnumber = favoritesNumber <= 99 ? Integer.toString(favoritesNumber) : "99+";
		((TextView) shortcut.findViewById(R.id.badgeText)).setText(bnumber);
		shortcut.findViewById(R.id.badgeText).setVisibility(View.VISIBLE);
	}
	/**
	 * Each refresh does nothing when its view has not been recorded by
	 * customizeFavoritesShortcuts.
	 */
	public void refreshKMShortcutsBarFavoritesItem() {
		refreshShortcutsBarFavoritesOnly();
		refreshShortcutsBarFavoritesAndNotes();
		refreshShortcutsBarFavorites();
		refreshShortcutsBarNotesOnly();
	}
	
	public void clearShortcutViews() {
		shortcutViews.clear();
	}
	
	private GradientDrawable getBadgeBackground(int pickerColor) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(pickerColor);
        gd.setShape(GradientDrawable.OVAL);
		return gd;
	}
	
	private void removeFavoritesBadge(View shortcut) {
		shortcut.findViewById(R.id.shortcut_badge).setVisibility(View.GONE);
		shortcut.findViewById(R.id.badgeText).setVisibility(View.GONE);
	}

	private void refreshShortcutsBarFavorites() {
		if (weakActivity.get() != null) {
			if (shortcutFavoritesView != null) {
				// This badge counts notes plus favorites, the same sum as the favorites-and-notes
				// badge.
				int favoritesNumber = NotesManager.getInstance(weakActivity.get()).getNotesCount() + FavoritesManager.getInstance(weakActivity.get()).getFavoritesCount();
				if (favoritesNumber > 0) {
					refreshFavoritesBadge(shortcutFavoritesView, favoritesNumber);
				} else {
					removeFavoritesBadge(shortcutFavoritesView);
				}
			}
		}
	}

	private void refreshShortcutsBarFavoritesOnly() {
		if (weakActivity.get() != null) {
			if (shortcutFavoritesOnlyView != null) {
				int favoritesNumber = FavoritesManager.getInstance(weakActivity.get()).getFavoritesCount();
				if (favoritesNumber > 0) {
					shortcutFavoritesOnlyView.findViewById(R.id.shortcut_badge).setVisibility(View.VISIBLE);
					String bnumber = favoritesNumber <= 99 ? Integer.toString(favoritesNumber) : "99+";
					((TextView) shortcutFavoritesOnlyView.findViewById(R.id.badgeText)).setText(bnumber);
					shortcutFavoritesOnlyView.findViewById(R.id.badgeText).setVisibility(View.VISIBLE);
				} else {
					shortcutFavoritesOnlyView.findViewById(R.id.shortcut_badge).setVisibility(View.GONE);
					shortcutFavoritesOnlyView.findViewById(R.id.badgeText).setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void refreshShortcutsBarNotesOnly() {
		if (weakActivity.get() != null) {
			if (shortcutNotesOnlyView != null) {
				int notesNumber = NotesManager.getInstance(weakActivity.get()).getNotesCount();
				if (notesNumber > 0) {
					shortcutNotesOnlyView.findViewById(R.id.shortcut_badge).setVisibility(View.VISIBLE);
					String bnumber = notesNumber <= 99 ? Integer.toString(notesNumber) : "99+";
					((TextView) shortcutNotesOnlyView.findViewById(R.id.badgeText)).setText(bnumber);
					shortcutNotesOnlyView.findViewById(R.id.badgeText).setVisibility(View.VISIBLE);
				} else {
					shortcutNotesOnlyView.findViewById(R.id.shortcut_badge).setVisibility(View.GONE);
					shortcutNotesOnlyView.findViewById(R.id.badgeText).setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void refreshShortcutsBarFavoritesAndNotes() {
		if (weakActivity.get() != null) {
			if (shortcutFavoritesAndNotesView != null) {
				int favoritesNumber = NotesManager.getInstance(weakActivity.get()).getNotesCount() + FavoritesManager.getInstance(weakActivity.get()).getFavoritesCount();
				if (favoritesNumber > 0) {
					refreshFavoritesBadge(shortcutFavoritesAndNotesView, favoritesNumber);
				} else {
					removeFavoritesBadge(shortcutFavoritesAndNotesView);
					// The favorites view shows the same sum, so its badge is cleared too when the
					// total is zero.
					if (shortcutFavoritesView != null) {
						removeFavoritesBadge(shortcutFavoritesView);
					}
				}
			}
		}
	}
	
	/**
	 * Only the badge style routes a view. A link that matches none of the four fragments records
	 * nothing, but badges are still refreshed.
	 */
	public void customizeFavoritesShortcuts(View shortcutView, String style, String meglink) {
		if (style.equals("badge")) {
			if (meglink.contains("favoritesAndNotes/collection")) {
				setShortcutFavoritesAndNotesView(shortcutView);
			} else if (meglink.contains("favorites/collection")) {
				setShortcutFavoritesView(shortcutView);
			} else if (meglink.contains("favoritesOnly/collection")) {
				setShortcutFavoritesOnlyView(shortcutView);
			} else if (meglink.contains("notesOnly/collection")) {
				setShortcutNotesOnlyView(shortcutView);
			}
			refreshKMShortcutsBarFavoritesItem();
		}
	}
	
	/**
	 * Looks up lineshortcutN by name and recolors it on every call. Callers pass View.VISIBLE or
	 * View.INVISIBLE as visibility.
	 */
	private void customizeShortcutLine(int index, int visibility) {
		if (weakActivity.get() != null) {
			int lineID = weakActivity.get().getResources().getIdentifier("lineshortcut" + index, "id", weakActivity.get().getPackageName());
			if (shortcutsLayoutView != null) {
				View lineshortcut = shortcutsLayoutView.findViewById(lineID);
				int whiteColorWithAlpah = ColorUtils.getColorWithAlpha(weakActivity.get().getResources().getColor(R.color.km_shortcuts_white_background_color_normal), 0.36f);
				ColorDrawable lineColor = new ColorDrawable(whiteColorWithAlpah);
				lineshortcut.setBackgroundDrawable(lineColor);
				lineshortcut.setVisibility(visibility);
			}
		}
	}

	/**
	 * The list is reloaded and matched without regard to case. Returns -1 for a null link or no
	 * match.
	 */
	private int getPositionOfKMSelectedShortcut(String scShortcutSelected) {
		int position = -1;
		
		if (scShortcutSelected != null) {
			ArrayList<MenuShortcutItem> menuItems = getShortcuts();
			for (int i = 0; i < menuItems.size(); i++) {
				MenuShortcutItem menuItem = menuItems.get(i);
				String location = menuItem.getLocation();
				if (location.equalsIgnoreCase(scShortcutSelected)) {
					return i;
				}
				
			}
			
		}
		
		return position;
		
	}

	private void hideKMShortcutLines() {
		if (getShortcutViewSelected() != null) {
			MenuShortcutItem sc = (MenuShortcutItem)getShortcutViewSelected().getTag();
			int posShortcutSelected = getPositionOfKMSelectedShortcut(sc.getLocation());
			if (posShortcutSelected == 0) {		
				customizeShortcutLine(posShortcutSelected + 1, View.INVISIBLE);
			} else if ((posShortcutSelected > 0) && (posShortcutSelected < 4)) {		
				customizeShortcutLine(posShortcutSelected, View.INVISIBLE);
				customizeShortcutLine(posShortcutSelected + 1, View.INVISIBLE);
			} else if (posShortcutSelected == 4)  {
				customizeShortcutLine(posShortcutSelected, View.INVISIBLE);
			}
		}
	}
	
	private void showKMShortcutLines() {
		ArrayList<MenuShortcutItem> shortcuts = getShortcuts();
		for (int i = 1; i < shortcuts.size(); i++) {
			customizeShortcutLine(i, View.VISIBLE);
		}
	}
	
	/**
	 * Needs the MenuShortcutItem tag set by customizeKMShortcut. SRC_IN keeps the icon's shape but
	 * paints it entirely in the given color.
	 */
	private void configureShortcutIcon(View shortcutView, int shortcutPrimaryColor) {
		
		if (weakActivity.get() != null) {
			MenuShortcutItem menuItem = (MenuShortcutItem)shortcutView.getTag();	
			Drawable img = menuItem.getShortcutNormalDrawable(weakActivity.get());
			img.setColorFilter(new PorterDuffColorFilter(shortcutPrimaryColor, PorterDuff.Mode.SRC_IN));
			
			shortcutView.findViewById(R.id.shortcut_image).setBackgroundDrawable(img);
		}
		
	}
	
	/**
	 * The title goes through LocalizationManager before display. Unlike the icon, this runs even
	 * when the activity is gone.
	 */
	private void configureShortcutText(View shortcutView, int shortcutPrimaryColor) {
		MenuShortcutItem menuItem = (MenuShortcutItem) shortcutView.getTag();	

		String shortcutText = menuItem.getTitle();
		((TextView) shortcutView.findViewById(R.id.shortcut_text)).setText(LocalizationManager.getString(shortcutText));
		((TextView) shortcutView.findViewById(R.id.shortcut_text)).setTextColor(shortcutPrimaryColor);
	}
	
	/**
	 * Down shows all lines and applies the pressed look. Up restores the selected or default look
	 * by comparing with the selected view. Returning false lets the click listener still fire.
	 */
	@Override
	public boolean onTouch(View iv, MotionEvent m) {
		if (m.getAction() == MotionEvent.ACTION_DOWN) {
			showKMShortcutLines();
			setShortcutPressedState(iv);
		} else if (m.getAction() == MotionEvent.ACTION_UP) {
			if (getShortcutViewSelected() == iv) {
				setShortcutSelectedState(iv);
			} else {
				setShortcutDefaultState(iv);
			}
			
		}
		return false;
	}
	
	/**
	 * Resets MapUtils.highlightMaps, updates the selection (which also broadcasts a menu refresh),
	 * logs the translated title, then opens the link. The activity must be a FragmentActivity for
	 * the cast.
	 */
	@Override
	public void onClick(View v) {
		
		if (weakActivity.get() != null) {
			MapUtils.highlightMaps = 0;
			MenuShortcutItem sc = (MenuShortcutItem)v.getTag();
			String temp = sc.getLocation();
			String title = sc.getTitle();
			
			setShortcutSelected(sc.getLocation());
			LoggingUtils.logEventInGA("Shortcut", "Shortcut Item", LocalizationManager.getString(title));
	        FragmentLauncher.handleMeglink((FragmentActivity) weakActivity.get(), title, temp, 0, null);
		}
		
    }
}
