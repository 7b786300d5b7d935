/*
 * Gates the app behind an event password. authenticationRequired decides at startup whether a
 * prompt is needed, and the dialog checks the typed text against the configured event password. An
 * accepted entry is stored in the event's shared preferences under "startupAuthenticate", so later
 * calls to authenticationRequired pass without asking again. Case sensitivity follows the event
 * configuration in both places, so the stored value is compared the same way it was checked.
 */
package com.meldavo.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.MainActivity;
import com.meldavo.widget.MegButton;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AuthenticationDialog extends AlertDialog implements android.view.View.OnClickListener {
	/**
	 * Used to reach shared preferences and to finish the hosting activity; the verify and cancel
	 * paths treat it as a MainActivity.
	 */
	private Context mContext;
	private EditText edtTxtAuthenticationDialogPassword;

	public AuthenticationDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);

		mContext = context;

		View view = View.inflate(context, R.layout.authentication_dialog, null);

		setTitle(LocalizationManager.getString("password"));

		edtTxtAuthenticationDialogPassword = (EditText) view
				.findViewById(R.id.edtTxtAuthenticationDialogPassword);
		edtTxtAuthenticationDialogPassword.setTextColor(context.getResources().getColor(
				android.R.color.white));

		MegButton btnAuthenticationDialogVerify = (MegButton) view
				.findViewById(R.id.btnAuthenticationDialogVerify);
		btnAuthenticationDialogVerify.setText(LocalizationManager.getString("ok"));
		btnAuthenticationDialogVerify.setOnClickListener(this);

		MegButton btnAuthenticationDialogCancel = (MegButton) view
				.findViewById(R.id.btnAuthenticationDialogCancel);
		btnAuthenticationDialogCancel.setText(LocalizationManager.getString("cancel"));
		btnAuthenticationDialogCancel.setOnClickListener(this);

		setView(view);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAuthenticationDialogVerify) {
			// Acceptance needs both a matching password and a MainActivity context; any other
			// outcome falls through to the invalid-password alert below.
			if (verifyPassword() && mContext instanceof MainActivity) {
				dismiss();

				// Written with apply, which saves to disk in the background while the in-memory
				// value is visible to authenticationRequired at once.
				String pwdEntered = edtTxtAuthenticationDialogPassword.getText().toString();
				EventsManager.getEventSharedPreferences(mContext).edit()
						.putString("startupAuthenticate", pwdEntered).apply();
			} else {
				ContextThemeWrapper con = new ContextThemeWrapper(mContext,
						android.R.style.Theme_Holo_Dialog_NoActionBar);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);

				AlertDialog dialog = alertDialogBuilder
						.setMessage(
								LocalizationManager
										.getString("invalid_password_message"))
						.setPositiveButton(
								LocalizationManager.getString("ok"), null)
						.create();
				// The field is cleared so the user retypes from empty; this dialog is not
				// dismissed and stays open behind the alert.
				setPassword("");
				dialog.show();
			}
		} else if (v.getId() == R.id.btnAuthenticationDialogCancel) {
			((MainActivity) mContext).finish();
		}
	}

	private boolean verifyPassword() {

		String pwdEntered = edtTxtAuthenticationDialogPassword.getText().toString();

		if (CurrentEventConfigurationProvider.isEventPasswordCaseSensitiveEnabled()) {
			return pwdEntered.equals(CurrentEventConfigurationProvider.getEventPasswordValue());
		} else {
			return pwdEntered.equalsIgnoreCase(CurrentEventConfigurationProvider
					.getEventPasswordValue());
		}
	}

	public String getPassword() {
		return edtTxtAuthenticationDialogPassword.getText().toString();
	}

	public void setPassword(String text) {
		edtTxtAuthenticationDialogPassword.setText(text);
	}

	/**
	 * Returns true only when passwords are enabled, the configured password is non-empty and the
	 * stored entry does not match it. A missing stored entry (null) never matches, so a first
	 * launch with a password set returns true. For example, configured "Expo" and stored "expo"
	 * give false when the check ignores case, and true when case sensitivity is on.
	 */
	public static boolean authenticationRequired(Context context) {
		boolean authenticationRequired = false;
		if (CurrentEventConfigurationProvider.isEventPasswordEnabled()) {
			String password = CurrentEventConfigurationProvider.getEventPasswordValue();
			if (!TextUtils.isEmpty(password)) {
				String storedPassword = EventsManager.getEventSharedPreferences(context).getString(
						"startupAuthenticate", null);

				if (CurrentEventConfigurationProvider.isEventPasswordCaseSensitiveEnabled()) {
					if (!password.equals(storedPassword)) {
						authenticationRequired = true;
					} else {
						authenticationRequired = false;
					}
				} else {
					if (!password.equalsIgnoreCase(storedPassword)) {
						authenticationRequired = true;
					} else {
						authenticationRequired = false;
					}
				}
			}
		}
		return authenticationRequired;
	}
}
