/*
 * Shows a one-to-one conversation with a remote attendee: a profile header, the message list, a
 * text box and a send button. onCreate resolves both participants, builds the adapter and starts
 * loader 1. onCreateView binds the views, onViewCreated restarts the loader, and onActivityCreated
 * attaches the adapter and fills the header. Loaded cursors go to ConversationAdapter, and the
 * messages are then marked read on a background thread. configureConnectionStatusAndSendButton
 * re-derives the send button state and the not-connected banner after text edits, network changes
 * and XMPP connect or disconnect events.
 */
package com.meldavo.nativenetworking.messaging.conversation;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.interfaces.EditTextImeBackListener;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.messaging.NNMessagingManager;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.ProfileHeaderView;
import com.meldavo.utils.Utils;
import com.meldavo.widget.CollapsingHeaderListener;
import com.meldavo.widget.MegEditText;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ConversationFragment extends NetworkingBaseFragment implements EditTextImeBackListener,
        View.OnClickListener,
        TextWatcher, LoaderManager.LoaderCallbacks<Cursor>, NNMessagingManager.OnXMPPConnectionListener {

    private Attendee localParticipant;
    private Attendee remoteParticipant;

    private ListView lstVwMessages;
    private TextView txtVwNoMessages;
    private MegEditText edtTxtMessageToBeSent;
    private ConversationAdapter adapter;
    private ImageButton btnSendMessage;
    private Drawable sendMessageEnabled;
    private Drawable sendMessageDisabled;
    /**
     * This holds the root view so onDestroyView can hide it before the other view fields are
     * cleared.
     */
    View view;
    private TextView notConnectedView;

    private RelativeLayout layoutRemoteAttendee;
    private ProfileHeaderView profileHeaderView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lstVwMessages.setAdapter(adapter);
        populateRemoteAttendeeArea();
        configureConnectionStatusAndSendButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is always replaced here, so a value passed through setLocalParticipant before
        // onCreate does not survive.
        localParticipant = EventsManager.getInstance().getLoggedAttendee();
        // A fragment that the system re-creates has only its arguments.
        if (remoteParticipant == null) {
            remoteParticipant = AttendeeQueries.getInstance(getActivity()).retrieveAttendeeWithDetails(getArguments().getString("REMOTE_PARTICIPANT_UUID"));
        }
        adapter = new ConversationAdapter(getActivity(), localParticipant, remoteParticipant);
        adapter.setImageLoader(getVolley().getImageLoader());

        // Loader id 1 is used for every init, restart and destroy call in this fragment.
        getLoaderManager().initLoader(1, null, this);

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The drawables are still null on this first call, so the send button image is only
        // applied when onActivityCreated runs it again.
        configureConnectionStatusAndSendButton();
        configureSendButtonDrawables();
        // The old cursor is dropped so the list shows as empty until the restarted loader delivers
        // fresh rows.
        adapter.clear();
        Bundle b = new Bundle();
        b.putLong("time", System.currentTimeMillis());
        // Restarting, rather than initialising, forces a new query each time the view is created.
        // onCreateLoader ignores the time bundle.
        getLoaderManager().restartLoader(1, b, this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.messaging_fragment, container, false);
        lstVwMessages = (ListView) view.findViewById(R.id.listViewMeetings);
        txtVwNoMessages = (TextView) view.findViewById(R.id.textViewNoMetings);
        txtVwNoMessages.setText(LocalizationManager.getString("no_messages"));
        edtTxtMessageToBeSent = (MegEditText) view.findViewById(R.id.edtTxtMessageToBeSent);
        edtTxtMessageToBeSent.addTextChangedListener(this);
        edtTxtMessageToBeSent.setOnEditTextImeBackListener(this);
        // The leading space offsets the hint text from the box edge.
        edtTxtMessageToBeSent.setHint(" " + LocalizationManager.getString("conversation_message_textbox_hint"));

        btnSendMessage = (ImageButton) view.findViewById(R.id.btnSendMessage);
        btnSendMessage.setOnClickListener(this);

        lstVwMessages.setEmptyView(txtVwNoMessages);

        layoutRemoteAttendee = (RelativeLayout) view.findViewById(R.id.layoutRemoteAttendee);
        // The inflated empty header becomes the list's first row, ahead of every message.
        View minusFabContainer = LayoutInflater.from(getContext()).inflate(R.layout.empty_list_header, lstVwMessages, false);
        lstVwMessages.addHeaderView(minusFabContainer);

        profileHeaderView = new ProfileHeaderView();
        profileHeaderView.initProfileView(view);
        // The remote attendee layout is handed to the scroll listener, which reacts to list
        // scrolling.
        lstVwMessages.setOnScrollListener(new CollapsingHeaderListener(getContext(), layoutRemoteAttendee));
        view.findViewById(R.id.profile_header).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));

        layoutRemoteAttendee.setOnClickListener(this);
        layoutRemoteAttendee.setVisibility(View.VISIBLE);
        notConnectedView = (TextView)  view.findViewById(R.id.txt_not_connected);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        profileHeaderView =null;
        lstVwMessages = null;
        txtVwNoMessages = null;
        edtTxtMessageToBeSent = null;
        btnSendMessage = null;
        // The loader is destroyed before the adapter is cleared, so no late result refills the
        // list after the view is gone.
        getLoaderManager().destroyLoader(1);
        super.onDestroyView();
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(LocalizationManager.getString("screen_title_conversation"));
        // Connection callbacks are only received between onResume and onPause, which unregisters
        // this listener.
        NNMessagingManager.getInstance(getActivity().getApplicationContext()).registerXMPPConnectionListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (edtTxtMessageToBeSent != null) {
            Utils.hideKeyBoard(getActivity(), edtTxtMessageToBeSent.getWindowToken());
        }
        NNMessagingManager.getInstance(getActivity().getApplicationContext()).unRegisterXMPPConnectionListener(this);
    }

    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
        super.handleNetworkStateChange(previousStateOnline, currentStateOnline);
        configureConnectionStatusAndSendButton();
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        if (EventsManager.getInstance().isHomeButtonVisibleInApp()) {
            addHomeMenuItem(menu);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnSendMessage) {
            sendMessage();
            // Clearing the text fires onTextChanged, which disables the send button again because
            // the text is now blank.
            edtTxtMessageToBeSent.setText("");
        } else if (v.getId() == R.id.layoutRemoteAttendee) {
            // When this fragment was itself opened from an attendee detail screen, tapping the
            // header pops back to it instead of pushing another detail screen. This stops the two
            // screens from stacking endlessly.
            if (!getParameters().getBoolean("avoidLoop", false)) {
                String attendeeUuid = remoteParticipant.getUuid();
                String meglink = "meglink://attendees/" + attendeeUuid;
                BaseFragment fragment = FragmentUtils.openAttendeesDetailViewScreen(getActivity(), meglink);
                // The flag goes on the opened detail fragment's parameters.
                fragment.getParameters().putBoolean("avoidLoop", true);
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        configureConnectionStatusAndSendButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onImeBack(MegEditText editText, String text) {

    }

    ///////////// NNMessagingManager.OnXMPPConnectionListener /////////////
    @Override
    public void onXMPPConnected() {
        configureConnectionStatusAndSendButton();
        // After a reconnect, earlier messages are requested from the messaging manager.
        NNMessagingManager.getInstance(getActivity().getApplicationContext()).getOldMessages();
    }

    @Override
    public void onXMPPDisconnected(Exception error) {
        configureConnectionStatusAndSendButton();
    }

    /**
     * If the fragment is visible set the required title
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        if (isVisible()) {
            getActivity().setTitle(LocalizationManager.getString("screen_title_conversation"));
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (isVisible() && edtTxtMessageToBeSent != null) {
            Utils.hideKeyBoard(getActivity(), edtTxtMessageToBeSent.getWindowToken());
        }
    }

    ///////////// LoaderManager.LoaderCallbacks<Cursor> /////////////

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no remote participant there is nothing to query, so no loader is created.
        return remoteParticipant != null ? new ConversationLoader(getActivity(), remoteParticipant.getUuid()) : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        adapter.setCursor(cursor);
        adapter.notifyDataSetChanged();
        // Everything now shown is marked read. The next cursor therefore reports the messages as
        // read, which also stops the last-row fade in the adapter.
        markAllMessagesAsRead();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) { }


    //////////////// Private methods /////////////////////
    private void populateRemoteAttendeeArea() {
        // The image URL is tried in order: the detail URL, then the plain URL, then the table URL.
        // The first non-null one wins.
        String imageUrl = null;
        String initials = null;
        Attendee remoteAttendee = remoteParticipant;
        if (remoteAttendee != null) {
            imageUrl = remoteAttendee.getDetailImageUrl();
            initials = remoteAttendee.getInitials();
            if (imageUrl == null) {
                imageUrl = remoteAttendee.getImageUrl();
            }
            if (imageUrl == null) {
                imageUrl = remoteAttendee.getTableImageUrl();
            }
        }

        ImageLoader.ImageUrl imgUrl;
        if (!TextUtils.isEmpty(imageUrl)) {
            List<ImageLoader.ImageUrl> fallbackImageUrls = null;
            // A URL that is the literal text "null" in any case gets no fallback entry. Any other
            // non-empty URL is retried with the 20, 20 settings.
            if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equalsIgnoreCase("null")) {
                fallbackImageUrls = Collections.singletonList(
                        new ImageLoader.ImageUrl(imageUrl, null, 20, 20, true));
            }
            imgUrl = new ImageLoader.ImageUrl(imageUrl, fallbackImageUrls, 5, 5, true);
        } else {
            imgUrl = new ImageLoader.ImageUrl(imageUrl, true);
        }
        Utils.setupItemImageUrlWithPlaceHolderForConversation(getVolley().getImageLoader(), profileHeaderView.getProfileImageView(), initials, imgUrl, 42);

        // The full name goes in the first-name field, which is why the last-name view is hidden.
        profileHeaderView.getFirstNameTextView().setText(remoteAttendee.getFullName());

        // Last name is not displayed separately
        profileHeaderView.getLastNameTextView().setVisibility(View.GONE);

        profileHeaderView.getPositionTextView().setText(remoteAttendee.getPosition());
        profileHeaderView.getPositionTextView().setTextColor(Color.BLACK);
        profileHeaderView.getCompanyNameTextView().setText(remoteAttendee.getCompany());
    }


    private void configureSendButtonDrawables() {
        // Without a context the drawables stay as they were, and the send button falls back to
        // whatever image was set before.
        if (getContext() != null) {
            sendMessageDisabled = ContextCompat.getDrawable(getContext(), R.drawable.send);
            // Both drawables come from the same resource.
            sendMessageEnabled = ContextCompat.getDrawable(getContext(), R.drawable.send);
            if (sendMessageEnabled != null) {
                // Only the mutated copy gets the tint. Without mutate, the shared drawable state
                // would tint the disabled icon as well.
                sendMessageEnabled = sendMessageEnabled.mutate();
                sendMessageEnabled.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private void configureConnectionStatusAndSendButton() {
        boolean networkConnected = NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Online;
        boolean XMPPConnected = NNMessagingManager.getInstance(getActivity().getApplicationContext()).isConnected();
        boolean XMPPConnectedAndAuthenticated = NNMessagingManager.getInstance(getActivity().getApplicationContext()).isConnectedAndAuthenticated();
        boolean messagingEnabled = CurrentEventConfigurationProvider.isNetworkingMessagesEnabled();
        // Sending needs messaging enabled for the event, an authenticated XMPP session and text
        // that is non-blank after trimming. For example, "   " trims to length 0, so the button
        // stays disabled.
        boolean isSendable = messagingEnabled && XMPPConnectedAndAuthenticated && edtTxtMessageToBeSent.getText().toString().trim().length() > 0;
        // This uses getView(), so the method must only run while the fragment's view exists.
        View layoutNotConnected = getView().findViewById(R.id.layout_not_connected);
        btnSendMessage.setEnabled(isSendable);
        btnSendMessage.setImageDrawable(isSendable ? sendMessageEnabled : sendMessageDisabled);
        // The banner appears when offline or not authenticated. Being connected but not yet
        // authenticated still shows the server message.
        boolean showNotConnected = !networkConnected || !XMPPConnectedAndAuthenticated;
        notConnectedView.setVisibility(showNotConnected ? View.VISIBLE : View.GONE);
        layoutNotConnected.setVisibility(showNotConnected ? View.VISIBLE : View.GONE);
        // Offline takes precedence over the server message, and both XMPP failure cases share the
        // same text.
        if (!networkConnected) {
            notConnectedView.setText(LocalizationManager.getString("no_internet_connection"));
        } else if (!XMPPConnected) {
            notConnectedView.setText(LocalizationManager.getString("no_connection_to_message_server_bar_title"));
        } else if (!XMPPConnectedAndAuthenticated) {
            notConnectedView.setText(LocalizationManager.getString("no_connection_to_message_server_bar_title"));
        }
    }

    private void sendMessage() {
        // The trimmed text is stored, so leading and trailing whitespace is never sent.
        String conversationText = edtTxtMessageToBeSent.getText().toString().trim();
        final Date dateTime = new Date(System.currentTimeMillis());
        NetworkingMessage conversation = new NetworkingMessage();
        conversation.setText(conversationText);
        conversation.setRemoteParticipantUuid(remoteParticipant.getUuid());
        conversation.setDateTime(dateTime);
        // The new message is recorded as outgoing, not yet sent and unread, with the current time.
        conversation.setIncoming(false);
        conversation.setSent(false);
        conversation.setRead(false);

        NNMessagingManager.getInstance(getActivity().getApplicationContext()).sendConversation(getActivity(), conversation);

        // The loader is restarted so the list is queried again after the message is handed to the
        // messaging manager.
        getLoaderManager().restartLoader(1, null, this);

        // The button pulses from alpha 1 to 0.2 and back to 1 over 400 ms to acknowledge the tap.
        ObjectAnimator.ofFloat(btnSendMessage, "alpha", 1f, 0.2f, 1f).setDuration(400).start();
    }

    private void markAllMessagesAsRead() {
        // The activity is captured now because getActivity() may return null once the thread runs.
        final Activity activity = getActivity();
        if (activity != null && remoteParticipant != null) {
            // The database update runs off the main thread, so marking the messages read does not
            // block the UI.
            new Thread() {
                @Override
                public void run() {
                    MessageQueries.getInstance(activity)
                            .markAllConversationsAsRead(remoteParticipant.getUuid());
                }
            }.start();
        }
    }

    public void setLocalParticipant(Attendee localParticipant) {
        this.localParticipant = localParticipant;
    }

    /**
     * Call this before onCreate so the attendee is used instead of the argument lookup.
     */
    public void setRemoteParticipant(Attendee remoteParticipant) {
        this.remoteParticipant = remoteParticipant;
    }

    public Attendee getRemoteParticipant() {
        return remoteParticipant;
    }
}
