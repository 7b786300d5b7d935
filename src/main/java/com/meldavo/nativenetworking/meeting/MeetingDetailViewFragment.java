/*
 * Shows one networking meeting, picked by a UUID in the fragment parameters, with its remote
 * attendee's header, date, time, location, status-dependent action buttons and a star rating.
 * onCreate reads the UUID, marks the meeting read on a background thread and loads or creates its
 * Rating. onActivityCreated binds the views, then starts a cursor loader over the local database
 * and a server fetch through Volley. Each loader delivery fills meeting and attendee and redraws
 * via initializeView. Button clicks send status updates whose success and error callbacks both
 * fetch the meeting details again, while star changes are written to the local rating store.
 */
package com.meldavo.nativenetworking.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.nativenetworking.database.Rating;
import com.meldavo.nativenetworking.database.RatingQueries;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MatchingScoreUtils;
import com.meldavo.utils.ProfileHeaderView;
import com.meldavo.utils.Utils;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as cursor loader callback, as click listener for the buttons and profile image, and as the
 * Volley listener and error listener for every request it creates, since both are passed as this.
 */
public class MeetingDetailViewFragment extends NetworkingBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, DateTimeSetter {

    /**
     * Bundle key read in onCreate; the UUID it holds keys the loader, every server request and the
     * Rating.
     */
    public static final String KEY_MEETING_UUID = "meetingUuid";

