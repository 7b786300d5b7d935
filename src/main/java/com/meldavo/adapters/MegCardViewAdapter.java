/*
 * Builds one card in the detail view that wraps a list driven by a MegCursorAdapter, and wires the
 * card's footer buttons to a DetailViewActionListenerManager. getView inflates the card once and
 * styles it by the section string read from the cursor adapter. It can then append a footer of
 * left and right buttons and a bottom shadow before handing the list to the cursor adapter. Footer
 * buttons are tagged with the section, so onClick routes by button id and tag to the manager,
 * while row clicks go through onItemClick. The manager must be set with setOnClickListenersManager
 * before any click, since every click path calls it.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewActionListenerManager;
import com.meldavo.detailview.DetailViewSectionManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.widget.ExpandableHeightListView;
import com.meldavo.widget.MegTextView;

/**
 * Responsible for content related to the MEG cards in the Detail View.
 */
public class MegCardViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Used to inflate layouts, load drawables and reach the favorites and notes singletons.
     */
    private Context context;
    /**
     * Supplies the rows and the section string, entity alias, uuid, meglink and cursor that decide
     * how the card and its footer look and act.
     */
    private MegCursorAdapter cursorAdapter;
    /**
     * Receives every row and footer click; stays null until setOnClickListenersManager is called.
     */
    private DetailViewActionListenerManager onClickListenersManager;

    /**
     * The click manager is not set here; callers set it separately.
     */
    public MegCardViewAdapter(Context context, MegCursorAdapter cursorAdapter)
    {
        this.context = context;
        this.cursorAdapter = cursorAdapter;
    }

    /**
     * Always one item, because the whole card with its inner list is a single row of the outer
     * list.
     */
    @Override
    public int getCount()
    {
        return 1;
    }

    /**
     * No item object or id is backed by data; the card has nothing to look up by position.
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * Builds the card only when no view is recycled; a non-null convertView is returned as is, so
     * a recycled card keeps the section, footer and adapter it was first built with.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cardView = convertView;

        if (convertView == null) {
            cardView = layoutInflater.inflate(R.layout.detail_view_card_layout, null);

            // The section string drives every choice below and must be non-null, since it is
            // compared with equals.
            String section = cursorAdapter.getDetailSection();

            ViewGroup cardViewLayout = cardView.findViewById(R.id.card_view);
            configureSectionLayout(cardViewLayout, section);

            ExpandableHeightListView cardViewList = cardView.findViewById(R.id.card_view_list);

            // The footer is added before the shadow, so when both are present the shadow sits
            // below the buttons.
            if (DetailViewSectionManager.isCardViewFooterEnabled(section))
            {
                View footerView = getCardViewFooterView(section);
                cardViewList.addFooterView(footerView);
            }

            // The shadow view is added when the section has neither a footer nor a bottom-shadow
            // background, and always for header; e.g. header gets its footer and then this shadow,
            // while a section with the shadow background gets no extra view and relies on the
            // background set in configureSectionLayout.
            if ((DetailViewSectionManager.isCardViewFooterEnabled(section) == false &&
                    DetailViewSectionManager.isCardViewLayoutBottomShadowEnabled(section) == false) ||
                    section.equals("header"))
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View bottomShadow = inflater.inflate(R.layout.detail_view_related_bottom_shadow, null);

                cardViewList.addFooterView(bottomShadow);
            }

            // Footers are added before setAdapter, which older ListView versions require.
            cardViewList.setAdapter(cursorAdapter);
            cardViewList.setOnItemClickListener(this);
            cardViewList.setExpanded(true);
        }

        return cardView;
    }

    /**
     * Callback method for our {@link MegCursorAdapter} used by the cardview.
     * @param adapterView The parent.
     * @param view The view.
     * @param position The position clicked.
     * @param id The id of the clicked item.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Passes the cursor adapter rather than the row view, so the manager reads the clicked row
        // from the adapter by position.
        onClickListenersManager.onListChildClickListener(getMegCursorAdapter(), position);
    }

    /**
     * Getter for the cursor adapter generating this list.
     * @return The cursor adapter generating this list.
     */
    public MegCursorAdapter getMegCursorAdapter()
    {
        return this.cursorAdapter;
    }

    /**
     * Must be called before the card can be clicked, because onItemClick and onClick call this
     * manager directly.
     */
    public void setOnClickListenersManager(DetailViewActionListenerManager onClickListenersManager)
    {
        this.onClickListenersManager = onClickListenersManager;
    }

    /**
     * Sets the card's layout params and, for sections with a bottom shadow, its background; share,
     * related_sessions and related_people pass 18 rather than 0 as the second value to
     * getCardViewLayoutParams, with 12 as the third for every section.
     */
    private void configureSectionLayout(ViewGroup viewGroup, String section)
    {
        if (section.equals("share")||
                section.equals(("related_sessions")) ||
                section.equals(("related_people")))
            viewGroup.setLayoutParams(DetailViewSectionManager.getCardViewLayoutParams(section, 18, 12));
        else
            viewGroup.setLayoutParams(DetailViewSectionManager.getCardViewLayoutParams(section, 0, 12));

        if (DetailViewSectionManager.isCardViewLayoutBottomShadowEnabled(section)) {
            Drawable sectionBackground;

            // share uses the no-header background; every other shadowed section uses the body
            // background.
            if (section.equals("share")) {
                sectionBackground = ContextCompat.getDrawable(context, R.drawable.km_detail_section_no_header_background);
            } else {
                sectionBackground = ContextCompat.getDrawable(context, R.drawable.km_detail_section_body_background);
            }

            viewGroup.setBackgroundDrawable(sectionBackground);
        }
    }

    /**
     * Inflates the two-button footer for a section, colors both buttons with the event primary
     * color and fills in only the buttons that section uses; a button the switch does not touch
     * keeps its visibility from the layout.
     */
    private View getCardViewFooterView(String section)
    {
        int eventPrimaryColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.detail_view_card_footer, null, false);

        View leftButton = footerView.findViewById(R.id.detail_view_card_footer_left_button);
        View rightButton = footerView.findViewById(R.id.detail_view_card_footer_right_button);

        ImageView rightButtonIcon = footerView.findViewById(R.id.right_button_icon);

        MegTextView leftButtonText = leftButton.findViewById(R.id.left_button_text);
        MegTextView rightButtonText = rightButton.findViewById(R.id.right_button_text);

        View divider = footerView.findViewById(R.id.detail_view_card_footer_divider);

        leftButtonText.setTextColor(eventPrimaryColor);
        rightButtonText.setTextColor(eventPrimaryColor);

        ImageView rightButtonImageView = rightButton.findViewById(R.id.right_button_icon);
        rightButtonImageView.setColorFilter(eventPrimaryColor);

        // Both buttons share this adapter as listener and carry the section as tag, so onClick
        // tells them apart by view id and picks the action by tag.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        leftButton.setTag(section);
        rightButton.setTag(section);

        DatabaseEntityAliases entityAlias;
        boolean isNoteAvailable;

        switch (section) {
            case "contact_details":
                rightButton.setVisibility(View.VISIBLE);
                rightButtonIcon.setImageResource(R.drawable.we_add_contact);
                rightButtonText.setText(LocalizationManager.getString("add_to_contacts"));
                break;
            // The header footer offers favorite on the left when the entity may be favorited, and
            // locate on the right with a divider for booths and products; e.g. a product that can
            // be favorited gets both buttons.
            case "header":
                entityAlias = cursorAdapter.getDetailSectionEntity();

                if (isFavoritable(entityAlias)) {
                    addFavoriteButton(leftButton, leftButtonText, entityAlias);
                }

                if (entityAlias == DatabaseEntityAliases.BOOTH ||
                        entityAlias == DatabaseEntityAliases.PRODUCT) {
                    divider.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    rightButtonText.setText(LocalizationManager.getString("detail_view_button_locate"));
                }

                // Favoritable entities other than booths get extra centering rules on the left
                // text, including products that also show the locate button.
                if (isFavoritable(entityAlias) && entityAlias != DatabaseEntityAliases.BOOTH) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftButtonText.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, RelativeLayout.TRUE);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    leftButtonText.setLayoutParams(layoutParams);
                }
                break;
            // Navigate appears only for booth locations and only when the event enables map
            // navigation; otherwise the right button keeps its visibility from the layout.
            case "locations":
                entityAlias = cursorAdapter.getDetailSectionEntity();

                if (entityAlias == DatabaseEntityAliases.BOOTH_LOCATION && CurrentEventConfigurationProvider.isMapNavigationEnabled()) {
                    rightButton.setVisibility(View.VISIBLE);
                    rightButtonIcon.setImageResource(R.drawable.navigate_icon);
                    rightButtonText.setText(LocalizationManager.getString("detail_view_button_navigate"));
                }
                break;
            case "session_info":
                rightButton.setVisibility(View.VISIBLE);
                rightButtonIcon.setImageResource(R.drawable.we_add_calender);
                rightButtonText.setText(LocalizationManager.getString("add_to_calendar"));
                break;
            case "share":
                rightButton.setVisibility(View.VISIBLE);
                rightButtonIcon.setImageResource(R.drawable.we_share);
                rightButtonText.setText(LocalizationManager.getString("share"));
                break;
            // The note button always shows; its icon and text depend on whether a note already
            // exists for this entity and uuid.
            case "note":
                entityAlias = cursorAdapter.getDetailSectionEntity();
                String uuid = cursorAdapter.getUuid();
                isNoteAvailable = NotesManager.getInstance(context).objectHasNote(entityAlias, uuid);

                if(isNoteAvailable){
                    rightButtonIcon.setImageResource(R.drawable.km_view_note_icon);
                    rightButtonText.setText(LocalizationManager.getString("view_note"));
                } else {
                    rightButtonIcon.setImageResource(R.drawable.we_add_contact);
                    rightButtonText.setText(LocalizationManager.getString("add_a_note"));
                }
                rightButton.setVisibility(View.VISIBLE);
            default:
                break;
        }

        return footerView;
    }

    /**
     * Routes a footer click: the view id picks left or right, and the section tag set in
     * getCardViewFooterView picks the action; a tag with no matching case does nothing.
     */
    @Override
    public void onClick(View view)
    {
        String sectionTag = (String) view.getTag();

        if (view.getId() == R.id.detail_view_card_footer_left_button) {
            switch (sectionTag) {
                case "header":
                    // The clicked view is the left button itself, so the indicator and text found
                    // here are the ones addFavoriteButton set up; the manager's return value tells
                    // whether the item is now a favorite.
                    ImageView indicator = view.findViewById(R.id.my_favorit_indicator);
                    TextView leftButtonText = view.findViewById(R.id.left_button_text);
                    boolean favoriteAdded = onClickListenersManager.onFavoritesClickListener();

                    if (favoriteAdded) {
                        indicator.setVisibility(View.VISIBLE);
                        leftButtonText.setText(LocalizationManager.getString("unfavorite"));
                    } else {
                        indicator.setVisibility(View.GONE);
                        leftButtonText.setText(LocalizationManager.getString("action_myplan_on"));
                    }
                    break;
            }
        } else if (view.getId() == R.id.detail_view_card_footer_right_button) {
            switch (sectionTag) {
                case "contact_details":
                    onClickListenersManager.onAddToContactsClickListener();
                    break;
                case "header":
                    // Reads the first row: a booth uses its own UUID column and a product its
                    // BOOTH column; any other entity leaves boothUuid null, so no map is shown.
                    Cursor cursor = cursorAdapter.getCursor();
                    cursor.moveToFirst();

                    String boothUuid = null;

                    if (cursorAdapter.getDetailSectionEntity().equals(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH)) {
                        boothUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
                    } else if (cursorAdapter.getDetailSectionEntity().equals((DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT))) {
                        boothUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTH));
                    }

                    if (boothUuid != null) {
                        onClickListenersManager.onShowBoothInMapClickListener(boothUuid);
                    }

                    break;
                case "locations":
                    cursor = cursorAdapter.getCursor();
                    String boothLocationUuid = cursorAdapter.getUuid();

                    // Navigation needs both the row cursor and the uuid taken from the meglink; if
                    // either is null the click is ignored.
                    if (boothLocationUuid != null && cursor != null) {
                        onClickListenersManager.onNavigationClickListener(cursor, boothLocationUuid);
                    }
                    break;
                case "session_info":
                    // The calendar action is always requested for sessions, whatever entity the
                    // adapter holds.
                    onClickListenersManager.onAddToCalendarClickListener(DatabaseEntityAliases.SESSION);
                    break;
                case "share":
                    onClickListenersManager.onShareClickListener();
                    break;
                case "note":
                    onClickListenersManager.onNotesClickListener();
                    break;
            }
        }
    }

    /**
     * A null alias is never favoritable and never reaches the favorites manager.
     */
    private boolean isFavoritable(DatabaseEntityAliases entityAlias)
    {
        return entityAlias != null && FavoritesManager.getInstance(context).entityCanBeAddedToFavorites(entityAlias);
    }

    /**
     * Shows the left button and its favorite layout, sets the indicator and text from the stored
     * favorite state, and tints the indicator with the event color.
     */
    private void addFavoriteButton(View leftButton, TextView leftButtonText, DatabaseEntityAliases entityAlias)
    {
        ImageView myFavoritesIndicator = leftButton.findViewById(R.id.my_favorit_indicator);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.findViewById(R.id.favoriteLayout).setVisibility(View.VISIBLE);

        setIndicatorState(myFavoritesIndicator, entityAlias, leftButtonText);

        myFavoritesIndicator.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
    }

    /**
     * Reads the favorite state by the uuid parsed from the meglink; a favorite shows the indicator
     * with unfavorite text, otherwise only the add text is set and the indicator keeps its
     * visibility from the layout.
     */
    private void setIndicatorState(ImageView myFavoritesIndicator, DatabaseEntityAliases entityAlias, TextView leftButtonText)
    {
        String meglink = cursorAdapter.getMeglink();
        String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);

        if (FavoritesManager.getInstance(context).itemIsInFavorites(entityAlias, uuid)) {
            myFavoritesIndicator.setVisibility(View.VISIBLE);
            leftButtonText.setText(LocalizationManager.getString("unfavorite"));
        } else {
            leftButtonText.setText(LocalizationManager.getString("action_myplan_on"));
        }
    }
}
