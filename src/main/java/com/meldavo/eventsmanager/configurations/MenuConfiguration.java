/*
 * Builds one event's menu sections from the "menu" array in its configuration. The first array
 * element supplies a shortcuts version, and MenuParser turns the whole array into sections using
 * that version. A home section is then inserted, plus an all-events section when the events list
 * is enabled. getMenuSections narrows the stored list through PermissionsManager for the current
 * event when that event has menu permissions.
 */
package com.meldavo.eventsmanager.configurations;

import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.menu.MenuParser;
import com.meldavo.menu.MenuSection;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.permissions.PermissionsManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuConfiguration extends EventConfiguration{

    private int version;
    private ArrayList<MenuSection> menuSectionsList = new ArrayList<>();

    public MenuConfiguration(String eventIdentifier) {
        super(eventIdentifier);
        packageName = "android_menu";
    }

    @Override
    protected void populateConfigurationValues() throws JSONException {
        if(configuration != null) {

            // getJSONObject and getJSONArray throw JSONException when "config" or "menu" is
            // missing. Population then ends with the previous section list left in place.
            final JSONArray sections = configuration.getJSONObject("config").getJSONArray("menu");
            // The version must be read first because parseMenuItems takes it as input. An empty
            // menu array makes getJSONObject(0) throw.
            setVersion(sections);
            menuSectionsList = MenuParser.parseMenuItems(version, sections);
            addHomeMenuItem();

            if(EventsManager.getInstance().isEventsListEnabled()){
                addAllEventsMenuItem();
            }
        }
    }
		
    private void addHomeMenuItem() {
        MenuShortcutItem menuListReturnToEventsListItem = new MenuShortcutItem("home_uuid", "home", "meglink://home_screen/collection", "standard",
                "menu_icons_home_normal.png", "menu_icons_home_normal.png");
        MenuSection returnToEventsListMenuSection = new MenuSection("home_uuid", "", true, true, false);

        returnToEventsListMenuSection.addMenuItem(menuListReturnToEventsListItem);
        // Inserting at index 0 puts the home section ahead of every parsed section.
        menuSectionsList.add(0, returnToEventsListMenuSection);
    }

    private void addAllEventsMenuItem() {
        MenuShortcutItem menuListReturnToEventsListItem = new MenuShortcutItem("all_events_uuid", "all_events", "meglink://events", "standard",
                "icon.png", "icon.png");
        MenuSection returnToEventsListMenuSection = new MenuSection("all_events_uuid", "", true, true, false);
				
        returnToEventsListMenuSection.addMenuItem(menuListReturnToEventsListItem);
        // Index 2 places this section after the home section and the first parsed section.
        // ArrayList.add throws IndexOutOfBoundsException if the parser returned no sections,
        // because the list then holds only the home entry.
        menuSectionsList.add(2, returnToEventsListMenuSection);
    }

    private void setVersion(JSONArray sections) throws JSONException{
        JSONObject menuConfigurationObject = sections.getJSONObject(0);
        int version = MenuParser.getMenuShortcutsVersion(menuConfigurationObject);
        this.version =  version;
    }

    public ArrayList<MenuSection> getMenuSectionsList() {
        return menuSectionsList;
    }

    public ArrayList<MenuSection> getMenuSections() {
        ArrayList<MenuSection> menuSections = getMenuSectionsList();
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        PermissionsManager permissionsManager = PermissionsManager.getInstance(MultiEventsApplication.getAppContext());

        // With no current event, or no menu permissions stored for it, the unfiltered list is
        // returned. It is the same object that getMenuSectionsList returns.
        if (currentEvent != null) {
            boolean menuPermissionsExist = permissionsManager.menuPermissionsExistForEvent(currentEvent.getUuid());
            if (menuPermissionsExist) {
                menuSections = permissionsManager.getAccessibleMenuSections(currentEvent, menuSections);
            }
        }
        return menuSections;
    }

    public int getVersion() {
        return version;
    }

}
