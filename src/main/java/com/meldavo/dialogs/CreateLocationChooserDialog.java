/*
 * Lets the user pick one location from a list shown in a RecyclerView backed by LocationAdapter.
 * Tapping a row calls selectLocation, which records the choice, tells the adapter to highlight it,
 * redraws the list and enables the select button when the pair has an id. Pressing select passes
 * the current pair to the LocationSetter and closes the dialog. On resume the list scrolls to the
 * chosen entry so a preselected location is visible.
 */
package com.meldavo.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.nativenetworking.meeting.LocationAdapter;
import com.meldavo.nativenetworking.meeting.LocationIdPair;
import com.meldavo.nativenetworking.meeting.LocationSelector;
import com.meldavo.nativenetworking.meeting.LocationSetter;

import java.util.List;

public class CreateLocationChooserDialog extends DialogFragment implements LocationSelector {

    private LocationIdPair selectedLocationIdPair;
    private List<LocationIdPair> locationPairList;
    private LocationAdapter adapter;
    private RecyclerView locationListView;
    private LocationSetter locationSetter;
    private Button setButton;
    private TextView title;

    /**
     * The preselected pair may be null, which starts the button disabled, or missing from the
     * list, which skips the scroll in onResume.
     */
    public CreateLocationChooserDialog(LocationSetter locationSetter, List<LocationIdPair> locationPairList, LocationIdPair selectedLocationIdPair) {
        this.locationSetter = locationSetter;
        this.selectedLocationIdPair = selectedLocationIdPair;
        this.locationPairList = locationPairList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_picker_layout, container, false);

        title = (TextView) view.findViewById(R.id.location_picker_title);
        title.setText(LocalizationManager.getString("settings_choose_language_promt"));

        setButton = (Button) view.findViewById(R.id.submit_btn);
        setButton.setText(LocalizationManager.getString("select"));
        setButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A setter that throws skips dismiss, which leaves the dialog open.
                        try {
                            if (locationSetter != null) {
                                locationSetter.setLocation(selectedLocationIdPair);
                            }
                            CreateLocationChooserDialog.this.dismiss();
                        } catch (Exception ignored) {}
                    }
                }
        );
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        cancelBtn.setText(LocalizationManager.getString("cancel"));
        cancelBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CreateLocationChooserDialog.this.dismiss();
                    }
                }
        );

        adapter = new LocationAdapter(locationPairList);
        locationListView = (RecyclerView) view.findViewById(R.id.location_list);
        locationListView.setAdapter(adapter);
        locationListView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter.setOnItemClickListener(
                new LocationAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, LocationIdPair locationIdPair) {
                        selectLocation(locationIdPair);
                    }
                });
        // The highlight and button state are set from the preselected pair before the first tap,
        // matching what selectLocation would do for it.
        adapter.setSelectedLocationIdPair(selectedLocationIdPair);
        setSetButtonFor(selectedLocationIdPair);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so locationListView already exists. It uses the latest
        // selection, so returning to the dialog scrolls to the last tapped item.
        int selectedViewPosition = getSelectedViewPosition(locationPairList, selectedLocationIdPair);
        if (selectedViewPosition > -1){
            locationListView.scrollToPosition(selectedViewPosition);
        }

    }

    private void setSetButtonFor(LocationIdPair selectedLocationIdPair) {
        if (selectedLocationIdPair == null || selectedLocationIdPair.getId() == null)
            setButton.setEnabled(false);
        else
            setButton.setEnabled(true);
    }

    /**
     * The position comes from List.contains and indexOf, so matching depends on
     * LocationIdPair.equals. A null selection, or one absent from the list, gives -1 and no scroll
     * happens.
     */
    private int getSelectedViewPosition(List<LocationIdPair> locationIdPairs, LocationIdPair selectedLocationIdPair){
        if (locationIdPairs.contains(selectedLocationIdPair)){
            return locationIdPairs.indexOf(selectedLocationIdPair);
        } else {
            return -1;
        }
    }

    @Override
    public void selectLocation(LocationIdPair locationIdPair) {
        this.selectedLocationIdPair = locationIdPair;
        adapter.setSelectedLocationIdPair(locationIdPair);
        // Redraws every row so the old highlight is cleared while the new one is drawn.
        adapter.notifyDataSetChanged();
        setSetButtonFor(locationIdPair);
    }



}
