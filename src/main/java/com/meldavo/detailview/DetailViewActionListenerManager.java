/*
 * Handles the user actions of one detail screen, whose item is fixed by alias and uuid at
 * construction. The host hands in the item's row through setContentValues and its contact data
 * through setContactDetails. Title lookup, calendar, share and contact export read those two
 * fields and skip their work or drop a part when a field is unset. Taps on section rows go through
 * onListChildClickListener, which routes first by adapter type and then by the row's entity to a
 * download, the map or a meglink. Most actions log an analytics event first and then hand off to
 * shared utility classes.
 */
package com.meldavo.detailview;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.fragments.NoteFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.map.MapUtils;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;
import com.meldavo.ngn.services.SyncMyplanService;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.utils.Utils;

import java.util.Calendar;

/**
 * The actions of one detail screen (of the item alias/uuid): taps on section rows and the
 * favourite, note, calendar, contacts, share, map and navigation buttons.
 */
public class DetailViewActionListenerManager {

	private final FragmentActivity activity;
	private final DatabaseEntityAliases alias;
	private final String uuid;
	/**
	 * Null until setContactDetails is called; while it is null, an address tap and add-to-contacts
	 * do nothing.
	 */
	private ContactDetail contactDetails;
	/**
	 * Null until setContentValues is called; while it is null, getItemTitle returns null, the
	 * calendar action returns at once and sharing leaves out the place.
	 */
	private ContentValues contentValues;

	public DetailViewActionListenerManager(FragmentActivity activity, DatabaseEntityAliases alias, String uuid) {
		this.activity = activity;
		this.alias = alias;
		this.uuid = uuid;
	}

	public void setContactDetails(ContactDetail contactDetails) {
		this.contactDetails = contactDetails;
	}

	public ContactDetail getContactDetails() {
		return contactDetails;
	}

	/**
	 * The detail item's own row.
	 */
	public void setContentValues(ContentValues contentValues) {
		this.contentValues = contentValues;
	}

	/**
	 * A tap on a row of a section: contact rows call, mail, open the web page or the address; rows
	 * of related lists open the related item.
	 */
	public boolean onListChildClickListener(MegCursorAdapter adapter, int position) {
		// Contact adapters are checked first because their items are ContactDetailItems, not
		// cursors. This branch reports the tap as handled even when the item is empty and nothing
		// happens.
		if (adapter instanceof ContactDetailAdapter) {
			onContactDetailClick((ContactDetailAdapter.ContactDetailItem) adapter.getItem(position));
			return true;
		}
		// Any other adapter type returns false, so the caller treats the tap as not handled.
		if (!(adapter instanceof CustomSimpleCursorAdapter)) {
			return false;
		}
		Cursor cursor = (Cursor) adapter.getItem(position);
		if (cursor == null) {
			return false;
		}
		// The entity comes from the section, or else from the adapter's query provider. Without
		// either one, the row cannot be routed and the tap is not handled.
		DatabaseEntityAliases entity = adapter.getDetailSectionEntity();
		if (entity == null && adapter.getQueryProvider() != null) {
			entity = adapter.getQueryProvider().entity;
		}
		if (entity == null) {
			return false;
		}
		// The whole row is copied because the BOOTH_LOCATION case passes every column to the map,
		// not just the uuid and title.
		ContentValues values = new ContentValues();
		DatabaseUtils.copyCursorToContentValues(cursor, values);
		String rowUuid = values.getAsString(EntityColumns.UUID);
		String rowTitle = values.getAsString(EntityColumns.TITLE);
		LoggingUtils.logEventInGA("Detail view", "Open related", "(" + entity + "):" + rowUuid);
		switch (entity) {
			case DOCUMENT:
				FragmentUtils.downloadDocumentFromUuid(activity, rowUuid);
				break;
			case BRAND:
				FragmentUtils.handleBrandsListClickListener(activity, rowUuid);
				break;
			case BOOTH_LOCATION:
				MapUtils.showInMap(activity, values, null);
				break;
			case SESSION_LOCATION:
				showSessionLocation(rowUuid);
				break;
			default:
				FragmentLauncher.handleMeglink(activity, rowTitle, "meglink://" + entity.name() + "/" + rowUuid, 0, null);
				break;
		}
		return true;
	}

