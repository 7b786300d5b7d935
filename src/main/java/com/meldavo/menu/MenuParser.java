/*
 * Turns the menu JSON into MenuSection objects, each holding its MenuShortcutItems in array order.
 * parseMenuItems walks the sections and then each section's items, building every item with
 * parseMenuShortcutItem, which is also public. getMenuShortcutsVersion reads a version number from
 * the object it is given.
 */
package com.meldavo.menu;

import com.meldavo.eventsmanager.EventsManagerConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "menu" array of the android_menu package. Each element is a section:
 * {"uuid", "title", "version", "configuration": {"expanded", "header_visible", "expandable"},
 * "items": [{"uuid", "title", "location", "style", "image_normal", "image_highlighted"}]}.
 * The version of the menu shortcuts is read from the first section.
 */
public class MenuParser {

	public static ArrayList<MenuSection> parseMenuItems(int version, JSONArray sections) throws JSONException {
		ArrayList<MenuSection> menuSections = new ArrayList<MenuSection>();

		for (int i = 0; i < sections.length(); i++) {
			JSONObject sectionObject = sections.getJSONObject(i);
			// The flags come from the nested configuration object when there is one, or else from
			// the section object itself. Missing flags default to expanded, header visible and not
			// expandable.
			JSONObject sectionConfiguration = sectionObject.optJSONObject(EventsManagerConstants.MENU_SHORTCUT_ITEM_OR_SECTION_KEY_CONFIGURATION);
			if (sectionConfiguration == null) {
				sectionConfiguration = sectionObject;
			}

			MenuSection menuSection = new MenuSection(
					sectionObject.optString(EventsManagerConstants.MENU_SECTION_KEY_UUID),
					sectionObject.optString(EventsManagerConstants.MENU_SHORTCUT_ITEM_OR_SECTION_KEY_TITLE),
					sectionConfiguration.optBoolean(EventsManagerConstants.MENU_SECTION_KEY_EXPANDED, true),
					sectionConfiguration.optBoolean(EventsManagerConstants.MENU_SECTION_KEY_HEADER_VISIBLE, true),
					sectionConfiguration.optBoolean(EventsManagerConstants.MENU_SECTION_KEY_EXPANDABLE, false));

			JSONArray items = sectionObject.optJSONArray(EventsManagerConstants.MENU_KEY_ITEMS);
			if (items != null) {
				for (int j = 0; j < items.length(); j++) {
					// getJSONObject throws JSONException on an element that is not an object,
					// which ends the whole parse rather than skipping that item.
					menuSection.addMenuItem(parseMenuShortcutItem(items.getJSONObject(j)));
				}
			}
			menuSections.add(menuSection);
		}
		return menuSections;
	}

	public static int getMenuShortcutsVersion(JSONObject menuConfigurationObject) throws JSONException {
		// A missing or non-numeric version gives 0.
		return menuConfigurationObject.optInt(EventsManagerConstants.MENU_SHORTCUT_ITEM_OR_SECTION_KEY_VERSION, 0);
	}

	/**
	 * One shortcut of the menu or of the home screen.
	 */
	public static MenuShortcutItem parseMenuShortcutItem(JSONObject item) {
		// Missing keys give empty strings, except style, which defaults to "standard".
		return new MenuShortcutItem(
				item.optString(EventsManagerConstants.MENU_SHORTCUT_ITEM_KEY_UUID),
				item.optString(EventsManagerConstants.MENU_SHORTCUT_ITEM_OR_SECTION_KEY_TITLE),
				item.optString(EventsManagerConstants.MENU_SHORTCUT_ITEM_KEY_LOCATION),
				item.optString(EventsManagerConstants.MENU_SHORTCUT_ITEM_KEY_STYLE, "standard"),
				item.optString(EventsManagerConstants.MENU_SHORTCUT_ITEM_KEY_IMAGE_NORMAL),
				item.optString(EventsManagerConstants.MENU_SHORTCUT_ITEM_KEY_IMAGE_HIGHLIGHTED));
	}
}
