/*
 * Shows one database entity, identified by a meglink, as a list of expandable sections, each
 * backed by its own section adapter inside one DetailViewAdapter. The meglink yields the entity's
 * uuid and alias, and these drive every query. On each resume one loader fetches the entity's own
 * row, which feeds the shared action-listener manager. The static sections (share, note,
 * static_buttons, rate_me) are added straight away, and every other section gets a loader whose id
 * is its index in the section title list. onLoadFinished maps each finished loader back to its
 * section name and builds the matching adapter at that same group position. The fragment also
 * reloads its sections when a package-update broadcast arrives while it is resumed.
 */
package com.meldavo.detailview;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.adapters.DetailViewAdapter;
import com.meldavo.adapters.DetailViewWrapperExpandableListAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.adapters.RatingDetailAdapter;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.sections.DescriptionInTextViewSectionAdapter;
import com.meldavo.detailview.sections.DescriptionInWebviewSectionAdapter;
import com.meldavo.detailview.sections.FeedEntryAdapter;
import com.meldavo.detailview.sections.ImageSectionAdapter;
import com.meldavo.detailview.sections.ImageTitleSectionAdapter;
import com.meldavo.detailview.sections.NoteSectionAdapter;
import com.meldavo.detailview.sections.PortraitAdapter;
import com.meldavo.detailview.sections.SessionInfoSectionAdapter;
import com.meldavo.detailview.sections.SingleButtonAdapter;
import com.meldavo.detailview.sections.StaticButtonsAdapter;
import com.meldavo.detailview.sections.TitleSectionAdapter;
import com.meldavo.detailview.sections.TopicsSectionAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.StylesAndThemesUtils;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class DetailViewWithSectionsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

	/**
	 * Loader id for the entity's own row. Section loaders use their list index as id, so the two
	 * stay apart only while the section list has fewer than 1000 entries.
	 */
	int LOAD_CURSOR_VALUES_FOR_ENTITY = 1000;
	String meglink;
	String uuid;
	DatabaseEntityHelper.DatabaseEntityAliases alias;
	/**
	 * Ordered section names. An entry's index is used three ways: as its loader id, as the group
	 * position passed to addGroup, and as the lookup key in onLoadFinished.
	 */
	List<String> detailViewSectionTitlesList;
	ContactDetail contactDetails = null;
	DetailViewFloatingGroupExpandableListView listView;
	DetailViewAdapter detailViewAdapter;
	DetailViewWrapperExpandableListAdapter wrapperAdapter;
	private Cursor locationCursor;
	private String title;
	DetailViewActionListenerManager onClickListenersManager;
	RatingDetailAdapter ratingDetailAdapter;
	int locationCount = 0;
	private ContentValues contentValues;
	int noteSectionPosition = 0;
	boolean titleShown = true;
	boolean topicsShown = true;
	boolean rateMeShown = false;
	/**
	 * Read only in onCreate, so setDrawerIndicatorVisibility has to be called before the fragment
	 * is created for it to take effect.
	 */
	boolean isDrawerIndicatorVisibile = false;
	/**
	 * The note section's adapter, captured in addNoteSectionAdapterInDetailViewAdapter.
	 * scrollToNoteListener forwards clicks to it.
	 */
	private View.OnClickListener onNoteClickListener;
	private boolean isCollapseDisabled = true;

	/**
	 * Leaves meglink, uuid and alias unset. They are filled by restoreInstanceState, and onStart
	 * and onCreateView need alias to be set.
	 */
	public DetailViewWithSectionsFragment() {
	}

	/**
	 * Both uuid and alias are derived from the meglink, so a meglink that can't be parsed leaves
	 * the fragment without an entity to query.
	 */
	public DetailViewWithSectionsFragment(String meglink) {
		this.meglink = meglink;
		uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
		alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
	}

	/**
	 * Builds the fragment through the meglink constructor, which already derives uuid and alias
	 * from the same meglink.
	 */
	public static DetailViewWithSectionsFragment getInstance(String meglink) {
		DetailViewWithSectionsFragment fragment = new DetailViewWithSectionsFragment(meglink);
		fragment.uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
		fragment.alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies whatever visibility was set through setDrawerIndicatorVisibility before
		// creation.
		configureDrawerIndicatorVisibility(isDrawerIndicatorVisibile);
	}

	// scrolls to the end of the list and forwards the click to the note section
	View.OnClickListener scrollToNoteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Selecting the last row brings the bottom of the list into view. The forwarded click
			// then goes to the note adapter, which is read at click time, so it works even when
			// static_buttons is built before the note section.
			if (listView != null) {
				listView.setSelection(listView.getCount()-1);
			}
			if (onNoteClickListener != null) {
				onNoteClickListener.onClick(v);
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Analytics label combines the alias name and the uuid, for example "Detail view
		// (SESSION):<uuid>" for an entity whose alias is SESSION.
		LoggingUtils.logViewInGA("Detail view (" + alias.name() + "):" + uuid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.detail_view_fragment, null);
		// The listener manager is created before any adapter so every section adapter and
		// onChildClick share one instance. Entity values and contact details are pushed into it
		// later, in onLoadFinished.
		onClickListenersManager = new DetailViewActionListenerManager(getActivity(), alias, uuid);
		detailViewSectionTitlesList = DetailViewSectionManager.getDetailViewSectionTitlesList(alias);
		// Merges the static sections into the list before any loader starts, because their
		// insertion shifts the indices that later become loader ids and group positions.
		addStaticSections();

		// setting the list view
		detailViewAdapter = new DetailViewAdapter(getActivity());
		detailViewAdapter.setOnClickListenersManager(onClickListenersManager);
		wrapperAdapter = new DetailViewWrapperExpandableListAdapter(detailViewAdapter);
		listView = (DetailViewFloatingGroupExpandableListView) view.findViewById(R.id.detail_view_list);
		// A cache color hint of 0 (transparent) keeps the scroll cache from painting a solid color
		// behind rows.
		listView.setCacheColorHint(0);
		listView.setAdapter(wrapperAdapter);
		listView.setFastScrollEnabled(true);
		listView.setOnChildClickListener(this);
		// When collapsing is disabled the groups get no indicator and no group-click handling
		// here, so expandSections is what keeps them open.
		if (isCollapseDisabled) {
			listView.setGroupIndicator(null);
			listView.setOnGroupClickListener(null);
		} else {
			listView.setGroupIndicator(StylesAndThemesUtils.getDrawableWithColorFilling(getContext(), R.drawable.detail_view_group_indicator_selector,
					CurrentEventConfigurationProvider.getEventPrimaryColor()));
			listView.setOnGroupClickListener(this);
		}
		listView.setOnAdsTitleBarListener(getAdsTitleBarListener());
		listView.setContext(getActivity());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The entity row is restarted on every resume, so contentValues and rate-me visibility
		// reflect the current database.
		getLoaderManager().restartLoader(LOAD_CURSOR_VALUES_FOR_ENTITY, null, this);
		// Clears all child adapters and rebuilds every section. Static sections appear at once and
		// loader-backed ones arrive through onLoadFinished.
		startLoadersForSections();
		// Paired with the unregister in onPause, so the receiver is only active while the fragment
		// is resumed.
		registerBroadcastReceivers();
		getActivity().setTitle(MeglinkUtils.getTitleForEntity(alias, title));
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterBroadcastReceivers();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		CursorLoader loader = null;
		// Loader 1000 reads the first row of the entity whose UUID column matches uuid. Any other
		// id is treated as an index into detailViewSectionTitlesList.
		if (loaderId == LOAD_CURSOR_VALUES_FOR_ENTITY) {
			loader = DBQueriesProvider.getFirstRowQueryForEntity(getActivity(), alias, EntityColumns.UUID, uuid, true).toCursorLoader(getActivity());
		} else {
			String section = detailViewSectionTitlesList.get(loaderId);
			// Contact details come from their own table query, not from the section query factory.
			if (section.equalsIgnoreCase("contact_details")) {
				DBQuery dbQuery = ContactDetail.getContactDetailDBQueryForEntity(getActivity(), uuid, alias);
				loader = dbQuery.toCursorLoader(getActivity());
			} else {
				ListQueryProvider queryProvider = DetailViewSectionQueryFactory.getQueryForDetailViewSection(getActivity(), section, meglink);
				// When the factory has no query for a section, null is returned and that section
				// gets no loader.
				if (queryProvider != null) {
					loader =
							DBQueriesProvider.getQueryForListQueryProvider(getActivity(), queryProvider, null, null).toCursorLoader(getActivity());
				}
			}
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null or empty cursor builds no section, but the groups are still expanded and the
		// options menu refreshed below.
		if (cursor != null && cursor.getCount() > 0) {
			int position = loader.getId();
			if (position == LOAD_CURSOR_VALUES_FOR_ENTITY) {
				// The entity row seeds the listener manager with all column values and contact
				// details, then decides whether rating is offered.
				if (cursor.moveToFirst()) {
					setContentValues(cursor);
					setContactDetails();
					setRateMeVisibility(cursor);
				}
			} else {
				try {
					String section = detailViewSectionTitlesList.get(position);
					// Section headings come from localization keys formed as "tab_title_" plus the
					// section name, for example "tab_title_description".
					String sectionTitle = LocalizationManager.getString("tab_title_" + section);

					if (section.equalsIgnoreCase("image_title")) {
						addImageTitleSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					} else if (section.equalsIgnoreCase("image")) {
						addImageSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					} else if (section.equalsIgnoreCase("topics") && topicsShown) {
						addTopicsSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					} else if ((section.equalsIgnoreCase("title") && titleShown)) {
						addTitleSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					} else if ((section.equalsIgnoreCase("header") && titleShown)) {
						addImageTitleSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					} else if (section.equalsIgnoreCase("session_info")) {
						addSessionInfoSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					} else if (section.equalsIgnoreCase("description")) {
						// The event configuration decides whether the description is rendered as
						// HTML in a WebView adapter or as plain text.
						if (CurrentEventConfigurationProvider.isShowDescriptionInWebviewEnabled()) {
							addDescriptionInWebviewSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
						} else {
							addDescriptionInTextViewSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
						}
					} else if (section.equalsIgnoreCase("contact_details")) {
						addContactDetailsSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					} else if (section.equalsIgnoreCase("feed_header")) {
						addFeedHeaderSection(cursor, section, position);
					} else if (section.equalsIgnoreCase("portrait")) {
						addPortraitSection(cursor, section, position, sectionTitle);
					} else if (section.equalsIgnoreCase("km_dozent")) {
						addKMDozentSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					} else if (section.equalsIgnoreCase("km_art")) {
						addKMArtSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					} else if (section.equalsIgnoreCase("km_themenschwerpunkt")) {
						addKMThemenschwerpunktSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					} else if (section.equalsIgnoreCase("note")) {
						addNoteSectionAdapterInDetailViewAdapter(sectionTitle, position, LocalizationManager.getString("tab_title_note"));
					} else if (section.equalsIgnoreCase("rate_me")) {
						addRatingSectionAdapterInDetailViewAdapter(sectionTitle, position, "rate_me");
					} else {
						// feed_enclosures uses the generic adapter but swaps its heading for the
						// related-documents title.
						if (section.equalsIgnoreCase("feed_enclosures")){
							sectionTitle = LocalizationManager.getString("tab_title_related_documents");
						}
						addSimpleCursorSectionAdapterInDetailViewAdapter(cursor, section, position, sectionTitle);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Runs after every finished loader, expanding all groups present so far, including ones
		// added earlier.
		expandSections();
		// update the ActionBar options menu
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true consumes the click, so the list does not toggle the group again after
		// this handler has already done it.
		if (!isCollapseDisabled) {
			if (parent.isGroupExpanded(groupPosition)) {
				parent.collapseGroup(groupPosition);
			} else {
				parent.expandGroup(groupPosition);
			}
		}
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The group position is used directly as the index into detailViewAdapter. The listener
		// manager decides whether the child click was handled.
		final MegCursorAdapter cursorAdapter = detailViewAdapter.getGroup(groupPosition);
		return onClickListenersManager.onListChildClickListener(cursorAdapter, childPosition);
	}

	@Override
	public void setTitle(String title) {
		// Stores the title already formatted for the alias. The title and image-title section
		// adapters receive it when they are built.
		this.title = MeglinkUtils.getTitleForEntity(alias, title);
	}

	public String getUuid() {
		return uuid;
	}

	public void setTitleShown(boolean titleShown) {
		this.titleShown = titleShown;
	}

	public void setTopicsShown(boolean topicsShown) {
		this.topicsShown = topicsShown;
	}

	public void setDrawerIndicatorVisibility(boolean visibility) {
		isDrawerIndicatorVisibile = visibility;
	}

	private void setContactDetails() {
		// Skipped when uuid is empty, which leaves contactDetails null in the listener manager.
		if (!TextUtils.isEmpty(uuid)) {
			contactDetails = ContactDetail.getContactDetailsForEntity(getActivity(), uuid, alias);
			onClickListenersManager.setContactDetails(contactDetails);
		}
	}

	private void setContentValues(Cursor cursor) {
		// A fresh ContentValues is built from the cursor's current row and handed to the listener
		// manager, so actions work on the latest loaded values.
		contentValues = new ContentValues();
		DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
		onClickListenersManager.setContentValues(contentValues);
	}

	private void setRateMeVisibility(Cursor cursor) {
		// Rating is offered once the session has ended. For example, an end time an hour before
		// now gives rateMeShown true, and one an hour after gives false.
		int index = cursor.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH);
		if (index > -1) {
			String endTimeString = cursor.getString(index);
			// If the column exists but holds an empty value, rateMeShown keeps its previous value,
			// which is false at start.
			if (!TextUtils.isEmpty(endTimeString)) {
				Calendar endTime = DateTimeUtils.parseDatabaseTimeToCalendar(endTimeString);
				rateMeShown = endTime.getTime().getTime() < System.currentTimeMillis();
			}
		} else {
			// Entities without an end-time column always allow rating.
			rateMeShown = true;
		}
		// Only an already-created rating adapter is updated. It exists only if a rate_me section
		// was built before this row arrived.
		if (ratingDetailAdapter != null) ratingDetailAdapter.setShowRate(rateMeShown);
		if (ratingDetailAdapter != null) ratingDetailAdapter.notifyDataSetChanged();
	}

	private void addStaticSections() {
		LinkedHashMap<String, Integer> staticSections = DetailViewSectionManager.getDetailViewStaticSectionTitlesList(alias);
		// Inserts in the map's iteration order with List.add(index, …), which shifts later
		// entries. For example, [title, description] with share→1 then note→3 becomes [title,
		// share, description, note]. An index beyond the current size throws
		// IndexOutOfBoundsException.
		for (String key : staticSections.keySet()) {
			Integer sectionPosition = staticSections.get(key);
			// A name already in the list keeps its existing place and is not inserted twice.
			if (!detailViewSectionTitlesList.contains(key)) {
				detailViewSectionTitlesList.add(sectionPosition, key);
			}
		}
	}

	private void startLoadersForSections() {
		// Clearing first keeps a repeat call from onResume or updateFragment from stacking
		// duplicate groups.
		detailViewAdapter.clearAllChildAdapters();
		if (detailViewSectionTitlesList != null) {
			for (String section : detailViewSectionTitlesList) {
				try {
					String sectionTitle;
					// indexOf returns the first occurrence, so a duplicated name maps both entries
					// to the same position and loader id.
					int sectionPosition = detailViewSectionTitlesList.indexOf(section);
					// Matched case-sensitively here, unlike the equalsIgnoreCase matching in
					// onLoadFinished. Only the four static names are built without a query.
					switch (section) {
						case "share":
							sectionTitle = LocalizationManager.getString("tab_title_share");
							addShareSectionAdapterInDetailViewAdapter(section, sectionPosition, sectionTitle);
							break;
						case "note":
							sectionTitle = LocalizationManager.getString("tab_title_note");
							addNoteSectionAdapterInDetailViewAdapter(section, sectionPosition, sectionTitle);
							break;
						case "static_buttons":
							sectionTitle = LocalizationManager.getString("tab_title_actions");
							addStaticButtonsSectionAdapterInDetailViewAdapter(section, sectionPosition, sectionTitle, scrollToNoteListener);
							break;
						case "rate_me":
							addRatingSectionAdapterInDetailViewAdapter(section, sectionPosition, "rate_me");
							break;
						default:
							// restartLoader discards any earlier result for this id, so the
							// section is rebuilt from a new query.
							getLoaderManager().restartLoader(sectionPosition, null, this);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void expandSections() {
		// Expands by group count, so groups added by later loaders are picked up on the next call.
		for (int i = 0; i < detailViewAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	public void updateFragment() {
		// The meglink is checked against the database. An accessible entity has its sections
		// reloaded, and otherwise the fragment is closed.
		boolean detailViewAccessible = DatabaseUtils.isMeglinkAccessible(getActivity(), meglink);
		if (detailViewAccessible) {
			try {
				startLoadersForSections();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			BaseFragment lastFragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			// The top fragment is removed only when the container currently shows a detail view.
			// This check is on the type, not on this exact instance.
			if (lastFragment instanceof DetailViewWithSectionsFragment) {
				FragmentUtils.removeLastFragmentFromStack(getActivity());
			}
		}
	}

	// ////////////////////////////
	// section adapters
	// ////////////////////////////

	private void addRatingSectionAdapterInDetailViewAdapter(String section, int sectionPosition, String sectionTitle) {
		// The reference is kept so setRateMeVisibility can update the adapter after the entity row
		// loads. Each rebuild replaces it.
		ratingDetailAdapter = DetailViewSectionAdapterFactory.getRatingSection(getActivity(), meglink);
		ratingDetailAdapter.setDetailSectionTitle(sectionTitle);
		ratingDetailAdapter.setDetailSection(section);
		ratingDetailAdapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, ratingDetailAdapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addContactDetailsSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
		ContactDetailAdapter adapter = DetailViewSectionAdapterFactory.getContactDetailsSection(getActivity(), meglink);
		// The contact adapter reads the loaded cursor together with the alias, and its entity is
		// marked as CONTACT_DETAIL rather than the viewed entity.
		adapter.initContactDetails(cursor, alias);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		adapter.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addDescriptionInWebviewSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
		// Reads the DESCRIPTION column. Its text-view counterpart below reads the same column.
		DescriptionInWebviewSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInWebViewSectionAdapter(getActivity(), EntityColumns.DESCRIPTION);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addDescriptionInTextViewSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
		DescriptionInTextViewSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInTextViewSectionAdapter(getActivity(), EntityColumns.DESCRIPTION);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addTitleSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
		TitleSectionAdapter adapter = DetailViewSectionAdapterFactory.getTitleSection(getActivity(), meglink);
		adapter.swapCursor(cursor);
		// Uses the title set through setTitle, so setTitle must run before this section loads for
		// the title to appear.
		adapter.setTitle(title);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addStaticButtonsSectionAdapterInDetailViewAdapter(String section, int sectionPosition, String sectionTitle, View.OnClickListener onNoteClickListener) {
		// The listener given here is scrollToNoteListener from startLoadersForSections. It lets a
		// button both scroll to the note section and forward the click to the note adapter.
		StaticButtonsAdapter networkingButtonsAdapter = DetailViewSectionAdapterFactory.getStaticButtonsSection(getActivity(), meglink, onNoteClickListener);
		networkingButtonsAdapter.setDetailSectionTitle(sectionTitle);
		networkingButtonsAdapter.setDetailSection(section);
		// Unlike the other builders, this one does not call notifyDataSetChanged itself, so the
		// group shows when a later section notifies.
		detailViewAdapter.addGroup(sectionPosition, networkingButtonsAdapter);
	}

	private void addSessionInfoSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
		SessionInfoSectionAdapter adapter = DetailViewSectionAdapterFactory.getSessionInfoSection(getActivity(), meglink);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addImageSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
		ImageSectionAdapter adapter = DetailViewSectionAdapterFactory.getImageSection(getActivity(), meglink);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		// The image adapter is told which entity it belongs to, using the viewed entity's alias.
		adapter.setDetailSectionEntity(alias);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addTopicsSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
		// Reads the TOPICS column of the loaded section cursor.
		TopicsSectionAdapter adapter = DetailViewSectionAdapterFactory.getTopicsSectionAdapter(getActivity(), EntityColumns.TOPICS);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setDetailSectionEntity(alias);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addImageTitleSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
		ImageTitleSectionAdapter adapter = DetailViewSectionAdapterFactory.getImageTitleSection(getActivity(), meglink);
		adapter.swapCursor(cursor);
		// Also used for the header section, so both headings show the title from setTitle.
		adapter.setTitle(title);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setDetailSectionEntity(alias);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addShareSectionAdapterInDetailViewAdapter(String section, int sectionPosition, String sectionTitle) {
		// The share section needs no cursor and only the meglink.
		SingleButtonAdapter adapter = DetailViewSectionAdapterFactory.getShareSection(getActivity(), meglink);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addNoteSectionAdapterInDetailViewAdapter(String section, int sectionPosition, String sectionTitle) {
		NoteSectionAdapter adapter = DetailViewSectionAdapterFactory.getNoteSection(getActivity(), meglink);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		// The note adapter doubles as the click listener that scrollToNoteListener forwards to.
		noteSectionPosition = sectionPosition;
		onNoteClickListener = adapter;
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addFeedHeaderSection(Cursor cursor, String section, int sectionPosition) {
		// The feed header has no section heading and is tied to the EVENT_NEWS entity.
		FeedEntryAdapter adapter = DetailViewSectionAdapterFactory.getFeedHeaderSection(getActivity());
		adapter.swapCursor(cursor);
		adapter.setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addPortraitSection(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
		// The portrait adapter holds the parent adapter and its own group index, taken from what
		// addGroup returns rather than the requested position.
		PortraitAdapter adapter = new PortraitAdapter(getActivity(), detailViewAdapter);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		int positionInVector = detailViewAdapter.addGroup(sectionPosition, adapter);
		adapter.setGroupPosition(positionInVector);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addKMThemenschwerpunktSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
		// Same text adapter as the description, bound to the KM_THEMENSCHWERPUNKT column.
		DescriptionInTextViewSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInTextViewSectionAdapter(getActivity(), EntityColumns.KM_THEMENSCHWERPUNKT);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addKMArtSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
		// Same text adapter, bound to the KM_ART column.
		DescriptionInTextViewSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInTextViewSectionAdapter(getActivity(), EntityColumns.KM_ART);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	private void addKMDozentSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
		// Same text adapter, bound to the KM_DOZENT column.
		DescriptionInTextViewSectionAdapter adapter = DetailViewSectionAdapterFactory.getDescriptionInTextViewSectionAdapter(getActivity(), EntityColumns.KM_DOZENT);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setMeglink(meglink);
		detailViewAdapter.addGroup(sectionPosition, adapter);
		detailViewAdapter.notifyDataSetChanged();
	}

	// adapter for sections without a dedicated section adapter
	private void addSimpleCursorSectionAdapterInDetailViewAdapter(Cursor cursor, String section, int sectionPosition, String sectionTitle) {
		MegCursorAdapter adapter = DetailViewSectionAdapterFactory.getDetailViewSectionAdapter(getActivity(), section, meglink);
		// The factory returns null for sections it doesn't know, and such a section is left out of
		// the list.
		if (adapter != null) {
			adapter.changeCursor(cursor);
			adapter.setDetailSectionTitle(sectionTitle);
			adapter.setDetailSection(section);
			// The adapter is given back its own query provider.
			adapter.setQueryProvider(adapter.getQueryProvider());
			adapter.setUuidFromMeglink(meglink);
			detailViewAdapter.addGroup(sectionPosition, adapter);
			detailViewAdapter.notifyDataSetChanged();
		}
	}

	// ///////////////////////
	// register broadcasts with their receivers
	// ///////////////
	private void registerBroadcastReceivers() {
		// Listens only for the package-update action. onReceive filters further by package name.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
	}

	private void unregisterBroadcastReceivers() {
		try {
			// Exceptions are logged instead of thrown, so a pause without a matching registration
			// does not crash.
			if (broadcastReceiver != null) getActivity().unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only an update for the android_i18n package triggers a reload, which rebuilds the
			// sections and their localized headings.
			if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED") && intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME").equals("android_i18n")) {
				updateFragment();
			}
		}
	};

	@Override
	public void saveInstanceState(Bundle outState) {
		// alias is stored by enum name and resolved back in restoreInstanceState. It must be
		// non-null here or name() throws.
		outState.putString("meglink", meglink);
		outState.putString("alias", alias.name());
		outState.putString("uuid", uuid);
		super.saveInstanceState(outState);
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		// A null bundle leaves the fields as they were set by the constructor.
		if (savedInstanceState != null) {
			meglink = savedInstanceState.getString("meglink");
			uuid = savedInstanceState.getString("uuid");
			alias = DatabaseEntityHelper.resolveToDatabaseEntity(savedInstanceState.getString("alias"));
		}
	}
}