	private void onContactDetailClick(ContactDetailAdapter.ContactDetailItem item) {
		// A missing item, or one with an empty value, is ignored, so the actions below always
		// receive a non-empty value.
		if (item == null || TextUtils.isEmpty(item.value)) {
			return;
		}
		switch (item.type) {
			case PHONE:
			case FAX:
				LoggingUtils.logEventInGA("Detail view", "Call", "(" + alias + "):" + uuid);
				Utils.callNumber(activity, item.value);
				break;
			case EMAIL:
				LoggingUtils.logEventInGA("Detail view", "Send email", "(" + alias + "):" + uuid);
				Utils.sendEmail(activity, item.value, getItemTitle(), null);
				break;
			case ADDRESS:
				// Address taps use the whole contactDetails instead of item.value, and they log no
				// event.
				if (contactDetails != null) {
					Utils.openAddressInMap(activity, contactDetails);
				}
				break;
			case WEBSITE:
			case TWITTER:
			case XING:
			case LINKEDIN:
				LoggingUtils.logEventInGA("Detail view", "Open website", "(" + alias + "):" + uuid);
				String url = item.value.startsWith("http") ? item.value : "http://" + item.value;
				FragmentLauncher.handleMeglink(activity, item.value, url, 0, null);
				break;
			default:
				break;
		}
	}

	/**
	 * A session's location opens on the map when it is marked there, else its detail screen.
	 */
	private void showSessionLocation(String locationUuid) {
		// The location row's ANNOTATION column names its map annotation. If there is no row, no
		// annotation uuid, or no annotation row for it, the code falls back to the location's
		// detail screen.
		ContentValues location = DBQueriesProvider.getSessionLocationFirstRowQuery(activity, locationUuid).toContentValues(activity);
		String annotationUuid = location != null ? location.getAsString(EntityColumns.ANNOTATION) : null;
		ContentValues annotation = TextUtils.isEmpty(annotationUuid) ? null
				: DBQueriesProvider.getAnnotationQuery(activity, annotationUuid, EntityColumns.UUID, false).toContentValues(activity);
		if (annotation != null) {
			// The map is opened on the annotation's MAP_LOCATION and focused on that annotation.
			MapParentViewFragment.openMapAndFocusAnnotation(activity, annotationUuid, annotation.getAsString(EntityColumns.MAP_LOCATION));
		} else {
			FragmentLauncher.handleMeglink(activity, null, "meglink://" + DatabaseEntityAliases.SESSION_LOCATION.name() + "/" + locationUuid, 0, null);
		}
	}

	/**
	 * Adds the item to the favourites, or removes it, with its session reminder, and tells the
	 * rest of the app.
	 *
	 * @return whether the item is a favourite now
	 */
	public boolean onFavoritesClickListener() {
		FavoritesManager favoritesManager = FavoritesManager.getInstance(activity);
		// The state before the toggle picks the branch, is passed to the path recalculation below,
		// and is negated for the return value.
		boolean wasFavorite = favoritesManager.itemIsInFavorites(alias, uuid);
		SessionReminderManager reminderManager = SessionReminderManager.getInstance(activity);
		// Reminders are touched only when the alias text contains the SESSION alias text and
		// session reminders are switched on. Because this is a substring test, any alias whose
		// name includes it also counts.
		boolean reminders = alias.toString().contains(DatabaseEntityAliases.SESSION.toString()) && reminderManager.isSessionRemindersEnabled();
		if (wasFavorite) {
			LoggingUtils.logEventInGA("Detail view", "Remove from favorites", "(" + alias + "):" + uuid);
			favoritesManager.removeItemFromFavorites(alias, uuid);
			if (reminders) {
				reminderManager.deleteSessionReminder(uuid);
			}
		} else {
			LoggingUtils.logEventInGA("Detail view", "Add to favorites", "(" + alias + "):" + uuid);
			favoritesManager.addItemToFavorites(alias, uuid);
			if (reminders) {
				reminderManager.createSessionReminders(uuid);
			}
		}
		// Shortest paths are recalculated only for aliases the navigation manager accepts, and it
		// is told the old favourite state.
		if (MapFavoritesNavigationManager.getInstance(activity).canCalculateShortestPaths(alias)) {
			MapFavoritesNavigationManager.getInstance(activity).calculateMapFavoritesNavigationShortestPathsTask(wasFavorite, uuid);
		}
		// After the change, the plan is synced if the user is logged in, the shortcuts bar's
		// favourites item is refreshed, and a broadcast tells other screens.
		SyncMyplanService.executePostMyPlanIfLoggedIn(activity);
		KMShortcutsManager.getInstance(activity).refreshKMShortcutsBarFavoritesItem();
		FragmentUtils.sendFavoritesBroadcast(activity);
		return !wasFavorite;
	}

	public void onAddToContactsClickListener() {
		if (contactDetails != null) {
			LoggingUtils.logEventInGA("Detail view", "Add to contacts", "(" + alias + "):" + uuid);
			Utils.exportToAddressBook(activity, contactDetails);
		}
	}

