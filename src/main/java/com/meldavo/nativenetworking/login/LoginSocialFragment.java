/*
 * Shows a sign-in screen with Xing, LinkedIn and Facebook buttons, each made visible when that
 * network is enabled for the event. It also offers buttons that switch to another login screen or
 * to access-code validation. A click sets a per-network "in progress" preference and hands off to
 * NativeNetworkingManager to leave the app for the social network. On each onResume the fragment
 * reads those preferences and calls the matching signUpOrLogin method for every flag that is set.
 * Results arrive as broadcasts on a receiver registered in onResume and unregistered in onPause; a
 * second receiver enables or disables the buttons as connectivity changes.
 */
package com.meldavo.nativenetworking.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.meldavo.nativenetworking.list.AttendeesSyncManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.NetworkUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegProcessDialog;
import com.meldavo.widget.MegTextView;

import java.net.URLDecoder;

public class LoginSocialFragment extends BaseFragment implements View.OnClickListener {

    private TextView txtVwNotConnected;
    private MegButton btnLoginWithXing;
    private MegButton btnLoginWithLinkedin;
    private MegButton btnLoginWithFacebook;
    private MegProcessDialog megProgressDialog;
    private MegTextView txtVwLoginWithXingValidationMessage;
    private MegTextView txtVwLoginWithLinkedinValidationMessage;
    private MegTextView txtVwLoginWithFacebookValidationMessage;
    private LinearLayout layoutNotConnected;
    private MegButton btnUPLoginSwitch;
    private MegTextView txtTitle;
    private View view;
    private MegButton btnValidation;
    private boolean isAccessCodeRequired;
    int primaryColor = EventsManager.getInstance().getPrimaryColor();
    private MegTextView txtDescription;
    /**
     * Keys for the arguments Bundle written by newInstance and read back in onCreateView.
     */
    private static String REDIRECT_MEGLINK = "REDIRECT_MEGLINK";
    private static String IS_ACCESS_CODE_REQUIRED = "IS_ACCESS_CODE_REQUIRED";
    private String redirectMeglink;

    /**
     * redirectMeglink and isAccessCodeRequired go into the arguments Bundle and survive recreation.
     */
    public static LoginSocialFragment newInstance(final String redirectMeglink, boolean isAccessCodeRequired) {
	Bundle args = new Bundle();
	args.putString(REDIRECT_MEGLINK, redirectMeglink);
	args.putBoolean(IS_ACCESS_CODE_REQUIRED, isAccessCodeRequired);
	LoginSocialFragment loginSocialFragment = new LoginSocialFragment();
	loginSocialFragment.setArguments(args);
	// onCreateView overwrites this field from the arguments, so the Bundle is what counts after
	// the fragment is recreated.
	loginSocialFragment.isAccessCodeRequired = isAccessCodeRequired;
	return loginSocialFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
	// The layout is inflated with no parent, so the container's layout params are not applied.
	// getArguments() must be non-null, which holds when the fragment was built through
	// newInstance.
	view = View.inflate(getActivity(), R.layout.login_so_fragment, null);
	redirectMeglink = getArguments().getString(REDIRECT_MEGLINK);
	isAccessCodeRequired = getArguments().getBoolean(IS_ACCESS_CODE_REQUIRED, false);

	// Must run first: setupGuiComponents and setupLocalizations dereference the view fields it
	// fills, and would throw a NullPointerException without it.
	initializeGuiRelatedVariables();

	setupGuiComponents();

	setupLocalizations();

	view.setVisibility(View.VISIBLE);

	return view;
    }