    private TextView dateText;
    private TextView timeText;
    private TextView locationText;
    private TextView dateLabelText;
    private TextView timeLabelText;
    private TextView locationLabelText;
    private Button acceptButton;
    private Button addToCalendarButton;
    private Button cancelButton;
    private Button messageButton;
    private LinearLayout ratingBarLayout;
    private RatingBar ratingBar;
    private TextView ratingText;
    /**
     * Rating value is kept on a 0 to 100 scale in steps of 20, and after onCreate this field is
     * never null.
     */
    private Rating rating;
    /**
     * Both stay null until the loader delivers a first row; they are always assigned together from
     * the same cursor row.
     */
    private Attendee attendee;
    private Meeting meeting;
    private String meetingUuid;
    /**
     * Starts null, so the first setTitle falls back to the meeting_details key.
     */
    private String title;
    private ProfileHeaderView profileHeaderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.meetingUuid = getParameters().getString(KEY_MEETING_UUID);
        markAllMessagesAsRead(meetingUuid);
        // A missing stored rating is replaced by a fresh one keyed by this meeting, so later code
        // can dereference rating without checks.
        rating = RatingQueries.getInstance(getContext()).getRating(meetingUuid);
        rating = rating == null ? new Rating(meetingUuid) : rating;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is what getView hands to initViewReferences
        // later.
        return View.inflate(getActivity(), R.layout.meeting_detail_view_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before the loader starts, because onLoadFinished calls
        // initializeView, which writes into these fields.
        initViewReferences(getView());
        getLoaderManager().initLoader(0, null, this);
        // The first server fetch passes false, so no change notification goes to the remote
        // attendee.
        sendUpdateMeetingDetailsRequest(meetingUuid, false);
        configureDrawerIndicatorVisibility(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume so the shared activity title shows this screen's title again.
        setTitle();
    }

    public void setTitle() {
        // An empty title uses the default key; otherwise the stored title is itself passed as a
        // localization key.
        if (TextUtils.isEmpty(title)) {
            title = LocalizationManager.getString("meeting_details");
        } else {
            title = LocalizationManager.getString(title);
        }

        // Guarded because the fragment can be detached from its activity.
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    private void initViewReferences(View view) {
        // With a null view every view field stays null.
        if (view != null) {
            profileHeaderView = new ProfileHeaderView();
            profileHeaderView.initProfileView(view);
            dateText = ((TextView) view.findViewById(R.id.meeting_details_date));
            timeText = ((TextView) view.findViewById(R.id.meeting_details_time));
            locationText = ((TextView) view.findViewById(R.id.meeting_details_location));
            dateLabelText = ((TextView) view.findViewById(R.id.meeting_details_date_label));
            timeLabelText = ((TextView) view.findViewById(R.id.meeting_details_time_label));
            locationLabelText = ((TextView) view.findViewById(R.id.meeting_details_location_label));
            // bottom buttons
            acceptButton = ((Button) view.findViewById(R.id.meeting_details_accept_btn));
            addToCalendarButton = ((Button) view.findViewById(R.id.meeting_details_add_to_calendar_btn));
            cancelButton = ((Button) view.findViewById(R.id.meeting_details_cancel_btn));
            messageButton = ((Button) view.findViewById(R.id.meeting_details_message_btn));
            // rating
            ratingBarLayout = (LinearLayout) view.findViewById(R.id.rate_me_container_layout);
            ratingBar = (RatingBar) view.findViewById(R.id.rate_me_bar);
            ratingText = (TextView) view.findViewById(R.id.rate_me_title);

            // Button labels come from LocalizationManager at runtime rather than from the layout.
            acceptButton.setText(LocalizationManager.getString("meeting_button_accept"));
            addToCalendarButton.setText(LocalizationManager.getString("add_to_calendar"));
            cancelButton.setText(LocalizationManager.getString("meeting_button_cancel"));
            messageButton.setText(LocalizationManager.getString("write_message"));
        }
    }

    /**
     * Called after every loader delivery, including an empty one, so the rating views are
     * configured even before a meeting row exists.
     */
    private void initializeView() {
        if (getView() != null) {
            // Meeting-dependent parts are drawn only once a row has been loaded; the attendee
            // image also relies on attendee being set in the same delivery.
            if (meeting != null) {
                profileHeaderView.getProgressBar().setVisibility(View.GONE);
                profileHeaderView.getProfileImageView().setOnClickListener(this);
                setupAttendeeImage();
                setupDateText();
                setupTimeText();
                setupLocationText();
                setUpViewsAccordingToMeetingStatus(meeting);
            }
        }

        if (getView() != null) {
            if (attendee != null) {
                setupText(profileHeaderView.getFirstNameTextView(), attendee.getFirstName());
                setupText(profileHeaderView.getLastNameTextView(), attendee.getLastName());
                setupText(profileHeaderView.getPositionTextView(), attendee.getPosition());
                setupText(profileHeaderView.getCompanyNameTextView(), attendee.getCompany());

                // The score text is styled first, then filled from the attendee's matching score.
                MatchingScoreUtils.setSmallProgressStyle(null, profileHeaderView.getProgressText());
                MatchingScoreUtils.setSmallProgress(null, profileHeaderView.getProgressText(), attendee.getMatchingScore(), 16,
                        true);
            }
        }

        if (ratingBar != null) {
            ratingBar.setNumStars(5);
            // Layer 2 of the rating bar's layer drawable is the progress layer, so only the filled
            // stars take the event's primary color.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            DrawableCompat.setTint(stars.getDrawable(2), CurrentEventConfigurationProvider.getEventPrimaryColor());
            // Converts the 0 to 100 value to stars, e.g. a stored 60 shows 3 stars.
            ratingBar.setRating(rating.getRating() / 20);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                public void onRatingChanged(RatingBar ratingBar, float stars, boolean fromUser) {
                    // The cast applies before the multiply, so 3.5 stars becomes 3 and is stored
                    // as 60; half stars are dropped.
                    rating.setRating((int) stars * 20);
                    // Clearing the submitted flag marks the changed value as not yet sent.
                    rating.setSubmitted(0);
                    ratingText.setText(getMeetingTitleForRating(rating));
                    // Every star change is written to the local rating store right away.
                    submitRate();
                }
            });
        }

        if (ratingText != null) {
            ratingText.setText(getMeetingTitleForRating(rating));
        }
    }

    private void setUpViewsAccordingToMeetingStatus(Meeting meeting) {
        // The status string is turned into an int here, and setupBottomButtons turns it back into
        // a string for its comparisons.
        String meetingStatus = meeting.getStatusString();
        int status = Meeting.statusToInt(meetingStatus);
        setupBottomButtons(status);
    }

    private void setupLocationText() {
        String locationValue = meeting.getLocation();

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // An empty location leaves the builder empty, and setupText then hides the view.
        if (!TextUtils.isEmpty(locationValue)) {
            ssb.append(locationValue);
        }
        locationText.setTextColor(Color.BLACK);

        setupText(locationText, ssb);
        locationLabelText.setText(LocalizationManager.getString("tab_title_locations"));
    }

    private void setupTimeText() {
        long startTime = meeting.getStartDate();
        long endTime = meeting.getEndDate();
        // Joins the formatted start and end times with " - ", giving text such as "10:00 - 10:30"
        // in the locale's time format.
        String timeValue = DateTimeUtils.getFormattedTimeWithoutSeconds(getActivity(), startTime).concat(" - ")
                .concat(DateTimeUtils.getFormattedTimeWithoutSeconds(getActivity(), endTime));

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(timeValue);
        timeText.setTextColor(Color.BLACK);

        setupText(timeText, ssb);
        timeLabelText.setText(LocalizationManager.getString("meg_time"));
    }

