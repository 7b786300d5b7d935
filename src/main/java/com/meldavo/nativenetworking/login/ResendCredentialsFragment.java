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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.NetworkUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegEditText;
import com.meldavo.widget.MegProcessDialog;
import com.meldavo.widget.MegTextView;

/**
 * Lets the user request a new access code or password by email. The request result comes back as a
 * broadcast rather than a callback.
 */
public class ResendCredentialsFragment extends BaseFragment implements View.OnClickListener, TextWatcher
{

	/**
	 * Selects which credential is re-sent to the entered email address.
	 */
	public enum ResendCredentialsType
	{
		ACCESS_CODE,
		PASSWORD;
	}

	/**
	 * The color is read once, when the fragment is constructed.
	 */
	int primaryColor = EventsManager.getInstance().getPrimaryColor();
	private View view;

	private ResendCredentialsType type;

	private MegTextView txtVwEnterEmailPrompt;

	private MegEditText edtTxtEmail;
	private MegTextView txtVwValidationMessage;
	private MegButton btnResendCredentials;
	private LinearLayout layoutNotConnected;
	private MegProcessDialog megProgressDialog;

	private TextView txtVwNotConnected;

	/**
	 * Keeps the offline banner and the button state in step with connectivity while the fragment
	 * is registered.
	 */
	private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// network state changed
			handledNetworkStateChange();
		}
	};

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// handle the result of the resend request
			if (intent.getAction().equals("BROADCAST_ACCESS_CODE_RESEND_FINISHED"))
			{
				// dismiss loading dialog
				megProgressDialog.dismissLoadingDialog();

				// get the data
				NetworkingConstants.AccessCodeResendResult result = (NetworkingConstants.AccessCodeResendResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");

				// Both actions carry their result under the same "BROADCAST_PARAM_RESULT" key, but
				// as different enum types, so the cast must match the action.
				switch (result)
				{
					case Succeeded:
						// Request access code finished successfully
						// Display success message and open access code screen so user can enter his/her access code

						displayAccessCodeResendSuccessfulMessage();
						// This fragment is popped before the next screen opens, so Back does not
						// return to the resend form.
						FragmentUtils.removeLastFragmentFromStack(getActivity()); // remove this fragment before redirecting
						LoginScreenManager.getInstance(getActivity()).openAccessCodeScreen(getActivity(), redirectMeglink);

						break;

					// The loading dialog is already dismissed, so the user stays on this form and
					// sees the inline message.
					case EmailNotFound:
						// Indicate to the user that the email validation failed
						displayEmailFailureValidationMessage();

						break;

					case RequestFailed:
						// Inform the user that the request failed
						displayCommunicationFailureMessage();

						break;
				}

			}
			else if (intent.getAction().equals("BROADCAST_PASSWORD_RESEND_FINISHED"))
			{
				// dismiss loading dialog
				megProgressDialog.dismissLoadingDialog();

				// get the data
				NetworkingConstants.PasswordResendResult result = (NetworkingConstants.PasswordResendResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");

				switch (result)
				{
					case Succeeded:
						// Request password finished successfully
						// Display success message and open login screen so user can enter his/her email and new password

						displayPasswordResendSuccessfulMessage();
						FragmentUtils.removeLastFragmentFromStack(getActivity()); // remove this fragment before redirecting
						// A password resend leads to the social login screen, while an access code
						// resend leads to the access code screen.
						LoginScreenManager.getInstance(getActivity()).openSocialLoginScreen(getActivity(), redirectMeglink);

						break;

					case EmailNotFound:
						// Indicate to the user that the email validation failed
						displayEmailFailureValidationMessage();

						break;

					case RequestFailed:
						// Inform the user that the request failed
						displayCommunicationFailureMessage();

						break;
				}
			}
		}
	};
	private MegButton btnValidation;
	private String redirectMeglink;


	/**
	 * type chooses the prompt, the button label, the request that is sent and the screen opened on
	 * success. redirectMeglink is passed on to that screen.
	 */
	public static ResendCredentialsFragment newInstance(ResendCredentialsType type, String redirectMeglink)
	{
		ResendCredentialsFragment fragment = new ResendCredentialsFragment();
		fragment.type = type;
		fragment.redirectMeglink = redirectMeglink;
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		args.putString("redirectMeglink", redirectMeglink);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						   Bundle savedInstanceState)
	{
		if (getArguments() != null)
		{
			type = (ResendCredentialsType) getArguments().getSerializable("type");
			redirectMeglink = getArguments().getString("redirectMeglink");
		}

		view = View.inflate(getActivity(), R.layout.resend_credentials_fragment, null);

		// initialize gui related variables
		initializeGuiRelatedVariables();

		// setup gui components
		setupGuiComponents();

		// setup localizations
		setupLocalizations();

		return view;
	}

	@Override
	public void onResume()
	{
		// Receivers are only registered from here on, so the offline banner is set from the
		// current state instead of waiting for a broadcast.
		super.onResume();

		// register broadcast receiver
		registerBroadcastReceivers();

		// update title
		if (!TextUtils.isEmpty(getTitle()) && !EventsManager.getInstance().isAppLevelLoginEnabled())getActivity().setTitle(LocalizationManager.getString(getTitle()));

		// set not connected message visibility according to the current network state
		if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline)
		{
			// connection not available
			layoutNotConnected.setVisibility(View.VISIBLE);
		}
		else
		{
			// connection is available
			layoutNotConnected.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause()
	{
		// The email field is null if the view was never created.
		if(edtTxtEmail != null)
		{
			Utils.hideKeyBoard(getActivity(), edtTxtEmail.getWindowToken());
		}

		// A result sent while paused is not received, so the loading dialog is not left showing.
		if (megProgressDialog != null)
		{
			megProgressDialog.dismissLoadingDialog();
		}
		// unregister broadcast receivers
		unregisterBroadcastReceivers();
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

    @Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		// The Home item is only added when app-level login is off and the event allows the Home
		// button.
		if(!EventsManager.getInstance().isAppLevelLoginEnabled() && EventsManager.getInstance().isHomeButtonVisibleInApp())
		{
            addHomeMenuItem(menu);
		}
	}

	/**
	 * Initialize gui related variables
	 */
	private void initializeGuiRelatedVariables()
	{
		txtVwEnterEmailPrompt = (MegTextView) view
				.findViewById(R.id.txtVwEnterEmailPrompt);
		edtTxtEmail = (MegEditText) view.findViewById(R.id.edtTxtEmail);
		txtVwValidationMessage = (MegTextView) view
				.findViewById(R.id.txtVwValidationMessage);
		btnResendCredentials = (MegButton) view
				.findViewById(R.id.btnResendCredentials);
		layoutNotConnected = (LinearLayout) view.findViewById(R.id.layout_not_connected);
		// The not-connected text is looked up inside the banner layout, not in the whole view.
		txtVwNotConnected = (TextView) layoutNotConnected.findViewById(R.id.txt_not_connected);

		// create progress dialog
		megProgressDialog = new MegProcessDialog(getActivity());
		// The dialog cannot be cancelled by the user. It is dismissed when a resend-finished
		// broadcast arrives or the screen pauses.
		megProgressDialog.setLoadingDialogCancelable(false);

		btnValidation = (MegButton)view.findViewById(R.id.btnValidation);
	}

	/**
	 * Setup gui components
	 */
	private void setupGuiComponents()
	{
		// type must be set through newInstance before the view is created, because it is
		// dereferenced here and in setupLocalizations and onClick.
		if (type.equals(ResendCredentialsType.ACCESS_CODE))
			txtVwEnterEmailPrompt.setTextColor(getResources().getColor(
					R.color.enter_access_code_prompt_text));
		else if (type.equals(ResendCredentialsType.PASSWORD))
			txtVwEnterEmailPrompt.setTextColor(getResources().getColor(
					R.color.enter_password_prompt_text));

		edtTxtEmail.setTextColor(getResources().getColor(
				R.color.input_field_text));
		edtTxtEmail.setHintTextColor(getResources().getColor(
				R.color.input_field_hint_text));
		// Input is capped at 50 characters.
		edtTxtEmail.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(50) });
		edtTxtEmail.addTextChangedListener(this);
		edtTxtEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);

		// setup button
		btnResendCredentials.setTextColor(getResources().getColor(
				R.color.button_text));
		// The button starts disabled. Only afterTextChanged or an Online network change enables
		// it, and only when the email is valid.
		deactivateResendCredentialsButton();
		btnResendCredentials.setOnClickListener(this);

		// setup resend credentials button selector
		btnResendCredentials.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(getContext(), primaryColor));

		// setup text view to display validation messages
		txtVwValidationMessage.setTextColor(getResources().getColor(
				R.color.validation_message_text));
		txtVwValidationMessage.setVisibility(View.GONE);

		btnValidation.setTextColor(EventsManager.getInstance().getPrimaryColor());
		btnValidation.setOnClickListener(this);
	}

	/**
	 * Setup localizations
	 */
	private void setupLocalizations()
	{
		if (type.equals(ResendCredentialsType.ACCESS_CODE))
		{
			txtVwEnterEmailPrompt.setText(LocalizationManager.getString("label_enter_access_code_resend"));
			btnResendCredentials.setText(LocalizationManager.getString("button_label_submit_access_code_resend"));
		}
		else if (type.equals(ResendCredentialsType.PASSWORD))
		{
			txtVwEnterEmailPrompt.setText(LocalizationManager.getString("label_enter_password_resend"));
			btnResendCredentials.setText(LocalizationManager.getString("button_label_submit_password_resend"));
		}

		edtTxtEmail.setHint(LocalizationManager.getString("input_field_hint_email"));
		txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));

		btnValidation.setText(LocalizationManager.getString("goto_validate"));
	}

	/**
	 * Display email failure validation message
	 */
	private void displayEmailFailureValidationMessage()
	{
		String validationMessage = LocalizationManager.getString("validation_message_invalid_email");

		txtVwValidationMessage.setText(validationMessage);
		txtVwValidationMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Display access code resend success message
	 */
	private void displayAccessCodeResendSuccessfulMessage()
	{
		String successMessage = LocalizationManager
				.getString("request_access_code_success");

		Toast.makeText(getActivity(), successMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Display password resend success message
	 */
	private void displayPasswordResendSuccessfulMessage()
	{
		String successMessage = LocalizationManager
				.getString("request_password_success");

		Toast.makeText(getActivity(), successMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Display communication failure message
	 */
	private void displayCommunicationFailureMessage()
	{
		String errorMessage = LocalizationManager
				.getString("error_message_request_failed");

		Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Clear validation messages
	 */
	private void clearValidationMessages()
	{
		txtVwValidationMessage.setVisibility(View.GONE);
	}

	/**
	 * Activate resend credentials button
	 */
	private void activateResendCredentialsButton()
	{
		btnResendCredentials.setEnabled(true);
	}

	/**
	 * Deactivate resend credentials button
	 */
	private void deactivateResendCredentialsButton()
	{
		btnResendCredentials.setEnabled(false);
	}

	/**
	 * Calls request access code task
	 */
	private void performAccessCodeResendTask()
	{
		// get typed email address from edit text
		String emailText = edtTxtEmail.getText().toString().trim();

		// get native networking manager instance
		NativeNetworkingManager nativeNetworkingManager = NativeNetworkingManager
				.getInstance(getActivity());

		// perform access code resend task
		nativeNetworkingManager.performRequestAccessCodeTask(emailText);
	}

	/**
	 * Calls resend password task
	 */
	private void performPasswordResendTask()
	{
		// get typed email address from edit text
		String emailText = edtTxtEmail.getText().toString().trim();

		// get native networking manager instance
		NativeNetworkingManager nativeNetworkingManager = NativeNetworkingManager
				.getInstance(getActivity());

		// perform password resend task
		nativeNetworkingManager.performRequestPasswordTask(emailText);
	}

	/**
	 * Handles network state change
	 */
	private void handledNetworkStateChange()
	{
		NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance()
				.getCurrentNetworkState();

		// Coming back Online re-checks the email before enabling the button. Going Offline always
		// disables it.
		if (currentNetworkState == NetworkStateManager.NetworkState.Online)
		{
			// connection is available
			layoutNotConnected.setVisibility(View.GONE);

			// Validity is checked on the untrimmed text, while the request sends the trimmed text.
			if (NetworkingUtils.isEmailValid(edtTxtEmail.getText().toString()))
			{
				activateResendCredentialsButton();
			}
			else
			{
				deactivateResendCredentialsButton();
			}
		}
		else if (currentNetworkState == NetworkStateManager.NetworkState.Offline)
		{
			// connection not available
			layoutNotConnected.setVisibility(View.VISIBLE);
			deactivateResendCredentialsButton();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		// The keyboard is hidden for every click, whichever button was pressed.
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(edtTxtEmail.getWindowToken(), 0);

		if (v == btnResendCredentials)
		{
			// Any earlier validation message is hidden before the new request goes out.
			megProgressDialog.showLoadingDialog();
			clearValidationMessages();

			if (type.equals(ResendCredentialsType.ACCESS_CODE))
			{
				performAccessCodeResendTask();
			}
			else if (type.equals(ResendCredentialsType.PASSWORD))
			{
				performPasswordResendTask();
			}
		}
		else if (v == btnValidation)
		{
			// The validation screen is opened with no redirect link, unlike the success paths.
			LoginScreenManager.getInstance(getActivity()).openAccessCodeValidationScreen(getActivity(), null);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		// Both conditions are needed: a valid email alone does not enable the button while there
		// is no connection.
		if (NetworkingUtils.isEmailValid(edtTxtEmail.getText().toString())
				&& NetworkUtils.isInternetActivated(getActivity()))
		{
			// activate resend credentials button
			activateResendCredentialsButton();
		}
		else
		{
			// deactivate resend credentials button
			deactivateResendCredentialsButton();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
	 * int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int,
	 * int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	private void registerBroadcastReceivers()
	{
		// One receiver handles both resend results and tells them apart by action. Network changes
		// go to a separate receiver.
		registerAppReceiver(broadcastReceiver, "BROADCAST_ACCESS_CODE_RESEND_FINISHED");
		registerAppReceiver(broadcastReceiver, "BROADCAST_PASSWORD_RESEND_FINISHED");
		registerAppReceiver(networkStateBroadcastReceiver, "BROADCAST_NETWORK_STATE_CHANGED");
	}

	private void registerAppReceiver(BroadcastReceiver receiver, String action)
	{
		IntentFilter filter = new IntentFilter(action);
		// On Android 13 and later the receiver gets the RECEIVER_NOT_EXPORTED flag, so it only
		// receives broadcasts sent from inside this app. Older versions have no such flag and use
		// the plain overload.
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
		// unregisterReceiver throws if a receiver is not currently registered. The exception is
		// caught so onPause still completes.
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
			// The failure is only logged and not rethrown.
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}
}
