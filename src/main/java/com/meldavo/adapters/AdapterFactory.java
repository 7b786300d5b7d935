/*
 * Builds list adapters for database-backed screens and for the filter title spinners. adapterForId
 * chooses, for each entity alias, a row layout, the cursor columns bound to view ids, and a
 * ListQueryProvider that describes the table, projection, joins, filter, grouping, sort order and
 * section column. Some entities get an anonymous CustomSimpleCursorAdapter subclass that redraws
 * rows or renames section headers. Every adapter from adapterForId then receives the same set of
 * flags and its query provider. The other factories build document and location rows for detail
 * views, dialog adapters, and array adapters coloured from CurrentEventConfigurationProvider.
 */
package com.meldavo.adapters;

import static com.meldavo.database.DatabaseEntityHelper.getTableName;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.news.NewsRSSUtils;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

import java.util.Calendar;

public class AdapterFactory {

	/**
	 * Fills local settings in the switch and applies them in a shared tail. layoutResourceId holds
	 * a styleable index when the case leaves adapter null, because the tail resolves it. It holds
	 * an already resolved layout id when the case builds its own adapter. Flags keep their
	 * defaults unless a case changes them: the star is shown and bottom rows are hidden.
	 */
	public static CustomSimpleCursorAdapter adapterForId(final FragmentActivity activity, DatabaseEntityAliases entity) {
		CustomSimpleCursorAdapter adapter = null;
		ListQueryProvider queryProvider = new ListQueryProvider();
		String columns[] = null;
		int id[] = null;
		int layoutResourceId = 0;
		boolean cellSwipeEnabled = false;
		boolean isDocument = false;
		boolean isStarInListEnabled = true;
		boolean isLocationListItem = false;
		boolean displayRowBottom = false;

		// Most cases keep this alias as the query entity. NODE, BOOTH_LOCATION and
		// SESSION_LOCATION assign it again.
		queryProvider.entity = entity;

		switch (entity) {
		case TRACK:
			layoutResourceId = R.styleable.MEGAppList_TracksListLayout;
			columns = new String[] { EntityColumns.TRACK.TITLE };
			id = new int[] { R.id.rowTitle };
			queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.TRACK);

			// Selects every track column, so the COLOR column read in getView is present in the
			// cursor.
			queryProvider.projection = new String[] { getTableName(queryProvider.entity) + ".*" };

			adapter = new CustomSimpleCursorAdapter(activity, StylesAndThemesUtils.getAppListResourceId(activity, layoutResourceId), null, columns, id) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);

					View colorView = view.findViewById(R.id.color);

					Cursor c = (Cursor) getItem(position);
					// The cursor can be null or closed while it is being swapped. In that case the
					// colour is skipped and a recycled row keeps its previous background.
					if (c != null && !c.isClosed()) {
						if (colorView != null) {
							int trackColor = c.getInt(c.getColumnIndex(EntityColumns.TRACK.COLOR));
							colorView.setBackgroundColor(trackColor);
						}
					}