    private void setupDateText() {
        long startTime = meeting.getStartDate();
        String dateValue = DateTimeUtils.getMeetingFormattedDate(getActivity(), startTime);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(dateValue);
        dateText.setTextColor(Color.BLACK);

        setupText(dateText, ssb);
        dateLabelText.setText(LocalizationManager.getString("meg_date"));
    }

    /**
     * Pending meetings show cancel, and also accept only when the remote attendee started the
     * request; accepted meetings show add-to-calendar and cancel; any other status shows none of
     * these three. The message button is always visible.
     */
    private void setupBottomButtons(int status) {
        String meetingStatus = Meeting.statusToString(status);
        acceptButton.setOnClickListener(this);
        addToCalendarButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        int acceptButtonVisibility = View.GONE;
        int cancelButtonVisibility = View.GONE;
        int addButtonVisibility = View.GONE;

        // show and hide buttons according to meeting status
        if ("pending".equalsIgnoreCase(meetingStatus)) {
            boolean initiatedByRemoteAttendee = meeting.isInitiatedByRemoteAttendee();
            if (initiatedByRemoteAttendee) {
                acceptButtonVisibility = View.VISIBLE;
            }
            cancelButtonVisibility = View.VISIBLE;
        } else if ("accepted".equalsIgnoreCase(meetingStatus)) {
            addButtonVisibility = View.VISIBLE;
            cancelButtonVisibility = View.VISIBLE;
        }

        acceptButton.setVisibility(acceptButtonVisibility);
        addToCalendarButton.setVisibility(addButtonVisibility);
        cancelButton.setVisibility(cancelButtonVisibility);
        messageButton.setVisibility(View.VISIBLE);

    }

    /**
     * Null or empty text hides the view instead of showing a blank row; the view is returned for
     * chaining.
     */
    private TextView setupText(TextView textView, CharSequence value) {
        if (TextUtils.isEmpty(value)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(value);
        }
        return textView;
    }

    /**
     * Loads the low-res table image first, with the detail image as a follow-up, when a low-res
     * URL exists; otherwise it loads the detail URL alone.
     */
    private void setupAttendeeImage() {
        String imageUrl = attendee.getDetailImageUrl();
        String lowResUrl = attendee.getTableImageUrl();

        ImageLoader.ImageUrl finalImageUrl = null;
        if (!TextUtils.isEmpty(lowResUrl)) {
            List<ImageLoader.ImageUrl> bulkImages = TextUtils.isEmpty(imageUrl) ? null : Collections
                    .singletonList(new ImageLoader.ImageUrl(imageUrl, null, 20, 20, true));
            finalImageUrl = new ImageLoader.ImageUrl(lowResUrl, bulkImages, 5, 5, true);
        } else {
            finalImageUrl = new ImageLoader.ImageUrl(imageUrl, true);
        }

        // Get initialized image and set it as default.
        Drawable imageInitialized = profileHeaderView.getProfileImageView().getDrawable();
        String placeHolderText = attendee.getInitials();
        // When something is already drawn and a URL exists, the current drawable becomes the
        // default and the initials placeholder is dropped, so a reload keeps the old image on
        // screen instead of showing initials.
        if (imageInitialized != null && (!TextUtils.isEmpty(lowResUrl) || !TextUtils.isEmpty(imageUrl))) {
            profileHeaderView.getProfileImageView().setDefaultImageDrawable(imageInitialized);
            placeHolderText = null;
        } else {
            profileHeaderView.getProfileImageView().setDefaultImageDrawable(null);
        }

        Utils.setupItemImageUrlWithPlaceHolder(getVolley().getImageLoader(), profileHeaderView.getProfileImageView(), placeHolderText,
                finalImageUrl, 42);
    }

