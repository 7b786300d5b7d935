/*
 * Binds the rows of a database cursor to list item views for several entity kinds: sessions,
 * booths, people, products, brands and documents. It adds section headers, a favorite star that
 * toggles on tap, icons, track color strips, note and attachment indicators and a detail line
 * under the row. getView lets the superclass bind the mapped columns, then runs a fixed sequence
 * of configure steps on the returned view; each step finds optional child views by id and skips
 * those the layout lacks. setDisplaySection caches column indexes, and changeCursor reruns it so
 * they follow each new cursor. The shared field view holds the row being built, so helpers that
 * read it act on whichever row getView is handling.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.imagesmanager.ImageServiceActivityComponent;
import com.meldavo.imagesmanager.ImageServiceAdapterComponent;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.ngn.services.SyncMyplanService;
import com.meldavo.service.LoadImageManager;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.CustomCursorAdapterUtils;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.HtmlToTextViewTagHandler;
import com.meldavo.widget.TextRotated;
import com.meldavo.widget.URLImageParser;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * Cursor adapter that also serves as the click listener for its own favorite stars, and acts as a
 * single, unnested MEGAdapter.
 */
public class CustomSimpleCursorAdapter extends MegCursorAdapter implements View.OnClickListener , MEGAdapter {
    /**
     * Row view currently being built, assigned at the start of getView;
     * addMarginsInTextCellLayout, configureSessionTitleForItem and getBottomRowText read it
     * instead of taking a view parameter.
     */
    private View view;
    /**
     * Index of the section column in the current cursor, or -1 when there is no cursor; it is
     * refreshed by setDisplaySection only when sections are on and a name is given.
     */
    private int sectionColumnIndex = -1;
    /**
     * Name of the column whose value groups rows into sections; setDisplaySection also copies it
     * into sectionName.
     */
    private String sectionColumnName;
    /**
     * Index of the thumbnail URL column, or -1 when absent; at -1, configureIconImageForItem hands
     * the icon to the hidden-state helper.
     */
    private int thumbImageColumnIndex = -1;
    private boolean displaySection;
    /**
     * Index of the documents column; a negative value keeps the attachment indicator hidden for
     * every row.
     */
    private int documentsColumnIndex = -1;
    /**
     * Stays 0 until setDisplaySection first runs, and configureTrack only reads it when it is
     * above 0, so before that the track strip is simply hidden.
     */
    private int trackColorColumnIndex;
    private int trackNameColumnIndex;

    /**
     * Handler on the main looper, passed to LoadImageManager.loadImage when thumbnails are loaded
     * without an image service component.
     */
    protected Handler mHandler;

    /**
     * Thumbnails already decoded, keyed by image URL; this class only adds to it and never removes
     * entries, so it grows with each distinct URL shown.
     */
    private Hashtable<String, BitmapDrawable> bitmapdrawableTable;
    // only the first section with a name is displayed
    private String sectionName;
    /**
     * Context for resources, manager singletons, database queries and the error toast.
     */
    private FragmentActivity fragmentActivity;
    private boolean isDocument;
    private boolean isLocationListItem;
    // set default bottom header shadow as hide
    private boolean hideFirstSectionTopShadow = true;
    private boolean cellSwipeEnabled;
    /**
     * Thumbnail column used for every entity except event news; changing it takes effect only at
     * the next setDisplaySection or changeCursor.
     */
    private String imageUrlColumn = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
    /**
     * Drawable resource ids for the on and off star, resolved once from the list theme in the
     * constructor and used by setMyPlanIcon.
     */
    private int myplanOnDrawableResource;
    private int myplanOffDrawableResource;

    private  ImageServiceActivityComponent activityComponent;
    /**
     * Created on the first setImageServiceComponents call with a non-null activity component;
     * while it exists, icons go through the Utils placeholder helpers instead of the local bitmap
     * cache.
     */
    private ImageServiceAdapterComponent adapterComponent;
    /**
     * Gates configureRowBottom; when false the row's bottom views keep whatever the layout or an
     * earlier bind gave them.
     */
    private boolean displayRowBottom = false;
    private boolean isInDetailView = false;

    /**
     * Last section value seen during a bind: first the row's start time, then its section column
     * value if one is shown; configureSessionTitleForItem compares it with scrollSectionInMillis.
     */
    private String sectionValue;
    /**
     * Time in milliseconds supplied by the caller; it is formatted with the section pattern and
     * compared with the formatted sectionValue to decide whether the current time line may show.
     */
    private long scrollSectionInMillis;
    /**
     * Optional hook called with the finished row at the end of each successful getView.
     */
    private OnViewListener onViewListener ;
    /**
     * When false, stars and favorite layouts are hidden and all text cells get the default
     * margins.
     */
    private boolean isStarInListEnabled;
    private ImageLoader imageLoader;
    private boolean isFavoritesAdapter;

    /**
     * Callback that lets the owner adjust a row after every configure step has run, so its changes
     * take precedence.
     */
    public interface OnViewListener{
        void onGetView(int position, View convertView);
    }

