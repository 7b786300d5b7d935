/*
 * Builds the list adapters that fill each section of an item's detail screen. Most methods take a
 * meglink and read two things from it through MeglinkUtils: the parent entity alias and the item
 * UUID. From these they choose a layout, a column-to-view mapping or an SQL filter. The
 * related-list sections start from the ordinary list adapter that AdapterFactory gives for the
 * listed entity, prepared by relatedEntitySection. They then rewrite that adapter's
 * ListQueryProvider (where clause, join, projection) so that only rows tied to the parent item
 * stay. getDetailViewSectionAdapter maps a section name to one of these builders; the remaining
 * public and package methods build the fixed sections directly. The class keeps no state, and
 * every method is static.
 */
package com.meldavo.detailview;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.adapters.RatingDetailAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.sections.ButtonsAdapter;
import com.meldavo.detailview.sections.DescriptionInTextViewSectionAdapter;
import com.meldavo.detailview.sections.DescriptionInWebviewSectionAdapter;
import com.meldavo.detailview.sections.FeedEntryAdapter;
import com.meldavo.detailview.sections.ImageSectionAdapter;
import com.meldavo.detailview.sections.ImageTitleSectionAdapter;
import com.meldavo.detailview.sections.NetworkingButtonsAdapter;
import com.meldavo.detailview.sections.NetworkingTagsAdapter;
import com.meldavo.detailview.sections.NoteSectionAdapter;
import com.meldavo.detailview.sections.SessionInfoSectionAdapter;
import com.meldavo.detailview.sections.SingleButtonAdapter;
import com.meldavo.detailview.sections.StaticButtonsAdapter;
import com.meldavo.detailview.sections.SurveySectionAdapter;
import com.meldavo.detailview.sections.TitleSectionAdapter;
import com.meldavo.detailview.sections.TopicsSectionAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.NotesManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static factory for detail-view section adapters; nothing here needs an instance.
 */
public class DetailViewSectionAdapterFactory {

	/**
	 * Compares sectionName case-insensitively against the DetailViewSections constants in the
	 * order written, so "Related_Products" also selects the related-products builder. Names
	 * without a branch here, such as "title" or "note", fall through and return null; those
	 * sections are built by the dedicated methods further down. sectionName must be non-null
	 * because equalsIgnoreCase is called on it. The meglink is passed only to builders that filter
	 * by the parent item.
	 */
	public static MegCursorAdapter getDetailViewSectionAdapter(FragmentActivity fragmentActivity, String sectionName, String meglink) {
		if (sectionName.equalsIgnoreCase(DetailViewSections.RELATED_PRODUCTS)) {
			return getRelatedProductsSectionAdapter(fragmentActivity);
		} else if (sectionName.equalsIgnoreCase(DetailViewSections.CONTACT_PERSON)) {
			return getContactPersonSectionAdapter(fragmentActivity, meglink);
		} else if (sectionName.equalsIgnoreCase(DetailViewSections.BRANDS)) {
			return getBrandsSectionAdapter(fragmentActivity);
		} else if (sectionName.equalsIgnoreCase(DetailViewSections.RELATED_DOCUMENTS)) {
			return getRelatedDocumentsSectionAdapter(fragmentActivity);
		} else if (sectionName.equalsIgnoreCase(DetailViewSections.RELATED_CATEGORIES)) {
			return getRelatedCategoriesSectionAdapter(fragmentActivity,meglink);
		} else if (sectionName.equalsIgnoreCase(DetailViewSections.RELATED_COMPANIES)) {
			return getRelatedCompaniesSectionAdapter(fragmentActivity,meglink);
		} else if (sectionName.equalsIgnoreCase(DetailViewSections.RELATED_SESSIONS)) {
			return getRelatedSessionsSectionAdapter(fragmentActivity, meglink);
		} else if (sectionName.equalsIgnoreCase(DetailViewSections.RELATED_PEOPLE)) {
			return getRelatedPeopleSectionAdapter(fragmentActivity, meglink);
		} else if (sectionName.equalsIgnoreCase(DetailViewSections.SURVEY_SECTION)) {
			return getSurveySectionAdapter(fragmentActivity);
		} else if (sectionName.equalsIgnoreCase(DetailViewSections.LOCATIONS)) {
			return getLocationsSectionAdapter(fragmentActivity, meglink);
		} else if (sectionName.equalsIgnoreCase(DetailViewSections.FEED_ENCLOSURES)) {
			return getFeedEnclosuresSectionAdapter(fragmentActivity);
		}	
		return null;
	}

