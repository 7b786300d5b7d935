/*
 * Shows the beacon settings screen: a title, explanatory text, a status image and a switch, all
 * filled in when the view is built. The switch and image start from the user's stored beacon
 * choice, and each flip of the switch updates the image and then starts or stops scanning through
 * the shared BeaconsManager instance. The title is set on resume, and a home item is added to the
 * menu when the event configuration allows it.
 */
package com.meldavo.beacons;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;

/**
 * Class to display Beacons settings fragment
 */
public class BeaconsSettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Kept as a field because onCheckedChanged swaps its drawable after the view exists; it is
     * assigned in onCreateView, so setBeaconImage works only after that has run.
     */
    ImageView beaconImage;

    /**
     * Creates new BeaconsSettingsFragment instance
     */
    public static BeaconsSettingsFragment newInstance() {
        return new BeaconsSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.beacons_settings_fragment,
                container, false);

        //Set colors and texts
        TextView beaconTitle = (TextView) view.findViewById(R.id.beaconsTitle);
        beaconTitle.setTextColor(Color.parseColor("#248CFF"));
        beaconTitle.setText(LocalizationManager.getString("ibeacons_settings_screen_activate"));

        TextView beaconContent = (TextView) view.findViewById(R.id.beaconContent);
        beaconContent.setTextColor(Color.parseColor("#999999"));
        beaconContent.setText(LocalizationManager.getString("ibeacons_settings_screen_text"));

        beaconImage = (ImageView) view.findViewById(R.id.beaconImage);
        // isBeaconEnabledByUser defaults to true when nothing is stored, so on a first visit the
        // image shows beacon_on and the switch below starts checked.
        setBeaconImage(BeaconsManager.getInstance(getActivity()).isBeaconEnabledByUser());

        CompoundButton activateBeaconsButton = (CompoundButton) view.findViewById(R.id.activateBeaconsButton);
        activateBeaconsButton.setChecked(BeaconsManager.getInstance(getActivity()).isBeaconEnabledByUser());
        // The listener is attached after setChecked so that restoring the stored state does not
        // fire onCheckedChanged and start or stop scanning each time the view is created.
        activateBeaconsButton.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onResume() {
        // Set title
        if (isTitleUpdateAllowed()) {
            getActivity().setTitle(LocalizationManager.getString("menu_section_general_ibeacons_settings"));
        }

        super.onResume();
    }

    /**
     * Add menu items
     */
    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (EventsManager.getInstance().isHomeButtonVisibleInApp()) {
            addHomeMenuItem(menu);
        }
    }

    private void setBeaconImage(boolean checked) {
        if (checked) {
            beaconImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.beacon_on));
        } else {
            beaconImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.beacon_off));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setBeaconImage(isChecked);
        if (isChecked) {
            // startScanning catches and prints its own exceptions, so a failed start still leaves
            // the switch and image showing the on state.
            BeaconsManager.getInstance(getActivity()).startScanning(getActivity());
        } else {
            // Stopping also turns Bluetooth off if beacons turned it on, and marks the beacon service as terminated.
            BeaconsManager.getInstance(getActivity()).stopBeaconsScanning(getActivity());
        }
    }
}
