/*
 * Builds the cursor adapters shown as groups in the omni search and turns a tap on a result into
 * navigation. getOmniSearchAdaptersList creates one adapter per entity through
 * getCursorAdapterForEntity. That method fills each adapter's query provider with title, list id,
 * optional query, entity, filter column and the columns from getFilterColumnsForEntity.
 * handleSearchOnClick reads the tapped row's UUID and either downloads a document, opens a brand,
 * or builds a meglink and a query provider for FragmentLauncher.
 */
package com.meldavo.main;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.SearchAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.PERSON;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
import static com.meldavo.database.generated.EntityColumns.DESCRIPTION;
import static com.meldavo.database.generated.EntityColumns.ROW_TOP;
import static com.meldavo.database.generated.EntityColumns.TITLE;
import static com.meldavo.database.generated.EntityColumns.UUID;

public class OmniSearchUtils
{

    /**
     * Returns a list with adapters for the Omni search. Do note, order of the adapters will be shown like they are inserted.
     */
    public static ArrayList<CustomSimpleCursorAdapter> getOmniSearchAdaptersList(Context context)
    {
        // Groups appear in insertion order: exhibitors (booths), categories, products, sessions,
        // persons, then documents when they are added.
        ArrayList<CustomSimpleCursorAdapter> searchResultOrder = new ArrayList<>();
        CustomSimpleCursorAdapter adapter = null;

        adapter = getCursorAdapterForEntity(context, R.id.menu_section_your_event_exhibitors, "menu_section_your_event_exhibitors", null, getFilterColumnsForEntity(BOOTH), BOOTH);
        searchResultOrder.add(adapter);

        adapter = getCursorAdapterForEntity(context, R.id.menu_section_your_event_categories, "menu_section_your_event_categories", null, getFilterColumnsForEntity(PRODUCT_CATEGORY), PRODUCT_CATEGORY);
        searchResultOrder.add(adapter);

        adapter = getCursorAdapterForEntity(context, R.id.menu_section_your_event_products, "menu_section_your_event_products", null, getFilterColumnsForEntity(PRODUCT), PRODUCT);
        searchResultOrder.add(adapter);

        adapter = getCursorAdapterForEntity(context, R.id.menu_section_your_event_sessions, "menu_section_your_event_sessions", null, getFilterColumnsForEntity(SESSION), SESSION);
        searchResultOrder.add(adapter);

        adapter = getCursorAdapterForEntity(context, R.id.menu_section_meg_persons, "menu_section_meg_persons", null, getFilterColumnsForEntity(PERSON), PERSON);
        searchResultOrder.add(adapter);

        // When document passwords are enabled and documents are not yet authenticated, the
        // restricted documentsQuery is used. If that query is empty, the documents group is left
        // out, giving five adapters instead of six. In every other case, documents use the
        // adapter's default query.
        if (CurrentEventConfigurationProvider.isDocumentsPasswordEnabled() &&
                !EventsManager.getEventSharedPreferences(context).getBoolean(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT + "_authenticated", false))
        {
            String query = DBQueriesProvider.documentsQuery(context);
            if (!TextUtils.isEmpty(query))
            {
                adapter = getCursorAdapterForEntity(context, R.id.menu_section_your_event_documents, "menu_section_your_event_documents", query, getFilterColumnsForEntity(DOCUMENT), DOCUMENT);
                searchResultOrder.add(adapter);
            }
        }
        else
        {
            adapter = getCursorAdapterForEntity(context, R.id.menu_section_your_event_documents, "menu_section_your_event_documents", null, getFilterColumnsForEntity(DOCUMENT), DOCUMENT);
            searchResultOrder.add(adapter);
        }

        return searchResultOrder;
    }