					return view;
				}
			};
			break;
		case PRODUCT_CATEGORY:
		// PRODUCT_CATEGORY falls through, so both aliases share the product layout and the PRODUCT
		// sort order.
		case PRODUCT:
			layoutResourceId = R.styleable.MEGAppList_ProductListLayout;
			columns = new String[] { EntityColumns.TITLE };
			id = new int[] { R.id.rowTitle };
			queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PRODUCT);
			break;
		case PRODUCT_SPECIAL:
			layoutResourceId = R.styleable.MEGAppList_ProductSpecialListLayout;
			columns = new String[] { EntityColumns.TITLE };
			id = new int[] { R.id.rowTitle };
			queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PRODUCT_SPECIAL);
			break;

		case EVENT_NEWS:
			// Resolved here because this case builds its own adapter, and the tail only resolves
			// layouts for adapters it creates.
			layoutResourceId = StylesAndThemesUtils.getAppListResourceId(activity,
					R.styleable.MEGAppList_EventNewsListLayout);

			columns = new String[] { EntityColumns.EVENT_NEWS.TITLE, EntityColumns.EVENT_NEWS.PUB_DATE };
			// The binder writes the raw PUB_DATE text into rowTop, and getView replaces it when a
			// display date is available.
			id = new int[] { R.id.rowTitle, R.id.rowTop };

			// Rows are grouped by publication date, but convertSectionValue returns an empty
			// string, so the headers carry no text.
			queryProvider.sectionColumnName = EntityColumns.EVENT_NEWS.PUB_DATE;
			adapter = new CustomSimpleCursorAdapter(activity, layoutResourceId, null, columns, id) {
				@Override
				public String convertSectionValue(String groupName) {
					return "";
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					View cellLayout = view.findViewById(R.id.cell_holder);

					Cursor c = (Cursor) getItem(position);
					boolean isRead = false;
					String date = "";
					String desc = "";
					if (c != null && !c.isClosed()) {
						int readStatus = c.getInt(c.getColumnIndex(EntityColumns.EVENT_NEWS.READ));
						// Only the value 1 marks an item as read; 0 or any other value draws it as
						// unread.
						if (readStatus == 1) {
							isRead = true;
						}
						else {
							isRead = false;
						}

						String pubDate = c.getString(c.getColumnIndex(EntityColumns.EVENT_NEWS.PUB_DATE));
						date = NewsRSSUtils.getRssNewsDisplayDate(activity, pubDate);

						desc = c.getString(c.getColumnIndex(EntityColumns.EVENT_NEWS.DESCRIPTION));
						if (desc != null) {
							desc = desc.replaceAll(System.getProperty("line.separator"), "").trim();
						}
					}

					TextView rowTitle = (TextView) view.findViewById(R.id.rowTitle);
					// Both views must be present; if either is missing, the row keeps whatever
					// colours it already had.
					if (rowTitle != null && cellLayout != null) {
						if (isRead) {
							cellLayout.setBackgroundColor(Color.parseColor("#D2D2D2"));
							rowTitle.setTextColor(Color.parseColor("#4c4c4c"));
						}
						else {
							// The unread branch sets the selector and text colour explicitly,
							// because a recycled view may still carry the fixed colours of a read
							// row.
							cellLayout.setBackgroundResource(R.drawable.standard_list_item_selector);
							rowTitle.setTextColor(Color.parseColor("#000000"));
						}
					}
					TextView rowTop = (TextView) view.findViewById(R.id.rowTop);
					// date stays empty when the cursor is null or closed, or when the helper
					// returns nothing. The binder's raw PUB_DATE text then remains in rowTop.
					if (rowTop != null && !TextUtils.isEmpty(date)) {
						rowTop.setText(date);
					}
					return view;
				}
			};
			// The configuration is read once, at creation. Passing null means this adapter shows
			// no images.
			if (CurrentEventConfigurationProvider.isNewsListIconsEnabled()) {
				adapter.setImageUrlColumn(EntityColumns.EVENT_NEWS.IMAGE_URL);
			}
			else {
				adapter.setImageUrlColumn(null);
			}
			break;

		case DOCUMENT:
			layoutResourceId = R.styleable.MEGAppList_DocumentListLayout;
			columns = new String[] { EntityColumns.DOCUMENT.ROW_TOP };
			id = new int[] { R.id.rowTitle };

			queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.DOCUMENT);

			isDocument = true;
			break;
		case PERSON:
		// SPEAKER falls through to PERSON's layout and sort order. rowBottom shows the POSITION
		// column, so displayRowBottom is switched on.
		case SPEAKER:
			layoutResourceId = R.styleable.MEGAppList_LocationListLayout;

			columns = new String[] { EntityColumns.ROW_TOP, EntityColumns.POSITION };
			id = new int[] { R.id.rowTitle, R.id.rowBottom };
			queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PERSON);

			displayRowBottom = true;
			break;
		case RELATED_MODERATORS:
			layoutResourceId = StylesAndThemesUtils.getAppListResourceId(activity,
					R.styleable.MEGAppList_PersonListLayout);

			columns = new String[] { EntityColumns.ROW_TOP, EntityColumns.POSITION };
			id = new int[] { R.id.rowTitle, R.id.rowBottom };

			String moderatorsTable = getTableName(DatabaseEntityAliases.MODERATOR);
			String personTable = getTableName(DatabaseEntityAliases.PERSON);

			// With person table P and moderator table M, this reads " join M on P.<uuid
			// column>=M.<person column>". The result is one row per moderator link.
			queryProvider.join = " join " + moderatorsTable + " on " + personTable + "." + EntityColumns.UUID + "="
					+ moderatorsTable + "." + EntityColumns.PERSON;

			// FULL_NAME is aliased to ROW_TOP so it matches the bound column name. CATEGORY comes
			// from the moderator table and drives the sections.
			queryProvider.projection = new String[] { personTable + "." + EntityColumns.POSITION,
					personTable + "." + EntityColumns._ID, personTable + "." + EntityColumns.UUID,
					personTable + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL,
					personTable + "." + EntityColumns.FULL_NAME + " as " + EntityColumns.ROW_TOP,
					personTable + "." + EntityColumns.COMPANY, moderatorsTable + "." + EntityColumns.CATEGORY };

			queryProvider.sectionColumnName = EntityColumns.CATEGORY;

			displayRowBottom = true;
			adapter = new CustomSimpleCursorAdapter(activity, layoutResourceId, null, columns, id) {
				@Override
				public String convertSectionValue(String groupName) {
					String value;
					// Matching ignores case and accepts singular or plural. For example, "Speaker"
					// and "SPEAKERS" both map to the localized "speakers" string, and "chairs"
					// maps to the "chair" key.
					if (groupName.equalsIgnoreCase("moderators") || groupName.equalsIgnoreCase("moderator")) {
						value = LocalizationManager.getString("moderators");
					}
					else if (groupName.equalsIgnoreCase("speakers") || groupName.equalsIgnoreCase("speaker")) {
						value = LocalizationManager.getString("speakers");
					}
					else if (groupName.equalsIgnoreCase("chairs") || groupName.equalsIgnoreCase("chair")) {
						value = LocalizationManager.getString("chair");
					}
					else if (groupName.equalsIgnoreCase("author") || groupName.equalsIgnoreCase("authors")) {
						value = LocalizationManager.getString("authors");
					}
					else {
						// Any other category, such as "panel", falls back to the base adapter's
						// conversion.
						return super.convertSectionValue(groupName);
					}

					return value;

				}
			};
			break;
		case MAP:
			layoutResourceId = R.styleable.MEGAppList_LocationListLayout;
			columns = new String[] { EntityColumns.ROW_TOP };
			id = new int[] { R.id.rowTitle };
			// Only rows whose DISPLAY_AS_MAP column equals 1 are listed.
			queryProvider.query = EntityColumns.DISPLAY_AS_MAP + "=1";
			break;
		case BRAND:
			layoutResourceId = R.styleable.MEGAppList_BrandListLayout;
			columns = new String[] { EntityColumns.BRAND.TITLE };
			id = new int[] { R.id.rowTitle };

			break;
		case BOOTH:
			layoutResourceId = R.styleable.MEGAppList_BoothListLayout;
			columns = new String[] { EntityColumns.ROW_TOP };
			id = new int[] { R.id.rowTitle };

			String boothTable = getTableName(DatabaseEntityAliases.BOOTH);
			String trackTable = getTableName(DatabaseEntityAliases.TRACK);

			// The track's short title and colour are exposed as trackName and trackColor. The left
			// join keeps booths without a track, with those two columns null.
			queryProvider.projection = new String[] { boothTable + ".*", trackTable + "."
					+ EntityColumns.TRACK.SHORT_TITLE + " as trackName", trackTable + "." + EntityColumns.TRACK.COLOR
					+ " as trackColor" };

			// With booth table B and track table T, the join reads "left join T on T.uuid =
			// B.track_uuid".
			queryProvider.join = "left join " + trackTable + " on " + trackTable + ".uuid = " + boothTable
					+ ".track_uuid";
			// Grouping by the booth uuid leaves one row per booth, even if the join matches more
			// than once.
			queryProvider.groupBy = boothTable + "." + EntityColumns.UUID;
			queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.BOOTH);

			displayRowBottom = true;
			break;
		case SESSION:
			layoutResourceId = StylesAndThemesUtils.getAppListResourceId(activity,
					R.styleable.MEGAppList_SessionListLayout);
			columns = new String[] { EntityColumns.SESSION.ROW_TOP };
			id = new int[] { R.id.rowTitle };

			String sessionTable = getTableName(DatabaseEntityAliases.SESSION);
			// trackTable is declared in the BOOTH case and only assigned here. A switch body is
			// one scope, so moving or removing that declaration breaks this case.
			trackTable = getTableName(DatabaseEntityAliases.TRACK);

			queryProvider.projection = new String[] { sessionTable + ".*", trackTable + "."
					+ EntityColumns.TRACK.SHORT_TITLE + " as trackName", trackTable + "." + EntityColumns.TRACK.COLOR
					+ " as trackColor" };

			queryProvider.join = "left join " + trackTable + " on " + trackTable + "." + EntityColumns.UUID + " = "
					+ sessionTable + "." + EntityColumns.TRACK_UUID;
			queryProvider.groupBy = sessionTable + "." + EntityColumns.UUID;
			queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.SESSION);
			// Sessions are sectioned by start time, and convertSectionValue turns each group value
			// into a header.
			queryProvider.sectionColumnName = EntityColumns.SESSION.START_TIME_EPOCH;

			isStarInListEnabled = CurrentEventConfigurationProvider.isShowStarInListEnabled();

			displayRowBottom = true;
			adapter = new CustomSimpleCursorAdapter(activity, layoutResourceId, null, columns, id) {
				// Holds the value passed to setSectionValue for this adapter instance, and
				// getSectionValue returns it unchanged.
				String sectionValueMillis;

				@Override
				public String convertSectionValue(String groupName) {
					String formatedDate = groupName;
					// With the date selector on, and outside a favourites list, the group value is
					// parsed as a database time and formatted with the session section pattern. If
					// parsing gives null, the raw value is kept.
					if (CurrentEventConfigurationProvider.isShowDateSelectorEnabled() && !isFavoritesAdapter()) {
						Calendar calendar = DateTimeUtils.parseDatabaseTimeToCalendar(groupName);
						if (calendar != null) {

							formatedDate = (String) DateFormat.format(DateTimeUtils.getSessionSectionTimePattern(activity), calendar);
						}
					}
					else {
						try {
							// For the other path, a group of "1500" is formatted as 1500
							// milliseconds. A non-numeric group throws, is caught, and is shown as
							// it stands.
							long groupNameMillis = Long.parseLong(groupName);
							formatedDate = DateTimeUtils.getFormattedDate(activity, groupNameMillis);
						}
						catch (Exception exception) {
							// not a millisecond value, keep the raw section value
						}
					}
					return formatedDate;
				}

				@Override
				public void setSectionValue(String sectionValue) {
					sectionValueMillis = sectionValue;
				}

				@Override
				public String getSectionValue() {
					return sectionValueMillis;
				}

				@Override
				public void notifyDataSetChanged() {
					super.notifyDataSetChanged();
				}
			};
			// SESSION is the only case that switches on section display, passing the start time
			// column.
			adapter.setDisplaySection(true, queryProvider.sectionColumnName);
			break;
		case LISTS:
			// LISTS reuses the booth layout and shows only the title.
			layoutResourceId = R.styleable.MEGAppList_BoothListLayout;
			columns = new String[] { EntityColumns.TITLE };
			id = new int[] { R.id.rowTitle };
			displayRowBottom = false;
			break;
		case NODE:
			layoutResourceId = R.styleable.MEGAppList_LocationItemListLayout;
			columns = new String[] { EntityColumns.NODE.LABEL };
			id = new int[] { R.id.rowTitle };
			queryProvider.entity = DatabaseEntityAliases.NODE;
			// Lists only entrance nodes, sorted by label. Filtering also uses the label column.
			queryProvider.query = EntityColumns.NODE.NODE_TYPE + "='entrance'";
			queryProvider.sortOrder = EntityColumns.LABEL + " ASC";
			queryProvider.filterColumn = EntityColumns.LABEL;
			isLocationListItem = true;
			break;

		case BOOTH_LOCATION:
			// The layout comes from the MEGAppDetail styleable, not the app list styleable, and is
			// resolved here because this case builds its own adapter.
			layoutResourceId = StylesAndThemesUtils.getStyleableResourceId(activity, R.styleable.MEGAppDetail,
					R.styleable.MEGAppDetail_detailViewLocationSectionItemLayout);
			columns = new String[] { EntityColumns.ROW_TOP, EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER };
			id = new int[] { R.id.rowTitle, R.id.rowBottom };
			String locationTable = getTableName(DatabaseEntityAliases.LOCATION);
			String boothLocationTable = getTableName(DatabaseEntityAliases.BOOTH_LOCATION);

			queryProvider.entity = entity;
			// Joins each booth location to its location row through the LOCATION column and the
			// location uuid.
			queryProvider.join = " join " + locationTable + " on " + boothLocationTable + "."
					+ EntityColumns.BOOTH_LOCATION.LOCATION + "=" + locationTable + "." + EntityColumns.UUID;

			adapter = new CustomSimpleCursorAdapter(activity, layoutResourceId, null, columns, id) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);

					// The row layout must contain location_holder, because its children are looked
					// up without a null check.
					View layout = view.findViewById(R.id.location_holder);
					Cursor c = (Cursor) getItem(position);
					if (c != null && !c.isClosed()) {
						View rowBottom = layout.findViewById(R.id.rowBottom);
						TextView rowTitle = (TextView) layout.findViewById(R.id.rowTitle);

						// The title and booth number views are hidden when their column is empty,
						// and shown otherwise.
						if (TextUtils.isEmpty(c.getString(c.getColumnIndex(EntityColumns.ROW_TOP)))) {
							rowTitle.setVisibility(View.GONE);
						}
						else {
							rowTitle.setVisibility(View.VISIBLE);
						}
						if (TextUtils.isEmpty(c.getString(c.getColumnIndex(EntityColumns.BOOTH_NUMBER)))) {
							rowBottom.setVisibility(View.GONE);
						}
						else {
							rowBottom.setVisibility(View.VISIBLE);
						}
					}

					return view;
				}
			};

			break;
		case SESSION_LOCATION:
			layoutResourceId = StylesAndThemesUtils.getStyleableResourceId(activity, R.styleable.MEGAppDetail,
					R.styleable.MEGAppDetail_detailViewLocationSectionItemLayout);
			columns = new String[] { EntityColumns.ROW_TOP };
			id = new int[] { R.id.rowTitle };

			// Both variables are declared in earlier cases and only reassigned here, which the
			// shared switch scope allows.
			locationTable = getTableName(DatabaseEntityAliases.LOCATION);
			sessionTable = getTableName(DatabaseEntityAliases.SESSION);

			// Joins sessions to the location they reference, so each row is a location used by a
			// session.
			queryProvider.join = " join " + sessionTable + " on " + sessionTable + "." + EntityColumns.SESSION.LOCATION
					+ "=" + locationTable + "." + EntityColumns.UUID;

			queryProvider.entity = entity;
			adapter = new CustomSimpleCursorAdapter(activity, layoutResourceId, null, columns, id) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);

					View layout = view.findViewById(R.id.location_holder);
					if (layout != null) {
						Cursor c = (Cursor) getItem(position);
						if (c != null && !c.isClosed()) {
							if (TextUtils.isEmpty(c.getString(c.getColumnIndex(EntityColumns.ROW_TOP)))) {

								layout.findViewById(R.id.rowTitle).setVisibility(View.GONE);
							}
							else {
								layout.findViewById(R.id.rowTitle).setVisibility(View.VISIBLE);
							}
						}
						// rowBottom is hidden on every row that has a holder, even when the cursor
						// is unusable.
						layout.findViewById(R.id.rowBottom).setVisibility(View.GONE);
					}

					return view;
				}
			};

			break;
		case EVENT_NEWS_ENCLOSURES:
			layoutResourceId = R.layout.detail_view_document_list_item;
			// Empty mappings leave all binding to getView, which fills the title, icon and format
			// from the enclosure row.
			columns = new String[] {};
			id = new int[] {};

			adapter = new CustomSimpleCursorAdapter(activity, R.layout.detail_view_document_list_item, null, columns, id) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);

					Cursor c = (Cursor) getItem(position);
					String title = Utils.splitAndGetLast(
							c.getString(c.getColumnIndex(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_URL)), "/");
					TextView titleView = (TextView) view.findViewById(R.id.value);
					titleView.setText(title);

					ImageView iconView = (ImageView) view.findViewById(R.id.document_icon);
					iconView.setImageResource(R.drawable.km_detail_view_document_download_icon);
					iconView.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());

					TextView formatView = (TextView) view.findViewById(R.id.file_format);
					String fileType = c.getString(c.getColumnIndex(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_TYPE));
					fileType = Utils.splitAndGetLast(fileType, "/");
					formatView.setText(fileType);

					// Only the first row hides its divider. Both branches set visibility because
					// recycled views keep their last state.
					if (position == 0) {
						view.findViewById(R.id.item_divider).setVisibility(View.GONE);
					}
					else {
						view.findViewById(R.id.item_divider).setVisibility(View.VISIBLE);
					}
					return view;
				}
			};
			adapter.setDetailSectionEntity(entity);
			break;
		default:
			break;
		}

		// Cases that built no adapter get a plain one, after their styleable index is turned into
		// a layout id.
		if (adapter == null) {
			layoutResourceId = StylesAndThemesUtils.getAppListResourceId(activity, layoutResourceId);
			adapter = new CustomSimpleCursorAdapter(activity, layoutResourceId, null, columns, id);
		}
		// These setters run on every adapter from this method, whether a case created it or the
		// tail did.
		adapter.setIsDocument(isDocument);
		adapter.setStarInListEnabled(isStarInListEnabled);
		adapter.setIsLocationListItem(isLocationListItem);
		adapter.setQueryProvider(queryProvider);
		adapter.setCellSwipeEnabled(cellSwipeEnabled);
		adapter.setDisplayRowBottom(displayRowBottom);

		return adapter;

	}

	/**
	 * Wraps each spinner row in the event primary colour with the event font colour. Both colours
	 * are read on every getView, so rows pick up the current configuration.
	 */
	public static MEGArrayAdapter getArrayAdapterForFilterTitle(Context context, int resource, String[] objects) {
		MEGArrayAdapter mainFilterTitleAdapter = new MEGArrayAdapter(context, resource, android.R.id.text1, objects) {

			@Override
			@NonNull
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {

				View view = super.getView(position, convertView, parent);

				view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
				((TextView) view.findViewById(android.R.id.text1))
						.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());

				return view;
			}
		};
		return mainFilterTitleAdapter;
	}

	/**
	 * Unlike the plain filter title, this keeps the layout's background and shows a filter icon in
	 * the colour slot.
	 */
	public static MEGArrayAdapter getArrayAdapterForSessionsFilterTitle(Context context, int resource, String[] objects) {
		MEGArrayAdapter mainFilterTitleAdapter = new MEGArrayAdapter(context, resource, android.R.id.text1, objects) {

			@Override
			@NonNull
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {

				View view = super.getView(position, convertView, parent);
				((TextView) view.findViewById(android.R.id.text1))
						.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());

				// The resource passed in must contain spinnerColorContainer and spinnerColor,
				// otherwise these calls throw a NullPointerException.
				View trackColorViewContainer = view.findViewById(R.id.spinnerColorContainer);
				trackColorViewContainer.setVisibility(View.VISIBLE);
				ImageView trackColorView = (ImageView) view.findViewById(R.id.spinnerColor);
				trackColorView.setImageResource(R.drawable.km_filter_list_icon);
				trackColorView.setVisibility(View.VISIBLE);

				return view;
			}
		};
		return mainFilterTitleAdapter;
	}

	/**
	 * Returns a document adapter with no cursor yet. The caller has to supply one, and only the
	 * query provider is set here.
	 */
	public static CustomSimpleCursorAdapter getRelatedDocumentsKMAdapter(FragmentActivity fragmentActivity) {

		String[] columns = new String[] { EntityColumns.DOCUMENT.ROW_TOP };
		int[] id = new int[] { R.id.rowTitle };

		ListQueryProvider queryProvider = new ListQueryProvider();
		queryProvider.entity = DatabaseEntityAliases.DOCUMENT;
		queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.DOCUMENT);

		CustomSimpleCursorAdapter documentAdapter = new CustomSimpleCursorAdapter(fragmentActivity,
				R.layout.detail_view_document_list_item, null, columns, id) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				Cursor c = (Cursor) getItem(position);
				// The title is read from the TITLE column and written to R.id.value. The binder
				// separately maps DOCUMENT.ROW_TOP to rowTitle.
				String title = c.getString(c.getColumnIndex(EntityColumns.TITLE));
				TextView titleView = (TextView) view.findViewById(R.id.value);
				titleView.setText(title);

				ImageView iconView = (ImageView) view.findViewById(R.id.document_icon);
				iconView.setImageResource(R.drawable.km_detail_view_document_download_icon);
				iconView.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());

				TextView formatView = (TextView) view.findViewById(R.id.file_format);
				String fileType = c.getString(c.getColumnIndex(EntityColumns.FILETYPE));
				formatView.setText(fileType);

				// Hides the divider above the first row only, and resets it on recycled rows.
				if (position == 0) {
					view.findViewById(R.id.item_divider).setVisibility(View.GONE);
				}
				else {
					view.findViewById(R.id.item_divider).setVisibility(View.VISIBLE);
				}
				return view;
			}
		};
		documentAdapter.setQueryProvider(queryProvider);
		return documentAdapter;
	}

	public static CustomSimpleCursorAdapter getLocationDialogueAdapter(FragmentActivity fragmentActivity,
			ListQueryProvider queryProvider) {
		// Runs the provider's query on the calling thread, and the resulting cursor is handed to
		// the adapter at construction.
		Cursor locationsCursor = DBQueriesProvider.getQueryForListQueryProvider(fragmentActivity,
				queryProvider, null, null).toCursor(fragmentActivity);

		String[] columnNames = new String[] { EntityColumns.ROW_TOP };
		int[] columns = new int[] { R.id.rowTitle };

		CustomSimpleCursorAdapter adapter = new CustomSimpleCursorAdapter(fragmentActivity, R.layout.list_item_common_2,
				locationsCursor, columnNames, columns) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);
				hideDivider(view);
				setTitle(position, view);
				return view;
			}

			private void setTitle(int position, View view) {
				Cursor cursor = (Cursor) getItem(position);
				TextView rowTitle = (TextView) view.findViewById(R.id.rowTitle);
				// Joins the two columns with " / ", so a location "Hall A" with booth "12" shows
				// as "Hall A / 12".
				String rowTitleText = cursor.getString(cursor.getColumnIndex(EntityColumns.ROW_TOP)) + " / "
						+ cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTH_NUMBER));
				rowTitle.setText(rowTitleText);
				rowTitle.setVisibility(View.VISIBLE);
			}
		};
		adapter.setQueryProvider(queryProvider);
		adapter.setIsLocationListItem(true);
		adapter.setStarInListEnabled(false);
		return adapter;
	}

	public static CustomSimpleCursorAdapter getBoothsDialogueAdapter(Context context, ListQueryProvider queryProvider,
			Cursor boothsCursor) {
		// context must be a FragmentActivity, or this cast throws a ClassCastException.
		CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId((FragmentActivity) context,
				DatabaseEntityAliases.BOOTH);
		// Replaces the query provider that adapterForId attached for BOOTH.
		adapter.setQueryProvider(queryProvider);
		// changeCursor also closes any previous cursor; the fresh adapter has none.
		adapter.changeCursor(boothsCursor);
		// These overrides must come after adapterForId, whose tail has already set both flags.
		adapter.setIsLocationListItem(false);
		adapter.setStarInListEnabled(false);
		return adapter;
	}
}
