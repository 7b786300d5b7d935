/*
 * Keeps the user's favorites for the current event as, per entity alias, a map from item UUID to a
 * timestamp string, and mirrors each map to its own JSON file in the event's user-data folder.
 * loadAllFavoritesAndNotesOfCurrentEvent fills the maps from those files. The add, remove and
 * delete methods change only memory and set favoritesModified; storeFavoritesAndNotesToDisk then
 * writes the maps back on an AsyncTask, with notes handed to NotesManager.
 * copyCurrentEventPreselectedFavoritesFromDB merges database rows flagged MY_PLAN into the maps.
 * One shared instance is built from the application context, and onDestroy drops it.
 */
package com.meldavo.favorites;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.ngn.services.ISO8601;
import com.meldavo.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.*;
import static com.meldavo.database.DatabaseEntityHelper.resolveToDatabaseEntity;

public class FavoritesManager
{
	public static final int RESULT_EXPORT = 1234;
	public static final int RESULT_EXPORT_XML = 1235;

	/**
	 * Created lazily by getInstance and reset to null by onDestroy.
	 */
	private static FavoritesManager instance = null;
	/**
	 * Held weakly, so methods that need a context first check get() and skip their work when the
	 * context is gone.
	 */
	private WeakReference<Context> weakContext;
	/**
	 * The last write task started, or null once a task has finished through onPostExecute.
	 */
	private StoreFavoritesToDiskTask storeFavoritesToDiskTask;
	/**
	 * Appended to the alias in the file name, so SESSION's favorites live in
	 * SESSION_favorites.json inside the event's folder.
	 */
	private String FAVORITES_FILE_NAME = "_favorites.json";
	/**
	 * The aliases deleteFavorites clears; entityCanBeAddedToFavorites accepts these minus BRAND.
	 */
	private String[] canBeFavoriteEntities = new String[]{ATTENDEES.name(), BOOTH.name(), SESSION.name(), DOCUMENT.name(), PRODUCT.name(), PERSON.name(), PEOPLE.name(), MODERATOR.name(), SPEAKER.name(), RELATED_MODERATORS.name(), TOP_SPONSOR.name(), BRAND.name()};
	/**
	 * Only these aliases are read from disk, written to disk and seeded from the database, so a
	 * favorite stored under any other resolved alias never reaches a file.
	 */
	private String[] favoriteEntities = new String[]{ATTENDEES.name(), BOOTH.name(), SESSION.name(), DOCUMENT.name(), PRODUCT.name(), PERSON.name(), BRAND.name()};
	/**
	 * The outer key is the resolved alias. Each value is ISO8601.now() when added, the TIMESTAMP
	 * column when seeded from the database, or "" when that column is empty.
	 */
	private HashMap<DatabaseEntityAliases, HashMap<String, String>> favorites = new HashMap<>();
	private NotesManager notesManager;
	/**
	 * Set by every edit and cleared when a write task starts, so storeFavoritesToDisk only writes
	 * when there are unsaved changes.
	 */
	private boolean favoritesModified = false;

	public FavoritesManager(Context context)
	{
		weakContext = new WeakReference<>(context);

		setNotesManager(NotesManager.getInstance(context));
	}

	/**
	 * Stores the application context, so the weak reference does not point at an Activity. Once
	 * the instance exists, later context arguments are ignored.
	 */
	public static FavoritesManager getInstance(@NonNull Context context)
	{
		if (instance == null)
		{
			instance = new FavoritesManager(context.getApplicationContext());
		}

		return instance;
	}

	/**
	 * The next getInstance builds a new instance with empty maps, so favorites must be loaded
	 * again.
	 */
	public static void onDestroy()
	{
		instance = null;
	}

	public NotesManager getNotesManager()
	{
		return notesManager;
	}

	public void setNotesManager(NotesManager notesManager)
	{
		this.notesManager = notesManager;
	}

	public boolean isFavoritesModified() {
		return favoritesModified;
	}

	public boolean isDeleteFavoritesEnabled()
	{
		return CurrentEventConfigurationProvider.isDeleteFavoritesEnabled();
	}