	/**
	 * Chooses which location list to show from the parent type: product and booth parents both
	 * list BOOTH_LOCATION rows, while sessions list SESSION_LOCATION rows. The query passed is
	 * null, so no parent filter is set here.
	 */
	private static CustomSimpleCursorAdapter getLocationsSectionAdapter(Context context, String meglink) {
		DatabaseEntityAliases parentEntity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
		CustomSimpleCursorAdapter sectionAdapter = null;
		// Any other parent type matches no case and leaves sectionAdapter null, which the check
		// below guards before the method returns null.
		switch (parentEntity) {
		case PRODUCT:
			sectionAdapter = relatedEntitySection(context, DatabaseEntityAliases.BOOTH_LOCATION, null);
			sectionAdapter.setDetailSectionEntity(DatabaseEntityAliases.BOOTH_LOCATION);
			break;
		case BOOTH:
			sectionAdapter = relatedEntitySection(context, DatabaseEntityAliases.BOOTH_LOCATION, null);
			sectionAdapter.setDetailSectionEntity(DatabaseEntityAliases.BOOTH_LOCATION);
			break;
		case SESSION:
			sectionAdapter = relatedEntitySection(context, DatabaseEntityAliases.SESSION_LOCATION, null);
			sectionAdapter.setDetailSectionEntity(DatabaseEntityAliases.SESSION_LOCATION);
			break;
		}
		
		if (sectionAdapter != null) {
			sectionAdapter.setIsLocationListItem(true);
		}
		return sectionAdapter;	
	}

	/**
	 * Lists the people tied to a booth or a session. Both branches set a where clause on the
	 * parent's UUID; any other parent type returns null before the shared setup after the switch.
	 * Example: a booth UUID of ab'c is escaped to ab''c, so the clause ends with = 'ab''c'.
	 */
	private static CustomSimpleCursorAdapter getRelatedPeopleSectionAdapter(Context context, String meglink) {
		String parentUuid = escapeSqlLiteral(MeglinkUtils.getUuidFromDetailViewMeglink(meglink));
		DatabaseEntityAliases parentEntity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
		CustomSimpleCursorAdapter sectionAdapter = null;
		ListQueryProvider queryProvider;
		String query;
		switch (parentEntity) {
		 case BOOTH:
			 // The filter names the booth alias, so it needs the join set just below to bring
			 // booth rows into the person query.
			 query = DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID + " = '" + parentUuid + "'";
			 sectionAdapter = relatedEntitySection(context, DatabaseEntityAliases.PERSON, query);
			 queryProvider = sectionAdapter.getQueryProvider();
			 // Assigned after relatedEntitySection, so this join replaces whatever join the person
			 // adapter's provider carried. Each person is matched to the booth whose
			 // contact-person column holds that person's UUID.
			 queryProvider.join = " join " +DatabaseEntityAliases.BOOTH + "  on " + DatabaseEntityAliases.BOOTH + "."+ EntityColumns.CONTACT_PERSON
					 								 + " = " +DatabaseEntityAliases.PERSON + "."+ EntityColumns.UUID;
			 break;
		 case SESSION:
			 // For sessions the listed entity is RELATED_MODERATORS, filtered on the moderator
			 // alias's session-UUID column rather than on a join built here.
			 query = DatabaseEntityAliases.MODERATOR + "." + EntityColumns.SESSIONUUID + " = '" + parentUuid + "'";
			 sectionAdapter = relatedEntitySection(context, DatabaseEntityAliases.RELATED_MODERATORS, query);
			 queryProvider = sectionAdapter.getQueryProvider();
			 sectionAdapter.setDisplaySection(true, queryProvider.sectionColumnName);
			 break;
		 default:
			 return null;
		}
		// Shared tail for both branches. It turns on grouping headers by the provider's own
		// section column and writes the edited provider back. The detail entity is marked PERSON
		// even when the rows come from RELATED_MODERATORS.
		sectionAdapter.setDisplaySection(true, queryProvider.sectionColumnName);
		sectionAdapter.setQueryProvider(queryProvider);
		sectionAdapter.setDetailSectionEntity(DatabaseEntityAliases.PERSON);
		return sectionAdapter;
		
	}

