/*
 * Runs the sign-up screen, which offers email and password sign-up and two social-network
 * sign-ups. A click either starts the email and password task in the background or hands off to an
 * external login. Before the hand-off, a shared-preference flag is set so that onResume can finish
 * the sign-up when the user comes back. Every result comes back as a broadcast to
 * broadcastReceiver, which dismisses the progress dialog and then moves on, shows an error, or
 * returns the user to the access-code screen. Network-state broadcasts and text edits turn the
 * submit and social buttons on and off.
 */
package com.meldavo.nativenetworking.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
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
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.communication.EmailAndPasswordSignUpOrLoginTask;
import com.meldavo.nativenetworking.list.AttendeesSyncManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.NetworkUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegEditText;
import com.meldavo.widget.MegProcessDialog;
import com.meldavo.widget.MegTextView;

public class SignupFragment extends BaseFragment implements View.OnClickListener, TextWatcher
{
	/**
	 * Argument key that newInstance writes the redirect link under and onCreateView reads it back
	 * from.
	 */
	private static String REDIRECT_MEGLINK = "REDIRECT_MEGLINK";

	/**
	 * Read once, when the fragment object is built; it tints the background selector of the email
	 * and password button.
	 */
	int primaryColor = EventsManager.getInstance().getPrimaryColor();
	private View view;
	private MegButton btnSignUpWithXing;
	private MegTextView txtVwSignUpWithXingValidationMessage;
	private MegButton btnSignUpWithLinkedin;
	private MegTextView txtVwSignUpWithLinkedinValidationMessage;
	private View orLayout;
	private MegTextView txtVwOr;
	private EditText edtTxtEmail;
	private EditText edtTxtPassword;
	private MegTextView txtVwSignUpWithEmailPasswordValidationMessage;
	private MegButton btnSignupWithEmailAndPassword;
	private View alreadyHaveAnAccountLayout;
	private MegTextView txtVwAlreadyHaveAnAccount;
	private MegButton btnLoginHere;
	private LinearLayout layoutNotConnected;
	private TextView txtVwNotConnected;
	private MegTextView txtTitle;

	private MegProcessDialog megProgressDialog;
	/**
	 * Redirect link taken from the arguments and passed on to every later screen and to the social
	 * login call, so the link survives the sign-up flow.
	 */
	private String redirectMeglink;
	/**
	 * Stops onResume from registering the receivers again each time the fragment resumes;
	 * unregisterBroadcastReceivers resets it.
	 */
	private boolean receiversRegistered = false;

