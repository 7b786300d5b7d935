/*
 * Fills a card view with one attendee's profile and lets the user accept or decline the match. The
 * profile covers the header, the about-me and company text, the matching score and the survey
 * answers. initCardWithView must be called first: it binds the child views, shows the attendee as
 * already held, then sends an AttendeeDetailsRequest. This class is its own success and error
 * listener, so the details response re-reads the attendee through AttendeeQueries and redraws the
 * card with fetchedFromServer set to true. Accepting discards the card from the shared CardStack
 * and, when meetings are enabled, opens the meeting-request screen. Authentication errors log the
 * user out and route to a login screen or restart the app.
 */
package com.meldavo.nativenetworking.profilematching;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.adapters.SurveyQuestionAdapter;
import com.meldavo.database.SurveyState;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.detail_view.AttendeeDetailsRequest;
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;
import com.meldavo.nativenetworking.login.LoginScreenManager;
import com.meldavo.nativenetworking.meeting.CreateMeetingRequest;
import com.meldavo.nativenetworking.meeting.MeetingResponseHandler;
import com.meldavo.nativenetworking.survey.SurveyQuestionPlaceholder;
import com.meldavo.nativenetworking.tags.TagViewWrapLayout;
import com.meldavo.utils.CardStack;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MatchingScoreUtils;
import com.meldavo.utils.ProfileHeaderView;
import com.meldavo.utils.SurveyUtils;
import com.meldavo.utils.Utils;

import java.util.List;

/**
 * Serves as both Volley listeners; each callback branches on the request's class, handling
 * AttendeeDetailsRequest and CreateMeetingRequest results.
 */
public class ProfileMatchCard implements Response.ErrorListener, Response.Listener {

    private CardStack mCardStack;
    private ViewGroup mParentView;
    private VolleyNetworkQueue mVolley;
    /**
     * Rebuilt on every survey fill, so it always reflects the payload of the attendee currently
     * shown.
     */
    private SurveyState surveyState;
    /**
     * True while a details request is in flight. It is set before sending and cleared in both
     * callbacks, so repeated fetch calls send at most one request at a time.
     */
    private boolean detailViewRequestSent;
    private FragmentActivity mFragmentActivity;
    private SurveyQuestionAdapter surveySectionAdapter;
    /**
     * The current user's own displayable questions, merged with the attendee's ones when the
     * survey adapter is built.
     */
    private List<SurveyQuestionPlaceholder> mMyDisplayableQuestionList;
    private ProfileHeaderView profileHeaderView;
    /**
     * Replaced by a fresh lookup when the details response arrives.
     */
    private Attendee mAttendee;

    private LinearLayout aboutCompanyLayout;
    private LinearLayout aboutMeLayout;
    private LinearLayout topicsLayout;
    private TextView descriptionTxt;
    private TextView aboutMyCompanyContent;
    private TagViewWrapLayout topicsView;
    private Button acceptButton;
    private Button declineButton;
    private RecyclerView questionRecyclerView;

    /**
     * Only stores its arguments; no view is touched until initCardWithView runs.
     */
    public ProfileMatchCard(FragmentActivity activity, Attendee attendee, CardStack cardStack, VolleyNetworkQueue volleyNetworkQueue, List<SurveyQuestionPlaceholder> myDisplayableQuestionList) {
        this.mFragmentActivity = activity;
        this.mAttendee = attendee;
        this.mCardStack = cardStack;
        this.mVolley = volleyNetworkQueue;
        this.mMyDisplayableQuestionList = myDisplayableQuestionList;
    }


    /**
     * Binds the card to its view, shows the locally stored attendee and requests fresh details.
     *
     * @param parentView the parent View of the card
     */
    public void initCardWithView(ViewGroup parentView) {
        mParentView = parentView;
        // Views must be bound before loading, because loadAttendeeIntoCardView writes straight
        // into the view fields.
        initViews();
        // Showing the data already held first keeps the card filled while the server request runs.
        loadAttendeeIntoCardView(false);
        fetchAttendeeFromServer();
    }