	/**
	 * Lists sessions tied to the parent. The rows are grouped by start-time epoch, and the where
	 * clause depends on the parent type. Booth parents match sessions whose sponsor equals the
	 * booth UUID. Session parents match sessions whose parent column contains the UUID. Person and
	 * moderator parents match on the moderator column. Location parents match on the location
	 * column. Any other parent keeps the null query set by relatedEntitySection.
	 */
	private static CustomSimpleCursorAdapter getRelatedSessionsSectionAdapter(Context context, String meglink) {
		String parentUuid = escapeSqlLiteral(MeglinkUtils.getUuidFromDetailViewMeglink(meglink));
		DatabaseEntityAliases parentEntity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
		CustomSimpleCursorAdapter sectionAdapter = relatedEntitySection(context, DatabaseEntityAliases.SESSION,null);
		sectionAdapter.setDisplaySection(true, EntityColumns.SESSION.START_TIME_EPOCH);
		ListQueryProvider queryProvider = sectionAdapter.getQueryProvider();
		String query;
		switch (parentEntity) {
		 case BOOTH:
			 query = EntityColumns.SESSION.SPONSORED_BY + "='" + parentUuid + "'";
			 queryProvider.query = query;
			 break;
		 case SESSION:
			 // LIKE with % on both sides matches the UUID anywhere in the column's text, not only
			 // as the whole value.
			 query = EntityColumns.SESSION.PARENT + " like '%" + parentUuid + "%'";
			 queryProvider.query = query;
			 break;
		 case RELATED_MODERATORS:
		 case PERSON:
			 query = EntityColumns.SESSION.MODERATOR + " like '%" + parentUuid + "%'";
			 queryProvider.query = query;
			 break;
		 case LOCATION:
		 case SESSION_LOCATION:		
			 // When the event setting is off, the extra "parent is null" term keeps only top-level
			 // sessions at the location, so sub-sessions are left out.
			 if (CurrentEventConfigurationProvider.isShowSubsessionsInLocationEnabled()) {
				 query = EntityColumns.SESSION.LOCATION + " like '%" + parentUuid + "%'";
				 queryProvider.query = query;
			 } else {
				 query = EntityColumns.SESSION.LOCATION + " like '%" + parentUuid + "%' and " + EntityColumns.SESSION.PARENT + " is null";
			 	queryProvider.query = query;
			 }
			 break;
		 default:
			 break;	 
		}
		sectionAdapter.setQueryProvider(queryProvider);
		// Whether a favourite star appears on each row follows the current event configuration.
		sectionAdapter.setStarInListEnabled(CurrentEventConfigurationProvider.isShowStarInListEnabled());
		sectionAdapter.setDetailSectionEntity(DatabaseEntityAliases.SESSION);
		return sectionAdapter;
		
	}

