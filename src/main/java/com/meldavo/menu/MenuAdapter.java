package com.meldavo.menu;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.utils.MenuIconUtils;
import com.meldavo.utils.StylesAndThemesUtils;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * Expandable-list adapter for the side menu: each group is a MenuSection and each child is one of
 * its MenuShortcutItem entries.
 */
public class MenuAdapter extends BaseExpandableListAdapter {

	private FragmentActivity context;
	private List<MenuSection> menus;
	private int unreaditems = 0;
	private int groupPosition = -1;
	private int childPosition = -1;

	public MenuAdapter(FragmentActivity context, List<MenuSection> menus) {
		this.context = context;
		// The Vector copy means add and clear never touch the caller's list. A null list fails
		// here, so menus is never null afterwards.
		this.menus = new Vector<MenuSection>(menus);
	}

	/**
	 * Headers are disabled in getHeaderView, so not every row is enabled.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return ((MenuSection) getGroup(groupPosition)).getMenuItems().get(
				childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Every id is 0, so hasStableIds must stay false or the list would treat all rows as the
		// same item.
		return 0;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		int layoutID = StylesAndThemesUtils.getAppListResourceId(context, R.styleable.MEGAppList_MenuItemLayout);
		// convertView is ignored and a fresh row is inflated on every call. No pressed, selected
		// or badge state from a recycled row can carry over.
		convertView = View.inflate(context, layoutID, null);

		MenuShortcutItem menuItem = (MenuShortcutItem) getChild(groupPosition,
				childPosition);
		return getChildView(menuItem, convertView, groupPosition, childPosition);
	}

	public int getChildrenCount(int groupPosition) {
		return ((MenuSection) getGroup(groupPosition)).getMenuItems().size();
	}

	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	public Object getGroup(int groupPosition) {
		return menus.get(groupPosition);
	}

	public int getGroupCount() {
		return menus == null ? 0 : menus.size();
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// Inflated fresh because getHeaderView never hides a header; it only shows one, relying on
		// the layout's default visibility.
		int layoutID = StylesAndThemesUtils.getAppListResourceId(context, R.styleable.MEGAppList_MenuHeaderLayout);
		convertView = View.inflate(context, layoutID, null);

		MenuSection menuSection = (MenuSection) getGroup(groupPosition);
		return getHeaderView(menuSection, convertView, isExpanded);
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean isEmpty() {
		// Always reports non-empty, even with zero groups.
		return false;
	}

	public void setUnreadEventNewsitems(int unreaditems) {
		this.unreaditems = unreaditems;
	}

	public void add(MenuSection menu) {
		// Unlike clear, this does not notify; call notifyDataSetChanged after adding sections.
		menus.add(menu);
	}

	public void clear() {
		if (menus != null) {
			menus.clear();
		}
		notifyDataSetChanged();
	}

	public void setSelected(int groupPosition, int childPosition) {
		// Nothing is redrawn here; the pressed highlight appears the next time the matching child
		// view is built.
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	public int getSelectedGroupPosition() {
		return groupPosition;
	}

	public int getSelectedChildPosition() {
		return childPosition;
	}

	private View getHeaderView(MenuSection menuSection, View view,
			boolean isExpanded) {

		boolean headerVisible = menuSection.isHeaderVisible();
		String title = menuSection.getTitle();

		// Only a visible header with a non-empty title is filled in; otherwise the inflated layout
		// is returned untouched.
		if (headerVisible == true && !TextUtils.isEmpty(title)) {
			view.setVisibility(View.VISIBLE);
			view.findViewById(R.id.menuHeaderLayout).setVisibility(
					View.VISIBLE);

			TextView textview = (TextView) view
					.findViewById(android.R.id.title);
			textview.setGravity(Gravity.CENTER_VERTICAL);

			textview.setText(LocalizationManager.getString(title));
			// Disabled and unfocusable so the header row takes no clicks or focus.
			view.setEnabled(false);
			view.setFocusable(false);

			// The group indicator is optional in the header layout.
			if (view.findViewById(R.id.groupIndicator) != null) {
				((ImageView) view.findViewById(R.id.groupIndicator))
						.setImageResource(isExpanded ? R.drawable.navigation_collapse
								: R.drawable.navigation_expand);
			}
		}
		return view;
	}

	private View getChildView(MenuShortcutItem menuItem, final View view,
			int groupPosition, int childPosition) {

		// Positions are stored on the row so handlers can recover them from the view alone.
		view.setTag(R.id.groupPosition, groupPosition);
		view.setTag(R.id.childPosition, childPosition);

		String title = LocalizationManager.getString(menuItem.getTitle());
		String location = menuItem.getLocation();
		String image_normal = menuItem.getNormalImageFile();
		String image_highlighted = menuItem.getHighlightedImageFile();
		String style = menuItem.getStyle();

		configureMenuIndicator(view, location);
		configureMenuIcon(view, image_normal, image_highlighted, location);
		configureMenuBadge(view, style, location);
		configureMenuTitle(view, title, location);
		configureMenuItemBackground(view, location);

		if (this.groupPosition == groupPosition && this.childPosition == childPosition) {
			// Deferred to a later message on this thread's looper, so the pressed state is set
			// after the row has been returned to the list.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					view.setPressed(true);
				}
			});
		}
		return view;
	}

	private void configureMenuItemBackground(View view, String meglink) {

		View cellLayout = view.findViewById(R.id.cell_holder);

		float factor = 0.40f;
		// 0.40 * 0xFF = 102 (0x66), giving 0x66888888: grey at 40% alpha.
		int pressedColor = ((int) (factor * 0xFF)) << 24 | 0x888888;

		// A StateListDrawable uses the first matching state set, so the empty catch-all set must
		// be added last.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(pressedColor));

		states.addState(new int[] { android.R.attr.state_selected },
				new ColorDrawable(pressedColor));

		states.addState(new int[] { android.R.attr.state_focused },
				new ColorDrawable(pressedColor));

		states.addState(new int[] {}, new ColorDrawable(view.getSolidColor()));
		cellLayout.setBackgroundDrawable(states);

		setViewSelected(cellLayout, meglink);
	}

	private void configureMenuTitle(View view, String title, String meglink) {
		TextView txtTitle = (TextView) view.findViewById(android.R.id.title);
		txtTitle.setText(title);
		// Sp units make the 14 follow the user's font scale.
		float textSize = getMenuItemTextSize();
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	private void configureMenuBadge(View view, String style, String location) {

		String badgeText = null;

		// Checks run in order, and later ones overwrite earlier ones: a "badge" style wins over an
		// update badge, which wins over the news count. Style and location must be non-null.
		if (style.equals("news") && unreaditems > 0) {
			// we add the + sign, if the number > 99
			badgeText = getNewsMenuItemBadgeText();
		}

		if (location.contains("update")) {
			badgeText = getUpdatesMenuItemBadgeText();
		}

		if (style.equals("badge")) {
			badgeText = getFavoritesMenuItemBadge(location);
		}

		// A null or empty badge text hides the badge.
		if (!TextUtils.isEmpty(badgeText)) {
			// visible
			view.findViewById(R.id.badgeText).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.badgeText)).setText(badgeText);
		} else {
			// gone
			view.findViewById(R.id.badgeText).setVisibility(View.GONE);
		}

	}

	private String getFavoritesMenuItemBadge(String location) {
		String badgeText = null;

		int favoritesCount = 0;
		// Favorites and notes are summed here, e.g. 60 + 50 = 110, which shows as "99+".
		if (location.contains("favoritesAndNotes/collection")
				|| location.contains("favorites/collection")) {
			favoritesCount = FavoritesManager.getInstance(context)
					.getFavoritesCount()
					+ NotesManager.getInstance(context).getNotesCount();
		} else if (location.contains("favoritesOnly/collection")) {
			favoritesCount = FavoritesManager.getInstance(context)
					.getFavoritesCount();
		} else if (location.contains("notesOnly/collection")) {
			favoritesCount = NotesManager.getInstance(context).getNotesCount();
		}

		// 0 gives no badge, 1..99 shows the exact number, and 100 or more shows "99+".
		if (favoritesCount > 0) {
			if (favoritesCount <= 99) {
				badgeText = Integer.toString(favoritesCount);
			} else {
				badgeText = "99+";
			}
		}

		return badgeText;
	}

	private String getUpdatesMenuItemBadgeText() {
		String badgeText = null;
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent != null) {
			File f = PackageManager.getInstance().getSubpackageUpdateDirectory(
					currentEvent.getIdentifier(), "android_data");

			if (f != null && f.exists() && f.isDirectory()) {
				// "1" only signals that an update directory is waiting; it is not a count.
				badgeText = "1";
			}
		}
		return badgeText;
	}

	private String getNewsMenuItemBadgeText() {
		String badgeText;
		// Callers only pass counts above 0; 99 shows "99" and 100 shows "99+".
		if (unreaditems < 100) {
			badgeText = Integer.toString(unreaditems);
		} else {
			badgeText = "99+";
		}
		return badgeText;
	}

	private void configureMenuIcon(View view, String image_normal,
			String image_highlighted, String meglink) {

		StateListDrawable states = new StateListDrawable();
		int image_norm = 0;

		try {
			// The icon is looked up by field name: ".png" is stripped and the name is mapped
			// through MenuIconUtils. Any failure leaves the state list empty and the icon blank.
			image_norm = R.drawable.class.getField(
					MenuIconUtils.getIconFileName(image_normal.replace(".png",
							""))).getInt(null);

			Drawable menuItemDrawable = ContextCompat.getDrawable(context, image_norm);
			if (menuItemDrawable != null) {
				menuItemDrawable.setColorFilter(view.getContext()
						.getResources().getColor(R.color.white),
						PorterDuff.Mode.SRC_IN);
			}

			Drawable menuItemHighlightedDrawable = null;
			try {
				// mutate gives this copy its own state, so the primary-color filter does not
				// spread to other drawables from the same resource.
				menuItemHighlightedDrawable = ContextCompat.getDrawable(context, image_norm)
						.mutate();
			} catch (Exception ex) {
			}

			if (menuItemHighlightedDrawable != null) {
				menuItemHighlightedDrawable
						.setColorFilter(CurrentEventConfigurationProvider
								.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
				// Only focused and selected get the highlight; pressed falls through to the white
				// default.
				states.addState(new int[] { android.R.attr.state_focused },
						menuItemHighlightedDrawable);
				states.addState(new int[] { android.R.attr.state_selected },
						menuItemHighlightedDrawable);
			}
			states.addState(new int[] {}, menuItemDrawable);

		} catch (Exception e) {
			e.printStackTrace();
		}

		ImageView iconImageView = (ImageView) view
				.findViewById(R.id.menu_icon);

		iconImageView.setBackgroundDrawable(states);
		setViewSelected(iconImageView, meglink);
	}

	private int getAttributeColor(int menu_icon_color) {
		// typedValue.data is a color only when the attribute resolves to a color value.
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(menu_icon_color, typedValue, true);
		return typedValue.data;
	}

	private void configureMenuIndicator(View view, String meglink) {

		ImageView menu_indicator = (ImageView) view
				.findViewById(R.id.menu_indicator);
		// The indicator is optional in the item layout; setViewSelected tolerates null.
		if (menu_indicator != null) {
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_selected },
					new ColorDrawable(CurrentEventConfigurationProvider
							.getEventPrimaryColor()));
			states.addState(new int[] {}, ContextCompat.getDrawable(context, android.R.color.transparent));
			menu_indicator.setBackgroundDrawable(states);
		}
		setViewSelected(menu_indicator, meglink);
	}

	private float getMenuItemTextSize() {
		return 14;
	}

	private void setViewSelected(View view, String selectedMeglink) {

		// The item is marked selected when isKMMeglinkSelected matches the currently selected
		// shortcut meglink against this item's location.
		String shortcutMeglink = KMShortcutsManager.getInstance(context)
				.getShortcutMeglinkSelected();
		if (view != null) {
			view.setSelected(KMShortcutsManager.getInstance(context)
					.isKMMeglinkSelected(shortcutMeglink, selectedMeglink));
		}
	}

}