	public boolean isMapFavoritesEnabled()
	{
		return CurrentEventConfigurationProvider.isMapFavoritesEnabled();
	}

	/**
	 * Each name is given as the alias that stores its favourites (ATTENDEES_COLLECTION as
	 * ATTENDEES), and each alias once, so the appended ATTENDEES adds no second entry.
	 */
	public String[] getFavoriteEntitiesArray()
	{
		String[] aliases = CurrentEventConfigurationProvider.getFavoritesListTabsOrderArray();
		LinkedHashSet<String> entities = new LinkedHashSet<String>();
		for (String alias : addAttendeesToFavorites(aliases))
		{
			// An alias that does not resolve is kept as its raw string.
			DatabaseEntityAliases entity = resolveToDatabaseEntity(alias);
			entities.add(entity != null ? entity.name() : alias);
		}
		return entities.toArray(new String[0]);
	}

	/**
	 * Appends "ATTENDEES" only when attendee management is enabled, the user is logged
	 * in, and attendees have at least one favorite or note. For example, ["SESSION","BOOTH"]
	 * becomes ["SESSION","BOOTH","ATTENDEES"]. Otherwise the given array itself is
	 * returned.
	 */
	private String[] addAttendeesToFavorites(String[] aliases)
	{
		String[] newAliases = aliases;
		if (weakContext.get() != null) {
			if (EventsManager.getInstance().isNetworkingAttendeeManagementEnabled() && NativeNetworkingManager.getInstance(weakContext.get()).isUserLoggedIn()) {
				// Reads the count through the shared instance, which is this object whenever it
				// was created through getInstance.
				int favoritesCount = getInstance(weakContext.get()).getFavoritesCountForEntity(DatabaseEntityAliases.ATTENDEES);
				int notesCount = NotesManager.getInstance(weakContext.get()).getNotesCountForEntity(DatabaseEntityAliases.ATTENDEES);
				if (favoritesCount > 0 || notesCount > 0) {
					List<String> favoritesListTabsOrderList = new ArrayList<String>(Arrays.asList(aliases));
					favoritesListTabsOrderList.add("ATTENDEES");
					newAliases = new String[favoritesListTabsOrderList.size()];
					favoritesListTabsOrderList.toArray(newAliases);
				}
			}
		}
		return newAliases;
	}

	public void loadAllFavoritesAndNotesOfCurrentEvent()
	{
		// Favorites come from their per-alias files first, then notes are loaded by NotesManager.
		loadCurrentEventFavoritesFromDisk();
		getNotesManager().loadNotesForCurrentEvent();
	}

	public void copyFavoritesAndNotes()
	{
		copyCurrentEventPreselectedFavoritesFromDB();
		getNotesManager().migrateNotesFromSharedPreferences();
	}

	public void copyCurrentEventPreselectedFavoritesFromDB() {
		if (weakContext.get() != null) {
			// Selects rows whose MY_PLAN column equals 1.
			String query = EntityColumns.MY_PLAN + "= 1";
			List<String> entities = Arrays.asList(favoriteEntities);
			for (String aliasString : entities) {
				// A new map is built from the alias's current favorites plus matching rows, then
				// replaces the old map.
				HashMap<String, String> favoritesList = new HashMap<>();

				DatabaseEntityAliases alias = resolveToDatabaseEntity(aliasString);
				HashMap<String, String> favoritedHash = favorites.get(alias);
				if (favoritedHash != null){
					ArrayList<String> favoritedUuids = new ArrayList<>(favoritedHash.keySet());
					for (String favoritedUuid : favoritedUuids) {
						favoritesList.put(favoritedUuid, favoritedHash.get(favoritedUuid));
					}
				}
				String[] projection = new String[] { EntityColumns._ID, EntityColumns.UUID, EntityColumns.TIMESTAMP };
				// With this projection, cursor index 1 is the UUID and index 2 is the TIMESTAMP.
				Cursor cursor = DBQueriesProvider.getQueryForEntity(weakContext.get(), alias, projection, query, null).toCursor(weakContext.get());
				if(cursor != null) {
					while (cursor.moveToNext()) {
						String uuid = cursor.getString(1);
						String timestamp = cursor.getString(2);
						if (TextUtils.isEmpty(timestamp)) {
							timestamp = "";
						}
						// Favorites that already exist keep their stored timestamp. The check
						// reads the old map, so a UUID that appears in two rows keeps the later
						// row's timestamp.
						if (!itemIsInFavorites(alias, uuid)) {
							favoritesList.put(uuid, timestamp);
						}
					}
					cursor.close();
				}
				favorites.put(alias, favoritesList);
			}
			// Marked modified even when no rows match, so every call schedules a write.
			favoritesModified = true;
			storeFavoritesAndNotesToDisk();
		}
	}