	/**
	 * Handles BROADCAST_NETWORK_STATE_CHANGED by checking the offline banner and button states
	 * again.
	 */
	private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			handledNetworkStateChange();
		}
	};

	/**
	 * One receiver serves all three sign-up-finished actions: it branches on the intent action
	 * first, then on the result enum stored under BROADCAST_PARAM_RESULT.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The in-progress flag is cleared before anything else, so a later onResume does not
			// reopen the loading dialog for a flow that has already ended.
			ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).apply();

			if (megProgressDialog.isLoadingDialogShowing())
			{
				megProgressDialog.dismissLoadingDialog();
			}

			// Only the email and password result has an EmailTaken case; it is shown under the
			// form, and the user stays on this screen.
			if (intent.getAction().equals("BROADCAST_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED"))
			{
				NetworkingConstants.EmailAndPasswordResult result = (NetworkingConstants.EmailAndPasswordResult) intent
						.getSerializableExtra("BROADCAST_PARAM_RESULT");
				switch (result)
				{
					case Succeeded:
						handleSuccessfulSignup();
						break;
					case EmailTaken:
						displaySignnupWithEmailPasswordFailedValidationMessage();
						break;
					// Invalid clears the session token, records that authentication did not
					// succeed, and opens the access-code screen with the redirect link.
					case Invalid:
						NativeNetworkingManager.getInstance(getActivity()).setSessionToken(null);
						ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", false).apply();
						LoginScreenManager.getInstance(getActivity()).openAccessCodeScreen(getActivity(), redirectMeglink);
						break;
					case RequestFailed:
						displayCommunicationFailureMessage();
						break;
				}
			}
			else if (intent.getAction().equals("BROADCAST_SIGN_UP_WITH_XING_FINISHED"))
			{
				// The social results have no EmailTaken case; their other cases are handled
				// exactly as in the email branch.
				NetworkingConstants.XingAccessTokenResult result = (NetworkingConstants.XingAccessTokenResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
				switch (result)
				{
					case Succeeded:
						handleSuccessfulSignup();
						break;
					case Invalid:
						NativeNetworkingManager.getInstance(getActivity()).setSessionToken(null);
						ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", false).apply();
						LoginScreenManager.getInstance(getActivity()).openAccessCodeScreen(getActivity(), redirectMeglink);
						break;
					case RequestFailed:
						displayCommunicationFailureMessage();
						break;
				}
			}
			else if (intent.getAction().equals("BROADCAST_SIGN_UP_WITH_LINKEDIN_FINISHED"))
			{
				NetworkingConstants.LinkedinAccessTokenResult result = (NetworkingConstants.LinkedinAccessTokenResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
				switch (result)
				{
					case Succeeded:
						handleSuccessfulSignup();
						break;
					case Invalid:
						NativeNetworkingManager.getInstance(getActivity()).setSessionToken(null);
						ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", false).apply();
						LoginScreenManager.getInstance(getActivity()).openAccessCodeScreen(getActivity(), redirectMeglink);
						break;
					case RequestFailed:
						displayCommunicationFailureMessage();
						break;
				}
			}
		}
	};

	/**
	 * Factory that puts the redirect link into the arguments; a null link comes back as null in
	 * onCreateView.
	 */
	public static SignupFragment newInstance(String redirectMeglink)
	{
		Bundle args = new Bundle();
		args.putString(REDIRECT_MEGLINK, redirectMeglink);
		SignupFragment signupFragment = new SignupFragment();
		signupFragment.setArguments(args);
		return signupFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with no parent. The three setup calls below must run in this order, because the
		// views have to be looked up before they are styled and given text.
		view = View.inflate(getActivity(), R.layout.signup_fragment, null);
		redirectMeglink = getArguments().getString(REDIRECT_MEGLINK);

		initializeGuiRelatedVariables();
		setupGuiComponents();
		setupLocalizations();

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The activity title is only replaced when app-level login is off and the fragment
		// supplies a non-empty title key.
		if (!TextUtils.isEmpty(getTitle()) && !EventsManager.getInstance().isAppLevelLoginEnabled())
		{
			getActivity().setTitle(LocalizationManager.getString(getTitle()));
		}
		// Registered here and unregistered only in onDestroy, so broadcasts still arrive while the
		// app is in the background during an external login.
		registerBroadcastReceivers();

		// Sets the starting state of the offline banner; after this, handledNetworkStateChange
		// keeps it up to date from broadcasts.
		if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline)
		{
			layoutNotConnected.setVisibility(View.VISIBLE);
		}
		else
		{
			layoutNotConnected.setVisibility(View.GONE);
		}

		// Defaults to true when the key has never been written, so the first return from an
		// external login still shows the dialog. The receiver and onPause set it to false.
		boolean authorizationInProgress = ApplicationManager.getAppSharedPreferences(getActivity()).getBoolean(
				"SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", true);
		// loginToXingServer and loginToLinkedinServer set these flags just before leaving the app;
		// on return, this call finishes the sign-up. Nothing in this class resets the flags.
		if (isAuthorizingWithXing(getActivity()))
		{
			if (!megProgressDialog.isLoadingDialogShowing() && authorizationInProgress)
			{
				megProgressDialog.showLoadingDialog();
			}
			NativeNetworkingManager.getInstance(getActivity()).signUpOrLoginWithXing(getActivity(), getMegLinkParameters(),
					NativeNetworkingManager.NetworkingAuthenticationType.SIGNUP);
		}

		if (isAuthorizingWithLinkedin(getActivity()))
		{
			if (!megProgressDialog.isLoadingDialogShowing() && authorizationInProgress)
			{
				megProgressDialog.showLoadingDialog();
			}
			NativeNetworkingManager.getInstance(getActivity()).signUpOrLoginWithLinkedin(getActivity(), getMegLinkParameters(),
					NativeNetworkingManager.NetworkingAuthenticationType.SIGNUP);
		}
	}

	@Override
	public void onPause()
	{
		// When the dialog is open at pause, the in-progress flag is set to false, so the next
		// onResume still calls the sign-up method but does not show the dialog again.
		if (megProgressDialog.isLoadingDialogShowing())
		{
			ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).apply();
			megProgressDialog.dismissLoadingDialog();
		}

		// getView() is null if no view exists at this point; the check protects the window-token
		// lookup.
		if (getView() != null)
		{
			Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
		}
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// The only place the receivers are removed, so results and network changes are still
		// handled while the fragment is paused.
		super.onDestroy();
		unregisterBroadcastReceivers();
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// The home item is added only when app-level login is off and the event allows a home
		// button.
		if (!EventsManager.getInstance().isAppLevelLoginEnabled() && EventsManager.getInstance().isHomeButtonVisibleInApp())
		{
			addHomeMenuItem(menu);
		}
	}

	private void initializeGuiRelatedVariables()
	{
		btnSignUpWithXing = (MegButton) view.findViewById(R.id.btnSignUpWithXing);
		txtVwSignUpWithXingValidationMessage = (MegTextView) view.findViewById(R.id.txtVwSignUpWithXingValidationMessage);
		btnSignUpWithLinkedin = (MegButton) view.findViewById(R.id.btnSignUpWithLinkedin);
		txtVwSignUpWithLinkedinValidationMessage = (MegTextView) view.findViewById(R.id.txtVwSignUpWithLinkedinValidationMessage);
		orLayout = view.findViewById(R.id.nn_or_layout);
		txtVwOr = (MegTextView) view.findViewById(R.id.txtVwOr);
		edtTxtEmail = (MegEditText) view.findViewById(R.id.edtTxtEmail);
		edtTxtPassword = (MegEditText) view.findViewById(R.id.edtTxtPassword);
		txtVwSignUpWithEmailPasswordValidationMessage = (MegTextView) view.findViewById(R.id.txtVwSignUpWithEmailPasswordValidationMessage);
		btnSignupWithEmailAndPassword = (MegButton) view.findViewById(R.id.btnSignupWithEmailAndPassword);
		alreadyHaveAnAccountLayout = view.findViewById(R.id.alreadyHaveAnAccountLayout);
		txtVwAlreadyHaveAnAccount = (MegTextView) view.findViewById(R.id.txt_already_have_account);
		btnLoginHere = (MegButton) view.findViewById(R.id.btn_login_here);

		layoutNotConnected = (LinearLayout) view.findViewById(R.id.layout_not_connected);
		// Looked up inside the banner layout, not in the root view.
		txtVwNotConnected = (TextView) layoutNotConnected.findViewById(R.id.txt_not_connected);

		megProgressDialog = new MegProcessDialog(getActivity());
		megProgressDialog.setLoadingDialogCancelable(true);

		txtTitle = (MegTextView) view.findViewById(R.id.txtTitle);
	}

	private void setupGuiComponents()
	{
		txtVwSignUpWithXingValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
		txtVwSignUpWithXingValidationMessage.setVisibility(View.GONE);

		txtVwSignUpWithLinkedinValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
		txtVwSignUpWithLinkedinValidationMessage.setVisibility(View.GONE);

		txtVwOr.setTextColor(getResources().getColor(R.color.or_text));

		edtTxtEmail.setTextColor(getResources().getColor(R.color.input_field_text));
		edtTxtEmail.setHintTextColor(getResources().getColor(R.color.input_field_hint_text));
		// Limits typed input to 50 characters, the same limit checked by isEmailValid and
		// isPasswordValid.
		edtTxtEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		// Both fields report to afterTextChanged, which decides again whether the submit button is
		// enabled.
		edtTxtEmail.addTextChangedListener(this);
		edtTxtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		edtTxtPassword.setTextColor(getResources().getColor(R.color.input_field_text));
		edtTxtPassword.setHintTextColor(getResources().getColor(R.color.input_field_hint_text));
		edtTxtPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		edtTxtPassword.addTextChangedListener(this);

		txtVwSignUpWithEmailPasswordValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
		txtVwSignUpWithEmailPasswordValidationMessage.setVisibility(View.GONE);

		btnSignUpWithXing.setOnClickListener(this);
		btnSignUpWithLinkedin.setOnClickListener(this);

		btnSignupWithEmailAndPassword.setTextColor(getResources().getColor(R.color.button_text));
		// Submit starts disabled, until both fields have content and the device is online.
		deactivateSignUpWithEmailAndPasswordButton();
		btnSignupWithEmailAndPassword.setOnClickListener(this);
		btnSignupWithEmailAndPassword.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(getContext(), primaryColor));

		alreadyHaveAnAccountLayout.setVisibility(View.VISIBLE);
		txtVwAlreadyHaveAnAccount.setTextColor(getResources().getColor(R.color.already_have_an_account_text));
		btnLoginHere.setTextColor(getResources().getColor(R.color.login_here_button_text));
		btnLoginHere.setOnClickListener(this);

		// The title text is set here, not in setupLocalizations.
		txtTitle.setText(LocalizationManager.getString("register"));
	}

	private void setupLocalizations()
	{
		txtVwOr.setText(LocalizationManager.getString("option_separator_title"));

		btnSignUpWithXing.setText(LocalizationManager.getString("button_label_sign_up_with_xing"));
		btnSignUpWithLinkedin.setText(LocalizationManager.getString("button_label_sign_up_with_linkedin"));
		edtTxtEmail.setHint(LocalizationManager.getString("input_field_hint_email"));
		edtTxtPassword.setHint(LocalizationManager.getString("input_field_hint_create_password"));
		btnSignupWithEmailAndPassword.setText(LocalizationManager.getString("button_label_submit_signup"));
		txtVwAlreadyHaveAnAccount.setText(LocalizationManager.getString("label_already_have_account"));
		SpannableString btnloginHereText = new SpannableString(LocalizationManager.getString("button_label_login_here"));
		// The underline covers the whole label, from 0 to its length, with no span flags.
		btnloginHereText.setSpan(new UnderlineSpan(), 0, btnloginHereText.length(), 0);
		btnLoginHere.setText(btnloginHereText);
		txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
	}

	private boolean isPasswordFieldEmpty()
	{
		// Text is trimmed first, so whitespace counts as empty: "   " gives 0, which returns true.
		int characterCount = edtTxtPassword.getText().toString().trim().length();
		return characterCount == 0 ? true : false;
	}

	private boolean isEmailFieldEmpty()
	{
		int characterCount = edtTxtEmail.getText().toString().trim().length();
		return characterCount == 0 ? true : false;
	}

	private boolean isEmailValid()
	{
		// Checks only that text is present and within the length limit. For example, "a@b" has
		// length 3, which is 50 or less, and is not empty, so it returns true. Format is checked
		// by NetworkingUtils.isEmailValid only when submit is pressed.
		return edtTxtEmail.getText().length() <= 50 && !isEmailFieldEmpty() ? true : false;
	}

	private boolean isPasswordValid()
	{
		// Same rule as isEmailValid, applied to the password: untrimmed length 50 or less, and not
		// blank after trimming.
		return edtTxtPassword.getText().length() <= 50 && !isPasswordFieldEmpty() ? true : false;
	}

	/**
	 * Builds the message from the two format checks. If both fail, it shows "- email message", a
	 * newline, then "- password message". If one fails, that message appears with no dash. It is
	 * called only after at least one check has failed.
	 */
	private void displayEmailPasswordValidationMessage()
	{
		String validationMessage = "";
		String emailValidationMessage = "";
		String passwordValidationMessage = "";

		if (!NetworkingUtils.isEmailValid(edtTxtEmail.getText().toString()))
		{
			emailValidationMessage = LocalizationManager.getString("validation_message_invalid_email");
		}
		if (!NetworkingUtils.isPasswordValid(edtTxtPassword.getText().toString()))
		{
			passwordValidationMessage = LocalizationManager.getString("validation_message_invalid_password");

		}
		if (emailValidationMessage.length() > 0 && passwordValidationMessage.length() > 0)
		{
			emailValidationMessage = "- " + emailValidationMessage;
			passwordValidationMessage = "- " + passwordValidationMessage;
			validationMessage = String.format("%s\n%s", emailValidationMessage, passwordValidationMessage);
		}
		else if (emailValidationMessage.length() > 0)
		{
			validationMessage = emailValidationMessage;
		}
		else if (passwordValidationMessage.length() > 0)
		{
			validationMessage = passwordValidationMessage;
		}

		txtVwSignUpWithEmailPasswordValidationMessage.setText(validationMessage);
		txtVwSignUpWithEmailPasswordValidationMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Shown for the EmailTaken result, in the same view that holds the format messages.
	 */
	private void displaySignnupWithEmailPasswordFailedValidationMessage()
	{
		String validationMessage = LocalizationManager.getString("validation_message_email_taken");

		txtVwSignUpWithEmailPasswordValidationMessage.setText(validationMessage);
		txtVwSignUpWithEmailPasswordValidationMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * A long toast used for a RequestFailed result from any of the three flows.
	 */
	private void displayCommunicationFailureMessage()
	{
		String errorMessage = LocalizationManager.getString("error_message_request_failed");
		Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Hides all three validation views; called before any sign-up starts.
	 */
	private void clearValidationMessages()
	{
		txtVwSignUpWithXingValidationMessage.setVisibility(View.GONE);
		txtVwSignUpWithLinkedinValidationMessage.setVisibility(View.GONE);
		txtVwSignUpWithEmailPasswordValidationMessage.setVisibility(View.GONE);
	}

	private void activateSignUpWithEmailAndPasswordButton()
	{
		btnSignupWithEmailAndPassword.setEnabled(true);
	}

	private void deactivateSignUpWithEmailAndPasswordButton()
	{
		btnSignupWithEmailAndPassword.setEnabled(false);
	}

	private void activateSignUpWithXingButton()
	{
		btnSignUpWithXing.setEnabled(true);
	}

	private void deactivateSignUpWithXingButton()
	{
		btnSignUpWithXing.setEnabled(false);
	}

	private void activateSignUpWithLinkedinButton()
	{
		btnSignUpWithLinkedin.setEnabled(true);
	}

	private void deactivateSignUpWithLinkedinButton()
	{
		btnSignUpWithLinkedin.setEnabled(false);
	}

	private void loginToXingServer()
	{
		// Written before leaving the app, so that onResume can tell it is returning from this
		// login and finish the sign-up.
		ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean("SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS", true).apply();
		NativeNetworkingManager.getInstance(getActivity()).loginToSocialNetworkAndReturnToApplication(getActivity(),
				NativeNetworkingManager.NetworkingAuthenticationService.XING, NativeNetworkingManager.NetworkingAuthenticationType.SIGNUP, redirectMeglink);
	}

	private void loginToLinkedinServer()
	{
		// Same hand-off as loginToXingServer, but with its own preference key and service value.
		ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean("SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS", true).apply();
		NativeNetworkingManager.getInstance(getActivity()).loginToSocialNetworkAndReturnToApplication(getActivity(),
				NativeNetworkingManager.NetworkingAuthenticationService.LINKEDIN, NativeNetworkingManager.NetworkingAuthenticationType.SIGNUP, redirectMeglink);
	}

	private void signUpWithEmailAndPassword()
	{
		// Trimmed values are sent to the server, while the format checks in onClick use the
		// untrimmed text.
		String email = edtTxtEmail.getText().toString().trim();
		String password = edtTxtPassword.getText().toString().trim();

		// Runs in the background; its outcome arrives as
		// BROADCAST_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED, which broadcastReceiver handles.
		new EmailAndPasswordSignUpOrLoginTask(getActivity(), email, password, NativeNetworkingManager.NetworkingAuthenticationType.SIGNUP).execute();
	}

	/**
	 * Online hides the banner and enables both social buttons, and enables submit only if both
	 * fields pass the presence checks. Offline shows the banner and disables all three buttons.
	 * Any other state leaves the screen unchanged.
	 */
	private void handledNetworkStateChange()
	{
		NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
		if (currentNetworkState == NetworkStateManager.NetworkState.Online)
		{
			layoutNotConnected.setVisibility(View.GONE);

			activateSignUpWithXingButton();
			activateSignUpWithLinkedinButton();
			if (isEmailValid() && isPasswordValid())
			{
				activateSignUpWithEmailAndPasswordButton();
			}
			else
			{
				deactivateSignUpWithEmailAndPasswordButton();
			}
		}
		else if (currentNetworkState == NetworkStateManager.NetworkState.Offline)
		{
			layoutNotConnected.setVisibility(View.VISIBLE);

			deactivateSignUpWithEmailAndPasswordButton();
			deactivateSignUpWithXingButton();
			deactivateSignUpWithLinkedinButton();
		}
	}

	/**
	 * Returns false when the key has never been written.
	 */
	private static boolean isAuthorizingWithXing(Context context)
	{
		boolean isAuthorizingWithXing = ApplicationManager.getAppSharedPreferences(context).getBoolean(
				"SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS", false);
		return isAuthorizingWithXing;
	}

	private static boolean isAuthorizingWithLinkedin(Context context)
	{
		boolean isAuthorizingWithLinkedin = ApplicationManager.getAppSharedPreferences(context).getBoolean(
				"SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS", false);
		return isAuthorizingWithLinkedin;
	}

	/**
	 * Starts the attendee-details fetch and the attendee sync, opens the next screen, then
	 * registers the device. With app-level login it opens the events list or the default event.
	 * Otherwise it clears the back stack, so Back cannot return to sign-up, and opens profile
	 * editing.
	 */
	private void handleSuccessfulSignup()
	{
		NativeNetworkingManager.getInstance(getActivity()).fetchLoggedAttendeeDetailsFromServer(false);
		AttendeesSyncManager.getInstance(getActivity()).sync();

		if (EventsManager.getInstance().isAppLevelLoginEnabled())
		{
			FragmentUtils.openEventsListOrDefaultEvent(getActivity());
		}
		else
		{
			boolean isNetworkingMeetingsEnabled = CurrentEventConfigurationProvider.isNetworkingMeetingsEnabled();
			FragmentUtils.clearFragmentBackStack(getActivity());
			FragmentUtils.openEditProfileScreen(getActivity(), isNetworkingMeetingsEnabled, true, redirectMeglink);
		}

		NativeNetworkingManager.getInstance(getActivity()).registerDeviceToNetworking();
	}

	@Override
	public void onClick(View v)
	{
      // The keyboard is hidden on every click, once for each field's window token, before the
      // click is handled.
      InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      mgr.hideSoftInputFromWindow(edtTxtEmail.getWindowToken(), 0);
      mgr.hideSoftInputFromWindow(edtTxtPassword.getWindowToken(), 0);
      
		if (v == btnSignUpWithXing)
		{
			// The dialog opens before the app leaves for the external login; the receiver or
			// onPause dismisses it.
			megProgressDialog.showLoadingDialog();
			clearValidationMessages();
			loginToXingServer();
		}
		else if (v == btnSignUpWithLinkedin)
		{
			megProgressDialog.showLoadingDialog();
			clearValidationMessages();
			loginToLinkedinServer();
		}
		else if (v == btnSignupWithEmailAndPassword)
		{
			// The stricter NetworkingUtils format checks run here; the checks that enable the
			// button only test presence and length.
			if (NetworkingUtils.isEmailValid(edtTxtEmail.getText().toString())
					&& NetworkingUtils.isPasswordValid(edtTxtPassword.getText().toString()))
			{
				megProgressDialog.showLoadingDialog();
				clearValidationMessages();
				signUpWithEmailAndPassword();
			}
			else
			{
				displayEmailPasswordValidationMessage();
			}
		}
		else if (v == btnLoginHere)
		{
			// Login here records the sign-up flag, clears the session token, and opens the social
			// login screen with the redirect link.
			ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", true).apply();
			NativeNetworkingManager.getInstance(getActivity()).setSessionToken(null);
			LoginScreenManager.getInstance(getActivity()).openSocialLoginScreen(getActivity(), redirectMeglink);
		}
	}

	/**
	 * Left empty; only afterTextChanged is used.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Connectivity is checked directly with NetworkUtils here, while the broadcast path reads
		// NetworkStateManager instead.
		if (NetworkUtils.isInternetActivated(getActivity()) && isEmailValid() && isPasswordValid())
		{
			activateSignUpWithEmailAndPasswordButton();
		}
		else
		{
			deactivateSignUpWithEmailAndPasswordButton();
		}
	}

	private void registerBroadcastReceivers()
	{
		if (receiversRegistered)
		{
			return;
		}
		receiversRegistered = true;
		// The same receiver is registered under three filters; the single unregisterReceiver call
		// in unregisterBroadcastReceivers removes all of them.
		registerAppReceiver(broadcastReceiver, new IntentFilter("BROADCAST_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED"));
		registerAppReceiver(broadcastReceiver, new IntentFilter("BROADCAST_SIGN_UP_WITH_XING_FINISHED"));
		registerAppReceiver(broadcastReceiver, new IntentFilter("BROADCAST_SIGN_UP_WITH_LINKEDIN_FINISHED"));
		registerAppReceiver(networkStateBroadcastReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// From API 33 an export flag can be passed; RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			getActivity().registerReceiver(receiver, filter);
		}
	}

	private void unregisterBroadcastReceivers()
	{
		// The flag is cleared before the try block, so registration can happen again even if
		// unregistering fails. Any exception, such as a receiver that was never registered, is
		// logged and ignored.
		receiversRegistered = false;
		try
		{
			if (networkStateBroadcastReceiver != null)
			{
				getActivity().unregisterReceiver(networkStateBroadcastReceiver);
			}

			if (broadcastReceiver != null)
			{
				getActivity().unregisterReceiver(broadcastReceiver);
			}
		}
		catch (Exception e)
		{
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}
}