    @Override
    public void onResume() {
	super.onResume();

	// Registered on every resume and paired with unregisterBroadcastReceivers in onPause, so
	// results and network changes are only handled while the fragment is in the foreground.
	registerBroadcastReceivers();

	// The activity title is replaced only when getTitle() is non-empty and app-level login is off.
	if (!TextUtils.isEmpty(getTitle())) {
	    if (!EventsManager.getInstance().isAppLevelLoginEnabled())
		getActivity().setTitle(getResources().getString(R.string.sign_in));
	}
	// Network broadcasts are not received while paused, so the not-connected banner is resynced
	// here from the current state.
	if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {
	    layoutNotConnected.setVisibility(View.VISIBLE);
	} else
	    layoutNotConnected.setVisibility(View.GONE);

	// Shows the loading dialog again if an authorisation is still in
	// progress and the dialog isn't already showing.
	boolean authorizationInProgress = ApplicationManager.getAppSharedPreferences(getActivity())
		.getBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", true);

	// The three checks are independent. If more than one preference flag is set, more than one
	// sign-up call is made. The dialog reappears only while the shared key reads true: it defaults
	// to true when never written, and onPause or a received result writes false.
	if (isLogingInWithXing(getActivity())) {
	    if (!megProgressDialog.isLoadingDialogShowing() && authorizationInProgress)
		megProgressDialog.showLoadingDialog();

	    // getMegLinkParameters() supplies the link parameters and LOGIN selects the login path
	    // rather than sign-up.
	    NativeNetworkingManager.getInstance(getActivity()).signUpOrLoginWithXing(getActivity(),
		    getMegLinkParameters(), NativeNetworkingManager.NetworkingAuthenticationType.LOGIN);
	}

	if (isLogingInWithLinkedin(getActivity())) {
	    if (!megProgressDialog.isLoadingDialogShowing() && authorizationInProgress)
		megProgressDialog.showLoadingDialog();

	    NativeNetworkingManager.getInstance(getActivity()).signUpOrLoginWithLinkedin(getActivity(),
		    getMegLinkParameters(), NativeNetworkingManager.NetworkingAuthenticationType.LOGIN);
	}

	if (isLogingInWithFacebook(getActivity())) {
	    if (!megProgressDialog.isLoadingDialogShowing() && authorizationInProgress)
		megProgressDialog.showLoadingDialog();

	    NativeNetworkingManager.getInstance(getActivity()).signUpOrLoginWithFacebook(getActivity(),
		    getMegLinkParameters(), NativeNetworkingManager.NetworkingAuthenticationType.LOGIN);
	}
    }

    @Override
    public void onPause() {
	// When the dialog is open at pause, the shared flag is set to false before dismissing it, so
	// the next onResume will not show it again on that flag alone.
	if (megProgressDialog.isLoadingDialogShowing()) {
	    ApplicationManager.getAppSharedPreferences(getActivity())
		    .edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).apply();
	    megProgressDialog.dismissLoadingDialog();
	}

	// getView() is null if no view was created, so the keyboard is only hidden when a window token
	// exists.
	if (getView() != null)
	    Utils.hideKeyBoard(getActivity(), getView().getWindowToken());

	// Unregistering before super.onPause mirrors registering after super.onResume.
	unregisterBroadcastReceivers();

	super.onPause();
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
	super.onCreateOptionsMenu(menu, inflater);