    private void initViews() {
        // The null check on profileHeaderView makes repeated calls keep the first binding; with a
        // null parent no view is bound.
        if (mParentView != null && profileHeaderView == null) {

            profileHeaderView = new ProfileHeaderView();
            profileHeaderView.initProfileView(mParentView);

            topicsLayout = (LinearLayout) mParentView.findViewById(R.id.profile_match_topics_layout);
            aboutMeLayout = (LinearLayout) mParentView.findViewById(R.id.profile_match_description_layout);
            aboutCompanyLayout = (LinearLayout) mParentView.findViewById(R.id.profile_match_company_layout);


            descriptionTxt = (TextView) mParentView.findViewById(R.id.profile_match_description_content);
            aboutMyCompanyContent = (TextView) mParentView.findViewById(R.id.profile_match_company_content);
            topicsView = (TagViewWrapLayout) mParentView.findViewById(R.id.topicsView);
            acceptButton = (Button) mParentView.findViewById(R.id.profile_match_accept_btn);
            declineButton = (Button) mParentView.findViewById(R.id.profile_match_decline_btn);
            questionRecyclerView = (RecyclerView) mParentView.findViewById(R.id.survey_recycler);
        }

    }

    private void onClickAccept() {
        // The card is discarded, passing 1, before the meetings check, so it leaves the stack even
        // when only the error toast follows.
        mCardStack.discardTop(1);
        if (canSendMeetingRequest()) {
            openCreateMeetingRequest();
        } else {
            showNotConnectedError();
        }
    }

    private void onClickDecline() {
        // Decline only discards the card, passing 0; no request is sent.
        mCardStack.discardTop(0);
    }


    private void openCreateMeetingRequest() {
        if (mAttendee != null) {
            FragmentUtils.openMeetingsCreateRequestScreen(mFragmentActivity, mAttendee.getUuid());
        }
    }

    @Override
    public void onResponse(Request request, Object responseObject, Response response) {
        LoggingUtils.logd("onResponse AttendeeDetailViewFragment");
        // Only these two request classes are handled; any other success is just logged.
        if (request instanceof AttendeeDetailsRequest) {
            // Clearing the flag allows fetchAttendeeFromServer to send again.
            detailViewRequestSent = false;

            // The response object is not read; the card redraws from whatever AttendeeQueries
            // returns for the same UUID.
            mAttendee = AttendeeQueries.getInstance(mFragmentActivity).getAttendee(mAttendee.getUuid());
            loadAttendeeIntoCardView(true);

        } else if (request instanceof CreateMeetingRequest) {
            openCreateMeetingRequestDialog(request);
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        // Authentication is checked first for every failed request. A 403 triggers a full logout
        // through attendeeNotActivated, and a 401 triggers sessionTokenInvalid. With no response,
        // a message containing the authentication-challenge text is treated like a 401; any other
        // message only checks that a token exists. A 500 response matches neither code and goes
        // straight to the per-request handling.
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            if (networkResponse.statusCode == 403) {
                attendeeNotActivated();
            } else if (networkResponse.statusCode == 401) {
                sessionTokenInvalid();
            }
        } else if (error.getMessage() != null) {
            if (error.getMessage().contains("No authentication challenges found")) {
                sessionTokenInvalid();
            } else {
                checkSessionTokenExists();
            }
        }

        // This runs after the authentication handling, so a 401 on a create-meeting request both
        // logs out and reports the meeting failure.
        if (request instanceof AttendeeDetailsRequest) {
            detailViewRequestSent = false;
            if (networkResponse != null) {
                if (networkResponse.statusCode == 404) {
                }
            }
        } else if (request instanceof CreateMeetingRequest) {
            // With a server response, the handler gets the response and the attendee; without one,
            // a generic server error is shown.
            if (error.networkResponse != null) {
                MeetingResponseHandler.handleFailedCreateMeetingResponse(mFragmentActivity, error.networkResponse, mAttendee);
            } else {
                MeetingResponseHandler.showServerCausedMeetingError(mFragmentActivity);
            }
        }
    }