	public void storeFavoritesAndNotesToDisk()
	{
		storeFavoritesToDisk();
		getNotesManager().storeNotesToDisk();
	}

	public void addItemToFavorites(DatabaseEntityAliases alias, String uuid)
	{
		// Every method resolves the alias the same way, so an add, a lookup and a removal for one
		// item all reach the same map.
		DatabaseEntityAliases aliases =  resolveToDatabaseEntity(alias.name());

		if (aliases != null && favorites != null)
		{
			HashMap<String, String> favoritedUuids = favorites.get(aliases);

			if (favoritedUuids == null)
			{
				favoritedUuids = new HashMap<>();
				favorites.put(aliases, favoritedUuids);
			}

			// Adding a UUID again replaces its timestamp with the current time.
			favoritedUuids.put(uuid, ISO8601.now());
			// Nothing is saved here; a later storeFavoritesAndNotesToDisk call persists the
			// change.
			favoritesModified = true;
		}
	}

	public void removeItemFromFavorites(DatabaseEntityAliases alias, String uuid)
	{
		DatabaseEntityAliases aliases =  resolveToDatabaseEntity(alias.name());

		if (aliases != null && favorites != null)
		{
			HashMap<String, String> favoritedUuids = favorites.get(aliases);
			// An alias with no map returns without marking anything modified.
			if (favoritedUuids == null) {
				return;
			}
			favoritedUuids.remove(uuid);
			if (favoritedUuids.size() == 0) {
				favorites.put(aliases, new HashMap<String, String>());
			}
			// Set even when the UUID was not present.
			favoritesModified = true;
		}
	}

	public void deleteFavorites() {
		List<String> list = new ArrayList<>(Arrays.asList(canBeFavoriteEntities));
		for (String entity : list) {
			DatabaseEntityAliases alias =  resolveToDatabaseEntity(entity);
			if (alias != null && favorites != null) {
				// Each alias gets an empty map rather than being removed, so the next write saves
				// "{}" for each file-backed alias.
				favorites.put(alias, new HashMap<String, String>());
			}
		}
		favoritesModified = true;
	}

	public int getFavoritesCount()
	{
		// Counts only aliases in the tab order (plus ATTENDEES when it is appended). A UUID
		// favorited under two aliases is counted twice.
		ArrayList<String> list = getFavoriteUuids();
		return list.size();
	}

	public int getFavoritesCountForEntity(DatabaseEntityAliases alias)
	{
		DatabaseEntityAliases aliases =  resolveToDatabaseEntity(alias.name());

		if (aliases != null && favorites != null)
		{
			HashMap<String, String> favoritedUuids = favorites.get(aliases);

			if (favoritedUuids != null)
			{
				return favoritedUuids.size();
			}
		}

		return 0;
	}

	public String getFavoriteUuidsStringForEntity(DatabaseEntityAliases alias)
	{
		return DBQueriesProvider.getFavoriteUuidsStringForEntity(resolveToDatabaseEntity(alias.name()), favorites);
	}

