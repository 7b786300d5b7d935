package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.detailview.DetailViewActionListenerManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.utils.MeglinkUtils;

/**
 * This class extends a default Android {@link SimpleCursorAdapter} with additional
 * capabilities to get the needed information to generate our elements layout.
 */
public class MegCursorAdapter extends SimpleCursorAdapter
{
    /**
     * Section, entity and meglink are set by callers after construction and are read by
     * MegCardViewAdapter when it builds the card.
     */
    String detailSection;
    String detailSectionTitle;
    protected DatabaseEntityAliases entity;
    String meglink;
    DetailViewActionListenerManager onClickListenersManager;
    ListQueryProvider queryProvider;
    protected String uuid;

    /**
     * The source column names are kept so hasDataToDisplay can check whether any mapped column has
     * a value.
     */
    private String[] from;

    public MegCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
    {
        super(context, layout, c, from, to, flags);
        this.from = from;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);

        return view;
    }

    /**
     * Setter for the detail section title.
     * @param detailSectionTitle The section title.
     */
    public void setDetailSectionTitle(String detailSectionTitle)
    {
        this.detailSectionTitle = detailSectionTitle;
    }

    /**
     * Function to set the meglink represented by this entity
     * @param meglink The meglink represented by this entity
     */
    public void setMeglink(String meglink)
    {
        // The entity and UUID are both derived from the meglink. This call replaces any entity
        // given earlier through setDetailSectionEntity, so whichever of the two is called last
        // wins.
        this.meglink = meglink;

        entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        setUuidFromMeglink(this.meglink);
    }

    /**
     * Getter for the name of the section we are adapting data to (this pertains specially to related lists in the
     * detail view).
     * @return The section name.
     */
    public String getDetailSectionTitle()
    {
        return detailSectionTitle;
    }

    /**
     * Setter for the section this list will represent in the detail view.
     * @param detailSection The section name and identifier.
     */
    public void setDetailSection(String detailSection)
    {
        this.detailSection = detailSection;
    }

    /**
     * Returns the identifier for the current detail view section this list is representing
     * (this pertains specially to related lists in the detail view).
     * @return The section identifier.
     */
    public String getDetailSection()
    {
        return detailSection;
    }

    /**
     * Sets the Database entity alias related to this section.
     * @param detailSectionEntity The database entity aliases related to this section.
     */
    public void setDetailSectionEntity(DatabaseEntityAliases detailSectionEntity)
    {
        this.entity = detailSectionEntity;
    }

    /**
     * Gets the Database entity alias related to this section.
     * @return The database entity aliases related to this section.
     */
    public DatabaseEntityAliases getDetailSectionEntity()
    {
        return this.entity;
    }

    /**
     * Setter for the query provider the cursor adapter used to generate its current data.
     * @param queryProvider The query provider.
     */
    public void setQueryProvider(ListQueryProvider queryProvider)
    {
        this.queryProvider = queryProvider;
    }

    /**
     * Gets the query provider this cursor adapter is using.
     * @return The current query provider.
     */
    public ListQueryProvider getQueryProvider()
    {
        return queryProvider;
    }

    /**
     * A list should show up if it has data to display and we have a valid list of data and fields to display.
     * @return True if this list should be displayed.
     */
    public boolean hasDataToDisplay()
    {
        // Returns true only if the first row has a non-empty value in at least one mapped column.
        // A null or closed cursor, zero rows, or a null column list all give false. Columns
        // missing from the cursor are skipped. As a side effect, the cursor is left on its first
        // row.
        boolean hasDataToDisplay = false;

        Cursor cursor = getCursor();

        if (cursor != null && cursor.isClosed() == false && cursor.getCount() > 0 && from != null) {
            if (cursor.moveToFirst()) {
                mainloop:
                for (String field : this.from) {
                    int columnIndex = cursor.getColumnIndex(field);

                    if (columnIndex >= 0) {
                        String value = cursor.getString(columnIndex);

                        if (TextUtils.isEmpty(value) == false) {
                            hasDataToDisplay = true;
                            break mainloop;
                        }
                    }
                }
            }
        }

        return hasDataToDisplay;
    }

    public void setOnClickListenersManager(DetailViewActionListenerManager onClickListenersManager)
    {
        this.onClickListenersManager = onClickListenersManager;
    }

    public DetailViewActionListenerManager getOnClickListenersManager()
    {
        return onClickListenersManager;
    }

    public String getMeglink()
    {
        return meglink;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuidFromMeglink(String meglink)
    {
        this.uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
    }

    @Override
    public Cursor swapCursor(Cursor cursor)
    {
        // The base swapCursor leaves the old cursor open, so this override closes it. The returned
        // cursor is therefore already closed and must not be read.
        Cursor oldCursor = super.swapCursor(cursor);

        if (oldCursor != null && oldCursor.isClosed() == false) {
            oldCursor.close();
        }

        return oldCursor;
    }
}
