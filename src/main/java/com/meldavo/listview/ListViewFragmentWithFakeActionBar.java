/*
 * Shows the parent list fragment under a bar built to look like an action bar with an up icon,
 * with both stacked vertically and the list on a white background. The title and selection type
 * come from the constructor, are written out in saveInstanceState and read back in onCreate, so
 * they survive re-creation through the no-argument constructor. Before pausing, it turns off title
 * bar ads and hides the ads title bar.
 */
package com.meldavo.listview;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldavo.R;
import com.meldavo.main.MainActivity;

public class ListViewFragmentWithFakeActionBar extends ListViewFragment {
	
	/**
	 * No-argument constructor for re-creation. title and selectionType are then restored from the
	 * saved instance state in onCreate.
	 */
	public ListViewFragmentWithFakeActionBar() {
		
	}
	
	public ListViewFragmentWithFakeActionBar(String title, String meglink, int selectionType) {
		super(meglink);
		this.title = title;
		this.selectionType = selectionType;
	}
	
	String title;
	int selectionType;
	
	private static final String STATE_TITLE = "fakeActionBarTitle";
	private static final String STATE_SELECTION_TYPE = "fakeActionBarSelectionType";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restored before the parent's onCreate runs; the current field values serve as defaults
		// when a key is missing from the bundle.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString(STATE_TITLE, title);
			selectionType = savedInstanceState.getInt(STATE_SELECTION_TYPE, selectionType);
		}
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
		configureDrawerIndicatorVisibility(false);
	}
	
	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		outState.putString(STATE_TITLE, title);
		outState.putInt(STATE_SELECTION_TYPE, selectionType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.white));
		// This wrapper becomes the fragment's root view. The fake bar is added first so that it
		// sits above the parent's list view.
		LinearLayout viewLinearLayout = new LinearLayout(getActivity());
		viewLinearLayout.setOrientation(LinearLayout.VERTICAL);
		viewLinearLayout.addView(getLayoutLikeActionBarWithUpIcon(title));
		viewLinearLayout.addView(view);
		return viewLinearLayout;
	}
	
	@Override
	public void onPause() {
		// The cast requires the hosting activity to be a MainActivity, or a ClassCastException is
		// thrown.
		enableTitleBarAds(false);
		((MainActivity)getActivity()).hideAdsTitleBar();
		super.onPause();
	}

}