	public ArrayList<String> getFavoriteUuids()
	{
		String[] aliases = getFavoriteEntitiesArray();
		ArrayList<String> allLists = new ArrayList<>();

		for (String entity : aliases)
		{
			HashMap<String, String> list = favorites.get(resolveToDatabaseEntity(entity));

			if (list != null)
			{
				List<String> favoritesSessionUuids = new ArrayList<>(list.keySet());
				allLists.addAll(favoritesSessionUuids);
			}
		}

		return allLists;
	}

	public ArrayList<String> getFavoriteUuidsForEntity(DatabaseEntityAliases alias)
	{
		// Looks up the alias as given, without resolving it. Returns null rather than an empty
		// list when the alias has no map.
		HashMap<String, String> list = favorites.get(alias);
		return list != null ? new ArrayList<>(list.keySet()) : null;
	}

	public String getFavoriteUuidsQueryForEntity(DatabaseEntityAliases alias){
		return DBQueriesProvider.getFavoriteUuidsQueryForEntity(resolveToDatabaseEntity(alias.name()), favorites);
	}

	public boolean itemIsInFavorites(DatabaseEntityAliases alias, String uuid)
	{
		DatabaseEntityAliases aliases =  resolveToDatabaseEntity(alias.name());

		if (aliases != null && favorites != null)
		{
			HashMap<String, String> favoritedUuids = favorites.get(aliases);

			if (favoritedUuids != null)
			{
				return favoritedUuids.containsKey(uuid);
			}
		}

		return false;
	}

	public boolean entityCanBeAddedToFavorites(DatabaseEntityAliases alias)
	{
		List<String> list = new ArrayList<>(Arrays.asList(canBeFavoriteEntities));
		// BRAND is cleared by deleteFavorites but is rejected here.
		list.remove(BRAND.name());
		return list.contains(alias.name());
	}

	public void updateFavoriteTimestampForEntity(DatabaseEntityAliases alias, String uuid, String timestamp) {
		// The alias is not resolved, and a UUID is only written into a map that already exists.
		HashMap<String, String> favoritedHash = favorites.get(alias);
		if (favoritedHash != null) {
			favoritedHash.put(uuid, timestamp);
		}
	}

	public String getFavoriteTimestampForEntity(DatabaseEntityAliases alias, String uuid) {
		String timestamp = null;
		HashMap<String, String> favoritedHash = favorites.get(alias);
		if (favoritedHash != null) {
			timestamp = favoritedHash.get(uuid);
		}
		return timestamp;
	}


	// ----------------------------------------------------------------------
	// | FILE SYSTEM METHODS                                                |
	// ----------------------------------------------------------------------

	private void loadCurrentEventFavoritesFromDisk()
	{
		// Each alias gets a new map from its file, replacing whatever was held in memory.
		List<String> entities = Arrays.asList(favoriteEntities);
		for (String aliasString : entities)
		{
			loadCurrentEventFavoritesFromDiskForEntity(resolveToDatabaseEntity(aliasString));
		}
	}

	private void loadCurrentEventFavoritesFromDiskForEntity(DatabaseEntityAliases alias)
	{
		HashMap<String, String> favoritesHash = new HashMap<>();
		// When the file or the current event is missing, this is an empty object and the alias
		// ends up with an empty map.
		JSONObject jsonObject = getFavoriteJsonObjectForEntity(alias);

		if (jsonObject != null)
		{
			for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();)
			{
				try
				{
					String uuid = iter.next();
					String timestamp = (String)jsonObject.get(uuid);
					favoritesHash.put(uuid, timestamp);
				}
				catch (JSONException e)
				{
					// A key that fails to read is skipped and the remaining keys still load.
					e.printStackTrace();
				}
			}
		}