    /**
     * Yes sends the status update and No only dismisses. The message view is looked up after
     * show() because an AlertDialog builds its content views during show().
     */
    private void promptUserConfirmation(String message, final String status, final String buttonStatus) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(LocalizationManager.getString("yes"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendUpdateStatusRequest(meetingUuid, status, buttonStatus);
                    }
                }).setNegativeButton(LocalizationManager.getString("no"), null).create();
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMaxLines(6);
    }

    /**
     * sendNotificationToRemote is true only after a successful status update. With no Volley
     * instance the request is silently dropped.
     */
    private void sendUpdateMeetingDetailsRequest(String meetingUuid, boolean sendNotificationToRemote) {
        GetMeetingRequest meeting = GetMeetingRequest.createRequest(getActivity(), meetingUuid, this, this,
                sendNotificationToRemote);
        if (getVolley() != null) {
            getVolley().sendJSONRequest(meeting);
        }
    }

    private void sendUpdateStatusRequest(String meetingUuid, String status, String buttonStatus) {
        MeetingUpdateRequest request = MeetingUpdateRequest.createRequest(getActivity(), meetingUuid, status, buttonStatus, this, this);
        if (getVolley() != null) {
            getVolley().sendJSONRequest(request);
        }
    }

    private String getInitiatorOrInviteeName() {
        // Whitespace is trimmed so the name fits cleanly into the localized message format.
        String attendeeName = Attendee.getFullName(null, attendee.getFirstName(), attendee.getLastName()).trim();
        return attendeeName;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader for this meeting only; the two other arguments are unused here and passed as
        // null.
        return new MeetingLoader(getActivity(), meetingUuid, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ContentValues contentValues = new ContentValues();
        // Only the first row is read. Its columns are copied to ContentValues so the attendee can
        // be built from the same row the meeting came from.
        if (cursor != null && cursor.moveToFirst()) {
            DatabaseUtils.copyCursorToContentValues(cursor, contentValues);

            meeting = Meeting.fromCursor(cursor);
            attendee = Attendee.attendeeFromContentValues(contentValues);

            // Depends on ratingBarLayout, which initViewReferences has bound before the loader
            // started.
            showRatingViewIfNeeded();
        }
        // Runs even for an empty cursor; meeting and attendee then keep their previous values.
        initializeView();

    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Computed for every click, so it reads attendee for the image and message buttons too.
        String attendeeName = getInitiatorOrInviteeName();
        String status = null;
        String buttonStatus = null;
        if (id == R.id.meeting_details_accept_btn) {
            // Accept is sent at once with no confirmation. The button-status key travels with the
            // request and comes back in onResponse as the message key for the success dialog.
            status = "accept";
            buttonStatus = "meeting_request_accept_confirmation";
            sendUpdateStatusRequest(meetingUuid, status, buttonStatus);
        } else if (id == R.id.meeting_details_cancel_btn) {
            status = "cancel";
            buttonStatus = "meeting_request_decline_confirmation";
            // The decline text is a format string whose placeholder takes the attendee's name;
            // only after confirmation is the cancel request sent.
            String message = String.format(LocalizationManager.getString("meeting_request_decline_action"), attendeeName);
            promptUserConfirmation(message, status, buttonStatus);
        } else if (id == R.id.image) {
            String attendeeUuid = meeting.getRemoteAttendeeUuid();
            if (attendeeUuid != null) {
                String meglink = "meglink://attendees/" + attendeeUuid;
                FragmentUtils.openAttendeesDetailViewScreen(getActivity(), meglink);
            }
        } else if (id == R.id.meeting_details_message_btn) {
            String attendeeUuid = meeting.getRemoteAttendeeUuid();
            if (attendeeUuid != null) {
                FragmentUtils.openConversationScreen(getActivity(), attendeeUuid);
            }
        } else if (id == R.id.meeting_details_add_to_calendar_btn) {
            onAddToCalendarClick();
        }
    }

    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
        super.handleNetworkStateChange(previousStateOnline, currentStateOnline);
        if (currentStateOnline) {
            sendUpdateMeetingDetailsRequest(meetingUuid, false);
        }
    }

    private void onAddToCalendarClick() {
        // Does nothing until the loader has filled both meeting and attendee. The calendar entry
        // is titled with the attendee's name.
        if (meeting != null && attendee != null) {
            String title = attendee.getAttendeeFullName();
            String eventLocation = meeting.getLocation();
            Calendar start = DateTimeUtils.parseDatabaseTimeToCalendar(meeting.getStartDate());
            Calendar end = DateTimeUtils.parseDatabaseTimeToCalendar(meeting.getEndDate());
            DateTimeUtils.addToCalendar(getContext(), start, end, title, eventLocation, LocalizationManager.getString("legend_meeting_set"));
        }
    }

    /**
     * Shows the rating only when the end time has passed and the status is accepted. For example,
     * an accepted meeting that ended ten minutes ago shows it, while a past pending one does not.
     * Button visibility is also refreshed here.
     */
    private void showRatingViewIfNeeded() {
        if (ratingBarLayout != null) {
            boolean isInThePast = meeting.getEndDate() < System.currentTimeMillis();
            boolean isAccepted = meeting.getStatusString().equalsIgnoreCase("accepted");
            setUpViewsAccordingToMeetingStatus(meeting);
            ratingBarLayout.setVisibility(isInThePast && isAccepted ? View.VISIBLE : View.GONE);
        }
    }

    private void showSuccessUpdateDialog(String buttonAction) {
        // buttonAction is a localization key whose format string takes the attendee's full name.
        String message = String.format(LocalizationManager.getString(buttonAction), attendee.getFullName());
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(LocalizationManager.getString("ok"), null);
        dialogBuilder.create().show();
    }

    private void showActionNotAllowedDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(LocalizationManager.getString("action_not_allowed"));
            builder.setPositiveButton(LocalizationManager.getString("ok"), null);
            builder.create().show();
        }
    }

    /**
     * The activity is captured up front so the worker thread never calls getActivity. If the
     * fragment is not yet attached, nothing is marked.
     */
    private void markAllMessagesAsRead(final String uuid) {
        final Activity activity = getActivity();
        if (activity != null) {
            new Thread() {
                @Override
                public void run() {
                    MeetingQueries.getInstance(activity).markMeetingAsRead(uuid);
                }
            }.start();
        }
    }

    private void showServerCausedMeetingError() {
        Toast.makeText(getActivity(), LocalizationManager.getString("error_meeting_request_failed"), Toast.LENGTH_SHORT).show();
    }

    private void handleMeetingUpdateRequestError(VolleyError error) {
        // For a 422 response, the body is unpacked and its JSON code is read; only
        // action_not_allowed shows a dialog, and other 422 codes are silent. 401 and 403 show
        // nothing here; any other status shows a toast.
        if (error.networkResponse.statusCode == 422) {
            Request.unpackData(error.networkResponse);
            try {
                String code = new JSONObject(new String(error.networkResponse.processedData)).optString("code");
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

    private void showServerCausedGetMeetingError() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), LocalizationManager.getString("meeting_detail_unable_to_update"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        error.printStackTrace();
        super.onErrorResponse(request, error);
        // A failed status update always triggers a fresh details fetch, with or without a network
        // response, and without notifying the remote attendee. A failed fetch only shows a toast
        // and is not retried.
        if (request != null) {
            if (request instanceof MeetingUpdateRequest) {
                if (error.networkResponse != null) {
                    handleMeetingUpdateRequestError(error);
                }
                // do get meeting details, do not send notification
                sendUpdateMeetingDetailsRequest(meetingUuid, false);
            } else if (request instanceof GetMeetingRequest) {
                showServerCausedGetMeetingError();
            }
        }
    }

    @Override
    public void onResponse(Request request, Object entity, Response response) {
        super.onResponse(request, entity, response);
        // Only successful status updates are handled here, and only while attached, since the
        // success dialog needs the activity.
        if ((request instanceof MeetingUpdateRequest) && getActivity() != null) {
            String buttonAction = ((MeetingUpdateRequest) request).getAction();
            showSuccessUpdateDialog(buttonAction);

            // do get meeting details, send notification that meeting has changed
            sendUpdateMeetingDetailsRequest(meetingUuid, true);

        }
    }

    @Override
    public void setDateTime(String date, String time) {
        dateText.setText(date);
        timeText.setText(time);
    }

    public void setLocation(LocationIdPair locationIdPair) {
        locationText.setText(locationIdPair.getLocationName());
    }

    /**
     * Stores the rating only in the local rating store; no request is sent from this fragment.
     */
    private void submitRate() {
        RatingQueries.getInstance(getContext()).insertOrUpdateRating(rating);
    }

    /**
     * Maps 0, 20, 40, 60, 80 and 100 to the keys rating_meeting_0 to rating_meeting_5. Any other
     * value, such as 50, falls back to rating_meeting_0. It is static, so it works without a
     * fragment instance.
     */
    public static String getMeetingTitleForRating(Rating rating) {
        String titleId = "rating_meeting_0";
        switch (rating.getRating()) {
            case 0:
                titleId = "rating_meeting_0";
                break;
            case 20:
                titleId = "rating_meeting_1";
                break;
            case 40:
                titleId = "rating_meeting_2";
                break;
            case 60:
                titleId = "rating_meeting_3";
                break;
            case 80:
                titleId = "rating_meeting_4";
                break;
            case 100:
                titleId = "rating_meeting_5";
                break;
        }
        return LocalizationManager.getString(titleId);
    }
}
