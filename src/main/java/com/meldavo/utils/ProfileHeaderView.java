/*
 * Holds references to the widgets of a profile header, so callers can fill them without repeating
 * view lookups. initProfileView must run first with the header's root view, and until then every
 * getter returns null. A null root leaves the fields as they were. The only styling applied here
 * is the event primary color on the company name.
 */
package com.meldavo.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

public class ProfileHeaderView {
	private TextView firstNameTextView;
	private TextView lastNameTextView;
	private TextView positionTextView;
	private TextView companyNameTextView;
	
	private NetworkImageView profileImageView;
	private NetworkImageView companyLogoImageView;
	
	private ProgressBar progressBar;
	private TextView progressText;
	private ImageView favoriteIndicator;
	
	
	/**
	 * Looks up every widget by id under mParentView. The company name view is used right away, so
	 * the layout must contain profile_header_company_text or the call fails. Other ids may be
	 * missing, and their getters then return null.
	 */
	public void initProfileView(View mParentView) {
		
		if (mParentView != null) {
			firstNameTextView = (TextView) mParentView.findViewById(R.id.profile_header_first_name);
			lastNameTextView = (TextView) mParentView.findViewById(R.id.profile_header_last_name);
			positionTextView = (TextView) mParentView.findViewById(R.id.profile_header_position);
			companyNameTextView = (TextView) mParentView.findViewById(R.id.profile_header_company_text);
			companyNameTextView.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
			
			profileImageView = (NetworkImageView) mParentView.findViewById(R.id.image);
			companyLogoImageView = (NetworkImageView) mParentView.findViewById(R.id.profile_header_company_logo);
			
			// The score bar and label may be absent from a layout, in which case findViewById
			// stores null for them.
			progressBar = (ProgressBar) mParentView.findViewById(R.id.matching_progress_bar_small);
			progressText = (TextView) mParentView.findViewById(R.id.match_score_text);
			favoriteIndicator = (ImageView) mParentView.findViewById(R.id.my_favorit_indicator);
		}
	}

	public TextView getFirstNameTextView() {
		return firstNameTextView;
	}

	public TextView getLastNameTextView() {
		return lastNameTextView;
	}

	public TextView getPositionTextView() {
		return positionTextView;
	}

	public TextView getCompanyNameTextView() {
		return companyNameTextView;
	}

	public NetworkImageView getProfileImageView() {
		return profileImageView;
	}

	public NetworkImageView getCompanyLogoImageView() {
		return companyLogoImageView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public TextView getProgressText() {
		return progressText;
	}

	public ImageView getFavoriteIndicator() {
		return favoriteIndicator;
	}
}
