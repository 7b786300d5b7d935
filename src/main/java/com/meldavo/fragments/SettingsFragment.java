/*
 * Shows one checkbox bound to the event's "onlyWifi" shared preference. onCreateView reads the
 * stored value, which is false if it was never set, and only then attaches the listener. Each
 * toggle writes the new value straight back. onResume sets the localized settings title when the
 * fragment is allowed to change the activity title.
 */
package com.meldavo.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;

/**
 * The event's settings: whether content updates are downloaded over Wi-Fi only (event preference
 * "onlyWifi", read by Event.checkForContentUpdates).
 */
public class SettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment, container, false);

		CheckBox onlyWifiCheckBox = (CheckBox) view.findViewById(R.id.settings_only_wifi);
		onlyWifiCheckBox.setText(LocalizationManager.getString("settings_only_wifi"));
		// The checked state is set before the listener is registered, so loading the stored value
		// does not write it back.
		onlyWifiCheckBox.setChecked(EventsManager.getEventSharedPreferences(getActivity()).getBoolean("onlyWifi", false));
		onlyWifiCheckBox.setOnCheckedChangeListener(this);

		return view;
	}

	@Override
	public void onResume() {
		if (isTitleUpdateAllowed()) {
			String title = LocalizationManager.getString("menu_section_general_settings");
			// An empty or missing translation leaves the current title in place.
			if (!TextUtils.isEmpty(title)) {
				getActivity().setTitle(title);
			}
		}
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		addHomeMenuItem(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// apply() writes to disk in the background, but readers of the same preferences see the
		// new value at once.
		EventsManager.getEventSharedPreferences(getActivity()).edit().putBoolean("onlyWifi", isChecked).apply();
	}
}