		favorites.put(alias, favoritesHash);
	}

	/**
	 * Starts a write only when something changed and no earlier task is pending or running; while
	 * one is in flight, this call does nothing, and that task writes the change once it finishes.
	 */
	private void storeFavoritesToDisk()
	{
		if (isFavoritesModified())
		{
			if (storeFavoritesToDiskTask != null)
			{
				// A task that is still pending or running is left alone; its onPostExecute picks
				// up the pending change.
				if (storeFavoritesToDiskTask.getStatus() == AsyncTask.Status.FINISHED)
				{
					storeFavoritesToDiskTask = new StoreFavoritesToDiskTask();
					storeFavoritesToDiskTask.execute();
				}
			}
			else
			{
				storeFavoritesToDiskTask = new StoreFavoritesToDiskTask();
				storeFavoritesToDiskTask.execute();
			}
		}
	}

	private JSONObject getFavoriteJsonObjectForEntity(DatabaseEntityAliases alias)
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			// Null when there is no current event or no file, in which case the empty object above
			// is returned.
			File file = getCurrentEventFavoritesFileForEntity(alias);

			if (file != null)
			{
				jsonObject = FileUtils.getJSONObjectFromJSONFile(file);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}

	private JSONObject getJsonObjectFromHashMap(HashMap<String, String> allUuids)
	{
		JSONObject jsonObject = new JSONObject();

		// Copies each UUID-to-string pair into the JSON object unchanged.
		for (Enumeration<String> enumKey = Collections.enumeration(allUuids.keySet()); enumKey.hasMoreElements(); )
		{
			String uuids = enumKey.nextElement();
			String notesOrTimestamp = allUuids.get(uuids);

			try
			{
				jsonObject.put(uuids, notesOrTimestamp);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return jsonObject;
	}

	private File getCurrentEventFavoritesFileForEntity(DatabaseEntityAliases alias)
	{
		// The identifier is appended to this path with no separator, so the path must already end
		// with one.
		String userDataPath = MultiEventsApplication.getInstance().getExternalUserDataStoragePath();
		File file = null;

		Event currentEvent = EventsManager.getInstance().getCurrentEvent();

		if (currentEvent != null)
		{
			String eventIdentifier = currentEvent.getIdentifier();

			file = new File(userDataPath + eventIdentifier, alias + FAVORITES_FILE_NAME);

			// A missing file is reported as null, the same as having no current event.
			if (!file.exists())
			{
				file = null;
			}
		}

		return file;
	}


	/**
	 * Nested Classes
	 */
	public class StoreFavoritesToDiskTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Cleared before the background write starts, so edits made during the write set it
			// again and the store call after the write saves them.
			favoritesModified = false;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs off the main thread and reads the same maps that the main-thread methods edit.
			writeAllEntitiesFavoritesToFile();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);

			// Runs on the main thread after the write; edits made while the task was running are
			// written by a new task.
			storeFavoritesToDiskTask = null;
			storeFavoritesToDisk();
		}

		private void writeAllEntitiesFavoritesToFile()
		{
			List<String> entities = Arrays.asList(favoriteEntities);
			for (String alias : entities)
			{
				// Creates the alias's file when it is missing; only a true result leads to a
				// write.
				boolean favoritesFileForEntityExists = JsonStorageUtils.createFavoritesOrNotesJsonFileForCurrentEventForEntity(alias, FAVORITES_FILE_NAME);
				if (favoritesFileForEntityExists)
				{
					writeFavoritesToFile(resolveToDatabaseEntity(alias));
				}
			}
		}

		private void writeFavoritesToFile(DatabaseEntityAliases alias)
		{
			// Relies on the file that the create call just made. If the file or the current event
			// is missing, this lookup returns null.
			String favoritesFilePath = getCurrentEventFavoritesFileForEntity(alias).getAbsolutePath();
			HashMap<String, String> favoritedHash = favorites.get(alias);

			if (favoritedHash != null)
			{
				JSONObject jsonObject = getJsonObjectFromHashMap(favoritedHash);

				try
				{
					// FileWriter truncates the file, so each write replaces the whole file with
					// the current map.
					FileWriter file = new FileWriter(favoritesFilePath);
					file.write(jsonObject.toString());

					System.out.println("Successfully Copied Favorite JSON Object to " + alias + " File...");
					file.flush();
					file.close();
				}
				catch (IOException e)
				{
					// The modified flag was already cleared, so a failed write is not retried
					// until the next edit.
					e.printStackTrace();
				}
			}
		}
	}
}
