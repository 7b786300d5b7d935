/*
 * Shows a list of LocationIdPair entries in a RecyclerView as text rows, giving the row whose id
 * matches the selected pair an accent colour and a check icon at its end, and passes row clicks to
 * an optional listener. The list passed to the constructor is kept by reference and read directly
 * by binding, counting and click handling. Changes to that list therefore appear the next time
 * rows are bound.
 */
package com.meldavo.nativenetworking.meeting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {

    /**
     * Check icon tinted with the accept colour. It is created in onCreateViewHolder, which
     * RecyclerView runs before binding a new holder, so it exists before setSelected uses it. Each
     * new holder replaces it with a fresh drawable that later binds share.
     */
    private Drawable selectedDrawableIndicator;
    private List<LocationIdPair> locationIdPairList;
    /**
     * Only its id is compared with each row's id, so a different object with the same id still
     * marks that row; null marks no row.
     */
    private LocationIdPair selectedLocationIdPair;
    private OnItemClickListener listener;

    public LocationAdapter(List<LocationIdPair> LocationIdPairList) {
        this.locationIdPairList = LocationIdPairList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);


        View contactView = inflater.inflate(R.layout.location_list_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(contactView);
        selectedDrawableIndicator = ContextCompat.getDrawable(context, R.drawable.we_check);
        selectedDrawableIndicator.setColorFilter(ContextCompat.getColor(context, R.color.accept_color), PorterDuff.Mode.SRC_IN);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // holder.location is the row's TextView; setListViewItemForLocation takes it as a View and
        // casts it back.
        setListViewItemForLocation(holder.location, locationIdPairList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return locationIdPairList == null ? 0 : locationIdPairList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView location;

        public ViewHolder(final View itemView) {
            super(itemView);

            location = (TextView) itemView.findViewById(R.id.item);

            location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time rather than captured at bind, so it
                        // follows moved rows. NO_POSITION means the row is being removed or is not
                        // laid out yet, and the click is then dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(itemView, locationIdPairList.get(position));
                        }
                    }
                }
            });
        }
    }

    private void setListViewItemForLocation(View view, LocationIdPair locationIdPair) {
        TextView textView = (TextView) view;
        textView.setText(locationIdPair.getLocationName());
        // Both branches set the colour and the drawable, because a recycled view keeps the look of
        // the row it showed before.
        if (isSelectedLocation(locationIdPair)) {
            setSelected(textView);
        } else {
            setNotSelected(textView);
        }
    }

    private boolean isSelectedLocation(LocationIdPair locationIdPair) {
        return locationIdPair != null && selectedLocationIdPair != null && locationIdPair.getId().equals(selectedLocationIdPair.getId());
    }

    private void setSelected(TextView textView) {
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.accept_color));
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, selectedDrawableIndicator, null);
    }

    private void setNotSelected(TextView textView) {
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.colorPrimaryGray));
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Only stores the selection; rows show it when they are next bound.
     */
    public void setSelectedLocationIdPair(LocationIdPair selectedLocationIdPair) {
        this.selectedLocationIdPair = selectedLocationIdPair;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, LocationIdPair locationIdPair);
    }
}