    /**
     * Passes flags 0 to the superclass, creates the main thread handler, and resolves both star
     * drawables from the theme so each bind does not have to.
     */
    public CustomSimpleCursorAdapter(FragmentActivity context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, 0);
        this.fragmentActivity = context;
        bitmapdrawableTable = new Hashtable<>();
        mHandler = new Handler(context.getMainLooper());
        myplanOnDrawableResource = StylesAndThemesUtils.getAppListResourceId(fragmentActivity, R.styleable.MEGAppList_listMyplanIconOn);
        myplanOffDrawableResource = StylesAndThemesUtils.getAppListResourceId(fragmentActivity, R.styleable.MEGAppList_listMyplanIconOff);
    }

    /**
     * Any exception from the superclass lookup is printed and turned into id 0, so callers get 0
     * for an unreadable row instead of a crash.
     */
    @Override
    public long getItemId(int position) {
        long id = 0;
        try {
            id = super.getItemId(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the data is marked invalid or the cursor is missing or closed, so the
        // superclass is never asked to read a closed cursor.
        return (!mDataValid || mCursor == null || mCursor.isClosed()) ? null : super.getItem(position);
    }

    /**
     * Binds one row. Order matters: the section step sets sectionValue, which the session title
     * step then reads. Any exception from any step is printed, a short toast is shown, and a blank
     * View is returned for that position, so one bad row does not stop the whole list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewToReturn;
        try{
            // The superclass binds the from/to column mapping; storing the result in the field
            // lets the helpers below that read view see this row.
            view = super.getView(position, convertView, parent);
            // Runs first so the later steps draw over the alternating background.
            setAlternatingGrayBackground(view, position);
            // Must precede configureTitleForItem, because it stores the sectionValue that the
            // session title logic compares against.
            configureSectionForItem(view, position);
            configureTitleForItem(view, position);
            configureMyPlanForItem(view, position);
            // File type icons are used only when the adapter is marked as a document list and the
            // event enables document icons; every other case takes the thumbnail path.
            if (getIsDocument() && CurrentEventConfigurationProvider.isDocumentListIconsEnabled()) {
                configureIconImageForDocument(view, position);
            } else {
                configureIconImageForItem(view, position);
            }
            if (getIsLocationListItem()) {
                configureLocationListIconForItem(view);
            }
            configureTrackListBackgroundForItem(view);
            configureTrack(view, position);
            configureRowBottom(view, position);
            configureNote(view, position);
            configureAttachments(view, position);


            // The listener sees the fully configured row, so anything it changes overrides the
            // steps above.
            if (onViewListener!=null){
                onViewListener.onGetView(position, view);
            }

            viewToReturn = view;
        } catch (Exception e){
            e.printStackTrace();

            Toast.makeText(fragmentActivity, "Exception occurred when loading SimpleCursorAdaptor Row",
                    Toast.LENGTH_SHORT).show();
            // A plain empty View takes the row's place after a failure; the next bind of that
            // position gets a fresh layout from the superclass.
            viewToReturn = new View(fragmentActivity);
        }

        return viewToReturn;
    }

    /**
     * Has no body, so content values and instance objects passed in leave the adapter unchanged.
     */
    @Override
    public void initFrom(ContentValues cursorValues,
        Hashtable<String, Object> instanceObjects) {
    }


    /**
     * This adapter is not split into sub-adapters, so every position belongs to itself.
     */
    @Override
    public MEGAdapter getAdapterWithItemIndex(int position) {
        return this;
    }

    /**
     * Indexes map one to one, because there is no nested adapter to offset into.
     */
    @Override
    public int decodeAdapterIndex(int index) {
        return index;
    }

    /**
     * There is no title for this adapter, so null is returned.
     */
    @Override
    public String getTitle() {
        return null;
    }

    /**
     * The first call with a non-null activity component builds the adapter component bound to
     * R.id.icon; later calls only pass the new top item count and view to it. A null activity
     * component is stored, but the existing adapter component is kept.
     */
    @Override
    public void setImageServiceComponents(AdapterView<?> viewTopIndex, ImageServiceActivityComponent activityComponent, int topItems){
        this.activityComponent = activityComponent;
        if(activityComponent != null){
            if(adapterComponent == null){
                adapterComponent = new ImageServiceAdapterComponent(activityComponent, viewTopIndex, R.id.icon, topItems);
            }else{
                adapterComponent.setTopViews(topItems, viewTopIndex);
            }
        }
    }

    /**
     * The superclass swaps the cursor, then setDisplaySection reruns with the stored flag and name
     * so every cached column index is looked up again in the new cursor's columns.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // restore data.         
        setDisplaySection(displaySection, sectionColumnName);
    }

    /**
     * Toggles the tapped row's favorite state. The row position comes from the tag that
     * configureMyPlanForItem put on the star and the favorite layout. The star icon flips first,
     * analytics are logged, the item is added or removed along with its session reminder, and then
     * navigation paths, sync, shortcuts and the list itself are refreshed.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_favorit_indicator || v.getId() == R.id.favoriteLayout) {
            // The tag is an Integer position, so pos is null only if no tag was set on the view.
            Integer pos = (Integer) v.getTag();
            if (getQueryProvider() != null && getQueryProvider().entity != null && pos != null) {
                Cursor c = (Cursor) this.getItem(pos);
                if (c != null && c.getCount() > 0) {
                    try {
                        String uuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
                        // isFavorited holds the state before the tap; everything below derives the
                        // new state by negating it.
                        boolean isFavorited = FavoritesManager.getInstance(fragmentActivity).itemIsInFavorites(
                                getQueryProvider().entity, uuid);
                        // The star is found through the parent of the tapped view, so a tap on the
                        // favorite layout updates the same star as a tap on the star itself.
                        ImageView iv = (ImageView) ((ViewGroup) v.getParent()).findViewById(R.id.my_favorit_indicator);
                        setMyPlanIcon(iv, !isFavorited);

                        String[] uriParts = DatabaseUtils.getContentUri(getQueryProvider().entity).toString().split("\\/") ;
                        String logEventFormat = "%s|meglink://%s/%s";
                        LoggingUtils.logInAnalytics(
                                String.format(logEventFormat,
                                        !isFavorited ? "added_to_favorites" : "removed_from_favorites",
                                        uriParts[uriParts.length - 1],
                                        uuid));

                        if (!isFavorited) {
                            LoggingUtils.logEventInGA("List view", "Add to favorites", "("
                                    + getQueryProvider().entity + "):" + uuid);
                        } else {
                            LoggingUtils.logEventInGA("List view", "Remove from favorites", "("
                                    + getQueryProvider().entity + "):" + uuid);
                        }

                        // Passed to the navigation path recalculation so it knows whether the uuid
                        // was removed or added.
                        boolean removeFavorite = false;
                        if (!isFavorited) {
                            removeFavorite = false;
                            FavoritesManager.getInstance(fragmentActivity).addItemToFavorites(
                                    getQueryProvider().entity, uuid);

                            // check if it's a session & if so, if Reminder must be added
                            boolean sessionReminderEnabled = SessionReminderManager.getInstance(fragmentActivity).isSessionRemindersEnabled();
                            // Matches by substring of the alias name, so any alias whose name
                            // contains SESSION's name also counts as a session here.
                            boolean isSessionEntity = (getQueryProvider().entity.toString())
                                    .contains(DatabaseEntityAliases.SESSION.toString());
                            if (isSessionEntity && sessionReminderEnabled) {
                                // send a session reminder if necessary
                                SessionReminderManager.getInstance(fragmentActivity).createSessionReminders(uuid);
                            }
                        }
                        // Exactly one of this block and the one above runs, because both test the
                        // state read before the toggle.
                        if (isFavorited) {
                            removeFavorite = true;
                            FavoritesManager.getInstance(fragmentActivity).removeItemFromFavorites(
                                    getQueryProvider().entity, uuid);
                            // check if it's a session & if so, if Reminder must be removed
                            boolean sessionReminderEnabled = SessionReminderManager.getInstance(fragmentActivity).isSessionRemindersEnabled();
                            boolean isSessionEntity = (getQueryProvider().entity.toString())
                                    .contains(DatabaseEntityAliases.SESSION.toString());
                            if (isSessionEntity && sessionReminderEnabled) {
                                SessionReminderManager.getInstance(fragmentActivity).deleteSessionReminder(uuid);
                            }
                        }

                        // recalculate the favorites navigation paths where the entity supports it
                        if (MapFavoritesNavigationManager.getInstance(fragmentActivity).canCalculateShortestPaths(getQueryProvider().entity)) {
                            MapFavoritesNavigationManager.getInstance(fragmentActivity)
                                    .calculateMapFavoritesNavigationShortestPathsTask(removeFavorite, uuid);
                        }

                        // post auto post updates
                        SyncMyplanService.executePostMyPlanIfLoggedIn(fragmentActivity);
                        // notifyDataSetChanged below rebinds the visible rows, so each star is
                        // redrawn from the favorites manager rather than from the icon set
                        // earlier.
                        KMShortcutsManager.getInstance(fragmentActivity).refreshKMShortcutsBarFavoritesItem();
                        this.notifyDataSetChanged();
                        FragmentUtils.sendFavoritesBroadcast(fragmentActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only session lists get alternating stripes: even positions white and odd light gray, so rows
     * 0, 1, 2 are white, gray, white; other entities keep their layout background.
     */
    private void setAlternatingGrayBackground(View view, int position){
        if(getQueryProvider() != null) {
            switch (getQueryProvider().entity) {
                case SESSION:
                    view.setBackgroundColor(ContextCompat.getColor(view.getContext(), position % 2 == 0 ? R.color.white : R.color.light_gray));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches by entity kind; people and related moderators share one layout, and kinds not
     * listed leave the bottom views untouched.
     */
    private void configureRowBottom(View view, int position) {
        if (displayRowBottom) {
            Cursor c = (Cursor) this.getItem(position);
            switch (getQueryProvider().entity) {
                case SESSION:
                    configureRowBottomForSession(view, c);
                    break;
                case BOOTH:
                    configureRowBottomForBooth(view, c);
                    break;
                case PERSON:
                case RELATED_MODERATORS:
                    configureRowBottomForPerson(view, c);
                    break;
                case PRODUCT:
                    configureRowBottomForProduct(view, c);
                    break;
                case BRAND:
                    configureRowBottomForBrand(view,c);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills the brand's bottom line from its booths. Every part is hidden first so a recycled row
     * does not keep the previous row's values; then each booth may show its title, all booth
     * locations are counted, and only the first booth that has a location fills the location text.
     * For example, two booths with 1 and 2 locations give locationCount 3, so the "more locations"
     * subtext is shown.
     */
    private void configureRowBottomForBrand(View view, Cursor cursor) {
        int rowBottomId = R.id.rowBottomLocation;
        View rowBottomLocationView = view.findViewById(R.id.km_list_location);
        TextView rowBottomTextView = (TextView) view.findViewById(rowBottomId);
        TextView rowBottomLocationSubtextTextView = (TextView) view.findViewById(R.id.rowBottomLocationSubtext);
        View rowBottomExhibitorView = view.findViewById(R.id.km_list_exhibitor);
        ImageView exhibitorIcon = (ImageView) view.findViewById(R.id.exhibitor_icon);
        TextView rowBottomExhibitorTextView = (TextView) view.findViewById(R.id.rowBottomExhibitor);

        if (rowBottomLocationSubtextTextView != null) {
            rowBottomLocationSubtextTextView.setText(LocalizationManager.getString("more_locations"));
            rowBottomLocationSubtextTextView.setVisibility(View.GONE);
        }

        if (rowBottomLocationView != null) {
            rowBottomLocationView.setVisibility(View.GONE);
        }

        if (rowBottomExhibitorView != null) {
            rowBottomExhibitorView.setVisibility(View.GONE);
        }

        if (exhibitorIcon != null) {
            // The exhibitor icon drawable is tinted with the list exhibitor color each time the
            // row is bound.
            exhibitorIcon.getDrawable().setColorFilter(fragmentActivity.getResources().getColor(R.color.km_list_exhibitor_color), PorterDuff.Mode.SRC_IN);
        }

        if (rowBottomTextView != null) {
            rowBottomTextView.setVisibility(View.GONE);
            String brandUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
            DBQuery brandsQuery = DBQueriesProvider.getBoothsForBrandQuery(fragmentActivity, brandUuid);
            Cursor boothsCursor = brandsQuery.toCursor(fragmentActivity);
                if (boothsCursor != null && boothsCursor.moveToFirst()) {
                    int boothsCursorCount = 0;
                    int locationCount = 0;
                    try {
                        // moveToFirst above only proved the cursor is not empty; rewinding to -1
                        // lets the while loop visit the first booth too.
                        boothsCursor.moveToPosition(-1);
                        while (boothsCursor.moveToNext()) {
                            ContentValues boothContentValues = new ContentValues();
                            DatabaseUtils.copyCursorToContentValues(boothsCursor, boothContentValues);

                            if (boothContentValues != null) {
                                final String boothUuid = boothContentValues.getAsString(EntityColumns.UUID);
                                final String boothTitle = boothContentValues.getAsString(EntityColumns.TITLE);

                                // Each booth with a non-empty title overwrites the exhibitor text,
                                // so the last such booth is the one displayed.
                                if (rowBottomExhibitorTextView != null && rowBottomExhibitorView != null && !TextUtils.isEmpty(boothTitle)) {
                                    rowBottomExhibitorView.setVisibility(View.VISIBLE);
                                    rowBottomExhibitorTextView.setText(boothTitle);
                                }

                                String[] projection = {EntityColumns._ID, EntityColumns.BOOTH_NUMBER, EntityColumns.LOCATION};
                                DBQuery query = DBQueriesProvider.getBoothLocationQuery(fragmentActivity, boothUuid,
                                        EntityColumns.BOOTH, projection);
                                Cursor locationCursor = query.toCursor(fragmentActivity);

                                if (locationCursor != null && locationCursor.moveToFirst()) {
                                    // Counts locations across all booths, not just the first,
                                    // which is what the "more locations" check compares against.
                                    locationCount += locationCursor.getCount();
                                    // Used as a flag: once one booth's location has filled the
                                    // text, later booths only add to the count.
                                    if (boothsCursorCount == 0) {
                                        ContentValues boothLocation = query.fromCursorToContentValues(locationCursor);
                                        configureLocationRowBottomText(boothLocation, rowBottomTextView, rowBottomLocationView, cursor);

                                        boothsCursorCount++;
                                    }
                                }
                                // Each per-booth location cursor is closed inside the loop,
                                // whether it had rows or not.
                                if (locationCursor != null) {
                                    locationCursor.close();
                                }
                            }
                        }
                    } finally {
                        if (boothsCursor != null) {
                            boothsCursor.close();
                        }
                    }

                    if (rowBottomLocationSubtextTextView != null && locationCount > 1) {
                        rowBottomLocationSubtextTextView.setVisibility(View.VISIBLE);
                    }

                    boothsCursor.close();
                } else if (boothsCursor != null) {
                    boothsCursor.close();
                }
        }
    }

    /**
     * Looks up the location row named by the booth location, builds "rowTop / boothNumber" from
     * it, and shows the text and its icon only when that string is not empty. The entity, the
     * booth location values and the item's uuid are stored as tags on the text view under the ids
     * end, booth_type and title.
     */
    private void configureLocationRowBottomText(ContentValues boothLocation, TextView rowBottomTextView,
                                                View rowBottomLocationView, Cursor c) {
        if (boothLocation != null) {
            String boothNumber = boothLocation.getAsString(EntityColumns.BOOTH_NUMBER);
            String locationUuid = boothLocation.getAsString(EntityColumns.LOCATION);
            DBQuery locationQuery = DBQueriesProvider.getLocationFirstRowQuery(fragmentActivity,
                    locationUuid, EntityColumns.UUID, false);
            ContentValues location = locationQuery
                    .toContentValues(fragmentActivity);

            if (location != null) {
                String locationRowTop = location.getAsString(EntityColumns.ROW_TOP);

                String locationString = getLocationString(locationRowTop, boothNumber);

                if (locationString.length() > 0) {
                    rowBottomTextView.setText(locationString);
                    rowBottomTextView.setVisibility(View.VISIBLE);
                    if (rowBottomLocationView != null) {
                        rowBottomLocationView.setVisibility(View.VISIBLE);
                    }
                    rowBottomTextView.setTag(R.id.end, this.getQueryProvider().entity);
                    rowBottomTextView.setTag(R.id.booth_type, boothLocation);
                    rowBottomTextView.setTag(R.id.title, c.getString(c.getColumnIndex(EntityColumns.UUID)));
                }
            }
        }
    }

    /**
     * Joins the location's top line and the booth number with " / " when both are present. For
     * example ("Hall A", "12") gives "Hall A / 12", (null, "12") gives "12", ("Hall A", "") gives
     * "Hall A", and two empty inputs give "", which callers treat as nothing to show.
     */
    public String getLocationString(String locationRowTop, String boothNumber) {
        StringBuilder sb = new StringBuilder();
        if (locationRowTop != null && !TextUtils.isEmpty(locationRowTop)) {
            sb.append(locationRowTop);
        }
        if (boothNumber != null && !TextUtils.isEmpty(boothNumber)) {
            if (!TextUtils.isEmpty(locationRowTop)) {
                sb.append(" / ").append(boothNumber);
            } else {
                sb.append(boothNumber);
            }
        }
        return sb.toString();
    }

    /**
     * With speakers in list enabled, line one is the session title and line two the moderator
     * titles; otherwise only line two is filled, from the ROW_BOTTOM column. A missing value makes
     * its view INVISIBLE, so the row keeps its height. Line two is parsed as HTML and drawn in the
     * event primary color.
     */
    private void configureRowBottomForSession(View view, Cursor c) {
        String rowBottom = null;
        String rowBottom2 = null;

        if (c != null && !c.isClosed()) {
            if (CurrentEventConfigurationProvider.isShowSpeakersInListEnabled()) {
                rowBottom = c.getString(c.getColumnIndex(EntityColumns.SESSION.TITLE));
                rowBottom2 = c.getString(c.getColumnIndex(EntityColumns.SESSION.MODERATOR_TITLES));
            }
            else {
                rowBottom2 = c.getString(c.getColumnIndex(EntityColumns.SESSION.ROW_BOTTOM));
            }
        }

        TextView rowBottomTextView = (TextView) view.findViewById(R.id.rowBottom);

        if (rowBottomTextView != null) {
            if (rowBottom != null) {
                rowBottomTextView.setVisibility(View.VISIBLE);
                rowBottomTextView.setText(rowBottom);
            } else {
                rowBottomTextView.setVisibility(View.INVISIBLE);
            }
        }
        TextView rowBottomTextView2 = (TextView) view.findViewById(R.id.rowBottom2);

        if (rowBottomTextView2 != null) {
            rowBottomTextView2.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
            if (rowBottom2 != null) {
                rowBottomTextView2.setVisibility(View.VISIBLE);
                rowBottomTextView2.setText(Html.fromHtml(rowBottom2));
            } else {
                rowBottomTextView2.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns "" for null input. Otherwise it treats commas and semicolons alike, so "a,b;c"
     * becomes the parts a, b and c, and only parts in UUID format are queried for organizer
     * contact details. Each part that finds a row adds one entry ending in "; ". It uses the
     * context of the current row view, so it depends on getView having set that field.
     */
    private String getBottomRowText(String moderatorsString) {
        String s;
        if(moderatorsString == null) {
            s = "";
        } else {
            StringBuilder sb = new StringBuilder();
            String[] splits = moderatorsString.replaceAll(",", ";").split(";");
            for (String split : splits) {
                if (Utils.isUUIDFormat(split)) {
                    DBQuery query = DBQueriesProvider.getSessionOrganizerContactDetailsQuery(split);
                    Cursor c = query.toCursor(view.getContext());
                    if (c != null && c.moveToFirst()) {
                        sb.append(c.getColumnIndex(EntityColumns.FULL_NAME)).append(", <b>")
                                .append(c.getColumnIndex(EntityColumns.COMPANY)).append("</b>; ");
                    }
                }
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Builds a plain text preview of the product description. The description is converted to the
     * supported HTML form, stripped of styles and parsed with an image getter and tag handler. It
     * is then shown on up to two lines, with a 6 dp top margin on the bottom layout.
     */
    private void configureRowBottomForProduct(View view, Cursor c) {
        TextView rowBottomTextView = (TextView) view.findViewById(R.id.rowBottom);
        String productDescription = null;
        if (c != null && !c.isClosed()) {
            productDescription = c.getString(c.getColumnIndex(EntityColumns.DESCRIPTION));
            if (productDescription != null) {
                productDescription = Utils.getDescriptionToSupportedHtmlFormat(fragmentActivity, productDescription);
                productDescription = Utils.removeStyleFromDescription(productDescription);
                URLImageParser p = new URLImageParser(fragmentActivity, rowBottomTextView);

                CharSequence sequence = Html.fromHtml(productDescription, p, new HtmlToTextViewTagHandler());
                SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);

                // Converting to String drops every span, including any images the parser produced,
                // so only the text reaches the view.
                productDescription = strBuilder.toString().trim(); // strip leading and trailing whitespace
            }
        }

        if (rowBottomTextView != null && !TextUtils.isEmpty(productDescription)) {
            if (!TextUtils.isEmpty(productDescription)) {
                rowBottomTextView.setVisibility(View.VISIBLE);
                rowBottomTextView.setText(productDescription);
                rowBottomTextView.setSingleLine(false);
                rowBottomTextView.setMaxLines(2);
                addTopMarginInRowBottomLayout(view);
            }
        }
    }

    /**
     * A non-empty position or company is shown in its view. An empty one hides its view.
     */
    private void configureRowBottomForPerson(View view, Cursor c) {
        // Empty defaults mean a missing or closed cursor hides both lines; TextUtils.isEmpty also
        // treats a null column value as empty.
        String rowBottom = "";
        String company = "";
        if (c != null && !c.isClosed()) {
            rowBottom = c.getString(c.getColumnIndex(EntityColumns.POSITION));
            company = c.getString(c.getColumnIndex(EntityColumns.COMPANY));
        }

        TextView rowBottomTextView = (TextView) view.findViewById(R.id.rowBottom);

        if (rowBottomTextView != null && !TextUtils.isEmpty(rowBottom)) {
            rowBottomTextView.setVisibility(View.VISIBLE);
            rowBottomTextView.setText(rowBottom);
        } else if (rowBottomTextView != null) {
            rowBottomTextView.setVisibility(View.GONE);
        }

        TextView rowBottomCompanyView = (TextView) view.findViewById(R.id.rowBottom2);
        if (rowBottomCompanyView != null && !TextUtils.isEmpty(company)) {
            rowBottomCompanyView.setVisibility(View.VISIBLE);
            rowBottomCompanyView.setText(company);
        } else if (rowBottomCompanyView != null) {
            rowBottomCompanyView.setVisibility(View.GONE);
        }
    }

    /**
     * Same as the brand line, but for a single booth: parts are hidden first, the subtext appears
     * when the booth has more than one location, and the text comes from the booth's first
     * location row. Tags on the text carry the entity, booth location values and row uuid.
     */
    private void configureRowBottomForBooth(View view, Cursor c) {
        int rowBottomId = R.id.rowBottom;
        View rowBottomLocationView = view.findViewById(R.id.km_list_location);
        TextView rowBottomTextView = (TextView) view.findViewById(rowBottomId);
        TextView rowBottomLocationSubtextTextView = (TextView) view.findViewById(R.id.rowBottomLocationSubtext);

        if (rowBottomLocationSubtextTextView != null) {
            rowBottomLocationSubtextTextView.setText(LocalizationManager.getString("more_locations"));
            rowBottomLocationSubtextTextView.setVisibility(View.GONE);
        }

        if (rowBottomLocationView != null) {
            rowBottomLocationView.setVisibility(View.GONE);
        }

        if (rowBottomTextView != null) {
            rowBottomTextView.setVisibility(View.GONE);

            String boothUuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
            String[] projection = {EntityColumns._ID, EntityColumns.BOOTH_NUMBER, EntityColumns.LOCATION};
            DBQuery query = DBQueriesProvider.getBoothLocationQuery(fragmentActivity, boothUuid,
                    EntityColumns.BOOTH, projection);
            Cursor locationCursor = query.toCursor(fragmentActivity);
            if (locationCursor != null && locationCursor.moveToFirst()) {
                int locationCount = locationCursor.getCount();
                boolean moreThanOneLocation = locationCount > 1;
                if (rowBottomLocationSubtextTextView != null && moreThanOneLocation) {
                    rowBottomLocationSubtextTextView.setVisibility(View.VISIBLE);
                }
            }
            // After moveToFirst above, the cursor's current row is the booth's first location,
            // which is the one described in the text.
            ContentValues boothLocation = query.fromCursorToContentValues(locationCursor);

            if (boothLocation != null) {
                String boothNumber = boothLocation.getAsString(EntityColumns.BOOTH_NUMBER);
                String locationUuid = boothLocation.getAsString(EntityColumns.LOCATION);
                DBQuery locationQuery = DBQueriesProvider.getLocationFirstRowQuery(fragmentActivity, locationUuid,
                        EntityColumns.UUID, false);
                ContentValues location = locationQuery.toContentValues(fragmentActivity);

                if (location != null) {
                    String locationTitle = location.getAsString(EntityColumns.ROW_TOP);

                    // Builds the same "title / booth number" format as getLocationString; for
                    // example ("Hall A", "12") gives "Hall A / 12".
                    StringBuilder sb = new StringBuilder();
                    if (locationTitle != null && !TextUtils.isEmpty(locationTitle)) {
                        sb.append(locationTitle);
                    }

                    if (boothNumber != null && !TextUtils.isEmpty(boothNumber)) {
                        if (!TextUtils.isEmpty(locationTitle)) {
                            sb.append(" / ").append(boothNumber);
                        } else {
                            sb.append(boothNumber);
                        }
                    }

                    if (sb.length() > 0) {
                        rowBottomTextView.setText(sb.toString());
                        rowBottomTextView.setVisibility(View.VISIBLE);
                        if (rowBottomLocationView != null) {
                            rowBottomLocationView.setVisibility(View.VISIBLE);
                        }
                        rowBottomTextView.setTag(R.id.end, this.getQueryProvider().entity);
                        rowBottomTextView.setTag(R.id.booth_type, boothLocation);
                        rowBottomTextView.setTag(R.id.title, c.getString(c.getColumnIndex(EntityColumns.UUID)));
                    }
                }
            }
        }
    }


    /**
     * Tints the location icon with the event primary color when the layout has one.
     */
    private void configureLocationListIconForItem(View view) {
        ImageView location_image = (ImageView)view.findViewById(R.id.location_image);
        if(location_image != null) {
            location_image.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
        }
    }

    /**
     * Paints the track list item with the event primary color when the layout has one.
     */
    private void configureTrackListBackgroundForItem(View view) {
        View trackListItem = view.findViewById(R.id.track_list_item);
        if(trackListItem != null) {
            trackListItem.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        }
    }

    /**
     * The paper clip shows only when the documents column exists and the row's value is non-empty;
     * every other case sets it to GONE, so recycled rows are reset.
     */
    private void configureAttachments(View view, int position) {
        ImageView attachmentIndicator = (ImageView)view.findViewById(R.id.attachment_indicator);
        if(attachmentIndicator != null) {
            attachmentIndicator.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
            if (documentsColumnIndex >= 0) {
                Cursor c = (Cursor) this.getItem(position);
                String documents = c.getString(documentsColumnIndex);
                if (!TextUtils.isEmpty(documents)) {
                    attachmentIndicator.setVisibility(View.VISIBLE);
                } else {
                    attachmentIndicator.setVisibility(View.GONE);
                }
            } else {
                attachmentIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the note icon when the notes manager reports a note for this entity and uuid. When the
     * entity is null, the icon keeps the visibility it had from an earlier bind.
     */
    private void configureNote(View view, int position) {
        ImageView noteIndicator = (ImageView)view.findViewById(R.id.note_indicator);
        if(noteIndicator != null){
            noteIndicator.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
            Cursor c = (Cursor) this.getItem(position);
            String uuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
            DatabaseEntityAliases entity = getQueryProvider().entity;
            if (entity != null) {
                if (NotesManager.getInstance(fragmentActivity).objectHasNote(entity, uuid)) {
                    noteIndicator.setVisibility(View.VISIBLE);
                } else {
                    noteIndicator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Colors the track strip and writes the track name on it. The color is stored as a decimal int
     * string; for example "-65536" parses to 0xFFFF0000, opaque red. A non-numeric value throws,
     * which getView's catch turns into a blank row.
     */
    private void configureTrack(View view, int position) {
        View track = view.findViewById(R.id.trackColor);

        if (track != null) {
            Cursor c = (Cursor) this.getItem(position);

            String trackColor = null;
            // Only indexes above 0 count, so a column that is missing (-1) or at index 0 is
            // treated as absent.
            if (trackColorColumnIndex > 0) {
                trackColor = c.getString(trackColorColumnIndex);
                if (TextUtils.isEmpty(trackColor)) {
                    configureTrackHiddenState(track);
                } else {
                    track.setVisibility(View.VISIBLE);
                    int color = Integer.parseInt(trackColor);
                    track.setBackgroundColor(color);
                }
            }

            if (trackNameColumnIndex > 0) {
                String trackName = c.getString(trackNameColumnIndex);
                if (TextUtils.isEmpty(trackName)) {
                    trackName = "";
                }
                // The strip view is cast to AppCompatTextView for truncation, so it must be one
                // whenever the track name column is present.
                trackName = Utils.getTruncatedString((AppCompatTextView)track, trackName);
                // A rotated label gets its text only when a color was read, and the text color is
                // picked to contrast with that background.
                if (track instanceof TextRotated) {
                    if (trackColor != null) {
                        int color = ColorUtils.getMatchingForegroundColorForBackgroundColor(trackColor);
                        ((TextRotated)track).setText(trackName, color);
                    }
                } else if (track instanceof TextView) {
                    ((TextView)track).setText(trackName);
                }
            }


            // If either column is missing, the strip is hidden even if the other step already
            // colored or labeled it.
            if ((trackNameColumnIndex <= 0) || (trackColorColumnIndex <= 0)) {
                configureTrackHiddenState(track);
            }
        }
    }

    /**
     * Shows the strip in the event primary color with the localized recurring session label in
     * white when the row's entity has recurring sessions, and hides it otherwise. The strip must
     * be a TextRotated.
     */
    private void configureRecurringSessionState(Cursor cursor, View track) {
        if (FragmentUtils.entityHasRecurringSessions(getQueryProvider().entity, cursor)) {
            track.setVisibility(View.VISIBLE);
            track.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
            ((TextRotated)track).setText(LocalizationManager.getString("recurring_session"),
                    fragmentActivity.getResources().getColor(android.R.color.white));
        }
        else {
            configureTrackHiddenState(track);
        }

    }

    /**
     * Both branches set INVISIBLE, so for every entity the hidden strip still keeps its space in
     * the row.
     */
    private void configureTrackHiddenState(View track) {
        switch (getQueryProvider().entity) {
            case SESSION:
                track.setVisibility(View.INVISIBLE);
                break;
            default:
                track.setVisibility(View.INVISIBLE);
                break;
        }
    }


    /**
     * Picks a file type icon for "pdf", "video", "image" or "audio" and tints it with the event
     * primary color. Any other type, or a null type, gets a 24 size placeholder built from the
     * row's initials. The column index is taken from getCursor() while the value is read from the
     * row cursor c.
     */
    private void configureIconImageForDocument(View view, int position) {
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        if (icon != null) {
            Cursor c = (Cursor) this.getItem(position);
            String filetype = c.getString(getCursor().getColumnIndex(EntityColumns.FILETYPE));
            if (filetype != null) {
                int drawableId = 0;
                switch (filetype) {
                    case "pdf":
                        drawableId = R.drawable.menu_icons_pdf;
                        break;
                    case "video":
                        drawableId = R.drawable.menu_icons_video;
                        break;
                    case "image":
                        drawableId = R.drawable.menu_icons_image;
                        break;
                    case "audio":
                        drawableId = R.drawable.menu_icons_audio;
                        break;
                }
                if (drawableId != 0) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
                    icon.setImageResource(drawableId);
                }
                else {
                    Utils.setupItemImagePlaceHolder(icon, getInitials(c), 24, true);
                }
            } else {
                Utils.setupItemImagePlaceHolder(icon, getInitials(c), 24, true);
            }
        }
    }

    /**
     * Hides the icon and makes its container invisible first, so a recycled row never shows an old
     * image. With the image service component, non-session rows get a placeholder with the row's
     * initials, or an image with that placeholder when there is a URL. Without it, the local cache
     * or the image manager supplies a bitmap, and the icon is shown only if one is found.
     */
    private void configureIconImageForItem(View view, int position) {
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        ImageView iconCircularMask = (ImageView) view.findViewById(R.id.icon_circular_mask);
        View iconLayout = view.findViewById(R.id.icon_layout);
        if (icon != null) {
            icon.setVisibility(View.GONE);

            if (iconLayout != null) {
                iconLayout.setVisibility(View.INVISIBLE);
            }

            DatabaseEntityAliases alias = this.getQueryProvider().entity;

            if (thumbImageColumnIndex >= 0) {
                Cursor c = (Cursor) this.getItem(position);
                String imageUrl = c.getString(thumbImageColumnIndex);
                if (adapterComponent != null) {
                    if (this.getQueryProvider().entity != DatabaseEntityHelper.DatabaseEntityAliases.SESSION) {
                        if(imageUrl == null){
                            Utils.setupItemImagePlaceHolder(icon, getInitials(c), 24, true);
                        } else {
                            Utils.setupItemImageWithPlaceholder(icon, getInitials(c), 24, imageUrl);
                        }
                    }
                } else {
                    BitmapDrawable bitmapDrawable = null;
                    // An empty URL skips the cache lookup but still goes to loadImage below.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        bitmapDrawable = bitmapdrawableTable.get(imageUrl);
                    }
                    if (bitmapDrawable == null) {
                        boolean checkJustLocalImages = true;
                        // The last argument is passed as true through the local variable; a null
                        // result leaves the icon hidden from the reset above.
                        Bitmap bitmap = LoadImageManager.loadImage(fragmentActivity, imageUrl, mHandler, 0, checkJustLocalImages);
                        if (bitmap != null) {
                            bitmapDrawable = new BitmapDrawable(bitmap);
                            // Only successful loads are cached, so a URL that yields no bitmap is
                            // tried again on every bind.
                            bitmapdrawableTable.put(imageUrl, bitmapDrawable);
                        }
                    }
                    if (bitmapDrawable != null) {
                        icon.setVisibility(View.VISIBLE);
                        if(iconLayout != null) {
                            iconLayout.setVisibility(View.VISIBLE);
                        }
                        icon.setImageDrawable(bitmapDrawable);
                    }
                }
            }
            else {
                // With no thumbnail column, hiding is left to the shared helper, which is given
                // the entity kind.
                CustomCursorAdapterUtils.configureListIconHiddenState(icon, iconLayout, alias);
            }
        }
    }

    /**
     * Applies the text cell margins first, then gives session rows a time range title and a
     * location line; every other entity gets black title text.
     */
    private void configureTitleForItem(View view, int position) {
        TextView titleTextView = (TextView) view.findViewById(R.id.rowTitle);
        if (titleTextView != null) {
            DatabaseEntityAliases alias = this.getQueryProvider().entity;

            configureTextCellLayout(alias);

            switch (alias) {
                case SESSION:
                    configureSessionTitleForItem(position, titleTextView);

                    TextView locationTextView = (TextView) view.findViewById(R.id.rowLocation);
                    configureSessionLocationForItem(position, locationTextView);
                    break;
                default:
                    titleTextView.setTextColor(fragmentActivity.getResources().getColor(android.R.color.black));
                    break;
            }
        }
    }

    /**
     * Sets the title to "start - end", with each time formatted by the session time pattern; if
     * either time string is empty the text is set to null. It then shows the current time line
     * above an upcoming session when now is earlier than its start, on the same formatted date,
     * and when the formatted sectionValue matches the formatted scroll section.
     */
    private void configureSessionTitleForItem(int position, TextView titleTextView) {

        Cursor c = (Cursor) this.getItem(position);
        String startTimeString = c.getString(c.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH));
        String endTimeString = c.getString(c.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH));

        Calendar startTime = null;
        CharSequence time = null;
        if (!TextUtils.isEmpty(startTimeString) && !TextUtils.isEmpty(endTimeString)) {
            startTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeString);
            Calendar endTime = DateTimeUtils.parseDatabaseTimeToCalendar(endTimeString);
            time = DateFormat.format(DateTimeUtils.getSessionTimePattern(fragmentActivity), startTime) + " - "
                    + DateFormat.format(DateTimeUtils.getSessionTimePattern(fragmentActivity), endTime);
        }

        if (titleTextView != null) {
            titleTextView.setText(time);
        }

        // current time indicator

        boolean entityCanShowLine = true;
        try {
            long currentTime = System.currentTimeMillis();
            // The current time and the session start are compared as formatted date strings, so
            // only sessions that start today can pass that part of the check.
            String currentDate = DateTimeUtils.getFormattedDate(fragmentActivity, currentTime);

            if(startTime != null) {
                long startDateMs = startTime.getTimeInMillis();
                String startDate = DateTimeUtils.getFormattedDate(fragmentActivity, startDateMs);
                // When no sectionValue has been set, the method returns early and the indicator
                // keeps whatever visibility it had before.
                if (getSectionValue() != null) {
                    String sectionValueString = ((String) DateFormat.format(DateTimeUtils.getSessionSectionTimePattern(fragmentActivity),
                            DateTimeUtils.parseDatabaseTimeToCalendar(getSectionValue())));
                    String scrollSectionValueString = ((String) DateFormat.format(DateTimeUtils.getSessionSectionTimePattern(fragmentActivity),
                            DateTimeUtils.parseDatabaseTimeToCalendar(Long.toString(getScrollSectionInMillis()))));
                    entityCanShowLine = sectionValueString.equals(scrollSectionValueString);
                } else {
                    // without a section value the indicator is left untouched
                    return;
                }

                View currentTimeIndicator = view.findViewById(R.id.currentTimeIndicator);
                if (currentTimeIndicator != null) {
                    // Reset to GONE first so a recycled row does not keep a line meant for another
                    // session.
                    currentTimeIndicator.setVisibility(View.GONE);
                    if (currentTime < startDateMs && currentDate.equals(startDate) && entityCanShowLine) {
                        currentTimeIndicator.setVisibility(View.VISIBLE);
                        currentTimeIndicator.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Writes the session's location title; a null value clears the text.
     */
    private void configureSessionLocationForItem(int position, TextView locationTextView) {
        Cursor c = (Cursor) this.getItem(position);

        String locationString = c.getString(c.getColumnIndex(EntityColumns.SESSION.LOCATION_TITLE));
        if (locationTextView != null) {
            locationTextView.setText(locationString);
        }
    }


    /**
     * When stars are disabled, every text cell gets 18/20/18/20 dp margins; when stars are
     * enabled, only product categories and event news do, and other entities keep their layout
     * margins.
     */
    private void configureTextCellLayout(DatabaseEntityAliases alias) {
        if (!isStarInListEnabled()) {
            addMarginsInTextCellLayout(18, 20, 18, 20);
        } else {
            switch (alias) {
                case PRODUCT_CATEGORY:
                case EVENT_NEWS:
                    addMarginsInTextCellLayout(18, 20, 18, 20);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Adds a 6 dp top margin above the bottom line; the view's parent must use LinearLayout params
     * for the cast to succeed.
     */
    public void addTopMarginInRowBottomLayout(View view) {
        View rowBottomLayout = view.findViewById(R.id.row_bottom_item);
        if (rowBottomLayout != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rowBottomLayout.getLayoutParams();
            params.setMargins(0, Utils.dpToPx(6, fragmentActivity), 0, 0);
            rowBottomLayout.setLayoutParams(params);
        }
    }

    /**
     * Works on the field view, so it changes the row getView is currently building; the cell's
     * parent must use RelativeLayout params.
     */
    private void addMarginsInTextCellLayout(int left, int top, int right, int bottom) {
        View cellTextLayout = view.findViewById(R.id.cell_text_layout);
        if (cellTextLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cellTextLayout.getLayoutParams();
            params.setMargins(Utils.dpToPx(left, fragmentActivity), Utils.dpToPx(top, fragmentActivity),
                    Utils.dpToPx(right, fragmentActivity), Utils.dpToPx(bottom, fragmentActivity));
            cellTextLayout.setLayoutParams(params);
        }
    }

    /**
     * Wires the favorite layout and star to this adapter's onClick, with the row position as the
     * tag. The star is hidden, along with its layout, when the entity cannot be favorited or stars
     * are off. Otherwise it shows the stored state, tinted with the primary color.
     */
    private void configureMyPlanForItem(View view, int position) {
        View favoriteView = view.findViewById(R.id.favoriteLayout);
        if (favoriteView != null) {
            // The listener and position tag are set even when the layout is hidden just below, so
            // the tag always matches the row's current position.
            favoriteView.setOnClickListener(this);
            favoriteView.setTag(position);
        }

        ImageView myplanView = (ImageView) view.findViewById(R.id.my_favorit_indicator);
        ImageView myplanIndicatorBackground = (ImageView)view.findViewById(R.id.myplanIndicatorBackground);
        ImageView icon = (ImageView)view.findViewById(R.id.icon);

        if (getQueryProvider() != null && getQueryProvider().entity != null) {
            boolean canBeFavorited = FavoritesManager.getInstance(fragmentActivity).entityCanBeAddedToFavorites(getQueryProvider().entity);

            if(myplanView != null) {
                if (!canBeFavorited || !isStarInListEnabled()) {
                    myplanView.setVisibility(View.GONE);
                    if (favoriteView != null) {
                        favoriteView.setVisibility(View.GONE);
                    }
                } else {
                    Cursor c = (Cursor) this.getItem(position);
                    String uuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
                    myplanView.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
                    boolean isFavorited = FavoritesManager.getInstance(fragmentActivity).itemIsInFavorites(getQueryProvider().entity, uuid);
                    myplanView.setVisibility(View.VISIBLE);
                    setMyPlanIcon(myplanView, isFavorited);
                    // The icon gets the same listener and tag as the star.
                    icon.setOnClickListener(this);
                    icon.setTag(position);
                    myplanView.setOnClickListener(this);
                    myplanView.setTag(position);
                }
                // if user is logged in att then hide fav star
                if (NativeNetworkingManager.getInstance(view.getContext()).isLoggedAttendee(this.uuid)) {
                    myplanView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * First stores the row's start time, when that column exists, as sectionValue. Then it decides
     * the header: when the section value differs from the previous row's, ignoring case, a header
     * with that value is shown and the divider hidden. For example, values "A", "a" and "B" give
     * headers at rows 0 and 2 only. For the RECOMMENDED column, only row 0 gets a localized
     * recommendation header.
     */
    private void configureSectionForItem(View listItem, int position) {
        View listCategory = listItem.findViewById(R.id.list_category_item);
        View listItemDivider = listItem.findViewById(R.id.km_list_divider);

        Cursor c = (Cursor) this.getItem(position);
        if (c != null) {
            int columnIndex = c.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH);
            // The column must sit above index 0 to be used; a missing column (-1) leaves
            // sectionValue as set by the previous bind.
            if (columnIndex > 0) {
                String endTimeString = c.getString(columnIndex);
                setSectionValue(endTimeString);
            }
        }

        if (listCategory != null) {
            if (listItemDivider != null) {
                listItemDivider.setVisibility(View.VISIBLE);
            }
            // The header is reset to visible divider and gray background on each bind, and hidden
            // at once when sections are off.
            listCategory.setBackgroundColor(ContextCompat.getColor(listCategory.getContext(), R.color.gray));
            if (!this.displaySection) {
                listCategory.setVisibility(View.GONE);
            }

            String category = null;
            if (displaySection && (!TextUtils.isEmpty(sectionColumnName)) && sectionColumnIndex >= 0) {
                if (EntityColumns.SESSION.RECOMMENDED.equals(sectionColumnName)) {
                    if (position == 0) {
                        if (this.getQueryProvider().entity == DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT) {
                            category = LocalizationManager.getString("recommendation_products");
                        } else {
                            category = LocalizationManager.getString("recommendation");
                        }
                    }
                } else {
                    // provide section value of the current item
                    category = c.getString(sectionColumnIndex);

                    if (!TextUtils.isEmpty(category)) {
                        // Overwrites the start time stored above, so with a section column the raw
                        // section value is what the session title logic compares.
                        setSectionValue(category);
                        category = convertSectionValue(category);
                        // check previous item
                        String categoryPrev = "";
                        if (position > 0) {
                            Cursor c1 = (Cursor) this.getItem(position - 1);
                            // The previous row's value goes through convertSectionValue too, so
                            // the comparison is made on the same form as the displayed header.
                            categoryPrev = c1.getString(sectionColumnIndex);
                            if (!TextUtils.isEmpty(categoryPrev)) {

                                categoryPrev = convertSectionValue(categoryPrev);
                            }
                        }
                        // equalsIgnoreCase treats "Monday" and "MONDAY" as one section; an empty
                        // previous value never matches because category is non-empty here.
                        if (category.equalsIgnoreCase(categoryPrev)) {
                            category = null;
                        }
                    }
                }

                TextView textView;
                if (TextUtils.isEmpty(category)) {
                    // see if sectionName must be displayed
                    if (!TextUtils.isEmpty(sectionName) && position == 0) {
                        listCategory.setVisibility(View.VISIBLE);
                        if (listItemDivider != null) {
                            // remove Divider view if section value is the only element in this section
                            listItemDivider.setVisibility(View.GONE);
                        }

                        textView = (TextView) listCategory.findViewById(android.R.id.text1);
                        textView.setText(convertSectionValue(sectionName));
                        setSectionTextColor(listCategory);
                    } else {
                            listCategory.setVisibility(View.GONE);
                        if (listItemDivider != null) {
                            // in detail view the first item in a list has no divider
                            if (getIsInDetailView() && position == 0) {
                                listItemDivider.setVisibility(View.GONE);
                            }
                            else {
                                listItemDivider.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    listCategory.setVisibility(View.VISIBLE);
                    if (listItemDivider != null) {
                        listItemDivider.setVisibility(View.GONE);
                    }

                    textView = (TextView) listCategory.findViewById(android.R.id.text1);
                    textView.setText(category);
                    setSectionTextColor(listCategory);
                }
            }
        }
    }

    /**
     * Colors the header label with the event font color.
     */
    private void setSectionTextColor(final View listCategory) {
        TextView textView;
        textView = (TextView) listCategory.findViewById(android.R.id.text1);
        textView.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
    }

    /**
     * The on state uses the themed on icon tinted with the primary color; the off state uses the
     * themed off icon tinted dark gray.
     */
    private void setMyPlanIcon(ImageView v, boolean isMyPlan) {
        if(isMyPlan){
            v.setImageResource(myplanOnDrawableResource);
            v.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
        }else {
            v.setImageResource(myplanOffDrawableResource);
            v.setColorFilter(fragmentActivity.getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * Stores the section flag and name, writing the name into both sectionColumnName and
     * sectionName, then caches every column index the binders use. With no cursor, all indexes
     * become -1, disabling sections, thumbnails, attachments and tracks. Event news lists read
     * thumbnails from IMAGE_URL; every other entity uses imageUrlColumn.
     */
    public void setDisplaySection(boolean displaySection, String sectionName) {
        this.displaySection = displaySection;
        this.sectionColumnName = sectionName;
        this.sectionName = sectionColumnName;
        if (getCursor() != null) {
            if (displaySection && !TextUtils.isEmpty(sectionName)) {
                // When sections are off or the name is empty, the previous index is kept rather
                // than reset.
                sectionColumnIndex = getCursor().getColumnIndex(sectionName);
            }
            if (this.getQueryProvider() != null) {
                if (this.getQueryProvider().entity.toString().equalsIgnoreCase(
                        DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS.toString())) {
                    thumbImageColumnIndex = getCursor().getColumnIndex(EntityColumns.IMAGE_URL);
                } else {
                    thumbImageColumnIndex = getCursor().getColumnIndex(imageUrlColumn);
                }
            } else {
                thumbImageColumnIndex = getCursor().getColumnIndex(imageUrlColumn);
            }

            documentsColumnIndex = getCursor().getColumnIndex(EntityColumns.DOCUMENTS);

            // Track columns are looked up by these literal names; -1 or 0 makes configureTrack
            // hide the strip.
            trackColorColumnIndex = getCursor().getColumnIndex("trackColor");
            trackNameColumnIndex = getCursor().getColumnIndex("trackName");

        } else {
            sectionColumnIndex = -1;
            thumbImageColumnIndex = -1;
            documentsColumnIndex = -1;
            trackColorColumnIndex = -1;
            trackNameColumnIndex = -1;
        }
    }

    public void setIsDocument(boolean isDocument) {
        this.isDocument = isDocument;
    }

    private boolean getIsDocument() {
        return isDocument;
    }

    public void setIsLocationListItem(boolean isLocationListItem) {this.isLocationListItem = isLocationListItem; }

    private boolean getIsLocationListItem() {
        return isLocationListItem;
    }

    public void setCellSwipeEnabled(boolean cellSwipeEnabled) {
        this.cellSwipeEnabled = cellSwipeEnabled;
    }

    public boolean isCellSwipeEnabled() {
        return cellSwipeEnabled;
    }

    /**
     * configureSectionForItem overwrites this on every bind, so a value set from outside lasts
     * only until the next row is bound.
     */
    public void setSectionValue(String section){
        this.sectionValue = section;
    }

    public String getSectionValue() {
        return sectionValue;
    }

    /**
     * Read by configureSessionTitleForItem, which formats it with the section pattern before
     * comparing.
     */
    public void setScrollSectionInMillis(long millis){
        this.scrollSectionInMillis = millis;
    }

    private long getScrollSectionInMillis() {
        return scrollSectionInMillis;
    }

    public void setOnViewListener(OnViewListener onViewListener){
        this.onViewListener = onViewListener;
    }

    public OnViewListener getOnViewListener() {
        return onViewListener;
    }

    /**
     * Takes effect at the next bind; rows already drawn keep their bottom views.
     */
    void setDisplayRowBottom(boolean displayRowBottom) {
        this.displayRowBottom = displayRowBottom;
    }

    public ImageServiceActivityComponent getActivityComponent() {
        return activityComponent;
    }

    /**
     * Stored only; the cached thumbnail index changes when setDisplaySection next runs.
     */
    void setImageUrlColumn(String imageUrlColumn) { this.imageUrlColumn = imageUrlColumn; }

    /**
     * Affects the star visibility and the text margins from the next bind onward.
     */
    public void setStarInListEnabled(boolean isStarInListEnabled) {
        this.isStarInListEnabled = isStarInListEnabled;
    }

    private boolean isStarInListEnabled() {
        return isStarInListEnabled;
    }


    /**
     * Returns the value unchanged. Both the displayed header and the previous-row comparison pass
     * through this method, so an override changes how rows are grouped, not just the label.
     */
    public String convertSectionValue(String sectionValue) {
        return sectionValue;
    }

    /**
     * Stores the favorites flag for isFavoritesAdapter.
     */
    public void setIsFavoritesAdapter(boolean isFavoritesAdapter) {
        this.isFavoritesAdapter = isFavoritesAdapter;
    }

    boolean isFavoritesAdapter() {
        return isFavoritesAdapter;
    }

    /**
     * Stores the flag; the field starts as true.
     */
    public void setHideFirstSectionTopShadow(boolean hideFirstSectionTopShadow) {
        this.hideFirstSectionTopShadow = hideFirstSectionTopShadow;
    }

    /**
     * Stores the loader so that getImageLoader can return it.
     */
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * When true, the first row hides its divider whenever it has no section header.
     */
    public void setIsInDetailView(boolean isInDetailView) {
        this.isInDetailView = isInDetailView;
    }

    boolean getIsInDetailView() {
        return isInDetailView;
    }

    /**
     * Does nothing when the row has no divider view.
     */
    void hideDivider(View view) {
        View divider = view.findViewById(R.id.km_list_divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the row has no divider view.
     */
    void showDivider(View view) {
        View divider = view.findViewById(R.id.km_list_divider);
        if (divider != null) {
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the first letters of the first and last name when both columns exist; for example "Ada"
     * and "Lovelace" give "AL". Otherwise it takes the first two characters of TITLE, so "Keynote"
     * gives "Ke". If no name column exists it returns null. A null value or a title shorter than
     * two characters throws inside the try, and "" is returned.
     */
    private String getInitials(Cursor c) {
        String initials = "";
        int nameIndex = c.getColumnIndex(EntityColumns.TITLE);
        int firstNameIndex = c.getColumnIndex(EntityColumns.FIRST_NAME);
        int lastNameIndex = c.getColumnIndex(EntityColumns.LAST_NAME);
        try {
            String nameFirst = firstNameIndex > -1 ? c.getString(firstNameIndex).substring(0, 1) : null;
            String lastName = lastNameIndex > -1 ? c.getString(lastNameIndex).substring(0, 1) : null;
            if (nameFirst != null && lastName != null) {
                initials = nameFirst.concat(lastName);
            } else {
                initials = nameIndex > -1 ? c.getString(nameIndex).substring(0, 2) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return initials;
    }


}
