/*
 * Handles a tap on a list row. It finds the sub-adapter that owns the tapped position, reads that
 * row's cursor and picks an action from the query provider's entity type. Most entity types build
 * a meglink from the entity name and row uuid and create a detail fragment, which one shared step
 * after the switch pushes onto the back stack. The other types launch a meglink, download a
 * document, mark a news item read, open a map or build a session list themselves. Only rows from a
 * CustomSimpleCursorAdapter are handled, and any exception inside is printed and swallowed.
 */
package com.meldavo.listview;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.meldavo.ApplicationManager;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MEGAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.map.MapUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;

public class ListViewItemClickListenerImpl implements ListViewItemClickListener {
	
	/**
	 * When set, a BOOTH_LOCATION tap appends the map node uuid to this prefix and launches the
	 * result, instead of calling MapUtils.showInMap.
	 */
	private String navigationMeglink = null;
	
	public ListViewItemClickListenerImpl() {
		super();
	}
	
	public ListViewItemClickListenerImpl(String navigationMeglink) {
		super();
		this.navigationMeglink = navigationMeglink;
	}
	
	@Override
	public void onItemClick(FragmentActivity activityInstance, AdapterView<?> adapterView, View listItemView,
							   int position, String[] filterString) {
		
		FragmentActivity activity;
		// With no activity passed in, the adapter view's context must itself be a
		// FragmentActivity, or the cast throws.
		if (activityInstance == null) {
			activity = (FragmentActivity)adapterView.getContext();
		} else {
			activity = activityInstance;
		}
		
		// The list's adapter combines several adapters. The same absolute position picks the
		// owning sub-adapter and converts to that adapter's local index, so getItem below must
		// receive decodedPosition and not position.
		MEGAdapter adapter = ((MEGAdapter)adapterView.getAdapter()).getAdapterWithItemIndex(position);
		int decodedPosition = ((MEGAdapter)adapterView.getAdapter()).decodeAdapterIndex(position);
		
		if (adapter instanceof CustomSimpleCursorAdapter) {
			ListQueryProvider queryProvider = ((CustomSimpleCursorAdapter)adapter).getQueryProvider();
		
			try {

				Cursor cursor = (Cursor) adapter.getItem(decodedPosition);
				DatabaseEntityAliases entity = queryProvider.entity;
				String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
				String title = cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE));
				String meglink = null;
				// Branches that set detailFragment leave the push to the step after the switch.
				// Branches that navigate on their own leave it null.
				BaseFragment detailFragment = null;
				switch(entity) {
					// simply open DetailsFragment
					case SPEAKER:
					case MODERATOR:
					case SESSION:
					case PERSON:
					case PRODUCT:
					case BOOTH:
					case EVENT:
					case MAP:
					case SOCIAL_MEDIA:
					case RELATED_MODERATORS:
					case PRODUCT_SPECIAL:
					case MORE_TAB:
						meglink = "meglink://" + entity.name() + "/" + uuid;
						detailFragment = DetailViewWithSectionsFragment.getInstance(meglink);
						break;
					case LISTS:
						meglink = "meglink://" + entity.name().toLowerCase() + "/" + uuid;
						FragmentLauncher.handleMeglink(activity, title, meglink, 0, null);
						break;
					case PRODUCT_CATEGORY:
						meglink = "meglink://" + entity.name() + "/" + uuid;
						// Derives the category's product query from the current list query and the
						// active filter strings. The row's BOOTHS column supplies the uuid list
						// handed to the categories fragment.
						String query = DBQueriesProvider.getOnClickProductCategoryQuery(entity, queryProvider.query, filterString);
						
						String uuidList = cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTHS));
						detailFragment = CategoriesListViewFragment.newInstance(meglink, query, uuid, uuidList);
						detailFragment.setTitle(title);
						break;
					case EVENT_NEWS:
						meglink = "meglink://" + entity.name() + "/" + uuid;
						
						// Copies the whole row so that link, description and uuid can be read by
						// column name.
						ContentValues contentValues = new ContentValues();
						DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
						
