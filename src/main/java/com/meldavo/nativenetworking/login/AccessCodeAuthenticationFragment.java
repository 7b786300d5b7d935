/*
 * Shows a screen where the user enters an access code and submits it, then reacts to the outcome
 * by storing the code and moving on to login, showing an inline error or a toast, or going
 * straight to login. Text edits and network-state broadcasts together decide whether the submit
 * button is enabled, and an offline banner follows the current network state. A submit shows a
 * non-cancelable progress dialog and starts the request through NativeNetworkingManager; a
 * broadcast receiver registered in onResume and unregistered in onPause later dismisses the dialog
 * and dispatches on the result. LoginScreenManager handles every screen change, and the validated
 * code is kept in app shared preferences under APPLICATION_VALIDATION_CODE.
 */
package com.meldavo.nativenetworking.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.utils.NetworkUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegEditText;
import com.meldavo.widget.MegProcessDialog;
import com.meldavo.widget.MegTextView;

/**
 * Acts as its own click listener for the three buttons and as the text watcher for the access code
 * field, so onClick tells the buttons apart by comparing the clicked view with each field.
 */
public class AccessCodeAuthenticationFragment extends BaseFragment implements View.OnClickListener, TextWatcher
{
    /**
     * Bundle key that carries the redirect meglink from newInstance to onCreateView.
     */
    private static String REDIRECT_MEGLINK_KEY = "redirect_meglink_key";

    /**
     * Read once, when the fragment object is built, and used to tint the submit button's
     * background selector.
     */
    int primaryColor = EventsManager.getInstance().getPrimaryColor();

    private MegTextView txtTitle;
    private MegTextView txtVwEnterAccessCodePrompt;
    private MegEditText edtTxtAccessCode;
    private MegTextView txtVwValidationMessage;
    private MegButton btnAuthenticate;
    private MegButton btnRequestNewAccessCode;
    private MegTextView txtVwAlreadyHaveAnAccount;
    private MegButton btnLoginHere;
    private MegProcessDialog megProgressDialog;
    private LinearLayout layoutAlreadyValidated;

    private LinearLayout layoutNotConnected;
    private TextView txtVwNotConnected;

    private View view;

    /**
     * Meglink passed on to every login or resend screen opened from here, so the user can still
     * reach it after authenticating.
     */
    private String redirectMeglink;

