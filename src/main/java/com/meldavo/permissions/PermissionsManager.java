/*
 * Keeps per-event access rules in memory, parsed from a JSON object whose top-level keys are event
 * UUIDs and whose values may hold "entities" and "menu" rule sets. parsePermissions rebuilds the
 * in-memory maps, writes the same JSON to permissions.json, then marks rows in the current event's
 * database tables as accessible or not and broadcasts when that succeeds. loadPermissionsFromDisk
 * rebuilds only the in-memory maps from that file. The menu filtering methods read those maps to
 * prune sections and shortcut items in place. Each load clears every map first, so the maps always
 * reflect only the last JSON loaded.
 */
package com.meldavo.permissions;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.menu.MenuSection;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.provider.MultiEventContentProvider;
import com.meldavo.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionsManager
{
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile PermissionsManager instance = null;
    /**
     * Holds the application context passed by getInstance; each method that needs it returns early
     * or returns a default when it has been cleared.
     */
    private WeakReference<Context> weakContext;
    /**
     * UUIDs of every top-level key in the last loaded JSON; consulted only when app-level login is
     * enabled.
     */
    private ArrayList<String> accessibleEvents = new ArrayList<String>();

    /**
     * Event UUID to entity alias to that entity's raw "type" string, which may be null or any
     * value the JSON held; only BLACKLIST and WHITELIST, in any case, are acted on.
     */
    private HashMap<String, HashMap<DatabaseEntityHelper.DatabaseEntityAliases, String>> contentPermissionEntityTypes =
            new HashMap<String, HashMap<DatabaseEntityHelper.DatabaseEntityAliases, String>>();

    /**
     * Parallel to contentPermissionEntityTypes: event UUID to entity alias to the listed ids, an
     * empty list when "ids" was absent.
     */
    private HashMap<String, HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>>> contentPermissionEntityIds =
            new HashMap<String, HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>>>();

    /**
     * Event UUID to the menu section ids from "menu.sections.ids"; present only when the event's
     * JSON had a "sections" object.
     */
    private HashMap<String, ArrayList<String>> menuPermissionSections =
            new HashMap<String, ArrayList<String>>();

    /**
     * Event UUID to the shortcut item ids from "menu.items.ids"; present only when the event's
     * JSON had an "items" object.
     */
    private HashMap<String, ArrayList<String>> menuPermissionItems =
            new HashMap<String, ArrayList<String>>();

    /**
     * Event UUID to the section rule type, stored as null when "type" was absent, which the
     * filters treat as no rule.
     */
    private HashMap<String, String> menuPermissionSectionsTypes =
            new HashMap<String, String>();

    /**
     * Event UUID to the item rule type, with the same null handling as the section types.
     */
    private HashMap<String, String> menuPermissionItemsTypes =
            new HashMap<String, String>();

    /**
     * In-memory etag; when non-empty it wins over the value kept in shared preferences.
     */
    private String permissionsEtag;

    /**
     * Last fetch task started, kept so a new one starts only after it has finished.
     */
    private FetchPermissionsFromServerTask fetchPermissionsFromServerTask;

    public enum PermissionTypes
    {
        ALL, ACCESS, NETWORKING;
    }

    /**
     * Rule kinds, matched case-insensitively by name against the "type" strings from the JSON.
     */
    private enum ContentPermissionTypes
    {
        BLACKLIST, WHITELIST;
    }

    private PermissionsManager(Context context)
    {
        weakContext = new WeakReference<Context>(context);
    }

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance whatever context they pass.
     */
    public static PermissionsManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (PermissionsManager.class)
            {
                if (instance == null)
                {
                    instance = new PermissionsManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Sets only the in-memory value; nothing here writes it to shared preferences.
     */
    public void setPermissionsEtag(String etag)
    {
        permissionsEtag = etag;
    }

    /**
     * Returns null when the context is gone, otherwise the in-memory etag if non-empty, else the
     * "PERMISSIONS_ETAG" preference, which is null when never stored.
     */
    public String getPermissionsEtag()
    {
        if (weakContext.get() == null)
        {
            return null;
        }

        if (!TextUtils.isEmpty(permissionsEtag))
        {
            return permissionsEtag;
        }

        SharedPreferences prefs = ApplicationManager.getAppSharedPreferences(weakContext.get());

        return prefs.getString("PERMISSIONS_ETAG",
                null);
    }

    /**
     * Rebuilds memory state from permissions.json without rewriting the file, touching the
     * database or broadcasting.
     */
    public void loadPermissionsFromDisk()
    {
        JSONObject jsonObject = getPermissionsJsonObject();
        if (jsonObject != null)
        {
            loadPermissionsInMemoryFromJsonObject(jsonObject);
        }
    }

    /**
     * A null argument is replaced by a JSON object with an empty rule object for each known event,
     * so every event becomes accessible with no content or menu rules. Memory is loaded before the
     * content rules are applied because applyContentPermissionsToCurrentEvent reads the freshly
     * filled maps.
     */
    public void parsePermissions(JSONObject accessRightsJSON)
    {
        if (accessRightsJSON == null)
        {
            accessRightsJSON = getAllEventsJsonObject();
        }

        if (accessRightsJSON != null)
        {
            loadPermissionsInMemoryFromJsonObject(accessRightsJSON);
            storePermissionsToDisk(accessRightsJSON);
            applyContentPermissionsToCurrentEvent();
        }
    }

    /**
     * A task that is pending or running makes this call do nothing; an AsyncTask instance can run
     * only once, so a finished task is replaced by a new one.
     */
    public void checkForPermissionsUpdates()
    {
        if (weakContext.get() == null)
        {
            return;
        }

        if (fetchPermissionsFromServerTask != null)
        {
            if (fetchPermissionsFromServerTask.getStatus() == AsyncTask.Status.FINISHED)
            {
                fetchPermissionsFromServerTask = new FetchPermissionsFromServerTask(weakContext.get());
                fetchPermissionsFromServerTask.execute();
            }
        }
        else
        {
            fetchPermissionsFromServerTask = new FetchPermissionsFromServerTask(weakContext.get());
            fetchPermissionsFromServerTask.execute();
        }
    }

    /**
     * With app-level login off every event is accessible; with it on, only events whose UUID was a
     * key in the last loaded JSON.
     */
    public boolean isEventAccessible(Event event)
    {
        boolean appLevelLoginEnabled =
                EventsManager.getInstance().isAppLevelLoginEnabled();

        if (appLevelLoginEnabled)
        {
            return accessibleEvents.contains(event.getUuid());
        }

        return true;
    }

    /**
     * Uses exactly the same rule as isEventAccessible: membership in accessibleEvents when
     * app-level login is on, otherwise true.
     */
    public boolean isNetworkingAccessibleForEvent(Event event)
    {
        boolean appLevelLoginEnabled =
                EventsManager.getInstance().isAppLevelLoginEnabled();

        if (appLevelLoginEnabled)
        {
            return accessibleEvents.contains(event.getUuid());
        }

        return true;
    }

    /**
     * Tells receivers registered for this action string that the permission set has been reloaded.
     */
    public void sendUpdatedPermissionsBroadcast()
    {
        if (weakContext.get() == null)
        {
            return;
        }

        Intent broadcastIntent = new Intent("BROADCAST_UPDATE_PERMISSIONS_FINISHED");
        weakContext.get().sendBroadcast(broadcastIntent);
    }

    /**
     * Sent by applyContentPermissionsToCurrentEvent only after applyContentPermissionsToDB returns
     * true.
     */
    public void sendUpdatedContentPermissionsBroadcast()
    {
        if (weakContext.get() == null)
        {
            return;
        }

        Intent broadcastIntent = new Intent("BROADCAST_UPDATE_CONTENT_PERMISSIONS_FINISHED");
        weakContext.get().sendBroadcast(broadcastIntent);
    }

    /**
     * True only when the event has a non-empty entry in both content maps, which
     * parseContentPermissions puts together or not at all.
     */
    public boolean contentPermissionsExistForEvent(String eventUuid)
    {
        if (contentPermissionEntityTypes == null ||
                contentPermissionEntityIds == null)
        {
            return false;
        }

        HashMap<DatabaseEntityHelper.DatabaseEntityAliases, String> eventEntityTypes =
                contentPermissionEntityTypes.get(eventUuid);

        HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>> eventEntityIds =
                contentPermissionEntityIds.get(eventUuid);


        return (eventEntityTypes != null && eventEntityIds != null &&
            eventEntityTypes.size() > 0  && eventEntityIds.size() > 0);
    }

    /**
     * Needs both a sections list and an items list for the event, so JSON with only "sections" or
     * only "items" yields false; at least one of the two lists must then be non-empty.
     */
    public boolean menuPermissionsExistForEvent(String eventUuid)
    {
        if (menuPermissionItems == null ||
                menuPermissionItemsTypes == null ||
                menuPermissionSections == null ||
                menuPermissionSectionsTypes == null)
        {
            return false;
        }

        ArrayList<String> menuItems = menuPermissionItems.get(eventUuid);
        ArrayList<String> menuSections = menuPermissionSections.get(eventUuid);

        return (menuItems != null && menuSections != null && (menuSections.size() > 0 || menuItems.size() > 0));
    }

    /**
     * Judges only by a non-empty session token from the networking manager, not by whether any
     * rules were loaded.
     */
    public boolean permissionsExist()
    {
        if (weakContext.get() != null)
        {
            return (!TextUtils.isEmpty(NativeNetworkingManager.getInstance(weakContext.get()).getSessionToken()));
        }

        return false;
    }

    /**
     * Creates the storage directory and an empty permissions.json when missing; returns null if
     * the directory cannot be made or the file cannot be created.
     */
    public File getPermissionsFile()
    {
        File permissionsFile = null;
        File rootPath = new File(MultiEventsApplication.getInstance().getPermissionsStoragePath());

        boolean rootPathSuccess = rootPath.exists() || rootPath.mkdirs();


        if (rootPathSuccess)
        {
            String PERMISSIONS_FILE_NAME = "permissions.json";
            File permissionFile = new File(MultiEventsApplication.getInstance().getPermissionsStoragePath(),
                    PERMISSIONS_FILE_NAME);

            if (!permissionFile.exists())
            {
                try
                {
                    boolean permissionsFileExists = permissionFile.createNewFile();

                    if (permissionsFileExists)
                    {
                        permissionsFile = permissionFile;
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                permissionsFile = permissionFile;
            }
        }

        return permissionsFile;
    }

    /**
     * Runs only with a session token, a current event and content rules for that event; the
     * broadcast is sent only when the database update returns true.
     */
    public void applyContentPermissionsToCurrentEvent()
    {
        if (weakContext.get() == null)
        {
            return;
        }

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        if (permissionsExist() && currentEvent != null &&
                contentPermissionsExistForEvent(currentEvent.getUuid()))
        {
            boolean contentPermissionsAppliedSuccessful =
                    PermissionsManager.getInstance(weakContext.get()).applyContentPermissionsToDB(currentEvent.getUuid());

            if (contentPermissionsAppliedSuccessful)
            {
                sendUpdatedContentPermissionsBroadcast();
            }
        }
    }

    /**
     * Filters the passed list in place and returns that same list. A null or unrecognised type
     * keeps every section, and sections with UUID "all_events_uuid" or an empty UUID are never
     * removed by a rule. Example: WHITELIST with ids [A] over sections A, B and all_events_uuid
     * removes only B.
     */
    public ArrayList<MenuSection> getAccessibleMenuSections(Event currentEvent, ArrayList<MenuSection> menuSections)
    {
        String permissionMenuSectionsType =
                menuPermissionSectionsTypes.get(currentEvent.getUuid());

        ArrayList<String> permissionsMenuSections =
                menuPermissionSections.get(currentEvent.getUuid());


        Iterator<MenuSection> iterator = menuSections.iterator();

        while (iterator.hasNext())
        {
            MenuSection menuSection = iterator.next();
            String menuSectionUuid = menuSection.getUuid();

            boolean sectionRemoved = false;

            if (ContentPermissionTypes.BLACKLIST.name().equalsIgnoreCase(permissionMenuSectionsType))
            {
                if (!TextUtils.isEmpty(menuSectionUuid) &&
                        permissionsMenuSections.contains(menuSectionUuid) && !menuSectionUuid.equalsIgnoreCase("all_events_uuid"))
                {
                    iterator.remove();
                    sectionRemoved = true;
                }
            }
            else if (ContentPermissionTypes.WHITELIST.name().equalsIgnoreCase(permissionMenuSectionsType))
            {
                if (!TextUtils.isEmpty(menuSectionUuid) &&
                        !permissionsMenuSections.contains(menuSectionUuid) && !menuSectionUuid.equalsIgnoreCase("all_events_uuid"))
                {
                    iterator.remove();
                    sectionRemoved = true;
                }
            }

            // Surviving sections have their items filtered too, and a section that had an item
            // list is dropped when no item survives; a section whose item list is null is kept.
            if (!sectionRemoved)
            {
                ArrayList<MenuShortcutItem> items = menuSection.getMenuItems();
                if (items != null)
                {
                    ArrayList<MenuShortcutItem> accessibleMenuItems =
                            getAccessibleMenuItems(currentEvent, items);
                    menuSection.addItems(accessibleMenuItems);
                }

                if (items != null && menuSection.getMenuItems().size() == 0)
                {
                    iterator.remove();
                }
            }
        }

        return menuSections;
    }

    /**
     * Filters the passed list in place and returns that same list, applying the same blacklist,
     * whitelist and "all_events_uuid" rules as getAccessibleMenuSections but using the item maps.
     */
    public ArrayList<MenuShortcutItem> getAccessibleMenuItems(Event currentEvent, ArrayList<MenuShortcutItem> items)
    {
        String permissionMenuItemsType =
                menuPermissionItemsTypes.get(currentEvent.getUuid());

        ArrayList<String> permissionsMenuItems =
                menuPermissionItems.get(currentEvent.getUuid());

        Iterator<MenuShortcutItem> iterator = items.iterator();
        while (iterator.hasNext())
        {
            MenuShortcutItem menuItem = iterator.next();

            // Runs before the rules, so an item whose location DatabaseUtils reports as not
            // accessible is removed whatever the blacklist or whitelist says.
            boolean meglinkNotAccessible = !DatabaseUtils.isMeglinkAccessible(MultiEventsApplication.getAppContext(), menuItem.getLocation());
            if (meglinkNotAccessible)
            {
                iterator.remove();
                continue;
            }

            String menuItemUuid = menuItem.getUuid();

            if (ContentPermissionTypes.BLACKLIST.name().equalsIgnoreCase(permissionMenuItemsType))
            {
                if (!TextUtils.isEmpty(menuItemUuid) &&
                        permissionsMenuItems.contains(menuItemUuid) && !menuItemUuid.equalsIgnoreCase("all_events_uuid"))
                {
                    iterator.remove();
                }
            }
            else if (ContentPermissionTypes.WHITELIST.name().equalsIgnoreCase(permissionMenuItemsType))
            {
                if (!TextUtils.isEmpty(menuItemUuid) &&
                        !permissionsMenuItems.contains(menuItemUuid) && !menuItemUuid.equalsIgnoreCase("all_events_uuid"))
                {
                    iterator.remove();
                }
            }
        }

        return items;
    }

    /**
     * Overwrites permissions.json with the JSON text, so the next loadPermissionsFromDisk sees
     * exactly what was parsed here.
     */
    private void storePermissionsToDisk(JSONObject accessRightsJSON)
    {
        if (weakContext.get() != null)
        {
            File permissionsFile = PermissionsManager.getInstance(weakContext.get()).getPermissionsFile();
            if (permissionsFile != null)
            {
                String permissionsFilePath = permissionsFile.getAbsolutePath();
                if (!TextUtils.isEmpty(permissionsFilePath))
                {
                    try
                    {
                        FileWriter fileWriter = new FileWriter(permissionsFilePath);
                        fileWriter.write(accessRightsJSON.toString());

                        System.out.println("Successfully Copied Permissions to File...");

                        fileWriter.flush();
                        fileWriter.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    System.out.println("Failed Copying Permissions to File...");
                }
            }
        }
    }

    /**
     * Clearing every map first means an event absent from the new JSON loses all its earlier rules
     * and its access.
     */
    private void loadPermissionsInMemoryFromJsonObject(JSONObject jsonObject)
    {
        accessibleEvents.clear();
        contentPermissionEntityIds.clear();
        contentPermissionEntityTypes.clear();

        menuPermissionItems.clear();
        menuPermissionSections.clear();

        menuPermissionItemsTypes.clear();
        menuPermissionSectionsTypes.clear();

        Iterator<String> keys = jsonObject.keys();
        while( keys.hasNext() )
        {
            String eventUuid = keys.next();
            try
            {
                JSONObject eventObject = (JSONObject) jsonObject.get(eventUuid);

                final String PERMISSION_ENTITIES_KEY = "entities";
                if (eventObject.has(PERMISSION_ENTITIES_KEY))
                {
                    JSONObject entitiesObject = (JSONObject) eventObject.get(PERMISSION_ENTITIES_KEY);
                    parseContentPermissions(entitiesObject, eventUuid);
                }

                final String PERMISSION_MENU_KEY = "menu";
                if (eventObject.has(PERMISSION_MENU_KEY))
                {
                    JSONObject menuObject = (JSONObject) eventObject.get(PERMISSION_MENU_KEY);
                    parseMenuPermissions(menuObject, eventUuid);

                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Placed after the catch, so an event stays accessible even when parsing its rule
            // object threw a JSONException partway through.
            accessibleEvents.add(eventUuid);
        }
    }

    /**
     * Sections and items are parsed independently; a "type" without "ids" stores an empty id list,
     * and an exception after the sections are stored leaves that event's items unstored.
     */
    private void parseMenuPermissions(JSONObject menuObject, String eventUuid)
    {
        ArrayList<String> menuSectionsIds = new ArrayList<String>();
        ArrayList<String> menuItemsIds = new ArrayList<String>();

        try
        {
            final String PERMISSION_MENU_IDS_KEY = "ids";
            final String PERMISSION_MENU_TYPE_KEY = "type";

            final String PERMISSION_MENU_SECTIONS_KEY = "sections";
            if (menuObject.has(PERMISSION_MENU_SECTIONS_KEY))
            {
                JSONObject sectionsObject = (JSONObject) menuObject.get(PERMISSION_MENU_SECTIONS_KEY);

                String sectionType = null;
                JSONArray sectionIds = new JSONArray();

                if (sectionsObject.has(PERMISSION_MENU_TYPE_KEY))
                {
                    sectionType = (String) sectionsObject.get(PERMISSION_MENU_TYPE_KEY);
                }

                if (sectionsObject.has(PERMISSION_MENU_IDS_KEY))
                {
                    sectionIds = (JSONArray) sectionsObject.get(PERMISSION_MENU_IDS_KEY);

                    for (int k = 0; k < sectionIds.length();k++)
                    {
                        menuSectionsIds.add(sectionIds.getString(k));
                    }
                }

                // Put even when both "type" and "ids" were absent, giving a null type and an empty
                // list, which menuPermissionsExistForEvent still counts as a list that exists.
                menuPermissionSectionsTypes.put(eventUuid, sectionType);
                menuPermissionSections.put(eventUuid, menuSectionsIds);
            }

            final String PERMISSION_MENU_ITEMS_KEY = "items";
            if (menuObject.has(PERMISSION_MENU_ITEMS_KEY))
            {
                JSONObject itemsObject = (JSONObject) menuObject.get(PERMISSION_MENU_ITEMS_KEY);

                String itemType = null;
                JSONArray itemIds = new JSONArray();

                if (itemsObject.has(PERMISSION_MENU_TYPE_KEY))
                {
                    itemType = (String) itemsObject.get(PERMISSION_MENU_TYPE_KEY);
                }

                if (itemsObject.has(PERMISSION_MENU_IDS_KEY))
                {
                    itemIds = (JSONArray) itemsObject.get(PERMISSION_MENU_IDS_KEY);

                    for (int k = 0; k < itemIds.length();k++)
                    {
                        menuItemsIds.add(itemIds.getString(k));
                    }
                }

                menuPermissionItemsTypes.put(eventUuid, itemType);
                menuPermissionItems.put(eventUuid, menuItemsIds);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each key under "entities" is resolved to a database entity alias with its type and ids. The
     * two per-event maps are stored only after every key has been read, so any exception leaves
     * the event with no content rules at all.
     */
    private void parseContentPermissions(JSONObject entitiesObject, String eventUuid)
    {
        HashMap<DatabaseEntityHelper.DatabaseEntityAliases, String> permissionEntityTypes =
                new HashMap<DatabaseEntityHelper.DatabaseEntityAliases, String>();

        HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>> permissionEntityIds =
                new HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>>();

        try
        {
            JSONArray entityNames = entitiesObject.names();
            for (int i = 0; i < entityNames.length(); i++)
            {
                String entity = (String)entityNames.get(i);
                DatabaseEntityHelper.DatabaseEntityAliases databaseEntity = DatabaseEntityHelper.resolveToDatabaseEntity(entity);

                String entityType = null;
                JSONArray entityIds = new JSONArray();
                ArrayList<String> entityIdsList = new ArrayList<String>();


                if (entitiesObject.has(entity))
                {
                    JSONObject entityObject = (JSONObject) entitiesObject.get(entity);

                    final String PERMISSION_ENTITY_TYPE_KEY = "type";
                    if (entityObject.has(PERMISSION_ENTITY_TYPE_KEY))
                    {
                        entityType = (String) entityObject.get(PERMISSION_ENTITY_TYPE_KEY);
                    }

                    final String PERMISSION_ENTITY_IDS_KEY = "ids";
                    if (entityObject.has(PERMISSION_ENTITY_IDS_KEY))
                    {
                        entityIds = (JSONArray) entityObject.get(PERMISSION_ENTITY_IDS_KEY);

                        for (int k = 0; k < entityIds.length();k++)
                        {
                            entityIdsList.add(entityIds.getString(k));
                        }
                    }
                }

                permissionEntityTypes.put(databaseEntity, entityType);
                permissionEntityIds.put(databaseEntity, entityIdsList);
            }

            contentPermissionEntityTypes.put(eventUuid, permissionEntityTypes);
            contentPermissionEntityIds.put(eventUuid, permissionEntityIds);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever FileUtils reads from the file, or an empty object when no file is available
     * or reading throws; loadPermissionsFromDisk skips the load only if the result is null.
     */
    private JSONObject getPermissionsJsonObject()
    {
        JSONObject jsonObject = new JSONObject();

        File permissionsFile = getPermissionsFile();
        if (permissionsFile != null)
        {
            try
            {
                jsonObject = FileUtils.getJSONObjectFromJSONFile(permissionsFile);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    /**
     * Builds {uuid: {}} for every event the events manager knows, which gives each one access
     * without any rules.
     */
    private JSONObject getAllEventsJsonObject()
    {
        JSONObject accessRightsJSON = new JSONObject();

        ArrayList<Event> events = EventsManager.getInstance().getEvents();

        try
        {
            for (Event event : events)
            {
                String eventUuid = event.getUuid();
                accessRightsJSON.put(eventUuid, new JSONObject());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return accessRightsJSON;
    }

    /**
     * Returns false without changing anything when the context, the current event or an open
     * database is missing, otherwise true even if no entity was updated. The maps are looked up by
     * the eventUuid argument, not by the current event.
     */
    private boolean applyContentPermissionsToDB(String eventUuid)
    {
        if (weakContext.get() == null)
        {
            return false;
        }

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent == null)
        {
            return false;
        }

        boolean databaseIsOpen = MultiEventContentProvider.isDatabaseOpen();
        if (!databaseIsOpen)
        {
            return false;
        }

        HashMap<DatabaseEntityHelper.DatabaseEntityAliases, String> permissionEntityTypes = contentPermissionEntityTypes.get(eventUuid);
        HashMap<DatabaseEntityHelper.DatabaseEntityAliases, ArrayList<String>> permissionEntityIds = contentPermissionEntityIds.get(eventUuid);

        Set<Map.Entry<DatabaseEntityHelper.DatabaseEntityAliases, String>> permissionsEntrySet =
                permissionEntityTypes.entrySet();

        for (Map.Entry<DatabaseEntityHelper.DatabaseEntityAliases, String> entityQuery : permissionsEntrySet)
        {
            DatabaseEntityHelper.DatabaseEntityAliases entity = entityQuery.getKey();

            // Entities whose table has no access column are skipped entirely.
            boolean columnExists = DatabaseUtils.columnInDBTableExists(weakContext.get(),
                    entity, EntityColumns.ACCESS);

            if (columnExists)
            {
                String entityType = permissionEntityTypes.get(entity);
                ArrayList<String> ids = permissionEntityIds.get(entity);

                // A null or unrecognised type leaves that entity's rows untouched.
                if (entityType == null ||
                        !(entityType.equalsIgnoreCase(ContentPermissionTypes.BLACKLIST.name()) ||
                        entityType.equalsIgnoreCase(ContentPermissionTypes.WHITELIST.name())))
                {
                    continue;
                }

                ContentValues cv = new ContentValues();


                //  reset the access column of all rows, then flip it for the listed ids
                if (entityType.equalsIgnoreCase(ContentPermissionTypes.BLACKLIST.name()))
                {
                    // Example: BLACKLIST with ids [x, y] first sets access to 1 on every row, then
                    // the second update sets it to 0 on rows x and y; WHITELIST does the reverse.
                    cv.put(EntityColumns.ACCESS, 1);
                }
                else if (entityType.equalsIgnoreCase(ContentPermissionTypes.WHITELIST.name()))
                {
                    cv.put(EntityColumns.ACCESS, 0);
                }

                weakContext.get().getContentResolver().update(DatabaseUtils.getContentUri(entity), cv, null, null);

                // With an empty id list only the first update runs, so a BLACKLIST leaves every
                // row at 1 and a WHITELIST leaves every row at 0.
                if (ids.size() > 0)
                {
                    // The where clause for the listed ids comes from DBQueriesProvider, and the
                    // same ContentValues object is reused with its access value overwritten.
                    String query = DBQueriesProvider.getPermissionQuery(entityType, ids);

                    if (entityType.equalsIgnoreCase(ContentPermissionTypes.BLACKLIST.name()))
                    {
                        cv.put(EntityColumns.ACCESS, 0);
                    }
                    else if (entityType.equalsIgnoreCase(ContentPermissionTypes.WHITELIST.name()))
                    {
                        cv.put(EntityColumns.ACCESS, 1);
                    }

                    weakContext.get().getContentResolver().update(DatabaseUtils.getContentUri(entity), cv, query, null);
                }
            }
        }

        return true;
    }
}
