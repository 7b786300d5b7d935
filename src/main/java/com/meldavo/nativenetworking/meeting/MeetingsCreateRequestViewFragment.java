/*
 * Builds the screen where the logged-in user writes a meeting request to another attendee: they
 * pick a date and time, then a location and an optional short message, then send it. onCreate
 * reads the invitee uuid from the arguments and starts a background fetch of the user's own
 * available times. When the attendee loader finishes, it fills the profile header and sends the
 * server request for shared availabilities. The chooser dialogs call back through setDateTime,
 * setLocation and setShortMessage, which update the selection and the send button. Broadcast
 * receivers registered in onResume refresh the date/time row when availabilities or network state
 * change.
 */
package com.meldavo.nativenetworking.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.dialogs.CreateDateTimeChooserDialog;
import com.meldavo.dialogs.CreateLocationChooserDialog;
import com.meldavo.dialogs.CreateShortMessageDialog;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.availability.AvailableTime;
import com.meldavo.nativenetworking.availability.FetchLoggedAttendeeMeetingsAvailabilityFromServerTask;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.detail_view.AttendeeDetailsLoader;
import com.meldavo.nativenetworking.messaging.NNMessagingManager;
import com.meldavo.utils.AvailabilitiesUtils;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.ProfileHeaderView;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingsCreateRequestViewFragment extends NetworkingBaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, DateTimeSetter,
        LocationSetter, TextWatcher, ShortMessageSetter {

    /**
     * Argument key for the flag that, after a successful create, chooses between opening the new
     * meeting's detail screen and simply going back.
     */
    public static final String KEY_OPEN_DETAILS_WHEN_DONE = "KEY_OPEN_DETAILS_WHEN_DONE";

    /**
     * Invitee uuid; used by the attendee loader, the availabilities request and the create
     * request.
     */
    private String uuid;
    private boolean shouldOpenDetailsView;
    private Attendee attendee;
    private ProfileHeaderView profileHeaderView;
    private View profileHeader;
    private ProgressBar progressBarDate;
    private ProgressBar progressBarLocation;
    private Button sendButton;
    private Button cancelButton;
    private TextView setTimeAndDateTextView;
    private TextView setLocationTextView;
    private TextView setMessageTextView;
    private TextView statusText;
    /**
     * Server availabilities keyed by date, then by time, giving the list of possible locations;
     * null until the first MeetingsAvailabilitiesRequest response is handled.
     */
    private AvailabilitiesContainer availabilitiesContainer;
    /**
     * Set together with selectedTime by setDateTime and cleared together by resetDateAndTime; the
     * location row only opens when both are non-null.
     */
    private String selectedDate;
    private String selectedTime;
    /**
     * Cleared by resetLocation whenever a new date/time is chosen, because locations are looked up
     * per date and time.
     */
    private LocationIdPair selectedLocationIdPair;
    private String selectedMessage;
    BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * Executor responsible for executing the asynchronous tasks sequentially
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Mirrors the network state: set in onResume and on network broadcasts.
     */
    private boolean isConnected;

    /**
     * The user's own available time intervals grouped by a Long key; starts as an empty map rather
     * than null, and is replaced whenever a fetch broadcast carries a non-empty result. It is
     * passed to the date/time dialog.
     */
    private Map<Long, ArrayList<AvailableTime>> availableTimesIntervalsOrdered = new HashMap<>();

    /**
     * Used when the system re-creates the fragment; onCreate then reads the attendee's uuid and
     * the flag from the arguments.
     */
    public MeetingsCreateRequestViewFragment() { }

    /**
     * Stores the values both in fields and in the arguments bundle, so that onCreate can read them
     * back after the system recreates the fragment through the no-argument constructor.
     */
    public MeetingsCreateRequestViewFragment(String uuid, boolean shouldOpenDetailsView) {
        this.uuid = uuid;
        this.shouldOpenDetailsView = shouldOpenDetailsView;
        Bundle args = new Bundle();
        args.putString("uuid", uuid);
        args.putBoolean(KEY_OPEN_DETAILS_WHEN_DONE, shouldOpenDetailsView);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments rather than kept from the constructor, since a recreated
        // instance only has the bundle.
        uuid = getArguments().getString("uuid");
        shouldOpenDetailsView = getArguments().getBoolean(KEY_OPEN_DETAILS_WHEN_DONE);
        // The fetch runs on the single-thread executor; its outcome comes back as a broadcast
        // handled by broadcastReceiver.
        fetchAttendeeAvailableMeetingTimes(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root view.
        return View.inflate(getActivity(), R.layout.create_meeting_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // View references must be bound before the loader starts, because onLoadFinished calls
        // initializeView, which dereferences them.
        initViewReferences(getView());
        // Loader id 0; onCreateLoader answers with an AttendeeDetailsLoader for uuid.
        getLoaderManager().initLoader(0, null, this);

        configureDrawerIndicatorVisibility(false);

        setActivityTitle(getTitle());
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (EventsManager.getInstance().isHomeButtonVisibleInApp()) {
            addHomeMenuItem(menu);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBroadcastReceivers();
        // Any state other than Offline counts as connected here, whereas handledNetworkStateChange
        // leaves the flag unchanged for states other than Online and Offline.
        if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {
            isConnected = false;
        } else {
            isConnected = true;
        }
        // Re-evaluates the date/time row so that availabilities stored while the screen was paused
        // are reflected.
        checkTimeAndDateTextViewState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceivers();
        if (executorService != null) {
            // shutdownNow interrupts a running availability fetch and discards queued ones; the
            // executor belongs to this instance only.
            executorService.shutdownNow();
        }
    }

    public void setActivityTitle(String title) {
        if (isTitleUpdateAllowed()) {
            Activity activity = getActivity();
            // Concatenating with an empty string turns a null title into the text "null" instead
            // of passing null to setTitle.
            activity.setTitle("" + title);
        }
    }

    private void initViewReferences(View view) {
        if (view != null) {
            // ProfileHeaderView binds the header's image and text views from the inflated layout.
            profileHeaderView = new ProfileHeaderView();
            profileHeaderView.initProfileView(view);
            profileHeader = view.findViewById(R.id.profile_header);
            progressBarDate = (ProgressBar) view.findViewById(R.id.progressBarDate);
            progressBarLocation = (ProgressBar) view.findViewById(R.id.progressBarLocation);
            statusText = (TextView) view.findViewById(R.id.status_text);
            cancelButton = (Button) view.findViewById(R.id.meeting_details_cancel_btn);
            sendButton = (Button) view.findViewById(R.id.meeting_details_send_btn);
            setTimeAndDateTextView = (TextView) view.findViewById(R.id.meeting_details_set_time_date);
            setLocationTextView = (TextView) view.findViewById(R.id.meeting_details_set_location);
            setMessageTextView = (TextView) view.findViewById(R.id.meeting_details_set_message);
        }
    }

    /**
     * Runs on every load result, so each delivery rebuilds the header and puts the date/time,
     * location and message rows back to their placeholder texts.
     */
    private void initializeView() {
        statusText.setVisibility(View.GONE);

        // With an empty cursor the attendee stays null and the header is left as inflated, but the
        // rest of the form is still set up.
        if (getView() != null && attendee != null) {
            setupAttendeeImage();

            setupText(profileHeaderView.getFirstNameTextView(), attendee.getFullName());
            setupText(profileHeaderView.getPositionTextView(), attendee.getPosition());
            setupText(profileHeaderView.getCompanyNameTextView(), attendee.getCompany());

        }

        setUpViewsAccordingToMeetingStatus();

        profileHeader.setOnClickListener(this);
        setTimeAndDateTextView.setOnClickListener(this);
        setLocationTextView.setOnClickListener(this);

        // The watcher is attached before setText, so the placeholder text already triggers
        // afterTextChanged and recomputes the send button state.
        setTimeAndDateTextView.addTextChangedListener(this);
        setTimeAndDateTextView.setText(LocalizationManager.getString("set_date_time"));

        setLocationTextView.addTextChangedListener(this);
        setLocationTextView.setText(LocalizationManager.getString("set_location"));

        setMessageTextView.setOnClickListener(this);
        setMessageTextView.setText(LocalizationManager.getString("add_short_message"));

        cancelButton.setOnClickListener(this);

        // Availabilities are requested only once the view is wired; the response is handled in
        // onResponse.
        sendMeetingsAvailabilitiesRequest();
    }

    /**
     * No meeting status is read: the send button is always shown and labelled, and stays disabled
     * until a location is chosen.
     */
    private void setUpViewsAccordingToMeetingStatus() {
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(LocalizationManager.getString("send"));
        sendButton.setOnClickListener(this);
        setSendButtonEnabled(false);
    }

    /**
     * Null or empty text hides the view entirely instead of showing a blank line; the same view is
     * returned.
     */
    private TextView setupText(TextView textView, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }

        return textView;
    }

    /**
     * When a table image URL exists, it becomes the primary URL, with the detail URL, if any,
     * nested as a one-element list. Otherwise the detail URL is used alone.
     */
    private void setupAttendeeImage() {
        ImageLoader.ImageUrl finalImageUrl;

        String imageUrl = attendee.getDetailImageUrl();
        String lowResUrl = attendee.getTableImageUrl();

        if (!TextUtils.isEmpty(lowResUrl)) {
            List<ImageLoader.ImageUrl> upImages = null;
            if(!TextUtils.isEmpty(imageUrl)) {
                upImages = Collections.singletonList(new ImageLoader.ImageUrl(imageUrl, null, 20, 20, true));
            }
            finalImageUrl = new ImageLoader.ImageUrl(lowResUrl, upImages, 5, 5, true);
        } else {
            finalImageUrl = new ImageLoader.ImageUrl(imageUrl, true);
        }

        Drawable imageInitialized = profileHeaderView.getProfileImageView().getDrawable();
        String placeHolderText = attendee.getInitials();
        // If an image is already on screen and there is some URL to load, that image becomes the
        // default and the initials placeholder is dropped, so the current picture stays visible
        // during the load.
        if (imageInitialized != null && (!TextUtils.isEmpty(lowResUrl) || !TextUtils.isEmpty(imageUrl))) {
            profileHeaderView.getProfileImageView().setDefaultImageDrawable(imageInitialized);
            placeHolderText = null;
        } else {
            profileHeaderView.getProfileImageView().setDefaultImageDrawable(null);
        }

        Utils.setupItemImageUrlWithPlaceHolder(getVolley().getImageLoader(),
                profileHeaderView.getProfileImageView(), placeHolderText, finalImageUrl, 42);
    }

    // * LoaderCallbacks.LoaderManager methods
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new AttendeeDetailsLoader(getActivity(), uuid);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the first row is read; a null or empty cursor leaves attendee unchanged, which is
        // null on the first load.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            attendee = Attendee.attendeeFromCursor(cursor);
        }

        // Called even without an attendee, so the form still becomes usable.
        initializeView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.meeting_details_send_btn) {
            sendCustomMeetingRequest();
        } else if (viewId == R.id.meeting_details_cancel_btn) {
            getActivity().onBackPressed();
        } else if (viewId == R.id.profile_header) {
            // A header click opens the attendee's detail screen through a link string built from
            // the uuid; nothing happens before the attendee has loaded.
            String attendeeUuid = attendee != null ? attendee.getUuid() : null;
            if (attendeeUuid != null) {
                String meglink = "meglink://attendees/" + attendeeUuid;
                FragmentUtils.openAttendeesDetailViewScreen(getActivity(), meglink);
            }
        } else if (viewId == R.id.meeting_details_set_time_date) {
            // The dialog receives the server availabilities, which are null before the response
            // arrives, the user's own time intervals and the current selection.
            new CreateDateTimeChooserDialog(this, availabilitiesContainer,
                    availableTimesIntervalsOrdered, selectedDate, selectedTime).show(getActivity().getSupportFragmentManager(),
                            "dateTimeChooser");
        } else if (viewId == R.id.meeting_details_set_location && selectedDate != null && selectedTime != null) {
            Map<String, List<LocationIdPair>> timesMap = availabilitiesContainer.getAvailabilities().get(selectedDate);
            List<LocationIdPair> locationPairList = timesMap.get(String.valueOf(selectedTime));
            // The dialog is given either the current location or one guessed from company names by
            // getSelectedLocation.
            new CreateLocationChooserDialog(this, locationPairList, getSelectedLocation(locationPairList))
                    .show(getActivity().getSupportFragmentManager(),
                            "locationChooser");
        } else if (viewId == R.id.meeting_details_set_message) {
            new CreateShortMessageDialog(this, selectedMessage).show(getActivity()
            .getSupportFragmentManager(), "messageChooser");
        }
    }

    /**
     * Keeps an existing choice. Otherwise, once the attendee is loaded, it first returns the first
     * location whose name contains the logged user's company or is contained in it, then tries the
     * same match against the invitee's company. For example, company "Acme Corp" matches "Acme
     * Corp Booth" and also "Acme". Matching is case-sensitive, and the result is null when nothing
     * matches.
     */
    private LocationIdPair getSelectedLocation(List<LocationIdPair> locationPairList) {
        LocationIdPair selectedLocation = selectedLocationIdPair;
        if(attendee != null && selectedLocation == null) {
            String company = null;
            if (EventsManager.getInstance().getLoggedAttendee() != null) {
                company = EventsManager.getInstance().getLoggedAttendee().getCompany();
            }
            String inviteeCompany = attendee.getCompany();

            if (company != null) {
                for (LocationIdPair locationIdPair : locationPairList) {
                    String locationName = locationIdPair.getLocationName();
                    if (locationName != null && (locationName.contains(company) || company.contains(locationName))) {
                        selectedLocation = locationIdPair;
                        break;
                    }
                }
            }

            if (selectedLocation == null && inviteeCompany != null) {
                for (LocationIdPair locationIdPair : locationPairList) {
                    String locationName = locationIdPair.getLocationName();
                    if (locationName != null && (locationName.contains(inviteeCompany) || inviteeCompany.contains(locationName))) {
                        selectedLocation = locationIdPair;
                        break;
                    }
                }
            }
        }
        return selectedLocation;
    }

    /**
     * Sends the invitee uuid and the selected location id parsed as an Integer; a non-numeric id
     * throws NumberFormatException. The fragment is both the success and the error listener, so
     * the outcome reaches onResponse or onErrorResponse.
     */
    private void sendCustomMeetingRequest() {
        CreateCustomMeetingRequest meetingRequest = CreateCustomMeetingRequest.createRequest(getActivity(), uuid,
                Integer.valueOf(selectedLocationIdPair.getId()), this, this);
        getVolley().sendJSONRequest(meetingRequest);
    }

    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
        super.handleNetworkStateChange(previousStateOnline, currentStateOnline);
        if(currentStateOnline) {
            onGoingOnline();
        } else {
            onGoingOffline();
        }
    }

    private void onGoingOnline() {
        sendMeetingsAvailabilitiesRequest();
    }

    private void onGoingOffline() {
        setUpViewsAccordingToMeetingStatus();
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        error.printStackTrace();
        super.onErrorResponse(request, error);
        // Only create failures get handling here. If the server answered, MeetingResponseHandler
        // deals with the response and the button is re-enabled for another try. With no response
        // at all, only a toast is shown. Errors from the availabilities request get only the base
        // class handling.
        if (request instanceof CreateCustomMeetingRequest) {
            if (error.networkResponse != null) {
                MeetingResponseHandler.handleFailedCreateMeetingResponseWithoutRedirect(getActivity(), error.networkResponse, attendee);
                setSendButtonEnabled(true);
            } else {
                showServerCausedMeetingError();
            }
        }
    }

    private void showActionNotAllowedDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(LocalizationManager.getString("action_not_allowed"));
            builder.setPositiveButton(LocalizationManager.getString("ok"), null);
            builder.create().show();
        }
    }

    private void showServerCausedMeetingError() {
        Toast.makeText(getActivity(), LocalizationManager.getString("error_meeting_request_failed"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Status 422 is parsed as JSON, and only the code "action_not_allowed" shows a dialog.
     * Statuses 401 and 403 show nothing here, and any other status shows the generic toast. It
     * requires error.networkResponse to be non-null.
     */
    private void handleMeetingUpdateRequestError(VolleyError error) {
        if (error.networkResponse.statusCode == 422) {
            // The body must be unpacked before processedData is read on the next line.
            Request.unpackData(error.networkResponse);
            try {
                String code = new JSONObject(new String(error.networkResponse.processedData))
                        .optString("code");
                if ("action_not_allowed".equals(code)) {
                    showActionNotAllowedDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (error.networkResponse.statusCode != 401 && error.networkResponse.statusCode != 403) {
            showServerCausedMeetingError();
        }
    }

    @Override
    public void onResponse(Request request, Object responseObject, Response response) {
        super.onResponse(request, responseObject, response);

        if (request instanceof CreateCustomMeetingRequest) {
            CreateCustomMeetingRequest createRequest = (CreateCustomMeetingRequest) request;

            setSendButtonEnabled(true);
            // With the flag set and a meeting uuid returned, this screen is popped and the
            // meeting's detail screen opened, then the form is cleared and the meeting is sent to
            // the invitee together with the optional message. Otherwise the screen just goes back.
            if(shouldOpenDetailsView && createRequest.getMeeting().getUuid() != null) {
                if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                FragmentUtils.openMeetingDetailViewScreen(getActivity(), createRequest.getMeeting().getUuid());
                resetDateAndTime();
                resetLocation();
                sendMeetingCreatedNotification(((CreateCustomMeetingRequest) request).getMeeting());
            } else if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (request instanceof MeetingsAvailabilitiesRequest) {
            MeetingsAvailabilitiesRequest meetingsAvailabilitiesRequest = (MeetingsAvailabilitiesRequest) request;
            // The container is stored, and the row update is posted to the main thread.
            loadAvailabilitiesContainer(meetingsAvailabilitiesRequest.getAvailabilitiesContainer());
        }
    }

    private void sendMeetingCreatedNotification(final Meeting meeting) {
        // The messaging call runs on a new thread, and selectedMessage is read when that thread
        // runs, not when this method is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NNMessagingManager.getInstance(getContext()
                        .getApplicationContext()).sendMeetingViaXMPP(getContext()
                        .getApplicationContext(), meeting, selectedMessage);
            }
        }).start();
    }

    private void loadAvailabilitiesContainer(AvailabilitiesContainer availabilitiesContainer) {
        this.availabilitiesContainer = availabilitiesContainer;
        // View changes must happen on the UI thread, so the row check is posted to the main looper
        // instead of running on the calling thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                checkTimeAndDateTextViewState();
            }
        });
    }

    private void setProgressBarsVisibility(int visibility) {
        // Both bars change only when both exist and the fragment has a context; otherwise neither
        // changes.
        if (progressBarDate != null && getContext() != null) {
            if (progressBarLocation != null && getContext() != null) {
                progressBarDate.setVisibility(visibility);
                progressBarLocation.setVisibility(visibility);
            }
        }
    }

    private void setSendButtonEnabled(boolean enabled) {
        // Does nothing before the views are bound or after detach; otherwise it also forces the
        // button to be visible.
        if (sendButton != null && getContext() != null) {
            sendButton.setEnabled(enabled);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    private void sendMeetingsAvailabilitiesRequest() {
        MeetingsAvailabilitiesRequest meetingRequest = MeetingsAvailabilitiesRequest.createRequest(getActivity(),
                uuid, this, this);
        getVolley().sendJSONRequest(meetingRequest);
    }

    /**
     * Availabilities count only when the container and its map exist and the map is non-empty. The
     * progress bars are hidden only in that case; with an empty result they stay visible while the
     * rows show the no-slots icons.
     */
    private void  checkTimeAndDateTextViewState() {
        boolean hasAvailabilities = (availabilitiesContainer != null && availabilitiesContainer.getAvailabilities() != null
                                     && availabilitiesContainer.getAvailabilities().size() > 0);

        enableTimeAndDateTextView(hasAvailabilities);
        if (hasAvailabilities) {
            setProgressBarsVisibility(View.GONE);
        }
    }

    private void enableTimeAndDateTextView(boolean enable) {
        try {
            if (setTimeAndDateTextView != null || getActivity() != null) {
                setTimeAndDateTextView.setEnabled(enable);
                // Enabled rows show the forward arrow. Disabled rows show the close icons when the
                // server returned an empty map, and no icon while the container is still null.
                if (enable) {
                    setTimeAndDateTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                            null, ContextCompat.getDrawable(getActivity(), R.drawable.navigation_next_step_arrow), null);
                } else {
                    if (availabilitiesContainer != null && availabilitiesContainer.getAvailabilities().size() <= 0) {
                        setNoAvailableTimeSlots();
                    } else {
                        setTimeAndDateTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                                null, null, null);
                    }
                }
            }
        } catch(Exception e) {
            // Errors while updating the view are ignored.
        }
    }

    /**
     * Clears the date and time, disables send and re-enables the location row; the text comes from
     * a string resource rather than LocalizationManager.
     */
    private void resetDateAndTime() {
        setTimeAndDateTextView.setText(R.string.meeting_set_time_date);
        selectedDate = null;
        selectedTime = null;
        setSendButtonEnabled(false);
        enableLocationTextView(true);
    }

    private void enableLocationTextView(boolean enable) {
        if (setLocationTextView != null || getActivity() != null) {
            setLocationTextView.setEnabled(enable);
            if (enable) {
                setLocationTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        null, ContextCompat.getDrawable(getActivity(), R.drawable.navigation_next_step_arrow), null);
            } else {
                setLocationTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        null, null, null);
            }
        }
    }

    /**
     * A close icon on both rows marks that no time slots are available.
     */
    private void setNoAvailableTimeSlots() {
        if (setTimeAndDateTextView != null && getActivity() != null) {
            setTimeAndDateTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(getActivity(), R.drawable.we_close), null);
        }

        if (setLocationTextView != null && getActivity() != null) {
            setLocationTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(getActivity(), R.drawable.we_close), null);
        }

    }

    /**
     * Because setDateTime calls this, a location picked for an earlier time can never be sent with
     * a new time.
     */
    private void resetLocation() {
        setLocationTextView.setText(R.string.meeting_set_location);
        selectedLocationIdPair = null;
        setSendButtonEnabled(false);
    }

    /**
     * All three selections are required. Example: after setDateTime, resetLocation sets the text,
     * afterTextChanged runs with the location null, and the button is disabled.
     */
    private void updateSendButtonState() {
        setSendButtonEnabled(selectedDate != null && selectedTime != null && selectedLocationIdPair != null);
    }

    private void setDateTimeTextViewSelected() {
        if (setTimeAndDateTextView != null || getActivity() != null) {
            Drawable selectedDrawableIndicator = ContextCompat.getDrawable(getContext(), R.drawable.we_check);
            if (selectedDrawableIndicator != null) {
                // SRC_IN replaces the icon's colours with the accept colour while keeping its
                // alpha shape.
                selectedDrawableIndicator.setColorFilter(ContextCompat.getColor(getContext(), R.color.accept_color),
                        PorterDuff.Mode.SRC_IN);
                setTimeAndDateTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        null, selectedDrawableIndicator, null);
            }
        }
    }

    private void setLocationTextViewSelected() {
        if (setLocationTextView != null || getActivity() != null) {
            Drawable selectedDrawableIndicator = ContextCompat.getDrawable(getContext(), R.drawable.we_check);
            if (selectedDrawableIndicator != null) {
                selectedDrawableIndicator.setColorFilter(ContextCompat.getColor(getContext(), R.color.accept_color),
                        PorterDuff.Mode.SRC_IN);
                setLocationTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        null, selectedDrawableIndicator, null);
            }
        }
    }

    private void setShortMessageTextViewSelected() {
        if (getActivity() != null) {
            // A check icon is shown when a message is set; otherwise the plain arrow, untinted.
            Drawable selectedDrawableIndicator = ContextCompat.getDrawable(getContext(),
                    selectedMessage != null ? R.drawable.we_check:R.drawable.navigation_next_step_arrow);
            if (setMessageTextView != null && selectedDrawableIndicator != null) {
                if (selectedMessage != null) {
                    selectedDrawableIndicator.setColorFilter(ContextCompat.getColor(getContext(), R.color.accept_color),
                            PorterDuff.Mode.SRC_IN);
                }
                setMessageTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                        selectedDrawableIndicator, null);
            }
        }
    }

    @Override
    public void setDateTime(String day, String time) {
        // Both values must be non-null, or the call is ignored. The row shows the time, a comma,
        // then the formatted day. For example, time "10:30" becomes "10:30, " followed by the
        // formatted date.
        if(day != null && time != null) {
            selectedDate = day;
            selectedTime = time;
            String timeDateString = time + ", " + DateTimeUtils.getTitleTabFormattedDate(
                            getContext(), day);
            setTimeAndDateTextView.setText(timeDateString);
            setDateTimeTextViewSelected();
            // The location is cleared because each time has its own location list; the row is then
            // enabled for a new pick.
            resetLocation();
            enableLocationTextView(true);

        }
    }

    @Override
    public void setLocation(LocationIdPair locationIdPair) {
        if (locationIdPair != null) {
            // A null pair clears the selection but keeps the text that was shown.
            setLocationTextView.setText(locationIdPair.getLocationName());
        }
        selectedLocationIdPair = locationIdPair;
        setLocationTextViewSelected();
        // setText above already fired afterTextChanged while selectedLocationIdPair still held its
        // old value, often null, which disabled the button; this explicit enable after the
        // assignment undoes that.
        setSendButtonEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private void handledNetworkStateChange() {
        // States other than Online and Offline leave isConnected unchanged; the date/time row is
        // re-checked in every case.
        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        if (currentNetworkState == NetworkStateManager.NetworkState.Online) {
            isConnected = true;
        } else if (currentNetworkState == NetworkStateManager.NetworkState.Offline) {
            isConnected = false;
        }
        checkTimeAndDateTextViewState();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the date/time and location rows carry this watcher, so any text set on them
        // recomputes whether sending is possible.
        updateSendButtonState();
    }

    /**
     * Fetches the logged attendee's available meeting times from the server.
     *
     * @param context - Context instance
     */
    private void fetchAttendeeAvailableMeetingTimes(Context context) {
        // The single-thread executor runs fetches one at a time, in submission order.
        new FetchLoggedAttendeeMeetingsAvailabilityFromServerTask(context).executeOnExecutor(executorService);
    }

    /**
     * Receiver for receiving the network status information
     */
    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored; the current state is read from
            // NetworkStateManager instead.
            handledNetworkStateChange();
        }

    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the three actions registered in registerBroadcastReceivers; every broadcast,
            // whatever its action, ends with a re-check of the date/time row.
            if (intent.getAction() != null) {
                if (intent.getAction().equals("BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER")) {
                    String fetchedAttendeeAvailableTimes = intent.getStringExtra("BROADCAST_PARAM_RESULT");
                    // A null or empty result keeps the previously parsed intervals.
                    if (!TextUtils.isEmpty(fetchedAttendeeAvailableTimes)) {
                        availableTimesIntervalsOrdered =
                                AvailabilitiesUtils.parseFetchedAttendeeAvailableTimes(getContext(), fetchedAttendeeAvailableTimes);
                    }
                } else if (intent.getAction().equals("BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE")) {
                    Toast.makeText(getActivity(), LocalizationManager.getString("availability_error_message_fetch_failed"), Toast.LENGTH_SHORT).show();
                } else if (intent.getAction().equals("BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED")) {
                    NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult result = (NetworkingConstants.AttendeeAvailableMeetingTimesUpdateResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
                    switch (result) {
                        case RequestFailed:
                            Toast.makeText(getActivity(), LocalizationManager.getString("availability_error_message_send_failed"), Toast.LENGTH_LONG).show();
                            break;

                        case Invalid:
                            Toast.makeText(getActivity(), LocalizationManager.getString("availability_error_message_send_failed"), Toast.LENGTH_LONG).show();
                            // An Invalid result also clears the session token, in addition to the
                            // toast shown for RequestFailed.
                            NativeNetworkingManager.getInstance(getActivity()).setSessionToken(null);
                            break;
                        default:
                            break;
                    }
                }
            }
            checkTimeAndDateTextViewState();
        }
    };

    /**
     * Register for the broadcast receivers for the purpose of fetching the available meeting times and checking the network status
     */
    private void registerBroadcastReceivers() {
        // One receiver is registered under three filters, one action each; a single
        // unregisterReceiver call removes all of them.
        getActivity().registerReceiver(broadcastReceiver,
                new IntentFilter("BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_FETCHED_FROM_SERVER"));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(
                "BROADCAST_LOGGED_ATTENDEE_AVAILABLE_TIMES_NOT_FETCHED_FROM_SERVER_FAILURE"));
        getActivity().registerReceiver(broadcastReceiver,
                new IntentFilter("BROADCAST_ATTENDEE_AVAILABLE_TIMES_UPDATE_FINISHED"));
        getActivity().registerReceiver(networkStateBroadcastReceiver,
                new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
    }

    /**
     * Unregisters the broadcast receivers
     */
    private void unregisterBroadcastReceivers() {
        // Failures, such as unregistering a receiver that is not registered, are logged instead of
        // being thrown from onDestroy.
        try {
            if(networkStateBroadcastReceiver != null) {
                getActivity().unregisterReceiver(networkStateBroadcastReceiver);
            }
            if(broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

    @Override
    public void setShortMessage(String message) {
        // Stored even when null or empty; an empty message shows the placeholder text instead of
        // blank text.
        selectedMessage = message;
        if(TextUtils.isEmpty(message)) {
            setMessageTextView.setText(LocalizationManager.getString("add_short_message"));
        } else {
            setMessageTextView.setText(message);
        }
        setShortMessageTextViewSelected();
    }
}
