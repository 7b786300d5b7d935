/*
 * Extends a cursor adapter whose base getView binds the mapped columns; this class then fills the
 * position and booth number views and highlights the row whose booth location uuid matches the
 * chosen start. setEnabled and showPosition only set flags that the next getView reads, so a list
 * refresh is needed before they show. While enabled, tapping a row asks
 * MapFavoritesNavigationManager to compute the tour from that booth. On success the booth is
 * remembered as the start and the list redraws; otherwise a localized "route_not_found" toast
 * appears.
 */
package com.meldavo.adapters;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;

/**
 * Rows of the favourite booths tour: booth title and booth number, optionally the position in the
 * tour. While enabled, a tapped row becomes the tour's start and the tour is ordered from it.
 */
public class MapFavoriteNavigationAdapter extends CustomSimpleCursorAdapter {

    /**
     * Read only in getView, at the moment each row's click listener is set.
     */
    private boolean startNavigationIsEnabled;
    private boolean showPosition;
    /**
     * Null until a tap succeeds, so at first no row is highlighted.
     */
    private String startBoothLocationUuid;

    public MapFavoriteNavigationAdapter(FragmentActivity context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    public void setEnabled(boolean startNavigationIsEnabled) {
        this.startNavigationIsEnabled = startNavigationIsEnabled;
    }

    public void showPosition(boolean showPosition) {
        this.showPosition = showPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Cursor cursor = (Cursor) getItem(position);
        if (cursor == null) {
            return view;
        }
        final String boothLocationUuid = cursor.getString(cursor.getColumnIndex(FavoritesNavigationUtils.BOOTH_LOCATION_UUID_COLUMN));

        TextView positionText = (TextView) view.findViewById(R.id.map_favorite_navigation_position);
        if (positionText != null) {
            positionText.setVisibility(showPosition ? View.VISIBLE : View.GONE);
            // The shown number is 1-based: the row at list position 0 shows "1".
            positionText.setText(String.valueOf(position + 1));
            positionText.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        }
        TextView boothNumber = (TextView) view.findViewById(R.id.rowBottom);
        if (boothNumber != null) {
            boothNumber.setText(cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTH_NUMBER)));
        }
        // Selection is computed again for every bound row, so a recycled view never keeps the
        // highlight of the row it showed before.
        view.setSelected(boothLocationUuid != null && boothLocationUuid.equals(startBoothLocationUuid));

        if (startNavigationIsEnabled) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only when executeTSPTask returns true does the tapped booth become the
                    // start; notifyDataSetChanged then redraws the rows so that the highlight
                    // moves to it.
                    if (MapFavoritesNavigationManager.getInstance(v.getContext()).executeTSPTask(boothLocationUuid)) {
                        startBoothLocationUuid = boothLocationUuid;
                        notifyDataSetChanged();
                    } else {
                        // LocalizationManager returns the key itself when no text exists, so the
                        // toast then shows "route_not_found" as written.
                        Toast.makeText(v.getContext(), LocalizationManager.getString("route_not_found"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return view;
    }
}