	/**
	 * Opens the calendar's editor with the session's time, title, place and description.
	 */
	public void onAddToCalendarClickListener(DatabaseEntityAliases entity) {
		// The method needs the item row and a non-empty start time. A missing end time makes the
		// end equal the start, which gives an event with no length.
		if (contentValues == null) {
			return;
		}
		String start = contentValues.getAsString(EntityColumns.START_TIME_EPOCH);
		String end = contentValues.getAsString(EntityColumns.END_TIME_EPOCH);
		if (TextUtils.isEmpty(start)) {
			return;
		}
		// The event is logged with the entity argument, not the screen's alias.
		LoggingUtils.logEventInGA("Detail view", "Add to calendar", "(" + entity + "):" + uuid);
		Calendar startCalendar = DateTimeUtils.parseDatabaseTimeToCalendar(start);
		Calendar endCalendar = TextUtils.isEmpty(end) ? startCalendar : DateTimeUtils.parseDatabaseTimeToCalendar(end);
		DateTimeUtils.addToCalendar(activity, startCalendar, endCalendar, getItemTitle(),
				contentValues.getAsString(EntityColumns.LOCATION_TITLE), contentValues.getAsString(EntityColumns.DESCRIPTION));
	}

	/**
	 * Shares the event's sentence with the item's title (and place, for a session).
	 */
	public void onShareClickListener() {
		LoggingUtils.logInAnalytics("shared_info_using_activity|meglink://" + alias + "/" + uuid);
		LoggingUtils.logEventInGA("Detail view", "Share", "(" + alias + "):" + uuid);
		// With no current event, the text starts empty and so begins with the separator. If the
		// event has no row, an empty name is put into the sentence.
		String text = "";
		Event event = EventsManager.getInstance().getCurrentEvent();
		if (event != null) {
			ContentValues eventValues = event.getSelectedEvent(activity);
			String eventName = eventValues != null ? eventValues.getAsString(EntityColumns.NAME) : "";
			text = String.format(LocalizationManager.getString("sharing_main_text_with_event_title"), eventName);
		}
		String title = getItemTitle();
		if (!TextUtils.isEmpty(title)) {
			// For example, title Talk and place Hall 1 give the event sentence, then a space and
			// line break, Talk, then a comma, space and line break, and Hall 1.
			text = text.concat(" \n").concat(title);
		}
		if (contentValues != null && !TextUtils.isEmpty(contentValues.getAsString(EntityColumns.LOCATION_TITLE))) {
			text = text.concat(", \n").concat(contentValues.getAsString(EntityColumns.LOCATION_TITLE));
		}
		Utils.share(activity, text, null);
	}

	/**
	 * Opens the note editor for the item.
	 */
	public void onNotesClickListener() {
		LoggingUtils.logEventInGA("Detail view", "Add a note", "(" + alias + "):" + uuid);
		BaseFragment fragment = NoteFragment.newNotesEditor(activity, uuid, getItemTitle(), alias);
		// The note editor goes on the back stack under the item's meglink with /note added.
		BaseFragment.replaceFragmentInBackStack(activity.getSupportFragmentManager(), fragment, "meglink://" + alias + "/" + uuid + "/note", activity);
	}

	/**
	 * Shows the booth's (first) location on the map.
	 */
	public void onShowBoothInMapClickListener(String boothUuid) {
		// The booth's locations are looked up by their BOOTH column. When no row comes back,
		// nothing is logged or shown.
		ContentValues boothLocation = DBQueriesProvider.getBoothLocationQuery(activity, boothUuid, EntityColumns.BOOTH_LOCATION.BOOTH, null).toContentValues(activity);
		if (boothLocation != null) {
			LoggingUtils.logEventInGA("Detail view", "Show in map", "(" + alias + "):" + uuid);
			MapUtils.showInMap(activity, boothLocation, null);
		}
	}

	/**
	 * Opens the map with a route to the booth location.
	 */
	public void onNavigationClickListener(Cursor cursor, String boothLocationUuid) {
		LoggingUtils.logEventInGA("Detail view", "Navigate", "(" + alias + "):" + uuid);
		// The navigation link carries the booth location uuid as its destination and leaves the
		// origin empty.
		FragmentLauncher.handleMeglink(activity, null, "meglink://navigation?origin=&destination=" + boothLocationUuid, 0, null);
	}

	/**
	 * The title of the item, by the column its entity names it in.
	 */
	private String getItemTitle() {
		if (contentValues == null) {
			return null;
		}
		// TITLE is used first; FULL_NAME is the fallback when the title is null or empty, and null
		// results if both are missing.
		String title = contentValues.getAsString(EntityColumns.TITLE);
		if (TextUtils.isEmpty(title)) {
			title = contentValues.getAsString(EntityColumns.FULL_NAME);
		}
		return title;
	}
}
