/*
 * Shows a spinner of the more-tab entries that match a stored query, and loads the chosen entry's
 * screen into a child container below it. newInstance keeps the query in a field and also in the
 * arguments bundle, so onCreateView can recover it when the system recreates the fragment.
 * onCreateView fills two lists, titles and uuids, from a single pass over the cursor.
 * onItemSelected uses the same position in both lists to build a meglink and replace the child
 * fragment.
 */
package com.meldavo.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;

import java.util.ArrayList;

/**
 * A more-tab collection: a spinner of its entries (more_tab rows matching the query, in their
 * item order); the chosen entry is shown below it.
 */
public class MoreTabSpinnerFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

	/**
	 * Key that keeps the query in the arguments bundle across recreation.
	 */
	private static final String ARG_QUERY = "more_tab_spinner_query";

	private String query;
	/**
	 * titles and uuids are index-aligned: entry i of each comes from the same cursor row.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> uuids = new ArrayList<String>();

	public static BaseFragment newInstance(String query, String meglink, String title) {
		MoreTabSpinnerFragment fragment = new MoreTabSpinnerFragment();
		fragment.query = query;
		fragment.setFragmentMegLink(meglink);
		fragment.setTitle(title);
		// An existing arguments bundle is extended rather than replaced, so keys already put there
		// are kept.
		Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
		args.putString(ARG_QUERY, query);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_tab_spinner_fragment, container, false);
		// After recreation the field is null and only the bundle still holds the query.
		if (query == null && getArguments() != null) {
			query = getArguments().getString(ARG_QUERY);
		}

		// Both lists are cleared so that creating the view a second time does not add duplicate
		// entries.
		titles.clear();
		uuids.clear();
		Cursor cursor = DBQueriesProvider.getMoreTabListQuery(getActivity(), query).toCursor(getActivity());
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The stored title is a localization key and is translated before it is shown.
				titles.add(LocalizationManager.getString(cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE))));
				uuids.add(cursor.getString(cursor.getColumnIndex(EntityColumns.UUID)));
			}
			cursor.close();
		}

		Spinner spinner = (Spinner) view.findViewById(R.id.more_tab_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, titles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Once the adapter is set, the spinner selects position 0, which calls onItemSelected and
		// loads the first entry. An empty result gives an empty spinner and no child screen.
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);

		return view;
	}

	@Override
	public void onResume() {
		if (isTitleUpdateAllowed() && !TextUtils.isEmpty(getTitle())) {
			getActivity().setTitle(getTitle());
		}
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		addHomeMenuItem(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String meglink = "meglink://" + DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB + "/" + uuids.get(position);
		BaseFragment itemFragment = FragmentLauncher.getMoreTabItemFragment(getActivity(), null, titles.get(position), meglink);
		if (itemFragment != null) {
			// commitAllowingStateLoss lets a selection that arrives after the state was saved
			// still replace the content instead of throwing. That replacement may be lost when the
			// state is restored.
			getChildFragmentManager().beginTransaction().replace(R.id.more_tab_spinner_content, itemFragment).commitAllowingStateLoss();
		}
	}

	/**
	 * When nothing is selected, the current child screen stays in place.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
