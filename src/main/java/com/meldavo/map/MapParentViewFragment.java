/*
 * Builds the venue map screen from three parts: a halls spinner backed by a cursor, a search field
 * whose text drives a second cursor list, and a child map fragment in the map container. The
 * static factories store their inputs in the parameters bundle, and onViewCreated reads them back,
 * picks a hall and opens it. showHall is the one place that replaces the child map and records
 * currentLocationUuid. Spinner picks, search-result clicks and focusAnnotation either go through
 * showHall or refocus the child map when its hall is already shown.
 */
package com.meldavo.map;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.navigation.NavigationUtils;
import com.meldavo.map.Vertex;
import com.meldavo.utils.Utils;

/**
 * The venue map screen: the halls list (a spinner), a booth search, and the map of the chosen
 * hall (a child MapViewFragment). It can open focused on an annotation, or with a route between
 * two nodes or along a tour of favourite booth locations.
 */
public class MapParentViewFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Back-stack tag used only by openMapAndFocusAnnotation, the one factory that pushes the
     * fragment itself.
     */
    private static final String MAP_MEGLINK = "meglink://maps/collection";
    /**
     * Keys of the parameters bundle: written by the factories, read in onViewCreated.
     */
    private static final String PARAM_LOCATION_UUID = "map_location_uuid";
    private static final String PARAM_ANNOTATION_UUID = "map_annotation_uuid";
    private static final String PARAM_ORIGIN = "map_navigation_origin";
    private static final String PARAM_DESTINATION = "map_navigation_destination";
    private static final String PARAM_FAVORITES = "map_favorites_navigation";

    private Spinner hallsSpinner;
    private EditText searchEditText;
    private ListView searchResultsList;
    private SimpleCursorAdapter hallsAdapter;
    private SimpleCursorAdapter searchAdapter;
    /**
     * Hall whose map is in the child container; onItemSelected and focusAnnotation compare against
     * it so the same hall is not reloaded.
     */
    private String currentLocationUuid;

    public MapParentViewFragment() {
        super();
    }

    /**
     * Opens the map of the hall focused on the annotation.
     */
    public static BaseFragment openMapAndFocusAnnotation(FragmentActivity activity, String annotationUuid, String mapLocationUuid) {
        // Unlike the two navigation factories, this one also pushes the fragment onto the back
        // stack before returning it.
        MapParentViewFragment fragment = new MapParentViewFragment();
        fragment.getParameters().putString(PARAM_LOCATION_UUID, mapLocationUuid);
        fragment.getParameters().putString(PARAM_ANNOTATION_UUID, annotationUuid);
        fragment.setTitle(LocalizationManager.getString("menu_section_your_event_maps"));
        FragmentLauncher.pushDetailsFragmentToBackStack(activity, fragment, MAP_MEGLINK);
        return fragment;
    }

    /**
     * The map with the route between two nodes (uuids).
     */
    public static BaseFragment openMapAndStartNavigation(String origin, String destination) {
        // Only builds the fragment; the caller must show it. No hall is stored, so onViewCreated
        // derives it from the origin node.
        MapParentViewFragment fragment = new MapParentViewFragment();
        fragment.getParameters().putString(PARAM_ORIGIN, origin);
        fragment.getParameters().putString(PARAM_DESTINATION, destination);
        fragment.setTitle(LocalizationManager.getString("menu_section_your_event_maps"));
        return fragment;
    }

    /**
     * The map with the route from the first to the second booth location of the tour (booth
     * location uuids in visiting order, comma separated).
     */
    public static BaseFragment openMapAndStartFavoritesNavigation(FragmentActivity activity, String boothLocationUuids) {
        // Only the uuid list is stored; onViewCreated later resolves its first two entries to
        // graph nodes.
        MapParentViewFragment fragment = new MapParentViewFragment();
        fragment.getParameters().putString(PARAM_FAVORITES, boothLocationUuids);
        fragment.setTitle(LocalizationManager.getString("menu_section_your_event_maps"));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_parent_view_fragment, container, false);
        hallsSpinner = (Spinner) view.findViewById(R.id.map_halls_spinner);
        searchEditText = (EditText) view.findViewById(R.id.map_search_edit_text);
        searchResultsList = (ListView) view.findViewById(R.id.map_search_results_list);

        // Both adapters start with no cursor. The halls cursor is attached in onViewCreated and
        // the search cursor on each text change; the spinner shows the ROW_TOP column.
        hallsAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null,
                new String[]{EntityColumns.ROW_TOP}, new int[]{android.R.id.text1}, 0);
        hallsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hallsSpinner.setAdapter(hallsAdapter);

        searchEditText.setHint(LocalizationManager.getString("search"));
        searchEditText.addTextChangedListener(this);
        // Binds the search query's TITLE and "boothNumber" columns to the two text lines of each
        // row.
        searchAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{EntityColumns.TITLE, "boothNumber"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        searchResultsList.setAdapter(searchAdapter);
        searchResultsList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded first because the hall fallback getHallUuid(0) and the selection loop in showHall
        // both read this cursor.
        hallsAdapter.changeCursor(DBQueriesProvider.getMapHallsQuery().toCursor(getActivity()));

        String locationUuid = getParameters().getString(PARAM_LOCATION_UUID);
        String origin = getParameters().getString(PARAM_ORIGIN);
        String destination = getParameters().getString(PARAM_DESTINATION);
        String favorites = getParameters().getString(PARAM_FAVORITES);
        // A favourites list overrides any origin and destination. For "a,b,c" the route runs from
        // the node of a to the node of b. For a single "a" the destination stays null. Entries are
        // split on commas without trimming.
        if (!TextUtils.isEmpty(favorites)) {
            // The tour's route starts with its first two booth locations.
            String[] boothLocations = favorites.split(",");
            Vertex first = NavigationUtils.getVertexFromBoothLocationUuid(getActivity(), boothLocations[0]);
            Vertex second = boothLocations.length > 1 ? NavigationUtils.getVertexFromBoothLocationUuid(getActivity(), boothLocations[1]) : null;
            origin = first != null ? first.getUuid() : null;
            destination = second != null ? second.getUuid() : null;
        }
        // With no hall given, the origin node's hall is used, so a route opens on the hall where
        // it starts.
        if (locationUuid == null && !TextUtils.isEmpty(origin)) {
            Vertex originVertex = NavigationUtils.getVertexFromNodeUuid(getActivity(), origin);
            locationUuid = originVertex != null ? originVertex.getLocationUuid() : null;
        }
        // Last fallback is the first hall in the list. If there are no halls and no location, no
        // map is shown.
        if (locationUuid == null && hallsAdapter.getCount() > 0) {
            locationUuid = getHallUuid(0);
        }
        if (locationUuid != null) {
            showHall(locationUuid, getParameters().getString(PARAM_ANNOTATION_UUID), origin, destination);
        }
        // Registered only after the initial showHall. When the spinner reports its selection,
        // onItemSelected finds the same uuid as currentLocationUuid and does not reload the map.
        hallsSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onResume() {
        if (isTitleUpdateAllowed()) {
            // An empty title falls back to the localized maps section name.
            getActivity().setTitle(TextUtils.isEmpty(getTitle()) ? LocalizationManager.getString("menu_section_your_event_maps") : getTitle());
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // changeCursor(null) closes the adapters' current cursors along with the views that used
        // them.
        hallsAdapter.changeCursor(null);
        searchAdapter.changeCursor(null);
        super.onDestroyView();
    }

    /**
     * Moves the shared halls cursor, so the position must be below getCount and the cursor must
     * already be attached.
     */
    private String getHallUuid(int position) {
        Cursor halls = hallsAdapter.getCursor();
        halls.moveToPosition(position);
        return halls.getString(halls.getColumnIndex(EntityColumns.UUID));
    }

    /**
     * Shows the map of the hall in the container, selecting it in the halls list.
     */
    private void showHall(String locationUuid, String annotationUuid, String origin, String destination) {
        // Recorded before the loop and before the child is replaced. Every matching row is
        // selected, since the loop does not stop at the first match.
        currentLocationUuid = locationUuid;
        for (int i = 0; i < hallsAdapter.getCount(); i++) {
            if (locationUuid.equals(getHallUuid(i))) {
                hallsSpinner.setSelection(i);
            }
        }
        // commitAllowingStateLoss lets the replacement run even after the fragment's state has
        // been saved. The cost is that this change may be lost if that state is restored.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.map_view_container, MapViewFragment.newInstance(locationUuid, annotationUuid, origin, destination))
                .commitAllowingStateLoss();
    }

    /**
     * Focuses the annotation, on its own hall's map.
     */
    public void focusAnnotation(String annotationUuid, String mapLocationUuid) {
        // The existing child map is reused only when it shows the annotation's hall. Otherwise a
        // new map of that hall is opened, with no route. A null hall uuid does nothing.
        Fragment map = getChildFragmentManager().findFragmentById(R.id.map_view_container);
        if (map instanceof MapViewFragment && mapLocationUuid != null && mapLocationUuid.equals(currentLocationUuid)) {
            ((MapViewFragment) map).focusAnnotation(annotationUuid);
        } else if (mapLocationUuid != null) {
            showHall(mapLocationUuid, annotationUuid, null, null);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The guard stops a selection of the hall already shown from rebuilding its map.
        String locationUuid = getHallUuid(position);
        if (!locationUuid.equals(currentLocationUuid)) {
            showHall(locationUuid, null, null, null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Lists the booths whose title or booth number contains the text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed, so "  12 " searches for "12" and text of only spaces hides the list.
        String searchText = s.toString().trim();
        if (searchText.length() == 0) {
            // Setting a null cursor closes the previous result cursor.
            searchAdapter.changeCursor(null);
            searchResultsList.setVisibility(View.GONE);
        } else {
            searchAdapter.changeCursor(DBQueriesProvider.getSearchInMapQuery(getActivity(), searchText).toCursor(getActivity()));
            searchResultsList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A found booth is focused on the map.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the adapter's cursor, already moved to the clicked row.
        Cursor booth = (Cursor) searchAdapter.getItem(position);
        String boothUuid = booth.getString(booth.getColumnIndex(EntityColumns.UUID));
        searchResultsList.setVisibility(View.GONE);
        Utils.hideKeyBoard(getActivity(), searchEditText.getWindowToken());
        // Takes the first column of the booth's first annotation row; if there is no row, nothing
        // is focused. The cursor is closed either way.
        Cursor annotationCursor = DBQueriesProvider.getAnnotationForBooth(boothUuid).toCursor(getActivity());
        String annotationUuid = null;
        if (annotationCursor != null) {
            if (annotationCursor.moveToFirst()) {
                annotationUuid = annotationCursor.getString(0);
            }
            annotationCursor.close();
        }
        if (annotationUuid != null) {
            // The annotation row supplies its MAP_LOCATION, so focusAnnotation can decide whether
            // to switch halls before focusing.
            ContentValues annotation = DBQueriesProvider.getAnnotationQuery(getActivity(), annotationUuid, EntityColumns.UUID, false).toContentValues(getActivity());
            if (annotation != null) {
                focusAnnotation(annotationUuid, annotation.getAsString(EntityColumns.MAP_LOCATION));
            }
        }
    }
}