    /**
     * Example: a session with description search enabled gives {TITLE, DESCRIPTION}, while a
     * document always gives {TITLE} alone.
     */
    public static String[] getFilterColumnsForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias)
    {
        List<String> filterColumnsList = new ArrayList<>();

        // The "title" column is always searched.
        filterColumnsList.add(TITLE);

        // Check if the entity contains a description column and if it should be added.
        if (CurrentEventConfigurationProvider.isSearchInDescriptionsEnabled())
        {
            if (entityHasDescriptionColumn(alias))
            {
                filterColumnsList.add(DESCRIPTION);
            }
        }

        String[] filterColumns = new String[filterColumnsList.size()];
        filterColumnsList.toArray(filterColumns);

        return filterColumns;
    }

    private static boolean entityHasDescriptionColumn(DatabaseEntityHelper.DatabaseEntityAliases alias)
    {
        // Only the listed aliases count as having a description; null and every other alias give
        // false.
        boolean hasDescriptionColumn = false;
        if (alias != null)
        {
            switch (alias)
            {
                case BOOTH:
                case TOP_SPONSOR:
                case PEOPLE:
                case PERSON:
                case PRODUCT_SPECIAL:
                case PRODUCT:
                case MODERATOR:
                case RELATED_MODERATORS:
                case SESSION:
                    hasDescriptionColumn = true;
                    break;
            }
        }

        return hasDescriptionColumn;
    }

    private static CustomSimpleCursorAdapter getCursorAdapterForEntity(Context context, int id, String title, String query, String[] filterColumns, DatabaseEntityHelper.DatabaseEntityAliases entity)
    {
        // ROW_TOP is the default filter column for every adapter built here.
        return getCursorAdapterForEntity(context, id, title, query, filterColumns, entity, EntityColumns.ROW_TOP);
    }

    private static CustomSimpleCursorAdapter getCursorAdapterForEntity(Context context, int id, String title, String query, String[] filterColumns, DatabaseEntityHelper.DatabaseEntityAliases entity, String filterColumn)
    {
        // The context must be a FragmentActivity, otherwise the cast throws ClassCastException.
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(((FragmentActivity) context), entity);
        adapter.setDetailSectionTitle(title);
        adapter.getQueryProvider().entityTitle = title;
        adapter.getQueryProvider().listId = id;

        // A null query or null filter columns leave the provider's values as the factory created
        // them.
        if (query != null)
        {
            adapter.getQueryProvider().query = query;
        }
        adapter.getQueryProvider().filterColumn = filterColumn;
        adapter.getQueryProvider().entity = entity;

        if (filterColumns != null)
        {
            adapter.getQueryProvider().filterColumns = filterColumns;
        }
        return adapter;
    }

    /**
     * Always returns true, whichever branch runs.
     */
    public static boolean handleSearchOnClick(Context context, SearchAdapter searchListAdapter, String[] searchQuery, int groupPosition, int childPosition) {
        CustomSimpleCursorAdapter cursorAdapter = searchListAdapter.getGroupAdapter(groupPosition);
        Cursor c = ((Cursor) cursorAdapter.getItem(childPosition));
        // The row's UUID is read from the cursor that getItem returns for the child position.
        String uuid = c.getString(c.getColumnIndex(UUID));
        DatabaseEntityHelper.DatabaseEntityAliases entity = cursorAdapter.getQueryProvider().entity;

        // Entity names are compared case-insensitively, so the match depends on alias names alone.
        if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name()))
        {
            Cursor documentCursor = (Cursor) cursorAdapter.getItem(childPosition);
            FragmentUtils.downloadDocumentFromUuid((FragmentActivity) context, documentCursor.getString(documentCursor.getColumnIndex(UUID)));
        }
        else if(entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.BRAND.name()))
        {
            Cursor brandCursor = (Cursor) cursorAdapter.getItem(childPosition);
            if(brandCursor != null)
            {
                String brandUuid = brandCursor.getString(brandCursor.getColumnIndex(UUID));
                FragmentUtils.handleBrandsListClickListener(context, brandUuid);
            }
        }
        else
        {
            // A new provider built from the adapter's provider receives the search conditions and
            // is passed on with the meglink.
            ListQueryProvider queryProvider = new ListQueryProvider(cursorAdapter.getQueryProvider());

            if (searchQuery != null)
            {
                if (!TextUtils.isEmpty(queryProvider.query))
                {
                    queryProvider.query += " and ";
                }
                else
                {
                    queryProvider.query = "";
                }
                // Example: for terms {a, b} with an existing query q, the result is q followed by
                // " and (" + ROW_TOP + "a or " + ROW_TOP + "b)"; with no existing query, only the
                // parenthesised part remains.
                queryProvider.query += "(" + ROW_TOP + TextUtils.join(" or " + ROW_TOP, searchQuery) + ")";
            }
            String meglink = "meglink://" + entity.name() + "/" + uuid;

            FragmentLauncher.handleMeglink((FragmentActivity) context, null, meglink, childPosition, queryProvider);
        }
        return true;
    }
}