    private void openCreateMeetingRequestDialog(Request request) {
        final CreateMeetingRequest createRequest = (CreateMeetingRequest) request;
        // Date and time come from the meeting's start date in two separate formats.
        String meetingDate = DateFormat.format("MMM. dd", createRequest.getMeeting().getStartDate()).toString();
        String meetingTime = DateFormat.format("kk:mm", createRequest.getMeeting().getStartDate()).toString();
        Attendee attendee = createRequest.getAttendee();
        String attendeeFullName = Attendee.getFullName(attendee.getTitle(), attendee.getFirstName(), attendee.getLastName());
        // Fills the localized template with name, date, time and location, in that order.
        String message = String.format(LocalizationManager.getString("meeting_request_sent_description"), attendeeFullName, meetingDate, meetingTime, createRequest.getMeeting().getLocation());
        // The negative "ok" button only dismisses; the positive "view" button opens the created
        // meeting.
        final AlertDialog dialog = new AlertDialog.Builder(mFragmentActivity).setTitle(LocalizationManager
                .getString("meeting_request_sent"))
                .setMessage(message)
                .setNegativeButton(LocalizationManager.getString("ok"), null)
                .setPositiveButton(LocalizationManager.getString("view"), new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the UUID from the request captured at dialog creation, not from
                        // any field of this card.
                        String meetingUuid = createRequest.getMeeting().getUuid();
                        FragmentUtils.openMeetingDetailViewScreen(mFragmentActivity, meetingUuid);
                    }
                })
                .create();
        dialog.show();
        // The message view is looked up after show(), once the dialog's content exists, and capped
        // at six lines.
        TextView text = (TextView) dialog.findViewById(android.R.id.message);
        text.setMaxLines(6);
    }

    /**
     * Rewrites every part of the card from mAttendee, so it is safe to call again after the server
     * refresh. fetchedFromServer is only passed on to the survey state.
     */
    private void loadAttendeeIntoCardView(boolean fetchedFromServer) {
        profileHeaderView.getFirstNameTextView().setText(mAttendee.getFirstName());
        profileHeaderView.getLastNameTextView().setText(mAttendee.getLastName());
        profileHeaderView.getPositionTextView().setText(mAttendee.getPosition());
        profileHeaderView.getCompanyNameTextView().setText(mAttendee.getCompany());

        // load the image of the attendee
        String attendeeDetailImageUrl = null;
        String attendeeInitials = null;
        if (mAttendee != null) {
            attendeeDetailImageUrl = mAttendee.getBestQualityImagePath();
            attendeeInitials = mAttendee.getInitials();
        }

        // When the image path is null, the placeholder is built from the attendee's initials.
        Utils.setupItemImageUrlWithPlaceHolder(mVolley.getImageLoader(),
                profileHeaderView.getProfileImageView(), attendeeInitials, attendeeDetailImageUrl, 42);

        String aboutMeString = mAttendee.getAboutMe();

        // Null or empty text hides the whole section. Otherwise the HTML is parsed with the
        // mode-taking overload on API 24 and above, and the one-argument form below that.
        if (aboutMeString != null && !TextUtils.isEmpty(aboutMeString)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                descriptionTxt.setText(Html.fromHtml(aboutMeString, Html.FROM_HTML_MODE_LEGACY));
            } else {
                descriptionTxt.setText(Html.fromHtml(aboutMeString));
            }
            aboutMeLayout.setVisibility(View.VISIBLE);
        } else {
            aboutMeLayout.setVisibility(View.GONE);
        }

        String aboutMyCompanyString = mAttendee.getAboutMyCompany();
        // Same null-or-empty rule and API split as the about-me section.
        if (aboutMyCompanyString != null && !TextUtils.isEmpty(aboutMyCompanyString)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                aboutMyCompanyContent.setText(Html.fromHtml(aboutMyCompanyString, Html.FROM_HTML_MODE_LEGACY));
            } else {
                aboutMyCompanyContent.setText(Html.fromHtml(aboutMyCompanyString));
            }
            aboutCompanyLayout.setVisibility(View.VISIBLE);
        } else {
            aboutCompanyLayout.setVisibility(View.GONE);
        }


        MatchingScoreUtils.setSmallProgressStyle(null, profileHeaderView.getProgressText());
        // The score is drawn into the header's progress text only; no progress view is passed.
        MatchingScoreUtils.setSmallProgress(null, profileHeaderView.getProgressText(), mAttendee.getMatchingScore(), 16, false);

        //Localize button text
        String profile_matching_meet = LocalizationManager.getString("profile_matching_meet");
        String profile_matching_ignore = LocalizationManager.getString("profile_matching_ignore");

        // When the lookup returns the key itself unchanged, the button keeps its layout text.
        if (!profile_matching_meet.equals("profile_matching_meet")) {
            acceptButton.setText(LocalizationManager.getString("profile_matching_meet"));
        }

        if (!profile_matching_ignore.equals("profile_matching_ignore")) {
            declineButton.setText(LocalizationManager.getString("profile_matching_ignore"));
        }

        // Listeners are set on every load; each new one replaces the last, so a redraw never
        // stacks handlers.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileMatchCard.this.onClickAccept();
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileMatchCard.this.onClickDecline();
            }
        });

        // Survey filling comes last so the header and text show even when the survey part is
        // hidden.
        fillSurveyRecyclerView(fetchedFromServer);

    }

    private void attendeeNotActivated() {
        // Uses the complete logout, unlike sessionTokenInvalid. It then restarts the app when
        // login is app-level, or else opens the access-code screen.
        NetworkingUtils.logoutUserCompletely(mFragmentActivity);
        if (EventsManager.getInstance().isAppLevelLoginEnabled()) {
            MultiEventsApplication.getInstance().restartApplication(mFragmentActivity);
        } else {
            LoginScreenManager.getInstance(mFragmentActivity).openAccessCodeScreen(mFragmentActivity, "meglink://attendees/collection");
        }
    }

    /**
     * Returns whether a non-empty session token exists; a null or empty token also triggers the
     * session-invalid flow.
     */
    protected boolean checkSessionTokenExists() {
        String sessionToken = NativeNetworkingManager.getInstance(mFragmentActivity).getSessionToken();
        boolean sessionTokenExists = !TextUtils.isEmpty(sessionToken);
        if (!sessionTokenExists) {
            sessionTokenInvalid();
        }
        return sessionTokenExists;
    }

    private void sessionTokenInvalid() {
        // Ordinary logout, then an app restart or the social login screen, depending on the event
        // setting.
        NetworkingUtils.logoutUser(mFragmentActivity);
        if (EventsManager.getInstance().isAppLevelLoginEnabled()) {
            MultiEventsApplication.getInstance().restartApplication(mFragmentActivity);
        } else {
            LoginScreenManager.getInstance(mFragmentActivity).openSocialLoginScreen(mFragmentActivity, null);
        }
    }

    private void showNotConnectedError() {
        Toast.makeText(mFragmentActivity, LocalizationManager.getString("error_meeting_request_failed"), Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns null when the card holds no attendee.
     */
    public String getAttendeeUuid() {
        return mAttendee != null ? mAttendee.getUuid() : null;
    }


    /**
     * Depends only on the current event's configuration.
     */
    private boolean canSendMeetingRequest() {
        return CurrentEventConfigurationProvider.isNetworkingMeetingsEnabled();
    }

    private void fetchAttendeeFromServer() {
        // The flag is set before sending, so a second call while waiting does nothing.
        if (!detailViewRequestSent) {
            detailViewRequestSent = true;
            // With no attendee, both etag and UUID are sent as null.
            String etag = null;
            if (mAttendee != null) {
                etag = mAttendee.getEtag();
            }
            String uuid = null;
            if (mAttendee != null) {
                uuid = mAttendee.getUuid();
            }
            AttendeeDetailsRequest request = AttendeeDetailsRequest.newRequest(mFragmentActivity, uuid, etag, this, this);
            mVolley.sendJSONRequest(request);
        }

    }

    private void fillSurveyRecyclerView(boolean fetchedFromServer) {
        if (mAttendee != null && questionRecyclerView != null) {
            String surveyAnswerJsonPayload = mAttendee.getSurveyAnswerJsonPayload();

            // A payload needs more than two characters to count, so a two-character payload such
            // as "{}" hides the survey.
            if (!TextUtils.isEmpty(surveyAnswerJsonPayload) && surveyAnswerJsonPayload.length() > 2) {
                // The state is keyed by attendee UUID and the default survey. The adapter gets the
                // attendee's displayable questions filtered against the user's own list.
                surveyState = SurveyState.getInstanceForSurvey(mFragmentActivity, mAttendee.getUuid(), Utils.getDefaultSurveyUUID(mFragmentActivity), surveyAnswerJsonPayload, fetchedFromServer);
                surveySectionAdapter = new SurveyQuestionAdapter(mFragmentActivity, surveyState, SurveyUtils.getFinalDisplayableList(SurveyUtils.getDisplayableQuestionsList(surveyState, mAttendee.getUuid()), mMyDisplayableQuestionList), Utils.getDefaultSurveyUUID(mFragmentActivity), mAttendee.getUuid(), false, false);


                // The view is unfrozen before the adapter and layout manager are swapped, then
                // frozen again so the two-column grid stays fixed. Nested scrolling is off so the
                // parent view does the scrolling.
                this.questionRecyclerView.setLayoutFrozen(false);
                this.questionRecyclerView.setAdapter(surveySectionAdapter);
                this.questionRecyclerView.setNestedScrollingEnabled(false);
                this.questionRecyclerView.setLayoutManager(new GridLayoutManager(this.questionRecyclerView.getContext(), 2));
                this.questionRecyclerView.setLayoutFrozen(true);
                this.questionRecyclerView.setVisibility(View.VISIBLE);
            } else {
                // With no usable answers, the view is hidden and frozen.
                this.questionRecyclerView.setNestedScrollingEnabled(false);
                this.questionRecyclerView.setVisibility(View.GONE);
                this.questionRecyclerView.setLayoutFrozen(true);

            }

        }
    }
}
