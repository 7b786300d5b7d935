/*
 * Holds one side-menu section: its id, title and header flags are fixed by the constructor, and
 * only the item list changes, growing through addMenuItem or being swapped whole by addItems.
 */
package com.meldavo.menu;

import java.util.ArrayList;

/**
 * One section of the side menu: a header and its shortcut items.
 */
public class MenuSection {

	private String uuid;
	private String title;
	private boolean expanded;
	private boolean headerVisible;
	private boolean expandable;
	private ArrayList<MenuShortcutItem> menuItems = new ArrayList<MenuShortcutItem>();

	public MenuSection(String uuid, String title, boolean expanded, boolean headerVisible, boolean expandable) {
		this.uuid = uuid;
		this.title = title;
		this.expanded = expanded;
		this.headerVisible = headerVisible;
		this.expandable = expandable;
	}

	public void addMenuItem(MenuShortcutItem menuItem) {
		menuItems.add(menuItem);
	}

	/**
	 * Replaces the items of this section.
	 */
	public void addItems(ArrayList<MenuShortcutItem> items) {
		// The caller's list itself becomes the section's list, so items added earlier are dropped
		// and later changes the caller makes to that list show up here.
		menuItems = items;
	}

	public ArrayList<MenuShortcutItem> getMenuItems() {
		return menuItems;
	}

	public String getUuid() {
		return uuid;
	}

	public String getTitle() {
		return title;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isHeaderVisible() {
		return headerVisible;
	}

	public boolean isExpandable() {
		return expandable;
	}
}