	// The home item is added only when login is per event (not app-level) and the event allows a
	// home button.
	if (!EventsManager.getInstance().isAppLevelLoginEnabled() && EventsManager.getInstance().isHomeButtonVisibleInApp())
	    addHomeMenuItem(menu);

    }

    /**
     * The casts assume the widget types in login_so_fragment. txtVwNotConnected is looked up
     * inside layoutNotConnected, so that layout must contain it.
     */
    private void initializeGuiRelatedVariables() {
	btnLoginWithXing = (MegButton) view.findViewById(R.id.btnLoginWithXing);
	txtVwLoginWithXingValidationMessage = (MegTextView) view.findViewById(R.id.txtVwLoginWithXingValidationMessage);
	btnLoginWithLinkedin = (MegButton) view.findViewById(R.id.btnLoginWithLinkedin);
	txtVwLoginWithLinkedinValidationMessage = (MegTextView) view.findViewById(R.id.txtVwLoginWithLinkedinValidationMessage);
	btnLoginWithFacebook = (MegButton) view.findViewById(R.id.btnLoginWithFacebook);
	txtVwLoginWithFacebookValidationMessage = (MegTextView) view.findViewById(R.id.txtVwLoginWithFacebookValidationMessage);
	layoutNotConnected = (LinearLayout) view.findViewById(R.id.layout_not_connected);
	txtVwNotConnected = (TextView) layoutNotConnected.findViewById(R.id.txt_not_connected);
	megProgressDialog = new MegProcessDialog(getActivity());
	// A cancelable dialog lets the user back out of the loading state while the external login is
	// pending.
	megProgressDialog.setLoadingDialogCancelable(true);
	txtTitle = (MegTextView) view.findViewById(R.id.txtTitle);
	btnValidation = (MegButton) view.findViewById(R.id.btnValidation);
	txtDescription = (MegTextView) view.findViewById(R.id.txtDescription);
	btnUPLoginSwitch = (MegButton) view.findViewById(R.id.btnUPLoginSwitch);
    }

    /**
     * Each enabled network gets the same steps: made visible, given its colored selector
     * background, wired to onClick, and then enabled only if the internet is currently reachable.
     */
    private void setupGuiComponents() {
	if (EventsManager.getInstance().isNetworkingXingEnabled()) {
	    btnLoginWithXing.setVisibility(View.VISIBLE);
	    btnLoginWithXing.setTextColor(getResources().getColor(R.color.button_text));
	    btnLoginWithXing.setBackgroundDrawable(NetworkingUtils
		    .getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor(
			    R.color.login_with_xing_button_background)));
	    btnLoginWithXing.setOnClickListener(this);

	    if (NetworkUtils.isInternetActivated(getActivity()))
		activateLoginWithXingButton();
	    else
		deactivateLoginWithXingButton();
	}

	if (EventsManager.getInstance().isNetworkingLinkedinEnabled()) {
	    btnLoginWithLinkedin.setVisibility(View.VISIBLE);
	    btnLoginWithLinkedin.setTextColor(getResources().getColor(R.color.button_text));
	    btnLoginWithLinkedin.setBackgroundDrawable(NetworkingUtils.getNetworkingSocialNetworkButtonSelector(getActivity()
		    .getResources().getColor(R.color.login_with_linkedin_button_background)));
	    btnLoginWithLinkedin.setOnClickListener(this);

	    if (NetworkUtils.isInternetActivated(getActivity()))
		activateLoginWithLinkedinButton();
	    else
		deactivateLoginWithLinkedinButton();
	}

	if (EventsManager.getInstance().isNetworkingFacebookEnabled()) {
	    btnLoginWithFacebook.setVisibility(View.VISIBLE);
	    btnLoginWithFacebook.setTextColor(getResources().getColor(R.color.button_text));
	    btnLoginWithFacebook.setBackgroundDrawable(NetworkingUtils
		    .getNetworkingSocialNetworkButtonSelector(getActivity().getResources().getColor(
			    R.color.login_with_facebook_button_background)));
	    btnLoginWithFacebook.setOnClickListener(this);

	    if (NetworkUtils.isInternetActivated(getActivity()))
		activateLoginWithFacebookButton();
	    else
		deactivateLoginWithFacebookButton();
	}

	// Only the Xing and LinkedIn validation messages are styled and hidden here; the Facebook one
	// keeps whatever state the layout gives it.
	txtVwLoginWithXingValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
	txtVwLoginWithXingValidationMessage.setVisibility(View.GONE);

	txtVwLoginWithLinkedinValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
	txtVwLoginWithLinkedinValidationMessage.setVisibility(View.GONE);
	btnUPLoginSwitch.setTextColor(EventsManager.getInstance().getPrimaryColor());
	btnUPLoginSwitch.setOnClickListener(this);
	btnValidation.setTextColor(EventsManager.getInstance().getPrimaryColor());
	btnValidation.setOnClickListener(this);
	// The access-code button appears only when the caller passed isAccessCodeRequired as true.
	btnValidation.setVisibility(isAccessCodeRequired ? View.VISIBLE : View.GONE);

    }

    /**
     * All labels come from LocalizationManager by key, except the description, which is read from
     * app resources.
     */
    private void setupLocalizations() {
	btnLoginWithXing.setText(LocalizationManager.getString("button_label_login_with_xing"));
	btnLoginWithLinkedin.setText(LocalizationManager.getString("button_label_login_with_linkedin"));
	btnLoginWithFacebook.setText(LocalizationManager.getString("button_label_login_with_facebook"));
	btnUPLoginSwitch.setText(LocalizationManager.getString("switch_to_up_login"));
	btnValidation.setText(LocalizationManager.getString("goto_validate"));
	txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
	txtTitle.setText(LocalizationManager.getString("sign_in"));
	txtDescription.setText(getResources().getString(R.string.login_description));
    }

    /**
     * Shown for an Invalid Xing result and hidden again by clearValidationMessages on the next
     * login click.
     */
    private void displayLoginWithXingFailedValidationMessage() {
	String validationMessage = LocalizationManager.getString("validation_message_invalid_xing_credentials");

	txtVwLoginWithXingValidationMessage.setText(validationMessage);
	txtVwLoginWithXingValidationMessage.setVisibility(View.VISIBLE);
    }

    private void displayLoginWithLinkedinFailedValidationMessage() {
	String validationMessage = LocalizationManager
		.getString("validation_message_invalid_linkedin_credentials");

	txtVwLoginWithLinkedinValidationMessage.setText(validationMessage);
	txtVwLoginWithLinkedinValidationMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Used for RequestFailed results and for any Facebook result other than Succeeded.
     */
    private void displayCommunicationFailureMessage() {
	String errorMessage = LocalizationManager.getString("error_message_request_failed");

	Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Hides only the Xing and LinkedIn messages, because those are the only ones the receiver ever
     * shows.
     */
    private void clearValidationMessages() {
	txtVwLoginWithXingValidationMessage.setVisibility(View.GONE);
	txtVwLoginWithLinkedinValidationMessage.setVisibility(View.GONE);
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

    private void activateLoginWithFacebookButton() {
	btnLoginWithFacebook.setEnabled(true);
    }

    private void deactivateLoginWithFacebookButton() {
	btnLoginWithFacebook.setEnabled(false);
    }

    /**
     * The preference key passed in must be one of the keys read by the isLogingInWith helpers, or
     * onResume will not resume that flow.
     */
    private void loginToServiceServer(String preference,
	    NativeNetworkingManager.NetworkingAuthenticationService authenticationService) {

	// The social network's in-progress preference is set to true before
	// redirecting, so it can be checked when the app is resumed.
	ApplicationManager.getAppSharedPreferences(getActivity())
		.edit().putBoolean(preference, true).apply();

	// Always LOGIN here; redirectMeglink is passed on unchanged so the network flow can carry it
	// back.
	NativeNetworkingManager.NetworkingAuthenticationType authenticationType = NativeNetworkingManager.NetworkingAuthenticationType.LOGIN;

	NativeNetworkingManager.getInstance(getActivity()).loginToSocialNetworkAndReturnToApplication(getActivity(), authenticationService,
		authenticationType, redirectMeglink);
    }

    /**
     * Only Online and Offline are handled, so any other state leaves the banner and buttons as
     * they are. All three buttons are toggled, including any that were never made visible.
     */
    private void handledNetworkStateChange() {
	NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();

	if (currentNetworkState == NetworkStateManager.NetworkState.Online) {
	    layoutNotConnected.setVisibility(View.GONE);
	    activateLoginWithXingButton();
	    activateLoginWithLinkedinButton();
	    activateLoginWithFacebookButton();
	} else if (currentNetworkState == NetworkStateManager.NetworkState.Offline) {
	    layoutNotConnected.setVisibility(View.VISIBLE);
	    deactivateLoginWithXingButton();
	    deactivateLoginWithLinkedinButton();
	    deactivateLoginWithFacebookButton();
	}
    }

    /**
     * Static reads of the in-progress flags, defaulting to false when a key was never written. The
     * same helper pattern serves LinkedIn and Facebook.
     */
    private static boolean isLogingInWithXing(Context context) {
	final boolean isLogingInWithXing = ApplicationManager.getAppSharedPreferences(context)
		.getBoolean("SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS", false);
	return isLogingInWithXing;
    }

    private static boolean isLogingInWithLinkedin(Context context) {
	final boolean isLogingInWithLinkedin = ApplicationManager.getAppSharedPreferences(context)
		.getBoolean("SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS", false);
	return isLogingInWithLinkedin;
    }

    private static boolean isLogingInWithFacebook(Context context) {
	final boolean isLogingInWithFacebook = ApplicationManager.getAppSharedPreferences(context).getBoolean(
		"SHARED_PREFERENCE_FACEBOOK_AUTHORIZATION_IN_PROGRESS", false);
	return isLogingInWithFacebook;
    }

    /**
     * The steps run in order: fetch the attendee's details, sync attendees, navigate, and finally
     * register the device for networking.
     */
    private void handleSuccessfulLogin() {
	// Fetch the logged-in attendee's details from the server
	NativeNetworkingManager.getInstance(getActivity()).fetchLoggedAttendeeDetailsFromServer(false);

	AttendeesSyncManager.getInstance(getActivity()).sync();

	// With app-level login, the user goes to the events list or the default event. Otherwise the
	// redirect link, or the attendees list, decides where they land.
	if (EventsManager.getInstance().isAppLevelLoginEnabled()) {
	    FragmentUtils.openEventsListOrDefaultEvent(getActivity());
	} else {
	    if (!TextUtils.isEmpty(redirectMeglink)) {
		// The stored link is URL-encoded. For example, "%2Fattendees%3Fid%3D5" decodes to
		// "/attendees?id=5", and a '+' becomes a space. The single-argument decode uses the
		// platform default charset.
		String unescapedMeglink = URLDecoder.decode(redirectMeglink);
		FragmentLauncher.handleNetworkingFragment(getActivity(), unescapedMeglink, unescapedMeglink, "", true);
	    } else {
		// The back stack is cleared first so that Back from the attendees list does not return to
		// this login screen.
		FragmentUtils.clearFragmentBackStack(getActivity());
		FragmentUtils.openAttendeesListScreen(getActivity());
	    }
	}

	NativeNetworkingManager.getInstance(getActivity()).registerDeviceToNetworking();

    }

    @Override
    public void onClick(View v) {
	// Buttons are matched by reference identity against the fields set in
	// initializeGuiRelatedVariables.
	if (v == btnLoginWithXing) {
	    megProgressDialog.showLoadingDialog();

	    clearValidationMessages();

	    // The dialog is shown and old messages cleared before the redirect, so the user sees
	    // progress while the app hands off.
	    String preference = "SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS";
	    loginToServiceServer(preference, NativeNetworkingManager.NetworkingAuthenticationService.XING);
	} else if (v == btnLoginWithLinkedin) {
	    megProgressDialog.showLoadingDialog();

	    clearValidationMessages();

	    String preference = "SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS";
	    loginToServiceServer(preference, NativeNetworkingManager.NetworkingAuthenticationService.LINKEDIN);
	} else if (v == btnLoginWithFacebook) {
	    megProgressDialog.showLoadingDialog();

	    clearValidationMessages();

	    String preference = "SHARED_PREFERENCE_FACEBOOK_AUTHORIZATION_IN_PROGRESS";
	    loginToServiceServer(preference, NativeNetworkingManager.NetworkingAuthenticationService.FACEBOOK);
	} else if (v == btnUPLoginSwitch) {
	    // Both screen switches pass null as the second argument and leave the navigation to
	    // LoginScreenManager.
	    LoginScreenManager.getInstance(getActivity()).openUPLoginScreen(getActivity(), null);
	} else if (v == btnValidation) {
	    LoginScreenManager.getInstance(getActivity()).openAccessCodeValidationScreen(getActivity(), null);
	}
    }

    private void registerBroadcastReceivers() {
	// The Xing, LinkedIn and Facebook result actions reach the shared receiver. Network state changes
	// go to the separate receiver.
	registerAppReceiver(broadcastReceiver, new IntentFilter("BROADCAST_LOGIN_WITH_XING_FINISHED"));
	registerAppReceiver(broadcastReceiver, new IntentFilter("BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED"));
	registerAppReceiver(broadcastReceiver, new IntentFilter("BROADCAST_LOGIN_WITH_FACEBOOK_FINISHED"));
	registerAppReceiver(networkStateBroadcastReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
    }

    /**
     * From Android 13 (TIRAMISU), RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of
     * this receiver. Older versions have no such flag and use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
	    getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	else
	    getActivity().registerReceiver(receiver, filter);
    }

    /**
     * unregisterReceiver throws if a receiver is not registered. The exception is logged and
     * swallowed, and if the first call throws, the second receiver is not unregistered.
     */
    private void unregisterBroadcastReceivers() {
	try {
	    if (broadcastReceiver != null)
		getActivity().unregisterReceiver(broadcastReceiver);
	    if (networkStateBroadcastReceiver != null)
		getActivity().unregisterReceiver(networkStateBroadcastReceiver);
	} catch (Exception e) {
	    LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
	}
    }

    /**
     * Created as a field initializer, so it exists before onResume first registers it.
     */
    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    // Handle network state change.
	    handledNetworkStateChange();
	}
    };

    /**
     * Handles the result of all three social logins.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {
	    // Any result clears the shared flag and closes the dialog before the action is inspected,
	    // so the wait ends whatever the outcome.
	    ApplicationManager.getAppSharedPreferences(getActivity())
		    .edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).apply();

	    if (megProgressDialog.isLoadingDialogShowing())
		megProgressDialog.dismissLoadingDialog();

	    // Only the three registered actions reach this receiver, so getAction() matches one of the
	    // branches below.
	    if (intent.getAction().equals("BROADCAST_LOGIN_WITH_XING_FINISHED")) {
		NetworkingConstants.XingAccessTokenResult result = (NetworkingConstants.XingAccessTokenResult) intent
			.getSerializableExtra("BROADCAST_PARAM_RESULT");

		// Succeeded completes the login, Invalid shows the Xing validation text under its button,
		// and RequestFailed shows a toast.
		switch (result) {
		case Succeeded:
		    // Handle successful login.
		    handleSuccessfulLogin();
		    break;
		case Invalid:
		    // Invalid oauth tokens, credentials.
		    displayLoginWithXingFailedValidationMessage();
		    break;
		case RequestFailed:
		    // Handle error, something went wrong when trying to
		    // retrieve Xing authorization
		    // token.
		    displayCommunicationFailureMessage();
		    break;
		}
	    } else if (intent.getAction().equals("BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED")) {
		NetworkingConstants.LinkedinAccessTokenResult result = (NetworkingConstants.LinkedinAccessTokenResult) intent
			.getSerializableExtra("BROADCAST_PARAM_RESULT");

		// The LinkedIn mapping matches the Xing mapping above, but uses LinkedIn's result enum and
		// its own validation message.
		switch (result) {
		case Succeeded:
		    // Handle successful login.
		    handleSuccessfulLogin();
		    break;
		case Invalid:
		    // Invalid oauth tokens, credentials.
		    displayLoginWithLinkedinFailedValidationMessage();
		    break;
		case RequestFailed:
		    // Handle error, something went wrong when trying to
		    // retrieve Linkedin authorization
		    // token.
		    displayCommunicationFailureMessage();
		    break;
		}
	    } else if (intent.getAction().equals("BROADCAST_LOGIN_WITH_FACEBOOK_FINISHED")) {
		// The extra is compared by reference with the enum constant. Any other value, including a
		// missing extra, counts as failure and shows the toast rather than a validation message.
		if (intent.getSerializableExtra("BROADCAST_PARAM_RESULT") == NetworkingConstants.FacebookAccessTokenResult.Succeeded)
		    handleSuccessfulLogin();
		else
		    displayCommunicationFailureMessage();
	    }
	}
    };

}
