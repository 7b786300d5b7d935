/*
 * Supplies one ImageView per booth icon to a grid, loading each icon's image URL with Picasso. A
 * new view gets a fixed square size from the map_booth_logo_size dimension and a background
 * drawable, and a recycled view passed back by the grid is reused as it is.
 */
package com.meldavo.map.logos;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meldavo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MapBoothLogosAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is kept as passed and not copied, so later changes to it change what the grid
     * shows.
     */
    private ArrayList<BoothIcon> boothIcons;

    public MapBoothLogosAdapter(Context c, ArrayList<BoothIcon> boothLogoUrl) {
        context = c;
        boothIcons = boothLogoUrl;
    }

    public int getCount() {
        return boothIcons.size();
    }

    /**
     * Items are not exposed through the adapter; getView reads boothIcons directly by position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView boothIconImageView;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            boothIconImageView = new ImageView(context);
            //Extract image default size from resource to build ImageView
            int logoSize = (int) context.getResources().getDimension(R.dimen.map_booth_logo_size);
            boothIconImageView.setLayoutParams(new AbsListView.LayoutParams(logoSize, logoSize));
            boothIconImageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.km_map_floor_spinner_background_normal));
        } else {
            boothIconImageView = (ImageView) convertView;
        }
        String boothIconUrl = boothIcons.get(position).getImageUrl();
        // Picasso replaces any request still pending on a recycled ImageView, so a reused view
        // ends up showing this position's image.
        Picasso.with(context).load(boothIconUrl).into(boothIconImageView);
        return boothIconImageView;
    }
}
