/*
 * Email-and-password sign-in screen. newInstance stores a redirect link and two flags in the
 * arguments bundle, and onCreateView reads them back while it builds and localizes the views. The
 * login button is enabled only when both fields hold valid text and the network is available; the
 * text watcher and the network-state broadcast both re-check this. A click on login shows a
 * progress dialog and starts an EmailAndPasswordSignUpOrLoginTask. The result comes back as a
 * login-finished broadcast, which either navigates onward or shows an error. Receivers are
 * registered in onResume and unregistered in onPause, so results and network changes are handled
 * only while the fragment is resumed.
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
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.NetworkUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegEditText;
import com.meldavo.widget.MegProcessDialog;
import com.meldavo.widget.MegTextView;

import java.net.URLDecoder;

/**
 * The fragment is its own click listener and text watcher, so one onClick tells the buttons apart
 * by view identity and one afterTextChanged serves both input fields.
 */
public class LoginUPFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
  /** PROPERTIES **/
  /** Constants **/
  // Parameters
  private static String REDIRECT_MEGLINK = "REDIRECT_MEGLINK";
  /**
   * These are the bundle keys that newInstance writes and onCreateView reads back, so both sides
   * must use the same key strings.
   */
  private static String ACCESS_CODE_REQUIRED = "ACCESS_CODE_REQUIRED";
  private static String SOCIAL_LOGIN_ENABLED = "SOCIAL_LOGIN_ENABLED";
  /**
   * Read once when the instance is constructed and used for the login button's background
   * selector; the other buttons read the primary colour again when they are set up.
   */
  int primaryColor = EventsManager.getInstance().getPrimaryColor();

  /** Gui related **/
  private View view;

  /**
   * Banner made visible when the network state is Offline, both in onResume and on each
   * network-state broadcast.
   */
  private LinearLayout layoutNotConnected;
  private TextView txtVwNotConnected;

  private EditText edtTxtEmail;
  private EditText edtTxtPassword;
  private MegTextView txtTitle;
  private MegTextView txtDescription;


  /**
   * Hidden at setup, shown when the result is Invalid, and hidden again by clearValidationMessages
   * at the start of every login attempt.
   */
  private MegTextView txtVwLoginWithEmailPasswordValidationMessage;

  private MegButton btnLoginWithEmailAndPassword;
  private MegButton btnForgotPassword;
  private MegButton btnSocialLoginSwitch;
  private MegProcessDialog megProgressDialog; // progress dialog box

  /** Others **/
  private String redirectMeglink;
  /**
   * Opens the access-code validation screen; it is visible only when isAccessCodeRequired is true.
   */
  private MegButton btnValidation;
  /**
   * Set by newInstance and then overwritten from the arguments in onCreateView, so the values
   * still apply when Android recreates the fragment from its saved arguments.
   */
  private boolean isAccessCodeRequired;
  private boolean isSocialLoginEnabled;


  /** METHODS **/
  /** Creating an instance **/
  public static LoginUPFragment newInstance(String redirectMeglink, boolean isAccessCodeRequired,
      boolean isSocialLoginEnabled) {
    // The redirect link and the two flags go into the arguments bundle. The flags are also set on
    // fields of this instance.
    Bundle args = new Bundle();
    // redirectMeglink may be null; handleSuccessfulLogin checks it with TextUtils.isEmpty before
    // using it.
    args.putString(REDIRECT_MEGLINK, redirectMeglink);
    args.putBoolean(ACCESS_CODE_REQUIRED, isAccessCodeRequired);
    args.putBoolean(SOCIAL_LOGIN_ENABLED, isSocialLoginEnabled);
    LoginUPFragment loginUPFragment = new LoginUPFragment();
    loginUPFragment.setArguments(args);
    loginUPFragment.isAccessCodeRequired = isAccessCodeRequired;
    loginUPFragment.isSocialLoginEnabled = isSocialLoginEnabled;
    return loginUPFragment;
  }

  /** Default methods of fragment **/
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // View initialization
    view = View.inflate(getActivity(), R.layout.login_up_fragment, null);
    // getArguments() is dereferenced directly, so the fragment must be created through newInstance
    // or a bundle with these keys must be set before its view is created.
    redirectMeglink = getArguments().getString(REDIRECT_MEGLINK);
    isAccessCodeRequired = getArguments().getBoolean(ACCESS_CODE_REQUIRED);
    isSocialLoginEnabled = getArguments().getBoolean(SOCIAL_LOGIN_ENABLED);

    // UI initialization
    initializeGuiRelatedVariables();
    // setupGuiComponents and setupLocalizations dereference the widget fields, so
    // initializeGuiRelatedVariables must run before them.
    setupGuiComponents();
    // Runs after setupGuiComponents, so its primary-colour text colour for the forgot-password
    // button replaces the colour set there.
    setupLocalizations();
    view.setVisibility(View.VISIBLE);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with unregisterBroadcastReceivers in onPause; a login-finished broadcast sent while
    // the fragment is paused does not reach this fragment.
    registerBroadcastReceivers();
    // The activity title is set to sign_in only when getTitle() is non-empty and app-level login
    // is disabled.
    if (!TextUtils.isEmpty(getTitle()) && !EventsManager.getInstance().isAppLevelLoginEnabled()) {
      getActivity().setTitle(getResources().getString(R.string.sign_in));
    }
    // Show "not connected" status only when offline
    if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {
      layoutNotConnected.setVisibility(View.VISIBLE);

    } else {
      layoutNotConnected.setVisibility(View.GONE);

    }
  }

  @Override
  public void onPause() {
    // If a login is still pending when the screen pauses, the in-progress flag is cleared and the
    // dialog dismissed here, because the result receiver is about to be unregistered and could no
    // longer do this.
    if (megProgressDialog.isLoadingDialogShowing()) {
      ApplicationManager.getAppSharedPreferences(getActivity()).edit()
          .putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).apply();
      megProgressDialog.dismissLoadingDialog();
    }
    if (getView() != null) {
      // getView() can be null at this point, and hiding the keyboard needs its window token.
      Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
    }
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
    // The home item is added only when app-level login is off and the event allows a home button.
    if (!EventsManager.getInstance().isAppLevelLoginEnabled()
        && EventsManager.getInstance().isHomeButtonVisibleInApp()) {
      addHomeMenuItem(menu);
    }
  }

  /** Initializations **/
  private void initializeGuiRelatedVariables() {
    // e-mail and password fields
    edtTxtEmail = (MegEditText) view.findViewById(R.id.edtTxtEmail);
    edtTxtPassword = (MegEditText) view.findViewById(R.id.edtTxtPassword);

    // Email/password login
    txtVwLoginWithEmailPasswordValidationMessage =
        (MegTextView) view.findViewById(R.id.txtVwLoginWithEmailPasswordValidationMessage);
    btnLoginWithEmailAndPassword = (MegButton) view.findViewById(R.id.btnLoginWithEmailAndPassword);
    btnForgotPassword = (MegButton) view.findViewById(R.id.btnForgotPassword);
    btnSocialLoginSwitch = (MegButton) view.findViewById(R.id.btnSocialLoginSwitch);
    btnValidation = (MegButton) view.findViewById(R.id.btnValidation);

    // Not connected
    layoutNotConnected = (LinearLayout) view.findViewById(R.id.layout_not_connected);
    txtVwNotConnected = (TextView) layoutNotConnected.findViewById(R.id.txt_not_connected);

    // Progress dialog
    megProgressDialog = new MegProcessDialog(getActivity());
    // The user can cancel the dialog, but cancelling only closes it; the login request already
    // sent is not stopped by this code.
    megProgressDialog.setLoadingDialogCancelable(true);

    // Title and text part.
    txtTitle = (MegTextView) view.findViewById(R.id.txtTitle);
    txtDescription = (MegTextView) view.findViewById(R.id.txtDescription);
  }

  private void setupGuiComponents() {
    // e-mail and password fields
    edtTxtEmail.setTextColor(getResources().getColor(R.color.input_field_text));
    edtTxtEmail.setHintTextColor(getResources().getColor(R.color.input_field_hint_text));
    // Caps typed input at 50 characters; isEmailValid and isPasswordValid check the same limit of
    // 50.
    edtTxtEmail.setFilters(
        new InputFilter[] {new InputFilter.LengthFilter(50)});
    // Both fields share this watcher, so after every edit afterTextChanged re-evaluates the login
    // button.
    edtTxtEmail.addTextChangedListener(this);
    edtTxtEmail.setInputType(
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);


    edtTxtPassword.setTextColor(getResources().getColor(R.color.input_field_text));
    edtTxtPassword.setHintTextColor(getResources().getColor(R.color.input_field_hint_text));
    edtTxtPassword.setFilters(
        new InputFilter[] {new InputFilter.LengthFilter(50)});
    edtTxtPassword.addTextChangedListener(this);

    // Email/password login
    txtVwLoginWithEmailPasswordValidationMessage
        .setTextColor(getResources().getColor(R.color.validation_message_text));
    txtVwLoginWithEmailPasswordValidationMessage.setVisibility(View.GONE);



    btnLoginWithEmailAndPassword.setTextColor(getResources().getColor(R.color.button_text));
    // The button starts disabled and becomes enabled only after a text edit or a network-state
    // broadcast finds the input valid.
    deactivateLoginWithEmailAndPasswordButton();
    btnLoginWithEmailAndPassword.setOnClickListener(this);
    btnLoginWithEmailAndPassword.setBackgroundDrawable(
        NetworkingUtils.getNetworkingButtonSelector(getContext(), primaryColor));


    btnForgotPassword.setTextColor(getResources().getColor(R.color.forgot_password_button_text));
    btnForgotPassword.setOnClickListener(this);

    btnSocialLoginSwitch.setTextColor(EventsManager.getInstance().getPrimaryColor());
    btnSocialLoginSwitch.setOnClickListener(this);
    // The social-login switch is shown only when social login is enabled.
    btnSocialLoginSwitch.setVisibility(isSocialLoginEnabled ? View.VISIBLE : View.GONE);

    btnValidation.setTextColor(EventsManager.getInstance().getPrimaryColor());
    btnValidation.setOnClickListener(this);
    btnValidation.setVisibility(isAccessCodeRequired ? View.VISIBLE : View.GONE);
  }

  /**
   * Get and set localized version of labels.
   */
  private void setupLocalizations() {
    edtTxtEmail.setHint(LocalizationManager.getString("input_field_hint_email"));
    edtTxtPassword.setHint(LocalizationManager.getString("input_field_hint_password"));
    btnLoginWithEmailAndPassword.setText(LocalizationManager.getString("button_label_submit_login"));
    btnForgotPassword.setText(LocalizationManager.getString("button_label_forgot_password"));
    btnForgotPassword.setTextColor(EventsManager.getInstance().getPrimaryColor());
    btnSocialLoginSwitch.setText(LocalizationManager.getString("switch_to_social_login"));
    btnValidation.setText(LocalizationManager.getString("goto_validate"));
    txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
    txtTitle.setText(LocalizationManager.getString("sign_in"));
    // Comes from the app's string resources, unlike the other labels, which come from
    // LocalizationManager.
    txtDescription.setText(getResources().getString(R.string.login_description));
  }

  /** Validation **/

  /**
   * Shows validation message when login fails.
   */
  private void displayLoginWithEmailPasswordFailedValidationMessage() {
    String validationMessage =
        LocalizationManager.getString("validation_message_invalid_credentials");
    txtVwLoginWithEmailPasswordValidationMessage.setText(validationMessage);
    txtVwLoginWithEmailPasswordValidationMessage.setVisibility(View.VISIBLE);
  }

  /**
   * Displays message when e-mail and password communication request fails.
   */
  private void displayCommunicationFailureMessage() {
    String errorMessage = LocalizationManager.getString("error_message_request_failed");
    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
  }

  /**
   * Clears validation messages. Useful for starting a new login procedure.
   */
  private void clearValidationMessages() {
    txtVwLoginWithEmailPasswordValidationMessage.setVisibility(View.GONE);
  }

  /** Application related instructions */
  /**
   * Activates e-mail/password login button.
   */
  private void activateLoginWithEmailAndPasswordButton() {
    btnLoginWithEmailAndPassword.setEnabled(true);
  }

  /**
   * Deactivates e-mail/password login button.
   */
  private void deactivateLoginWithEmailAndPasswordButton() {
    btnLoginWithEmailAndPassword.setEnabled(false);
  }

  /**
   * Checks if password field is empty.
   * 
   * @return True if empty.
   */
  private boolean isPasswordFieldEmpty() {
    // The text is trimmed before counting, so a password of only spaces, such as "   ", gives 0
    // and counts as empty.
    int characterCount = edtTxtPassword.getText().toString().trim().length();
    return characterCount == 0;
  }

  /**
   * Checks if e-mail field is empty.
   * 
   * @return True if empty.
   */
  private boolean isEmailFieldEmpty() {
    int characterCount = edtTxtEmail.getText().toString().trim().length();
    return characterCount == 0;
  }

  /**
   * Checks if e-mail is not empty and not too long.
   * 
   * @return True if not empty and not too long
   */
  private boolean isEmailValid() {
    // The length check uses the untrimmed text but the emptiness check uses the trimmed text; for
    // " a@b " the length is 5, which is within 50, and the trimmed length is 3, so the email is
    // valid.
    if (edtTxtEmail.getText().length() > 50
        || isEmailFieldEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * Checks if password is not empty and not too long.
   * 
   * @return True if not empty and not too long
   */
  private boolean isPasswordValid() {
    // Same rule as isEmailValid: at most 50 raw characters and not blank after trimming.
    if (edtTxtPassword.getText().length() > 50
        || isPasswordFieldEmpty()) {
      return false;
    }
    return true;
  }


  /**
   * Communicates with service server to begin authentication procedure.
   */
  private void loginToServiceServer(String preference,
      NativeNetworkingManager.NetworkingAuthenticationService authenticationService) {
    // Set the given preference flag
    ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean(preference, true)
        .apply();
    // The authentication type is always LOGIN, and redirectMeglink is passed along so the flow can
    // return to that link.
    NativeNetworkingManager.NetworkingAuthenticationType authenticationType =
        NativeNetworkingManager.NetworkingAuthenticationType.LOGIN;
    NativeNetworkingManager.getInstance(getActivity()).loginToSocialNetworkAndReturnToApplication(
        getActivity(), authenticationService, authenticationType, redirectMeglink);
  }

  /**
   * Logs in with e-mail and password.
   */
  private void loginWithEmailAndPassword() {
    // Both values are trimmed, matching the checks that enabled the button, so leading and
    // trailing spaces in the password are not sent.
    String email = edtTxtEmail.getText().toString().trim();
    String password = edtTxtPassword.getText().toString().trim();
    EmailAndPasswordSignUpOrLoginTask emailAndPasswordSignUpOrLoginTask =
        new EmailAndPasswordSignUpOrLoginTask(getActivity(), email, password,
            NativeNetworkingManager.NetworkingAuthenticationType.LOGIN);
    // The outcome is not returned here; the progress dialog shown in onClick stays up until the
    // login-finished broadcast reaches broadcastReceiver or onPause dismisses it.
    emailAndPasswordSignUpOrLoginTask.execute(new Void[0]);
  }

  /**
   * Updates widget states based on network connection availability.
   */
  private void handledNetworkStateChange() {
    NetworkStateManager.NetworkState currentNetworkState =
        NetworkStateManager.getInstance().getCurrentNetworkState();
    // Only Online and Offline are handled; any other state leaves the banner and the button
    // unchanged.
    if (currentNetworkState == NetworkStateManager.NetworkState.Online) {
      // Hide "not connected" status
      layoutNotConnected.setVisibility(View.GONE);
      if (isEmailValid() && isPasswordValid()) {
        activateLoginWithEmailAndPasswordButton();
      } else {
        deactivateLoginWithEmailAndPasswordButton();
      }

    } else if (currentNetworkState == NetworkStateManager.NetworkState.Offline) {
      layoutNotConnected.setVisibility(View.VISIBLE);
      deactivateLoginWithEmailAndPasswordButton();
    }
  }

  /**
   * Navigation follows a fixed priority: app-level login opens the events list or default event;
   * otherwise a non-empty redirect link is opened; otherwise the back stack is cleared and the
   * attendees list opens. Device registration follows in all three cases.
   */
  private void handleSuccessfulLogin() {
    // Fetch the logged attendee and sync the other attendees
    NativeNetworkingManager.getInstance(getActivity()).fetchLoggedAttendeeDetailsFromServer(false);
    AttendeesSyncManager.getInstance(getActivity()).sync();
    if (EventsManager.getInstance().isAppLevelLoginEnabled()) {
      FragmentUtils.openEventsListOrDefaultEvent(getActivity());
    } else if (!TextUtils.isEmpty(redirectMeglink)) {
      String unescapedMeglink = URLDecoder.decode(redirectMeglink);
      FragmentLauncher.handleNetworkingFragment(getActivity(), unescapedMeglink, unescapedMeglink,
          "", true);
    } else {
      FragmentUtils.clearFragmentBackStack(getActivity());
      FragmentUtils.openAttendeesListScreen(getActivity());
    }

    // Device registration to networking
    NativeNetworkingManager.getInstance(getActivity()).registerDeviceToNetworking();
  }


  /** Listener **/
  @Override
  public void onClick(View v) {

    // The keyboard is hidden for both fields on every click, before the clicked view is
    // identified.
    InputMethodManager mgr =
        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    mgr.hideSoftInputFromWindow(edtTxtEmail.getWindowToken(), 0);
    mgr.hideSoftInputFromWindow(edtTxtPassword.getWindowToken(), 0);

    if (v == btnLoginWithEmailAndPassword) {
      // The dialog is shown and old validation text is cleared before the task starts, so a new
      // error message appears only for this attempt.
      megProgressDialog.showLoadingDialog();
      clearValidationMessages();
      loginWithEmailAndPassword();
    } else if (v == btnSocialLoginSwitch) {
      // The social, forgot-password and access-code screens are all opened through
      // LoginScreenManager, with null as the second argument.
      LoginScreenManager.getInstance(getActivity()).openSocialLoginScreen(getActivity(), null);
    } else if (v == btnForgotPassword) {
      LoginScreenManager.getInstance(getActivity()).openPasswordResendScreen(getActivity(), null);
    } else if (v == btnValidation) {
      LoginScreenManager.getInstance(getActivity()).openAccessCodeValidationScreen(getActivity(),
          null);
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Uses NetworkUtils.isInternetActivated rather than NetworkStateManager; for example, email
    // "a@b" with an empty password disables the button even when online.
    if (NetworkUtils.isInternetActivated(getActivity()) && isEmailValid() && isPasswordValid()) {
      activateLoginWithEmailAndPasswordButton();
    } else {
      deactivateLoginWithEmailAndPasswordButton();
    }
  }

  /**
   * Left empty; only afterTextChanged acts on edits.
   */
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  /**
   * Left empty, like beforeTextChanged.
   */
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /** Event handler for broadcasts **/
  private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Network-state broadcasts re-run the same button and banner logic that onResume partly
      // applies.
      handledNetworkStateChange();
    }

  };

  /**
   * Handles the login-finished broadcast and maps its result to navigation or a message.
   */
  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Mark that we have stopped processing login procedure
      ApplicationManager.getAppSharedPreferences(getActivity()).edit()
          .putBoolean("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS", false).apply();
      if (megProgressDialog.isLoadingDialogShowing()) {
        megProgressDialog.dismissLoadingDialog();
      }
      // The in-progress flag is cleared and the dialog dismissed for every broadcast received
      // here; only the login-finished action goes on to read the result extra.
      if (intent.getAction().equals("BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED")) {
        NetworkingConstants.EmailAndPasswordResult result =
            (NetworkingConstants.EmailAndPasswordResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
        switch (result) {
          case Succeeded:
            // Success triggers the attendee fetch, sync, navigation and device registration.
            handleSuccessfulLogin();
            break;
          case Invalid:
            // Invalid credentials show the inline message under the form.
            displayLoginWithEmailPasswordFailedValidationMessage();
            break;
          case RequestFailed:
            // A failed request shows a long toast instead of inline text.
            displayCommunicationFailureMessage();
            break;
          // Any other result only dismisses the dialog and shows no message.
          default:
            break;
        }
      }
    }
  };

  /**
   * Registers necessary broadcast receivers and adds intent filters.
   */
  private void registerBroadcastReceivers() {
    // Register for e-mail/password login results
    registerAppReceiver(broadcastReceiver,
        new IntentFilter("BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED"));

    // Register for network changes
    registerAppReceiver(networkStateBroadcastReceiver,
        new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
  }

  /**
   * Registers a receiver that only accepts broadcasts sent from within this application.
   */
  private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    // On Android 13 (TIRAMISU) and later the receiver is registered as not exported; on earlier
    // versions a sender must hold this package's C2D_MESSAGE permission.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      this.getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      this.getActivity().registerReceiver(receiver, filter,
          getActivity().getPackageName() + ".permission.C2D_MESSAGE", null);
    }
  }


  /**
   * Un-registers necessary broadcast receivers.
   */
  private void unregisterBroadcastReceivers() {
    // unregisterReceiver throws if the receiver is not registered; the exception is caught and
    // logged so that onPause still reaches super.onPause.
    try {
      if (broadcastReceiver != null) {
        this.getActivity().unregisterReceiver(broadcastReceiver);
      }
      if (networkStateBroadcastReceiver != null) {
        this.getActivity().unregisterReceiver(networkStateBroadcastReceiver);
      }
    } catch (Exception e) {
      LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
    }
  }

}