	/**
	 * Lists the companies (booths) linked to a product or a session; any other parent type returns
	 * null. The two branches differ in how they reach the parent: products point to their booth,
	 * while sessions name their sponsor booth.
	 */
	private static CustomSimpleCursorAdapter getRelatedCompaniesSectionAdapter(Context context, String meglink) {
		String parentUuid = escapeSqlLiteral(MeglinkUtils.getUuidFromDetailViewMeglink(meglink));
		DatabaseEntityAliases parentEntity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
		CustomSimpleCursorAdapter sectionAdapter = relatedEntitySection(context, DatabaseEntityAliases.BOOTH,null);
		ListQueryProvider queryProvider = sectionAdapter.getQueryProvider();
		switch (parentEntity) {
		 case PRODUCT:
		 case PRODUCT_SPECIAL:
				 // Real table names from DatabaseEntityHelper are used, so the join and the where
				 // clause below both refer to tables by these names.
				 String trackTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK);
				 String boothTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
				 String productsTableName = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PRODUCT);
				 // The left join to tracks keeps booths that have no matching track row. The inner
				 // join to products keeps only booths that some product names in its booth column;
				 // the where clause then narrows this to the parent product.
				 queryProvider.join = " left join " + trackTableName + " on " + trackTableName + "." + EntityColumns.TRACK.UUID 
										+ " = " + boothTableName + "." + EntityColumns.TRACK_UUID +" join " + productsTableName 
										+ " on " + productsTableName + "." + EntityColumns.PRODUCT.BOOTH + " = " + boothTableName 
										+ "." + EntityColumns.UUID;
				 queryProvider.query = productsTableName + "." + EntityColumns.PRODUCT.UUID + " = '" + parentUuid + "'";		 
			 	break;
		 case SESSION:
			 // Clears the projection the booth adapter came with before the session join is added,
			 // so the query no longer uses that adapter's preset column list.
			 queryProvider.projection = null;
			 // Joins sessions to booths through the session's sponsored-by column, then filters on
			 // the parent session's UUID.
			 queryProvider.join = " join " +DatabaseEntityAliases.SESSION + " on " + DatabaseEntityAliases.SESSION + 
			 "." + EntityColumns.SPONSORED_BY + " = " + DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID;
			 queryProvider.query = DatabaseEntityAliases.SESSION + "." + EntityColumns.UUID + " = '" + parentUuid + "'";
			 break;
		 default:
			 return null;
		}
		sectionAdapter.setQueryProvider(queryProvider);
		sectionAdapter.setDetailSectionEntity(DatabaseEntityAliases.BOOTH);
		return sectionAdapter;

	}

	/**
	 * Lists product categories whose booths column contains the parent UUID anywhere in its text.
	 * The parent type is not checked, so every meglink takes this same filter.
	 */
	private static CustomSimpleCursorAdapter getRelatedCategoriesSectionAdapter(Context context, String meglink) {
		String parentUuid = escapeSqlLiteral(MeglinkUtils.getUuidFromDetailViewMeglink(meglink));
		String query = EntityColumns.BOOTHS + " like '%" + parentUuid + "%'";
		
		CustomSimpleCursorAdapter sectionAdapter = relatedEntitySection(context, DatabaseEntityAliases.PRODUCT_CATEGORY, query);
		sectionAdapter.setDetailSectionEntity(DatabaseEntityAliases.PRODUCT_CATEGORY);
		return sectionAdapter;
	}

	/**
	 * Takes the document list adapter unchanged apart from the document flag; no query is set
	 * here, unlike the related-entity sections.
	 */
	private static CustomSimpleCursorAdapter getRelatedDocumentsSectionAdapter(FragmentActivity fragmentActivity) {
		CustomSimpleCursorAdapter sectionAdapter = AdapterFactory.adapterForId(fragmentActivity, DatabaseEntityAliases.DOCUMENT);
		sectionAdapter.setIsDocument(true);
		sectionAdapter.setDetailSectionEntity(DatabaseEntityAliases.DOCUMENT);
		return sectionAdapter;
	}

	/**
	 * Brand list adapter taken from AdapterFactory with no parent filter applied here.
	 */
	private static CustomSimpleCursorAdapter getBrandsSectionAdapter(FragmentActivity fragmentActivity) {
		CustomSimpleCursorAdapter sectionAdapter = AdapterFactory.adapterForId(fragmentActivity, DatabaseEntityAliases.BRAND);
		sectionAdapter.setDetailSectionEntity(DatabaseEntityAliases.BRAND);
		return sectionAdapter;
	}

	private static CustomSimpleCursorAdapter getFeedEnclosuresSectionAdapter(FragmentActivity fragmentActivity) {
		return null;
	}

	/**
	 * Builds the same booth contact-person join and session moderator filter as
	 * getRelatedPeopleSectionAdapter, with the same PERSON marking and grouping. It also returns
	 * null for any other parent type.
	 */
	private static CustomSimpleCursorAdapter getContactPersonSectionAdapter(Context context, String meglink) {
		DatabaseEntityAliases parentEntity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
		String parentUuid = escapeSqlLiteral(MeglinkUtils.getUuidFromDetailViewMeglink(meglink));
		String query;
		CustomSimpleCursorAdapter sectionAdapter;
		ListQueryProvider queryProvider;
		switch (parentEntity) {
		  case BOOTH:
				 query = DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID + " = '" + parentUuid + "'";
				 sectionAdapter = relatedEntitySection(context, DatabaseEntityAliases.PERSON, query);
				 queryProvider = sectionAdapter.getQueryProvider();
				 queryProvider.join = " join " +DatabaseEntityAliases.BOOTH + "  on " + DatabaseEntityAliases.BOOTH + "."+ EntityColumns.CONTACT_PERSON + 
						 								 " = " +DatabaseEntityAliases.PERSON + "."+ EntityColumns.UUID;
				 break;
		  case SESSION:
				 query = DatabaseEntityAliases.MODERATOR + "." + EntityColumns.SESSIONUUID + " = '" + parentUuid + "'";
				 sectionAdapter = relatedEntitySection(context, DatabaseEntityAliases.RELATED_MODERATORS, query);
				 queryProvider = sectionAdapter.getQueryProvider();
				 sectionAdapter.setDisplaySection(true, queryProvider.sectionColumnName);
		          break;
		  default:
			     	return null;
		}
		sectionAdapter.setDisplaySection(true, queryProvider.sectionColumnName);
		sectionAdapter.setQueryProvider(queryProvider);
		sectionAdapter.setDetailSectionEntity(DatabaseEntityAliases.PERSON);
		return sectionAdapter;
	}
	
	/**
	 * The context is cast to FragmentActivity; the dispatcher passes its FragmentActivity, so the
	 * cast holds on that path. No parent filter is applied.
	 */
	private static CustomSimpleCursorAdapter getRelatedProductsSectionAdapter(Context context) {
		CustomSimpleCursorAdapter sectionAdapter = AdapterFactory.adapterForId((FragmentActivity) context, DatabaseEntityAliases.PRODUCT);
		sectionAdapter.setDetailSectionEntity(DatabaseEntityAliases.PRODUCT);
		return sectionAdapter;
	}
	
	// basic detail view sections
	
	static DescriptionInWebviewSectionAdapter getDescriptionInWebViewSectionAdapter(Context context, String databaseColumn) {
		// Empty from and to arrays mean no column is bound to a view by the mapping. The column
		// name is handed to the adapter separately, and the adapter is created with a null cursor
		// and flags 0.
		return new DescriptionInWebviewSectionAdapter(context, R.layout.detail_view_section_description_item, null, new String[]{}, new int[]{}, 0, databaseColumn);
	}
	
	public static DescriptionInTextViewSectionAdapter getDescriptionInTextViewSectionAdapter(Context context, String databaseColumn) {
		// Unlike the web-view variant, this binds databaseColumn to txtDescription through from
		// and to, and also passes the column name separately.
		return new DescriptionInTextViewSectionAdapter(context, R.layout.detail_view_section_description_textview_item, null, new String[]{databaseColumn}, new int[]{R.id.txtDescription}, 0, databaseColumn);
	}

	public static TopicsSectionAdapter getTopicsSectionAdapter(Context context, String databaseColumn) {
		// Uses the same layout and the same column-to-txtDescription binding as the text
		// description section; only the adapter class differs.
		return new TopicsSectionAdapter(context, R.layout.detail_view_section_description_textview_item, null, new String[]{databaseColumn}, new int[]{R.id.txtDescription}, 0, databaseColumn);
	}
	
	/**
	 * The note click listener is passed straight into the adapter; no cursor or column mapping is
	 * set.
	 */
	public static NetworkingButtonsAdapter getNetworkingButtonsSection(Context context, View.OnClickListener onNoteClickListener) {
		int layoutResource = R.layout.detail_view_section_networking_buttons;
		return new NetworkingButtonsAdapter(context, layoutResource, onNoteClickListener, null, new String[]{},new int[]{}, 0);
	}
	
	/**
	 * The meglink is set after construction, because the constructor takes no meglink.
	 */
	public static StaticButtonsAdapter getStaticButtonsSection(Context context, String meglink,  View.OnClickListener onNoteClickListener) {
		int layoutResource = R.layout.detail_view_section_static_action_buttons;
		StaticButtonsAdapter staticButtonsAdapter = new StaticButtonsAdapter(context, layoutResource, onNoteClickListener, new String[]{},new int[]{}, 0);
		staticButtonsAdapter.setMeglink(meglink);
		return staticButtonsAdapter;
	}
	
	/**
	 * The tags column is listed in from while to is empty, so the column is named but not mapped
	 * to any view id.
	 */
	public static NetworkingTagsAdapter getNetworkingTagsSectionAdapter(Context context, String databaseColumn) {
		int layoutResource = R.layout.detail_view_section_networking_tags;
		return new NetworkingTagsAdapter(context, layoutResource, null, new String[]{databaseColumn}, new int[]{}, 0);
	}

	
	/**
	 * Layout resource 0 is passed, so the layout is not chosen here. A
	 * DetailViewActionListenerManager is built for the item from its alias and UUID. The contact
	 * elements are then chosen from the entity alias read from the meglink.
	 */
	public static ContactDetailAdapter getContactDetailsSection(FragmentActivity fragmentActivity, String detailViewMeglink) {
		int layoutResource = 0;
		ContactDetailAdapter contactDetailSection = new ContactDetailAdapter(fragmentActivity, layoutResource, null, new String[]{}, new int[]{}, 0);
		DatabaseEntityAliases databaseEntity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(detailViewMeglink);
		String itemUuid = MeglinkUtils.getUuidFromDetailViewMeglink(detailViewMeglink);
		DatabaseEntityAliases detailViewEntity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(detailViewMeglink);
		contactDetailSection.setOnClickListenersManager(new DetailViewActionListenerManager(fragmentActivity, detailViewEntity, itemUuid));
		contactDetailSection.setMeglink(detailViewMeglink);
		contactDetailSection.setContactDetailElements(databaseEntity);
		return contactDetailSection;
	}
	

    /**
     * Passes the item UUID and entity alias from the meglink so the rating adapter knows which
     * item is rated.
     */
    public static RatingDetailAdapter getRatingSection(FragmentActivity fragmentActivity, String detailViewMeglink){
        String itemUuid = MeglinkUtils.getUuidFromDetailViewMeglink(detailViewMeglink);
        DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(detailViewMeglink);
        RatingDetailAdapter ratingDetailAdapter = new RatingDetailAdapter(fragmentActivity, new String[]{}, new int[]{}, 0, itemUuid, databaseEntityAlias);
        return ratingDetailAdapter;
    }
	
	/**
	 * Short form for the standard header: profileView false and no action-bar callbacks.
	 */
	static ImageTitleSectionAdapter getImageTitleSection(Context context, String meglink){
   	 	return getImageTitleSection(context, meglink, false, null);
	}
	
	/**
	 * The layout is chosen by profileView, and the column mapping by the meglink's entity. from
	 * and to are paired by index. For example, PERSON binds FULL_NAME to title, POSITION to
	 * title_bottom11 and COMPANY to title_bottom12. Entities without a case keep both arrays
	 * empty, so nothing is bound through the mapping.
	 */
	public static ImageTitleSectionAdapter getImageTitleSection(Context context, String meglink, boolean profileView, ActionBarCallbacks actionBarCallbacks) {
	    
		int layoutResource = R.layout.detail_view_image_title_section_item; // default value
		
		if (profileView) {
			layoutResource = R.layout.profile_header_view_with_margins;
		}
		
		String[] from = new String[]{};
		int[] to = new int[]{};
		DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
		
		switch(entity){
			case PRODUCT: from = new String[]{EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.TITLE};
						  to = new int[]{R.id.image, R.id.title};
					   	  break;
		
			case BOOTH : from = new String[]{EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.TITLE};
						  to = new int[]{R.id.image, R.id.title};
			  			  break;
			  			  
			  
			case PERSON : from = new String[]{EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.FULL_NAME,
												 EntityColumns.POSITION, EntityColumns.COMPANY};
					      to = new int[]{R.id.image, R.id.title, R.id.title_bottom11, R.id.title_bottom12};
				  		  break;
				  			  
			case SESSION : from = new String[]{EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.TITLE};
						   to = new int[]{R.id.image, R.id.title};
			  			   break;
			case LOCATION:
				from = new String[]{EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.DETAIL_TITLE};
				to = new int[] {R.id.image, R.id.title};
				break;
			case ATTENDEES:
				// Attendee rows are mapped by literal column names onto the profile header view
				// ids rather than through EntityColumns constants.
				from = new String[]{"DETAIL_IMAGE_URL", "FIRST_NAME", "LAST_NAME", "POSITION", "COMPANY"};
				to = new int[]{R.id.image, R.id.profile_header_first_name, R.id.profile_header_last_name, R.id.profile_header_position, R.id.profile_header_company_text};
				break;
			case MORE_TAB:
				// For more-tab items the VALUE column feeds the image view in place of a detail
				// image URL.
				from = new String[]{EntityColumns.MORE_TAB.VALUE, EntityColumns.TITLE};
				to = new int[] {R.id.image, R.id.title};
				break;
			default: break;
		}
		ImageTitleSectionAdapter sectionAdapter = new ImageTitleSectionAdapter(context, layoutResource, null, from, to, 0, actionBarCallbacks, meglink);
		sectionAdapter.setEntity(entity);
		return sectionAdapter;
	}
	
		
	static ImageSectionAdapter getImageSection(Context context, String meglink){
		int layoutResource = R.layout.detail_view_image_section_item;
		DatabaseEntityHelper.DatabaseEntityAliases entityType = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
		String[] from = new String[]{EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL};
		// Compares enum names case-insensitively. Only MORE_TAB swaps the image URL column for its
		// VALUE column; every other entity uses the detail image URL.
		if (entityType.name().equalsIgnoreCase(DatabaseEntityAliases.MORE_TAB.name())) {
			from = new String[]{EntityColumns.MORE_TAB.VALUE};
		}
		
		ImageSectionAdapter sectionAdapter = new ImageSectionAdapter(context, layoutResource, null, from, new int[]{R.id.image}, 0);
		sectionAdapter.setMeglink(meglink);
		return sectionAdapter;			
	}
	
	static TitleSectionAdapter getTitleSection(Context context, String meglink) {
	    int layoutResource = R.layout.detail_view_title_section_common_item;
	    
	    String[] from = new String[]{};
		int[] to = new int[]{};
		DatabaseEntityAliases entityTypeAlias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
		// The alias is resolved to an Entities value first, so the switch below works on entity
		// kinds and not on aliases.
		EntityColumns.Entities entity = DatabaseEntityHelper.resolveEntity(entityTypeAlias);

		switch(entity){
		// Most cases set the common title layout again and bind one title column to R.id.title.
		// Locations use DETAIL_TITLE, and sessions get their own session title layout.
		case MORE_TAB: layoutResource = R.layout.detail_view_title_section_common_item;
					   from = new String[] {EntityColumns.TITLE};
			  		   to = new int[]{R.id.title};
	                   break;
	                   
		
		case BOOTH: layoutResource = R.layout.detail_view_title_section_common_item;
					   from = new String[] {EntityColumns.TITLE};
			  		   to = new int[]{R.id.title};
	                   break;
		
		case PRODUCT: layoutResource = R.layout.detail_view_title_section_common_item;
					  from = new String[] {EntityColumns.TITLE};
					  to = new int[]{R.id.title};
		                    break;
	                   
		case LOCATION: layoutResource = R.layout.detail_view_title_section_common_item;
		   				from = new String[] {EntityColumns.DETAIL_TITLE};
		   				to = new int[]{R.id.title};
		   				break;

		 case SESSION: layoutResource = R.layout.detail_view_section_session_title_item;
				 		from = new String[] {EntityColumns.TITLE};
				 		to = new int[]{R.id.title};
				 		break;
	                   
		 // Unlisted entities keep the common layout with empty mappings, so no title is bound
		 // through from and to.
		 default:
	                   break;
	        }
	        TitleSectionAdapter sectionAdapter = new TitleSectionAdapter(context, layoutResource, null, from, to,0);
	        sectionAdapter.setMeglink(meglink);
	        return  sectionAdapter;	
	}
	
	/**
	 * A blank layout with no bindings; the adapter works only from the meglink it is given.
	 */
	static SingleButtonAdapter getShareSection(Context context, String meglink){
		String[] from = new String[]{};
		int[] to = new int[]{};
		int layoutResource = R.layout.detail_view_section_blank_item;
		
		SingleButtonAdapter sectionAdapter = new SingleButtonAdapter(context, layoutResource, null, from, to, 0);
		sectionAdapter.setMeglink(meglink);
		return sectionAdapter;
	}

    public static NoteSectionAdapter getNoteSection(Context context, String meglink) {
        // Notes come from the shared NotesManager instance, and the adapter is tied to the item
        // UUID and entity alias taken from the meglink.
        NotesManager notesManager = NotesManager.getInstance(context);
        DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        String itemUuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
        NoteSectionAdapter sectionAdapter = new NoteSectionAdapter(context, notesManager, itemUuid, entity);
        sectionAdapter.setMeglink(meglink);
        return sectionAdapter;
    }
	
	public static SurveySectionAdapter getSurveySection(FragmentActivity fragmentActivity, String attendeeUUID, String concatenatedAnswers) {
		// The survey shown is the default survey UUID from Utils; the attendee UUID and the
		// concatenated answers are passed through unchanged.
		return new SurveySectionAdapter(fragmentActivity, Utils.getDefaultSurveyUUID(fragmentActivity), attendeeUUID, concatenatedAnswers);
	}
	
	static SessionInfoSectionAdapter getSessionInfoSection(Context context, String meglink) {

		// The layout comes from the theme's detailViewSessionInfoLayout attribute, so the active
		// theme, not this code, decides how session info is laid out.
		int layoutResource = StylesAndThemesUtils.getStyleableResourceId(context, R.styleable.MEGAppDetail,
					R.styleable.MEGAppDetail_detailViewSessionInfoLayout);
		
		SessionInfoSectionAdapter sectionAdapter = new SessionInfoSectionAdapter( context, layoutResource, null, new String[]{}, new int[0], 0);
		sectionAdapter.setMeglink(meglink);
		return sectionAdapter;
	}
	
	
	static FeedEntryAdapter getFeedHeaderSection(Context context){
		// Built from the context alone; no meglink, cursor or mapping is given.
		return new FeedEntryAdapter( context);
	}
	
	
	private static MegCursorAdapter getSurveySectionAdapter(Context context) {
		int layoutInt = R.layout.detail_view_buttons_section_item;
		ButtonsAdapter sectionAdapter = new ButtonsAdapter(context, layoutInt, null, new String[]{}, new int[]{}, 0);
		// Names the three link columns, in this order, that the buttons section reads: survey,
		// question and voting links.
		ArrayList<String> entityColumnList = new ArrayList<String>(Arrays.asList(EntityColumns.SURVEY_LINK, EntityColumns.QUESTION_LINK, EntityColumns.VOTING_LINK));
		sectionAdapter.setEntityColumnsForButtonsSection(entityColumnList);
		return sectionAdapter;
	}
	
	// helper methods
	/**
	 * @param context The FragmentActivity to create the Section Adapter for 
	 * @param parentEntityTypeAlias The entity type of the items listed in this section
	 * @param query The query string to use for the section content query
	 * @return The adapter for the list view displaying content in given section
	 */	
	private static CustomSimpleCursorAdapter relatedEntitySection(Context context, DatabaseEntityAliases parentEntityTypeAlias, String query) {
		// The cast requires the context to be a FragmentActivity; every caller here passes the
		// activity given to getDetailViewSectionAdapter.
		CustomSimpleCursorAdapter relatedListSectionAdapter = AdapterFactory.adapterForId((FragmentActivity) context, parentEntityTypeAlias);
		relatedListSectionAdapter.setIsInDetailView(true);
		// Writes the query even when it is null, replacing whatever query the adapter's provider
		// had. The sort order comes from the helper for the listed entity, so callers that change
		// the query keep this order.
		relatedListSectionAdapter.getQueryProvider().query = query;
		relatedListSectionAdapter.getQueryProvider().sortOrder = DatabaseEntityHelper.getSortOrder(parentEntityTypeAlias); 
		return relatedListSectionAdapter;
	}

	// Doubles single quotes so the value can be embedded in an SQL string literal
	private static String escapeSqlLiteral(String value) {
		// Null passes through unchanged. For example, ab'c becomes ab''c, which stays one literal
		// inside the quoted clauses built above.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Section keys used to name detail sections. getDetailViewSectionAdapter compares them
	 * case-insensitively but handles only the related-list, locations, survey and feed-enclosure
	 * keys.
	 */
	public interface DetailViewSections {
		
		String ABOUT_ME = "AboutMe";
		String ABOUT_MY_COMPANY = "AboutMyCompany";
		String TAGS = "Tags";
		String IMAGE_AND_TITLE = "ImageAndTitle";
		String ATTENDEE_CONTACT_DETAILS = "AttendeeContactDetails";
		String NOTE = "note";
		String RATE_ME = "rate_me";
		String NETWORKING_BUTTONS = "NetworkingButtons";
		String SHARE = "share";
		String STATIC_BUTTONS = "static_buttons";
		String TITLE = "title";
		String DESCRIPTION = "description";
		String IMAGE = "image";
		String IMAGE_TITLE = "image_title";
		String RELATED_PRODUCTS = "related_products";
		String CONTACT_PERSON = "contact_person";
		String RELATED_PEOPLE = "related_people";
		String BRANDS = "brands";
		String RELATED_DOCUMENTS = "related_documents";
		String RELATED_CATEGORIES = "related_categories";
		String RELATED_COMPANIES = "related_companies";
		String RELATED_SESSIONS = "related_sessions";
		String SESSION_INFO = "session_info";
		String PORTRAIT = "portrait";
		String KM_HEADER = "header";
		String KM_DOZENT = "km_dozent";
		String KM_THEMENSCHWERPUNKT = "km_themenschwerpunkt";
		String KM_ART = "km_art";
		String SURVEY_SECTION = "survey";
		String FEED_HEADER = "feed_header";
		String CONTACT_DETAILS = "contact_details";
		String LOCATIONS = "locations";
		String FEED_ENCLOSURES = "feed_enclosures";
		String TOPICS = "topics";
	}

}