						String linkText = contentValues.getAsString(EntityColumns.EVENT_NEWS.LINK);
						String description = contentValues.getAsString(EntityColumns.EVENT_NEWS.DESCRIPTION);
						String eventUuid = contentValues.getAsString(EntityColumns.EVENT_NEWS.UUID);
						
			 	        // mark the news item as read
			 	        ContentValues updateCV = new ContentValues();
			 	        updateCV.put(EntityColumns.EVENT_NEWS.READ, 1);
			 	        String where = EntityColumns.UUID+"=?";

			 	        ContentResolver cr = activity.getContentResolver();
			 	        // Marks the item read before opening it, matching rows on the uuid column.
			 	        cr.update(DatabaseUtils.getContentUri(DatabaseEntityAliases.EVENT_NEWS), updateCV, where, new String[] { String.valueOf(eventUuid) });
			 	        
			 	        // A non-empty link opens that URL. Otherwise the description is wrapped in
			 	        // an HTML page and shown under the news title.
			 	        boolean hasLink = !TextUtils.isEmpty(linkText);
			 	        if (hasLink) {
			 	        	// open the link in a web view
			 	        	detailFragment = WebviewFragment.newInstance(null, linkText, null);
			 	        } else {
			 	        	// wrap html in custom window
			 	        	title = contentValues.getAsString(EntityColumns.EVENT_NEWS.TITLE);
				 	        String megDescriptionString = getRssNewsDescriptionInHtml(activity, description);
				 	        detailFragment = WebviewFragment.newInstance(title, null, megDescriptionString);
			 	        }
			 	        break;
					case LOCATION:
						// LOCATION rows have no detail view. The thrown exception lands in the
						// catch below, so the tap only prints a stack trace.
						throw new NullPointerException("No Detail View assinged to this view");
					case DOCUMENT:
						String docTitle = cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE));
						LoggingUtils.logEventInGA("List view","Show document", "(" + entity + "):" + uuid);
						LoggingUtils.logInAnalytics("show_document|meglink://" + entity + "/" + uuid);
						FragmentUtils.downloadDocumentFromUuid(activity, uuid);
						break;
					case BRAND:
						FragmentUtils.handleBrandsListClickListener(activity, uuid);
						break;
					case TRACK:
						// Only _ID is projected because the query just tests whether any session
						// references a track.
						String[] projection = new String[] { EntityColumns._ID };

						// if there are some sessions with a track
						String fetchSessionsWithTracks = EntityColumns.SESSION.TRACK_UUID+" NOT NULL";
						Cursor c = DBQueriesProvider.getSessionQuery(activity, projection, null, fetchSessionsWithTracks).toCursor(activity);
						// A null cursor and an empty result both count as no sessions with tracks.
						// The cursor is closed right after the test.
						boolean hasSessionsWithTracks = (c != null) && (c.moveToFirst()) && (c.getCount() > 0);
						if (c != null) {
							c.close();
						}
						if (hasSessionsWithTracks) {
							// When sessions are linked to tracks, the session list is filtered to
							// this track's uuid. An empty uuid gives a null selection, which means
							// no filter.
							String selection = TextUtils.isEmpty(uuid) ? null : EntityColumns.SESSION.TRACK_UUID+"='"+uuid+"'";
							String metaUrl = "meglink://types/collection";
							meglink = "meglink://" + DatabaseEntityAliases.SESSION.toString().toLowerCase() + "/" + uuid;
							detailFragment = ListViewFragmentFactory.getListViewFragment(activity, DatabaseEntityAliases.SESSION, selection, true, metaUrl);
						} else {
							// When no session has a track, the session list is built unfiltered
							// and receives the track uuid through setTracksQuery. The cast
							// requires the factory to return a SessionsListViewFragment for
							// SESSION.
							meglink = "meglink://session/collection";
							SessionsListViewFragment fragment = (SessionsListViewFragment)ListViewFragmentFactory.getListViewFragment(activity, DatabaseEntityAliases.SESSION, null, true, meglink);
							fragment.setTracksQuery(uuid);
							detailFragment = fragment;
						}
						break;
					case SESSION_LOCATION:
						
						// Falls back to the session location detail view when there is no first
						// location row, or when that row links no annotation.
						ContentValues sessionLocationCV = DBQueriesProvider.getSessionLocationFirstRowQuery(activity, uuid).toContentValues(activity);
						if (sessionLocationCV == null) {
							meglink = "meglink://" + entity.name() + "/" + uuid;
							detailFragment = DetailViewWithSectionsFragment.getInstance(meglink);
							break;
						}
						
						String linkedAnnotationUuid = sessionLocationCV.getAsString(EntityColumns.ANNOTATION);
						if (TextUtils.isEmpty(linkedAnnotationUuid)) {
							meglink = "meglink://" + entity.name() + "/" + uuid;
							detailFragment = DetailViewWithSectionsFragment.getInstance(meglink);
							break;
						}
						
						// Opens the map focused on the annotation's map location. If the
						// annotation row is missing, nothing opens and detailFragment stays null.
						ContentValues sessionAnnotationCV = DBQueriesProvider.getAnnotationQuery(activity, linkedAnnotationUuid, EntityColumns.UUID, false).toContentValues(activity);
						
						if (sessionAnnotationCV != null) {
							String annotationMapLocationUuid = sessionAnnotationCV.getAsString(EntityColumns.MAP_LOCATION);
							MapParentViewFragment.openMapAndFocusAnnotation(activity, linkedAnnotationUuid, annotationMapLocationUuid);
						}
						break;
					case BOOTH_LOCATION:
						ContentValues values = new ContentValues();
						DatabaseUtils.copyCursorToContentValues(cursor, values);
						
						if (navigationMeglink == null) {
							LoggingUtils.logInAnalytics("tapped_detail_view_locate_in_map_button|");
							LoggingUtils.logEventInGA("List view","Show in map", "(" + entity + "):" + uuid);
							MapUtils.showInMap(activity, values, null);
						} else {
							// Appends the map node holding this annotation to the prefix. For
							// example, prefix P and node uuid n1 launch Pn1.
							String annotationUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.ANNOTATION));
							String mapUuid = DatabaseUtils.getNodeForAnnotation(activity, annotationUuid).getUuid();
							String mapMeglink = navigationMeglink + mapUuid;
							FragmentLauncher.handleMeglink(activity, null, mapMeglink, 0, null);
						}
						break;
				}
				// Pushes with the meglink built in the branch. For news this is the EVENT_NEWS
				// meglink even when a web view is shown.
				if (detailFragment != null) {
					BaseFragment.pushDetailsFragmentToBackStack(activity.getSupportFragmentManager(), detailFragment, meglink, activity);
				}
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
	}
	
	/**
	 * Wraps a news description in a full HTML page. The body uses the bundled asset font with
	 * web-safe fallbacks, at a point size taken from an integer resource.
	 */
	public static String getRssNewsDescriptionInHtml(Context context, String contentString) {
		String megDescriptionString;
		// The resource is looked up by name: "xsmall" followed by the app's current font style. A
		// style suffix S, for example, reads the integer named xsmallS.
		int fontSize = context.getResources().getInteger(Utils.getResourcesInteger("xsmall".concat(ApplicationManager.getInstance(context).getFontStyle())));
        
		megDescriptionString = "<!doctype html><html><head><meta charset='utf-8'><style>@font-face { font-family: MEG-FONT; src: url(\"file:///android_asset/meg_font.ttf\") }body{font-size:"
		+ fontSize + "pt;" + "font-family: \"MEG-FONT\", " 
		+ "\"Verdana\", Helvetica, Arial, sans-serif;}" +
		"div#meg_content {width: 95%;}div#meg_content body {word-wrap: break-word;}div#meg_content table {zoom: 0.8;}" +
				"</style></head><body> " + contentString + " </body></html>";
		
		return megDescriptionString;	
	}
}
