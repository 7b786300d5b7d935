/*
 * Builds and shows alert dialogs, all through getBuilder, which wraps the given context in a Holo
 * dialog theme without an action bar. Most methods use the context given to the constructor; the
 * logout dialog and the static documents password dialog use an activity passed in. Buttons that
 * open a screen need a FragmentActivity: without one, the dialog offers only a plain OK, or its OK
 * button just closes it. Each method builds a new dialog and shows it at once, and nothing is kept
 * between calls.
 */
package com.meldavo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.meldavo.LocalizationManager;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.FragmentUtils;

/**
 * The app's message dialogs: errors, pushed messages, beacon messages, reminders, networking
 * notices, the log-out question and the documents password.
 */
public class MegDialogManager {

	/**
	 * Set once in the constructor; it builds the dialogs and is used for their navigation.
	 */
	private Context context;

	public MegDialogManager(Context context) {
		this.context = context;
	}

	public void showExtractionCrashDialogue(DialogInterface.OnClickListener onClickListener) {
		// Not cancelable, so the dialog closes only through OK, and the caller's listener receives
		// that click.
		getBuilder(context)
				.setMessage(LocalizationManager.getString("error_occured"))
				.setCancelable(false)
				.setPositiveButton(LocalizationManager.getString("ok"), onClickListener)
				.show();
	}

	/**
	 * A link of another event: asks whether to leave this event and open that one.
	 */
	public void showChangeEventDialog(final String meglink) {
		getBuilder(context)
				.setMessage(LocalizationManager.getString("change_event_message"))
				.setNegativeButton(LocalizationManager.getString("cancel"), null)
				.setPositiveButton(LocalizationManager.getString("continue"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unlike the other navigating buttons, this one does not check for a
						// FragmentActivity; it passes the plain context and the link to the events
						// list.
						FragmentUtils.launchEventsList(context, meglink);
					}
				})
				.show();
	}

	public void showPushNotificationDialog(String message, String meglink) {
		// Push and beacon messages share one dialog: OK follows the link when there is one.
		showMessageWithLink(message, meglink);
	}

	public void showBeaconNotificationDialog(String content, String meglink) {
		showMessageWithLink(content, meglink);
	}

	public void showNetworkingMessageNotification(final String attendeeUuid) {
		getBuilder(context)
				.setMessage(LocalizationManager.getString("new_message_received"))
				.setNegativeButton(LocalizationManager.getString("cancel"), null)
				.setPositiveButton(LocalizationManager.getString("ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Without a FragmentActivity, OK only closes the dialog.
						if (context instanceof FragmentActivity) {
							FragmentUtils.openConversationScreen((FragmentActivity) context, attendeeUuid);
						}
					}
				})
				.show();
	}

	public void showNetworkingMeetingMessageNotification(final String meetingUuid, int meetingInviteStatus) {
		getBuilder(context)
				.setMessage(LocalizationManager.getString("meeting_details"))
				.setNegativeButton(LocalizationManager.getString("cancel"), null)
				.setPositiveButton(LocalizationManager.getString("ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (context instanceof FragmentActivity) {
							FragmentUtils.openMeetingDetailViewScreen((FragmentActivity) context, meetingUuid);
						}
					}
				})
				.show();
	}

	/**
	 * The session opens only when the reminder belongs to the event that is open.
	 */
	public void showSessionReminderNotificationDialog(String message, final String sessionUuid, final String eventIdentifier) {
		AlertDialog.Builder builder = getBuilder(context).setMessage(message);
		final Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		// All four must hold: an open event, its identifier equal to the reminder's, a
		// FragmentActivity and a non-empty session uuid. A reminder for another event, or one with
		// a null event identifier, fails equals and gets only OK.
		if (currentEvent != null && currentEvent.getIdentifier().equals(eventIdentifier) && context instanceof FragmentActivity && !TextUtils.isEmpty(sessionUuid)) {
			builder.setNegativeButton(LocalizationManager.getString("cancel"), null)
					.setPositiveButton(LocalizationManager.getString("ok"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FragmentUtils.openSessionView((FragmentActivity) context, sessionUuid);
						}
					});
		} else {
			// Fallback: a single OK that only closes the dialog.
			builder.setPositiveButton(LocalizationManager.getString("ok"), null);
		}
		builder.show();
	}

	public void showLogoutDialog(final FragmentActivity activity) {
		getBuilder(activity)
				.setMessage(LocalizationManager.getString("logout_confirmation"))
				.setNegativeButton(LocalizationManager.getString("cancel"), null)
				.setPositiveButton(LocalizationManager.getString("ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logout runs only after the user confirms with OK.
						FragmentUtils.handleLogout(activity);
					}
				})
				.show();
	}

	/**
	 * Asks for the documents password. The right password is remembered in the event preferences
	 * ("<alias>_authenticated") and the documents list opens.
	 */
	public static void showDocumentsAuthenticationDialog(final FragmentActivity activity, final DatabaseEntityAliases alias, final String query, final String meglink) {
		// Static, so it needs no instance; the activity serves both the field and the builder.
		final EditText passwordField = new EditText(activity);
		// Shows typed characters masked, as a password.
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		getBuilder(activity)
				.setTitle(LocalizationManager.getString("password"))
				.setView(passwordField)
				.setNegativeButton(LocalizationManager.getString("cancel"), null)
				.setPositiveButton(LocalizationManager.getString("ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String entered = passwordField.getText().toString();
						String password = CurrentEventConfigurationProvider.getDocumentsPasswordValue();
						// Compares case-sensitively only when the event configuration says so; for
						// example, "Expo" matches "expo" only when it is not case sensitive. A
						// null stored password makes both comparisons false, so every entry fails.
						boolean verified = CurrentEventConfigurationProvider.isDocumentsPasswordCaseSensitiveEnabled()
								? entered.equals(password) : entered.equalsIgnoreCase(password);

						if (verified) {
							// The key is the alias's string form plus "_authenticated"; apply
							// writes it to disk asynchronously.
							EventsManager.getEventSharedPreferences(activity).edit().putBoolean(alias + "_authenticated", true).apply();
							// The documents list opens only after the flag is written, titled with
							// the localized documents menu text.
							FragmentLauncher.handleMeglink(activity, LocalizationManager.getString("menu_section_your_event_documents"), meglink, 0, null);
						} else {
							// A wrong password brings up a second message; the password dialog has
							// already closed, so the user has to open it again.
							getBuilder(activity)
									.setMessage(LocalizationManager.getString("invalid_password_message"))
									.setPositiveButton(LocalizationManager.getString("ok"), null)
									.show();
						}
					}
				})
				.show();
	}

	private void showMessageWithLink(String message, final String meglink) {
		AlertDialog.Builder builder = getBuilder(context).setMessage(message);
		// Cancel and a link-following OK are offered only when the link is non-empty and the
		// context is a FragmentActivity.
		if (!TextUtils.isEmpty(meglink) && context instanceof FragmentActivity) {
			builder.setNegativeButton(LocalizationManager.getString("cancel"), null)
					.setPositiveButton(LocalizationManager.getString("ok"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Follows the link with an empty title.
							FragmentLauncher.handleMeglink((FragmentActivity) context, "", meglink, 0, null);
						}
					});
		} else {
			builder.setPositiveButton(LocalizationManager.getString("ok"), null);
		}
		builder.show();
	}

	private static AlertDialog.Builder getBuilder(Context context) {
		// Every dialog in this class passes through here, so the theme set here applies to all of
		// them.
		return new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog_NoActionBar));
	}
}