    /**
     *
     * Creates a new intance of AccessCodeAuthenticationFragment
     *
     * @param forwardMeglink is the meglink to redirect to, after login
     * @return {AccessCodeAuthenticationFragment} instance of this fragment
     */
    public static AccessCodeAuthenticationFragment newInstance(String forwardMeglink)
    {
        // Storing the meglink in the arguments Bundle, rather than in a field, lets the framework
        // restore it when it recreates the fragment.
        AccessCodeAuthenticationFragment accessCodeAuthenticationFragment = new AccessCodeAuthenticationFragment();

        Bundle data = new Bundle();
        data.putString(REDIRECT_MEGLINK_KEY, forwardMeglink);
        accessCodeAuthenticationFragment.setArguments(data);

        return accessCodeAuthenticationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without a parent container.
        view = View.inflate(getActivity(), R.layout.access_code_authentication_fragment, null);

        // Read parameters
        this.redirectMeglink = getArguments().getString(REDIRECT_MEGLINK_KEY);

        // This order is required: the setup methods dereference the view fields that
        // initializeGuiRelatedVariables looks up, and setupLocalizations overrides some text
        // colours set by setupGuiComponents.
        initializeGuiRelatedVariables();
        setupGuiComponents();
        setupLocalizations();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The activity title is changed only when this fragment has a non-empty title and
        // app-level login is disabled.
        if (!TextUtils.isEmpty(getTitle()) && !EventsManager.getInstance().isAppLevelLoginEnabled())
        {
            getActivity().setTitle(LocalizationManager.getString(getTitle()));
        }

        // Register to listen to broadcasts
        registerBroadcastReceivers();

        // Network broadcasts are not received while the fragment is paused, so the offline banner
        // is re-synced from the current state on every resume.
        if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline)
        {
            this.layoutNotConnected.setVisibility(View.VISIBLE);
        }
        else
        {
            this.layoutNotConnected.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (this.edtTxtAccessCode != null)
        {
            // Hide soft keyboard
            Utils.hideKeyBoard(getActivity(), this.edtTxtAccessCode.getWindowToken());
        }

        // A result sent while paused is not received, so the loading dialog is not left showing.
        if (this.megProgressDialog != null)
        {
            this.megProgressDialog.dismissLoadingDialog();
        }
        // Paired with the registration in onResume, so each resume registers the receivers exactly
        // once.
        unregisterBroadcastReceivers();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // After onPause has already unregistered them this call throws, and the try/catch in
        // unregisterBroadcastReceivers absorbs that.
        unregisterBroadcastReceivers();
    }


    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The home menu item is added only when app-level login is off and the event allows a home
        // button.
        if((!EventsManager.getInstance().isAppLevelLoginEnabled() && EventsManager.getInstance().isHomeButtonVisibleInApp()))
        {
            addHomeMenuItem(menu);
        }
    }

    /**
     * Initialise all GUI related variables
     */
    private void initializeGuiRelatedVariables()
    {
        this.txtVwEnterAccessCodePrompt = (MegTextView) this.view.findViewById(R.id.txt_enter_access_code_prompt);
        this.edtTxtAccessCode = (MegEditText) this.view.findViewById(R.id.edt_txt_access_code);
        this.txtVwValidationMessage = (MegTextView) this.view.findViewById(R.id.txt_validation_message);
        this.btnAuthenticate = (MegButton) this.view.findViewById(R.id.btn_authenticate);
        this.btnRequestNewAccessCode = (MegButton) this.view.findViewById(R.id.btn_request_new_access_code);
        this.txtVwAlreadyHaveAnAccount = (MegTextView) this.view.findViewById(R.id.txt_already_have_account);
        this.btnLoginHere = (MegButton) this.view.findViewById(R.id.btn_login_here);

        this.layoutNotConnected = (LinearLayout) this.view.findViewById(R.id.layout_not_connected);
        // Looked up inside the not-connected layout rather than the root view.
        this.txtVwNotConnected = (TextView) this.layoutNotConnected.findViewById(R.id.txt_not_connected);
        this.layoutAlreadyValidated = (LinearLayout) view.findViewById(R.id.already_have_registered_code);

        this.megProgressDialog = new MegProcessDialog(getActivity());
        // Non-cancelable, so the user cannot dismiss it while a request runs; it closes only on a
        // result broadcast or in onPause.
        this.megProgressDialog.setLoadingDialogCancelable(false);

        this.txtTitle = (MegTextView) view.findViewById(R.id.txtTitle);
    }

    /**
     * Setup the GUI components with relevant configuration and attach listeners
     */
    private void setupGuiComponents()
    {
        this.txtVwEnterAccessCodePrompt.setTextColor(getResources().getColor(R.color.enter_access_code_prompt_text));
        this.edtTxtAccessCode.setTextColor(getResources().getColor(R.color.input_field_text));
        this.edtTxtAccessCode.setHintTextColor(getResources().getColor(R.color.input_field_hint_text));
        this.edtTxtAccessCode.addTextChangedListener(this);

        this.btnAuthenticate.setTextColor(getResources().getColor(R.color.button_text));
        // Submit starts disabled and is enabled only by afterTextChanged or a network-state change
        // once the code is valid.
        this.deactivateAuthenticateButton();
        this.btnAuthenticate.setOnClickListener(this);
        btnAuthenticate.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(getContext(), this.primaryColor));

        this.txtVwValidationMessage.setTextColor(getResources().getColor(R.color.validation_message_text));
        this.txtVwValidationMessage.setVisibility(View.GONE);

        this.btnRequestNewAccessCode.setTextColor(getResources().getColor(R.color.request_new_access_code_button_text));
        this.btnRequestNewAccessCode.setOnClickListener(this);

        this.txtVwAlreadyHaveAnAccount.setTextColor(getResources().getColor(R.color.already_have_an_account_text));

        // A previously validated code is what makes the already-registered section with the login
        // link visible; that code is stored when authentication succeeds.
        String validatedAccessCode = ApplicationManager.getAppSharedPreferences(getActivity()).getString("APPLICATION_VALIDATION_CODE", null);
        if (TextUtils.isEmpty(validatedAccessCode))
        {
            layoutAlreadyValidated.setVisibility(View.GONE);
        }
        else
        {
            layoutAlreadyValidated.setVisibility(View.VISIBLE);
        }

        this.btnLoginHere.setTextColor(getResources().getColor(R.color.login_here_button_text));
        this.btnLoginHere.setOnClickListener(this);

        txtTitle.setText(LocalizationManager.getString("validate"));
    }

    /**
     * Setup the GUI components with localized text values
     */
    private void setupLocalizations()
    {
        this.txtVwEnterAccessCodePrompt.setText(LocalizationManager.getString("label_enter_access_code"));
        this.edtTxtAccessCode.setHint(LocalizationManager.getString("input_field_hint_access_code"));
        this.btnAuthenticate.setText(LocalizationManager.getString("button_label_submit_access_code"));

        this.btnRequestNewAccessCode.setText(LocalizationManager.getString("button_label_request_new_access_code"));
        // Replaces the colour set for this button in setupGuiComponents with the event's primary
        // colour.
        this.btnRequestNewAccessCode.setTextColor(EventsManager.getInstance().getPrimaryColor());
        this.txtVwAlreadyHaveAnAccount.setText(LocalizationManager.getString("label_already_have_account"));
        this.btnLoginHere.setText(LocalizationManager.getString("button_label_open_login"));

        this.btnLoginHere.setTextColor(EventsManager.getInstance().getPrimaryColor());

        this.txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));
    }

    /**
     * Displays the authentication failure validation message
     */
    private void displayAuthenticationFailureValidationMessage()
    {
        String validationMessage = LocalizationManager.getString("validation_message_access_code_invalid");

        this.txtVwValidationMessage.setText(validationMessage);
        // The message stays visible until the next submit hides it through
        // clearValidationMessages.
        this.txtVwValidationMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Displays a message indicating that communication with the server has failed
     */
    private void displayCommunicationFailureMessage()
    {
        String errorMessage = LocalizationManager.getString("error_message_request_failed");
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    protected void displayAccountAlreadyActivatedMessage()
    {
        String accountActivatedMessage = LocalizationManager.getString("account_already_activated");
        Toast.makeText(this.getActivity(), accountActivatedMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Remove current validation message displayed
     */
    private void clearValidationMessages()
    {
        this.txtVwValidationMessage.setVisibility(View.GONE);
    }

    /**
     * Enable authenticate button
     */
    private void activateAuthenicateButton()
    {
        this.btnAuthenticate.setEnabled(true);
    }

    /**
     * Disable authenticate button
     */
    private void deactivateAuthenticateButton()
    {
        this.btnAuthenticate.setEnabled(false);
    }

    /**
     * Check if the access code field is empty or not
     *
     * @return {boolean} true if the access code field is empty, false otherwise
     */
    private boolean isAccessCodeFieldEmpty()
    {
        // Trimmed first, so a field holding only spaces counts as empty.
        int characterCount = this.edtTxtAccessCode.getText().toString().trim().length();
        return (characterCount == 0);
    }

    /**
     * Check if the access code entered is valid or not
     *
     * @return {boolean} true if the access code entered is valid, false otherwise
     */
    private boolean isAccessCodeValid()
    {
        // The 50-character limit applies to the untrimmed text, while emptiness is judged after
        // trimming. Example: "  abc  " has length 7 and trims to 3 characters, so it is valid; 51
        // characters is invalid even if some are spaces.
        return this.edtTxtAccessCode.getText().length() <= 50 && !isAccessCodeFieldEmpty();
    }

    /**
     * This method performs Access Code authentication
     */
    private void performAccessCodeAuthentication()
    {
        // The trimmed code is sent. No result comes back here; the outcome is handled in
        // broadcastReceiver when the authentication-finished broadcast arrives.
        String accessCode = this.edtTxtAccessCode.getText().toString().trim();
        NativeNetworkingManager nativeNetworkingManager = NativeNetworkingManager.getInstance(getActivity());
        nativeNetworkingManager.performAccessCodeAuthorization(accessCode);
    }

    /**
     * Responsible to handle network state changes
     */
    private void handledNetworkStateChange()
    {
        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        // Going online re-enables submit only when the current text passes isAccessCodeValid; any
        // state other than Online or Offline leaves the banner and button as they are.
        if (currentNetworkState == NetworkStateManager.NetworkState.Online)
        {
            this.layoutNotConnected.setVisibility(View.GONE);

            if (isAccessCodeValid())
            {
                activateAuthenicateButton();
            }
            else
            {
                deactivateAuthenticateButton();
            }
        }
        else if (currentNetworkState == NetworkStateManager.NetworkState.Offline)
        {
            this.layoutNotConnected.setVisibility(View.VISIBLE);
            // Disabled even for a valid code, so no request is started while offline.
            deactivateAuthenticateButton();
        }
    }

    @Override
    public void onClick(View v)
    {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for every click, including clicks on the navigation buttons.
        mgr.hideSoftInputFromWindow(this.edtTxtAccessCode.getWindowToken(), 0);

        if (v == this.btnAuthenticate)
        {
            // The dialog is shown before the request starts, so it is already up when the result
            // broadcast dismisses it.
            this.megProgressDialog.showLoadingDialog();
            this.clearValidationMessages();
            performAccessCodeAuthentication();
        }
        else if (v == this.btnLoginHere)
        {
            // Mark authentication as successful
            ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean(
                    "SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", true).apply();

            // Mark signup as successful
            ApplicationManager.getAppSharedPreferences(getActivity()).edit().putBoolean(
                    "SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", true).apply();

            // Both flags are stored before navigation, so screens opened later see the user as
            // authenticated and signed up.
            LoginScreenManager.getInstance(getActivity()).openLoginScreen(getActivity(), this.redirectMeglink);
        }
        else if (v == this.btnRequestNewAccessCode)
        {
            // Opens the screen for requesting a new access code and keeps the same redirect
            // meglink.
            LoginScreenManager.getInstance(getActivity()).openAccessCodeResendScreen(getActivity(), this.redirectMeglink);
        }
    }

    /**
     * Runs after every edit. Example: typing one character while connected gives a valid code, so
     * submit is enabled; deleting back to an empty field, or editing while offline, disables it.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        // Do we have internet or not ?
        if (isAccessCodeValid() && NetworkUtils.isInternetActivated(getActivity()))
        {
            this.activateAuthenicateButton();
        }
        else
        {
            this.deactivateAuthenticateButton();
        }
    }

    /**
     * Required by TextWatcher; only afterTextChanged is used.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    /**
     * Required by TextWatcher and left empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /******************************************
     * *****************************************
     *
     * Broadcast related code
     *
     * ******************************************
     * *****************************************/

    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver()
    {
        // Registered for BROADCAST_NETWORK_STATE_CHANGED and runs on the main thread, so it can
        // update views directly.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Handle the network state change
            handledNetworkStateChange();
        }
    };

    /**
     * Handler for Access Code authentication finished message
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        // The action is checked again even though the filter admits only this action.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED"))
            {
                // The dialog is dismissed for every result, before the switch.
                megProgressDialog.dismissLoadingDialog();

                // The result enum travels as a Serializable extra under BROADCAST_PARAM_RESULT.
                NetworkingConstants.AccessCodeAuthenticationResult result = (NetworkingConstants.AccessCodeAuthenticationResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
                switch (result)
                {
                    case Succeeded:
                        // Save access code
                        String accessCode = edtTxtAccessCode.getText().toString().trim();

                        // Stored before openLoginScreen runs, because that method reads
                        // APPLICATION_VALIDATION_CODE when deciding which screen to push.
                        ApplicationManager.getAppSharedPreferences(getActivity()).edit().putString(
                                "APPLICATION_VALIDATION_CODE", accessCode).apply();

                        LoginScreenManager.getInstance(getActivity()).openLoginScreen(getActivity(), redirectMeglink);
                        break;

                    case Failed:
                        // Invalid code: the user stays on this screen and sees an inline message
                        // under the field.
                        displayAuthenticationFailureValidationMessage();
                        break;

                    case AlreadyActivated:
                        // An already activated code is treated like success for navigation, but
                        // nothing is stored.
                        displayAccountAlreadyActivatedMessage();

                        LoginScreenManager.getInstance(getActivity()).openLoginScreen(getActivity(), redirectMeglink);
                        break;

                    case RequestFailed:
                        // A failed request shows only a toast; the field and button stay as they
                        // were so the user can retry.
                        displayCommunicationFailureMessage();
                        break;
                }
            }
        }
    };

    /**
     * Responsible to register broadcast receivers
     */
    private void registerBroadcastReceivers()
    {
        // Register to listen to access code authentication finished calls
        registerAppReceiver(this.broadcastReceiver, new IntentFilter("BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED"));

        // Register to listen to Network state change
        registerAppReceiver(this.networkStateBroadcastReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
    }

    /**
     * From Android 13 on, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        // TIRAMISU is API level 33, where the three-argument registerReceiver overload with export
        // flags exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            // Earlier API levels use the two-argument overload, which takes no export flag.
            getActivity().registerReceiver(receiver, filter);
        }
    }

    /**
     * Responsible to unregister broadcast receivers
     */
    public void unregisterBroadcastReceivers()
    {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which happens when onDestroy follows onPause; the catch turns that, and any
        // other exception, into a log entry.
        try
        {
            // Unregister to listen to Network state change
            if (networkStateBroadcastReceiver != null)
            {
                // The network receiver is unregistered first; if that throws, the result receiver
                // is not unregistered in this call.
                getActivity().unregisterReceiver(this.networkStateBroadcastReceiver);
            }

            // Unregister to listen to access code authentication finished calls
            if (broadcastReceiver != null)
            {
                getActivity().unregisterReceiver(this.broadcastReceiver);
            }
        }
        catch (Exception e)
        {
            // The exception is not passed to the log; only a fixed message is recorded.
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }
}
