/*
 * Drives a login screen offering Xing, LinkedIn and email-and-password sign-in, and routes the
 * user onward once a login succeeds. onCreateView builds the views, and onResume registers
 * broadcast receivers, shows the offline banner and, when a stored in-progress flag says a social
 * login was started, calls NativeNetworkingManager again to complete it. Login requests report
 * back through broadcasts: one receiver turns each result into navigation, a validation message or
 * a toast, and another toggles the buttons when the network state changes. Shared preferences hold
 * the in-progress and success flags that link a click, the trip out to the social network and the
 * later resume.
 */
package com.meldavo.nativenetworking.login;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.communication.EmailAndPasswordSignUpOrLoginTask;
import com.meldavo.nativenetworking.list.AttendeesSyncManager;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.NetworkUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegEditText;
import com.meldavo.widget.MegProcessDialog;
import com.meldavo.widget.MegTextView;

import java.net.URLDecoder;

@Deprecated
public class LoginFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

	private View view;
	private MegButton btnLoginWithXing;
	private MegTextView txtVwLoginWithXingValidationMessage;
	private MegButton btnLoginWithLinkedin;
	private MegTextView txtVwLoginWithLinkedinValidationMessage;
	private View orLayout;
	private MegTextView txtVwOr;
	private EditText edtTxtEmail;
	private EditText edtTxtPassword;
	private MegTextView txtVwLoginWithEmailPasswordValidationMessage;
	private MegButton btnLoginWithEmailAndPassword;
	private MegButton btnForgotPassword;
	private MegTextView txtVwDontHaveAnAccount;
	private MegButton btnSignupHere;
	private LinearLayout layoutNotConnected;
	private TextView txtVwNotConnected;
	private MegProcessDialog megProgressDialog;
	private MegTextView txtTitle;
	private MegTextView txtDescription;

	/**
	 * Read once, when the fragment object is created, and used only for the submit button
	 * background; setupLocalizations reads the primary color again for the text buttons.
	 */
	int primaryColor = EventsManager.getInstance().getPrimaryColor();
	/**
	 * Bundle key under which newInstance stores the redirect link and onCreateView reads it back.
	 */
	private static String REDIRECT_MEGLINK = "REDIRECT_MEGLINK";
	/**
	 * Link to open after a successful login instead of the attendee list; it may be null or empty,
	 * which handleSuccessfulLogin checks with TextUtils.isEmpty.
	 */
	private String redirectMeglink;

	/**
	 * Passes the redirect link through the arguments Bundle rather than a constructor, so
	 * onCreateView can read it with getArguments.
	 */
	public static LoginFragment newInstance(String redirectMeglink) {
		final Bundle args = new Bundle();
		args.putString(REDIRECT_MEGLINK, redirectMeglink);

		final LoginFragment loginFragment = new LoginFragment();
		loginFragment.setArguments(args);
		return loginFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Setup fragment design		
		view = View.inflate(getActivity(), R.layout.login_fragment, null);
		// The view is inflated with no parent, so the layout is not attached to the container
		// here; the event background is applied before the fields are looked up.
		Utils.setEventBackgroundImageToView(view);

		redirectMeglink = getArguments().getString(REDIRECT_MEGLINK);

		// The order matters: the next two calls use the fields filled here, and calling them first
		// would hit null views.
		initializeGuiRelatedVariables();
		setupGuiComponents();
		setupLocalizations();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		registerBroadcastReceivers();

		// The Sign-in title is set only when getTitle is non-empty and login is not enforced at
		// app level.
		if (!TextUtils.isEmpty(getTitle()) && !EventsManager.getInstance().isAppLevelLoginEnabled()) {
			getActivity().setTitle(getResources().getString(R.string.sign_in));
		}

		NetworkStateManager.NetworkState networkState = NetworkStateManager.getInstance().getCurrentNetworkState();
		if (networkState == NetworkStateManager.NetworkState.Offline) {
			layoutNotConnected.setVisibility(View.VISIBLE);
		} else {
			layoutNotConnected.setVisibility(View.GONE);
		}

		// Defaults to true, so the loading dialog is shown on resume unless onPause or the result
		// receiver has written false.
		boolean authorizationInProgress = ApplicationManager.getAppSharedPreferences(getActivity()).getBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", true);

		// The Xing flag is set true in loginToServiceServer before the app hands off to the social
		// network; seeing it here on return means the login must be completed with the link
		// parameters.
		if (isLogingInWithXing(getActivity())) {
			// Both checks prevent a second dialog from opening on top of one already showing, and
			// suppress it after onPause dismissed an earlier one.
			if (!megProgressDialog.isLoadingDialogShowing() && (authorizationInProgress))
				megProgressDialog.showLoadingDialog();
			NativeNetworkingManager.getInstance(getActivity()).signUpOrLoginWithXing(getActivity(), getMegLinkParameters(), NativeNetworkingManager.NetworkingAuthenticationType.LOGIN);
		}

		// This check also runs after the Xing one, so if both flags are set, both completions
		// start.
		if (isLogingInWithLinkedin(getActivity())) {
			if (!megProgressDialog.isLoadingDialogShowing() && (authorizationInProgress))
				megProgressDialog.showLoadingDialog();
			NativeNetworkingManager.getInstance(getActivity()).signUpOrLoginWithLinkedin(getActivity(), getMegLinkParameters(), NativeNetworkingManager.NetworkingAuthenticationType.LOGIN);
		}

		// When permissions are missing, the view is made fully transparent on resume. It then fades
		// in through displayLoginDialogWithDelay, which also runs later on a switch to Online.
		if (!PermissionsManager.getInstance(getActivity()).permissionsExist()) {
			view.setAlpha(0.0F);
			displayLoginDialogWithDelay();
		}
	}

	/**
	 * Only schedules the fade when the view is missing or not yet on screen; after 1000 ms it
	 * applies the blurred background and animates alpha from 0 to 1 over 500 ms. It is called from
	 * onResume when permissions are missing and on each switch to Online.
	 */
	private void displayLoginDialogWithDelay() {
		if (view == null || (!view.isShown())) {
			new Handler(Looper.getMainLooper()).postDelayed(
					new Runnable() {
						@Override
						public void run() {
							// The runnable fires a second after posting, when the fragment may
							// already be gone, so the view is checked again before use.
							if (view != null) {
								Utils.setEventBlurredBackgroundImageToView(view);
								if (view != null) {
									ObjectAnimator.ofFloat(view, View.ALPHA, 0.0F, 1.0F).setDuration(500L).start();
								}
							}
						}
					}, 1000);
		}
	}

	@Override
	public void onPause() {
		// Dismissing the dialog here also records that authentication is no longer in progress, so
		// the next onResume will not reopen the dialog.
		if (megProgressDialog.isLoadingDialogShowing()) {
			ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).apply();
			megProgressDialog.dismissLoadingDialog();
		}

		// getView is null when the view was never created or already destroyed; the token is
		// needed to hide the keyboard.
		if (getView() != null) {
			Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
		}

		// Receivers are paired with registerBroadcastReceivers in onResume, so results and network
		// changes arriving while paused are not handled here.
		unregisterBroadcastReceivers();

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After onPause this second unregister finds the receivers already gone; the exception
		// that follows is caught and logged in unregisterBroadcastReceivers.
		unregisterBroadcastReceivers();
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The home item is added only when app-level login is off and the event allows a visible
		// home button.
		if ((!EventsManager.getInstance().isAppLevelLoginEnabled()) && EventsManager.getInstance().isHomeButtonVisibleInApp())
			addHomeMenuItem(menu);
	}

	private void initializeGuiRelatedVariables() {
		btnLoginWithXing = (MegButton) view.findViewById(R.id.btnLoginWithXing);
		txtVwLoginWithXingValidationMessage = (MegTextView) view.findViewById(R.id.txtVwLoginWithXingValidationMessage);
		btnLoginWithLinkedin = (MegButton) view.findViewById(R.id.btnLoginWithLinkedin);
		txtVwLoginWithLinkedinValidationMessage = (MegTextView) view.findViewById(R.id.txtVwLoginWithLinkedinValidationMessage);
		orLayout = view.findViewById(R.id.nn_or_layout);
		txtVwOr = (MegTextView) view.findViewById(R.id.txtVwOr);
		edtTxtEmail = (MegEditText) view.findViewById(R.id.edtTxtEmail);
		edtTxtPassword = (MegEditText) view.findViewById(R.id.edtTxtPassword);
		txtVwLoginWithEmailPasswordValidationMessage = (MegTextView) view.findViewById(R.id.txtVwLoginWithEmailPasswordValidationMessage);
		btnLoginWithEmailAndPassword = (MegButton) view.findViewById(R.id.btnLoginWithEmailAndPassword);
		btnForgotPassword = (MegButton) view.findViewById(R.id.btnForgotPassword);
		txtVwDontHaveAnAccount = (MegTextView) view.findViewById(R.id.txtVwDontHaveAnAccount);
		btnSignupHere = (MegButton) view.findViewById(R.id.btnSignupHere);
		layoutNotConnected = (LinearLayout) view.findViewById(R.id.layout_not_connected);
		txtVwNotConnected = (TextView) layoutNotConnected.findViewById(R.id.txt_not_connected);
		// The dialog can be cancelled by the user, so a login may still finish after the spinner
		// is gone; the result receiver checks isLoadingDialogShowing before dismissing.
		megProgressDialog = new MegProcessDialog(getActivity());
		megProgressDialog.setLoadingDialogCancelable(true);

		txtTitle = (MegTextView) view.findViewById(R.id.txtTitle);
		txtDescription = (MegTextView) view.findViewById(R.id.txtDescription);
	}

	private void setupGuiComponents() {
		// Only the Xing button is styled and wired to this listener here, and only when Xing is
		// enabled for the event; its first enabled state follows the current internet connection.
		if (EventsManager.getInstance().isNetworkingXingEnabled()) {
			btnLoginWithXing.setVisibility(View.VISIBLE);
			btnLoginWithXing.setTextColor(getResources().getColor(R.color.button_text));
			btnLoginWithXing.setBackgroundDrawable(NetworkingUtils.getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor(R.color.login_with_xing_button_background)));
			btnLoginWithXing.setOnClickListener(this);
			if (NetworkUtils.isInternetActivated(getActivity()))
				activateLoginWithXingButton();
			else
				deactivateLoginWithXingButton();
		}

		txtVwLoginWithXingValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
		txtVwLoginWithXingValidationMessage.setVisibility(View.GONE);

		txtVwLoginWithLinkedinValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
		txtVwLoginWithLinkedinValidationMessage.setVisibility(View.GONE);

		txtVwOr.setTextColor(getResources().getColor(R.color.or_text));

		edtTxtEmail.setTextColor(getResources().getColor(R.color.input_field_text));
		edtTxtEmail.setHintTextColor(getResources().getColor(R.color.input_field_hint_text));
		// Limits input to 50 characters, the same bound isEmailValid checks.
		edtTxtEmail.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		// The same watcher listens to both fields, so either edit re-runs the enable check in
		// afterTextChanged.
		edtTxtEmail.addTextChangedListener(this);

		edtTxtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		edtTxtPassword.setTextColor(getResources().getColor(R.color.input_field_text));
		edtTxtPassword.setHintTextColor(getResources().getColor(R.color.input_field_hint_text));
		edtTxtPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		edtTxtPassword.addTextChangedListener(this);

		txtVwLoginWithEmailPasswordValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
		txtVwLoginWithEmailPasswordValidationMessage.setVisibility(View.GONE);

		btnLoginWithEmailAndPassword.setTextColor(getResources().getColor(R.color.button_text));
		// Submit starts disabled; afterTextChanged or an Online state change enables it once both
		// fields hold text.
		deactivateLoginWithEmailAndPasswordButton();
		btnLoginWithEmailAndPassword.setOnClickListener(this);
		btnLoginWithEmailAndPassword.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(getContext(), primaryColor));

		btnForgotPassword.setTextColor(getResources().getColor(R.color.forgot_password_button_text));
		btnForgotPassword.setOnClickListener(this);

		txtVwDontHaveAnAccount.setTextColor(getResources().getColor(R.color.dont_have_an_account_text));

		btnSignupHere.setTextColor(getResources().getColor(R.color.signup_here_button_text));
		btnSignupHere.setOnClickListener(this);
	}

	private void setupLocalizations() {
		txtVwOr.setText(LocalizationManager.getString("option_separator_title"));

		btnLoginWithXing.setText(LocalizationManager.getString("button_label_login_with_xing"));
		btnLoginWithLinkedin.setText(LocalizationManager.getString("button_label_login_with_linkedin"));

		edtTxtEmail.setHint(LocalizationManager.getString("input_field_hint_email"));
		edtTxtPassword.setHint(LocalizationManager.getString("input_field_hint_password"));
		btnLoginWithEmailAndPassword.setText(LocalizationManager.getString("button_label_submit_login"));
		btnForgotPassword.setText(LocalizationManager.getString("button_label_forgot_password"));
		// This overrides the forgot-password color set in setupGuiComponents with the event
		// primary color, because this method runs after it.
		btnForgotPassword.setTextColor(EventsManager.getInstance().getPrimaryColor());

		txtVwDontHaveAnAccount.setText(LocalizationManager.getString("label_dont_have_account"));
		btnSignupHere.setText(LocalizationManager.getString("button_label_open_signup"));
		btnSignupHere.setTextColor(EventsManager.getInstance().getPrimaryColor());

		txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));

		txtTitle.setText(getResources().getString(R.string.sign_in));
		txtDescription.setText(getResources().getString(R.string.login_description));
	}

	private void displayLoginWithEmailPasswordFailedValidationMessage() {
		String validationMessage = LocalizationManager.getString("validation_message_invalid_credentials");
		txtVwLoginWithEmailPasswordValidationMessage.setText(validationMessage);
		txtVwLoginWithEmailPasswordValidationMessage.setVisibility(View.VISIBLE);
	}

	private void displayLoginWithXingFailedValidationMessage() {
		String validationMessage = LocalizationManager.getString("validation_message_invalid_xing_credentials");
		txtVwLoginWithXingValidationMessage.setText(validationMessage);
		txtVwLoginWithXingValidationMessage.setVisibility(View.VISIBLE);
	}

	private void displayLoginWithLinkedinFailedValidationMessage() {
		String validationMessage = LocalizationManager.getString("validation_message_invalid_linkedin_credentials");
		txtVwLoginWithLinkedinValidationMessage.setText(validationMessage);
		txtVwLoginWithLinkedinValidationMessage.setVisibility(View.VISIBLE);
	}

	private void displayCommunicationFailureMessage() {
		String errorMessage = LocalizationManager.getString("error_message_request_failed");
		Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Hides all three validation labels; each login click calls this before starting a new attempt
	 * so an old error does not stay next to a new request.
	 */
	private void clearValidationMessages() {
		txtVwLoginWithXingValidationMessage.setVisibility(View.GONE);
		txtVwLoginWithLinkedinValidationMessage.setVisibility(View.GONE);
		txtVwLoginWithEmailPasswordValidationMessage.setVisibility(View.GONE);
	}

	private void activateLoginWithEmailAndPasswordButton() {
		btnLoginWithEmailAndPassword.setEnabled(true);
	}

	private void deactivateLoginWithEmailAndPasswordButton() {
		btnLoginWithEmailAndPassword.setEnabled(false);
	}

	private void activateLoginWithXingButton() {
		btnLoginWithXing.setEnabled(true);
	}

	private void deactivateLoginWithXingButton() {
		btnLoginWithXing.setEnabled(false);
	}

	private void activateLoginWithLinkedinButton() {
		btnLoginWithLinkedin.setEnabled(true);
	}

	private void deactivateLoginWithLinkedinButton() {
		btnLoginWithLinkedin.setEnabled(false);
	}

	/**
	 * Whitespace is trimmed first, so a password of three spaces gives a count of 0 and counts as
	 * empty.
	 */
	private boolean isPasswordFieldEmpty() {
		int characterCount = edtTxtPassword.getText().toString().trim().length();
		return (characterCount == 0);
	}

	private boolean isEmailFieldEmpty() {
		int characterCount = edtTxtEmail.getText().toString().trim().length();
		return (characterCount == 0);
	}

	/**
	 * Valid means at most 50 characters and not blank after trimming; no e-mail format is checked.
	 * For example, " a " passes with length 3, while "   " fails because its trimmed length is 0.
	 */
	private boolean isEmailValid() {
		return (edtTxtEmail.getText().length() <= 50 && !isEmailFieldEmpty());
	}

	private boolean isPasswordValid() {
		return (edtTxtPassword.getText().length() <= 50 && !isPasswordFieldEmpty());
	}

	/**
	 * Writes the given per-service in-progress flag before handing off, so that onResume, run when
	 * the user comes back, knows which login to complete. The redirect link travels with the
	 * request.
	 */
	private void loginToServiceServer(String preference, NativeNetworkingManager.NetworkingAuthenticationService authenticationService) {
		ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean(preference, true).apply();
		NativeNetworkingManager.NetworkingAuthenticationType authenticationType = NativeNetworkingManager.NetworkingAuthenticationType.LOGIN;
		NativeNetworkingManager.getInstance(getActivity()).loginToSocialNetworkAndReturnToApplication(getActivity(), authenticationService, authenticationType, redirectMeglink);
	}

	private void loginWithEmailAndPassword() {
		// Both values are trimmed, so leading or trailing spaces in the password are not sent.
		String email = edtTxtEmail.getText().toString().trim();
		String password = edtTxtPassword.getText().toString().trim();

		// The task runs asynchronously; its result arrives as
		// BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED and is handled by broadcastReceiver.
		new EmailAndPasswordSignUpOrLoginTask(getActivity(), email, password, NativeNetworkingManager.NetworkingAuthenticationType.LOGIN).execute();
	}

	private void handledNetworkStateChange() {
		NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
		// Online re-enables both social buttons but enables submit only if both fields are still
		// valid; other states than Online and Offline leave the screen unchanged.
		if (currentNetworkState == NetworkStateManager.NetworkState.Online) {
			layoutNotConnected.setVisibility(View.GONE);
			activateLoginWithXingButton();
			activateLoginWithLinkedinButton();
			if (isEmailValid() && isPasswordValid()) {
				activateLoginWithEmailAndPasswordButton();
			} else {
				deactivateLoginWithEmailAndPasswordButton();
			}
			// Also fades in the screen if it was made transparent in onResume while permissions
			// were missing.
			displayLoginDialogWithDelay();
		} else if (currentNetworkState == NetworkStateManager.NetworkState.Offline) {
			layoutNotConnected.setVisibility(View.VISIBLE);
			deactivateLoginWithEmailAndPasswordButton();
			deactivateLoginWithXingButton();
			deactivateLoginWithLinkedinButton();
		}
	}

	/**
	 * Reads the flag written by loginToServiceServer; false when the key was never written.
	 */
	private static boolean isLogingInWithXing(Context context) {
		boolean isLogingInWithXing = ApplicationManager.getAppSharedPreferences(context).getBoolean("SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS", false);
		return isLogingInWithXing;
	}

	private static boolean isLogingInWithLinkedin(Context context) {
		boolean isLogingInWithLinkedin = ApplicationManager.getAppSharedPreferences(context).getBoolean("SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS", false);
		return isLogingInWithLinkedin;
	}

	/**
	 * Starts fetching the attendee details and an attendee sync, then picks a screen: the events
	 * list when login is enforced app-wide, otherwise the redirect link if one was given,
	 * otherwise the attendee list with a cleared back stack. The device is registered with
	 * networking in every case.
	 */
	private void handleSuccessfulLogin() {
		NativeNetworkingManager.getInstance(getActivity()).fetchLoggedAttendeeDetailsFromServer(false);
		AttendeesSyncManager.getInstance(getActivity()).sync();
		if (EventsManager.getInstance().isAppLevelLoginEnabled()) {
			FragmentUtils.openEventsListOrDefaultEvent(getActivity());
		} else {
			if (!TextUtils.isEmpty(redirectMeglink)) {
				// The link is stored URL-encoded; for example "%2F" decodes to "/" and "+" to a
				// space. The same decoded value is passed for both link arguments.
				String unescapedMeglink = URLDecoder.decode(redirectMeglink);
				FragmentLauncher.handleNetworkingFragment(getActivity(), unescapedMeglink, unescapedMeglink, "", true);
			} else {
				// The back stack is cleared first so Back from the attendee list does not return
				// to this login screen.
				FragmentUtils.clearFragmentBackStack(getActivity());
				FragmentUtils.openAttendeesListScreen(getActivity());
			}
		}

		NativeNetworkingManager.getInstance(getActivity()).registerDeviceToNetworking();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for both fields on any click, since focus may be in either one.
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(edtTxtEmail.getWindowToken(), 0);
		mgr.hideSoftInputFromWindow(edtTxtPassword.getWindowToken(), 0);

		if (v == btnLoginWithXing) {
			// Every login path shows the spinner and clears old errors before starting; the
			// spinner is dismissed by broadcastReceiver or by onPause.
			megProgressDialog.showLoadingDialog();
			clearValidationMessages();
			String preference = "SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS";
			NativeNetworkingManager.NetworkingAuthenticationService authenticationService = NativeNetworkingManager.NetworkingAuthenticationService.XING;
			loginToServiceServer(preference, authenticationService);
		} else if (v == btnLoginWithLinkedin) {
			megProgressDialog.showLoadingDialog();
			clearValidationMessages();
			String preference = "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS";
			NativeNetworkingManager.NetworkingAuthenticationService authenticationService = NativeNetworkingManager.NetworkingAuthenticationService.LINKEDIN;
			loginToServiceServer(preference, authenticationService);
		} else if (v == btnLoginWithEmailAndPassword) {
			megProgressDialog.showLoadingDialog();
			clearValidationMessages();
			loginWithEmailAndPassword();
		} else if (v == btnSignupHere) {
			// With no session token, the stored authentication-success flag is reset; the
			// signup-success flag is reset every time before the access code screen opens.
			if (TextUtils.isEmpty(NativeNetworkingManager.getInstance(getActivity()).getSessionToken())) {
				ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", false).apply();
			}
			ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", false).apply();
			LoginScreenManager.getInstance(getActivity()).openAccessCodeResendScreen(getActivity(), redirectMeglink);
		} else if (v == btnForgotPassword) {
			// The redirect link is passed on so the flow can return to the same destination after
			// a password reset.
			LoginScreenManager.getInstance(getActivity()).openPasswordResendScreen(getActivity(), redirectMeglink);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after each edit of either field; submit is enabled only when internet is on and
		// both fields pass their checks, so going offline and then typing keeps it disabled.
		if (NetworkUtils.isInternetActivated(getActivity()) && isEmailValid() && isPasswordValid()) {
			activateLoginWithEmailAndPasswordButton();
		} else {
			deactivateLoginWithEmailAndPasswordButton();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * The three login actions share one receiver that tells them apart by action; network changes
	 * have a receiver of their own.
	 */
	private void registerBroadcastReceivers() {
		registerAppReceiver(broadcastReceiver, "BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED");
		registerAppReceiver(broadcastReceiver, "BROADCAST_LOGIN_WITH_XING_FINISHED");
		registerAppReceiver(broadcastReceiver, "BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED");
		registerAppReceiver(networkStateBroadcastReceiver, "BROADCAST_NETWORK_STATE_CHANGED");
	}

	private void registerAppReceiver(BroadcastReceiver receiver, String action) {
		IntentFilter filter = new IntentFilter(action);
		// From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
		// from other apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	private void unregisterBroadcastReceivers() {
		// unregisterReceiver throws when the receiver is not registered, as happens in onDestroy
		// after onPause; if the first call throws, the second is skipped and only a log message is
		// written.
		try {
			if (broadcastReceiver != null) {
				getActivity().unregisterReceiver(broadcastReceiver);
			}
			if (networkStateBroadcastReceiver != null) {
				getActivity().unregisterReceiver(networkStateBroadcastReceiver);
			}
		} catch (Exception e) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}

	/**
	 * Created with the fragment and reused across every onResume and onPause pair.
	 */
	private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handledNetworkStateChange();
		}
	};

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any finished login clears the in-progress flag and closes the spinner before the
			// result is read, whatever the outcome.
			ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).apply();
			if (megProgressDialog.isLoadingDialogShowing())
				megProgressDialog.dismissLoadingDialog();
			if (intent.getAction().equals("BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED")) {
				// Expects the BROADCAST_PARAM_RESULT extra to hold the enum that matches the
				// action; each of the three result types maps Succeeded, Invalid and RequestFailed
				// the same way.
				NetworkingConstants.EmailAndPasswordResult result = (NetworkingConstants.EmailAndPasswordResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");

				switch (result) {
					case Succeeded:
						handleSuccessfulLogin();
						break;
					case Invalid:
						displayLoginWithEmailPasswordFailedValidationMessage();
						break;
					case RequestFailed:
						displayCommunicationFailureMessage();
						break;
				}
			} else if (intent.getAction().equals("BROADCAST_LOGIN_WITH_XING_FINISHED")) {
				// A rejected Xing login shows its own label under the Xing button rather than the
				// email one.
				NetworkingConstants.XingAccessTokenResult result = (NetworkingConstants.XingAccessTokenResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
				switch (result) {
					case Succeeded:
						handleSuccessfulLogin();
						break;
					case Invalid:
						displayLoginWithXingFailedValidationMessage();
						break;
					case RequestFailed:
						displayCommunicationFailureMessage();
						break;
				}
			} else if (intent.getAction().equals("BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED")) {
				// A rejected LinkedIn login shows the LinkedIn label; a failed request shows the
				// same toast as the other two services.
				NetworkingConstants.LinkedinAccessTokenResult result = (NetworkingConstants.LinkedinAccessTokenResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");

				switch (result) {
					case Succeeded:
						handleSuccessfulLogin();
						break;
					case Invalid:
						displayLoginWithLinkedinFailedValidationMessage();
						break;
					case RequestFailed:
						displayCommunicationFailureMessage();
						break;
				}
			}
		}
	};
}
