/*
 * Shows one survey as swipeable pages in a ViewPager, opened from a link that names either a whole
 * survey or one question in it. The link's parts go into the arguments in the constructor and are
 * read back in onCreate, which also loads the shared MySurveyState and builds the adapter that
 * onCreateView attaches to the pager. Each page selection switches the start and finish buttons,
 * the progress bar and the top buttons between intro, question and closing modes, and page moves
 * from those buttons are held back while a scroll is still running. While resumed it listens for
 * content-update broadcasts, covering the survey with a wait view during an update and rebuilding
 * state and adapter once the update is installed; when connected it sends answers still marked
 * dirty.
 */
package com.meldavo.nativenetworking.detail_view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.MySurveyState;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.communication.UpdateMatchingScoreForAllTask;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.Utils;

public class SurveyDetailViewFragment extends NetworkingBaseFragment implements ViewPager.OnPageChangeListener, PageChanger {
    /**
     * Per-survey state loaded in onCreate; the pager's callbacks read its first- and last-page
     * HTML to pick the mode of the selected page.
     */
    public MySurveyState surveyState;
    private RelativeLayout surveyContainerView;
    private TextView contentUpdateProgressText;
    private RelativeLayout contentUpdateProgressView;
    private ViewPager mPager;
    private SurveyDetailViewAdapter surveyDetailViewAdapter;
    /**
     * Number of survey pages as reported by the survey state, read once in onCreate.
     */
    public int pageCount = 0;
    public String uuid;
    private DatabaseEntityHelper.DatabaseEntityAliases alias;
    private FragmentActivity mActivity;
    /**
     * Set when a button starts a page move and cleared when the pager goes idle, so a second tap
     * during the animation is ignored instead of skipping a page.
     */
    private boolean isAnimatingPageChange;
    private ProgressBar surveyProgressBar;
    private TextView surveyProgressText;
    private Button startSurveyButton;
    private Button finishSurveyButton;
    /**
     * Uuid of the question to open on, or null when the link names the whole survey.
     */
    private String goToPageUUID;

    /**
     * Static factory for getting new instances of {@link SurveyDetailViewFragment}.
     */
    public static SurveyDetailViewFragment getInstance(String meglink) {
        return new SurveyDetailViewFragment(meglink);
    }

    /**
     * Used when the system re-creates the fragment; onCreate then reads the link's parts from the
     * arguments.
     */
    public SurveyDetailViewFragment() { }

    /**
     * A link containing "question" points at one question, so the survey uuid comes from the
     * survey part and the question uuid becomes goToPageUUID; any other link yields the uuid
     * directly and no target page.
     */
    public SurveyDetailViewFragment(String meglink) {
        uuid = meglink.contains("question") ?
                MeglinkUtils.getSurveyFromDetailViewMeglink(meglink) :
                MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
        alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        goToPageUUID = meglink.contains("question") ?
                MeglinkUtils.getUuidFromDetailViewMeglink(meglink) : null;

        setFragmentMegLink(meglink);
        // The parsed values are stored in the arguments because fields are lost when the system
        // re-creates the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putString("uuid", uuid);
        args.putSerializable("alias", alias);
        args.putString("goToPageUUID", goToPageUUID);
        setArguments(args);
        LoggingUtils.logd("SurveyDetailViewFragment meglink " + meglink + " uuid " + uuid + " alias " + alias);
    }

    @Override
    public void onStart() {
        super.onStart();
        LoggingUtils.logViewInGA("Detail view (" + alias.name() + "):" + uuid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are always re-read from the arguments, which covers both a fresh instance and one
        // re-created by the system.
        uuid = getArguments().getString("uuid");
        alias = (DatabaseEntityHelper.DatabaseEntityAliases) getArguments().getSerializable("alias");
        goToPageUUID = getArguments().getString("goToPageUUID");
        mActivity = getActivity();
        Utils.saveSurveyAsDefault(mActivity, uuid);


        LoggingUtils.logd("mactivity " + mActivity + " " + uuid);
        surveyState = MySurveyState.getInstanceForMySurvey(uuid, mActivity);
        // The state is looked up a second time here only to read its page count.
        pageCount = MySurveyState.getInstanceForMySurvey(uuid, mActivity).getPageCount();
        surveyDetailViewAdapter = new SurveyDetailViewAdapter(getChildFragmentManager(), this, this);
    }

    public SurveyDetailViewAdapter getSurveyDetailViewAdapter() {
        return surveyDetailViewAdapter;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventsManager.getInstance().isNetworkingAttendeeManagementEnabled()){
            NativeNetworkingManager.getInstance(getActivity()).fetchLoggedAttendeeDetailsFromServer(false);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound here and used by the page-mode methods below, which check several of
        // them for null because the pager can call back before or after the view exists.
        final View view = View.inflate(mActivity, R.layout.nn_survey_detail_view_layout, null);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(surveyDetailViewAdapter);
        surveyContainerView = (RelativeLayout) view.findViewById(R.id.survey_container);
        contentUpdateProgressText = (TextView) view.findViewById(R.id.content_update_progress_text);
        contentUpdateProgressView = (RelativeLayout) view.findViewById(R.id.content_update_progress_container);
        surveyProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        surveyProgressText = (TextView) view.findViewById(R.id.progress_text);
        contentUpdateProgressText.setText(LocalizationManager.getString("bundled_events_extraction_wait"));
        Utils.setProgressBarStyle(surveyProgressBar);
        // When opened on a question, the pager jumps to that question's page, shifted by one when
        // first-page HTML exists because position 0 then holds the intro page.
        if (!TextUtils.isEmpty(goToPageUUID)) {
            int pageIndex = surveyState.getData().getPageIdForQuestionOrRowUUID(goToPageUUID);
            mPager.setCurrentItem(pageIndex + (surveyState.getFirstPageHtml() != null ? 1 : 0));
            // The jump happens before any page listener is added, so progress is set by hand with
            // the same formula, e.g. page index 2 with an intro page and 10 pages in the adapter
            // gives (2+1)*100/10 = 30 percent.
            Utils.setSurveyProgress(surveyProgressBar, surveyProgressText,
                    ((pageIndex + (surveyState.getFirstPageHtml() == null ? 0 : 1)) * 100) / surveyDetailViewAdapter.getCount());
        }
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                //stub
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //stub
            }

            @Override
            public void onPageSelected(int position) {
                // Integer percent of pages reached, counting the intro page when present; e.g.
                // position 4, intro present, 10 pages gives 50.
                Utils.setSurveyProgress(surveyProgressBar, surveyProgressText,
                        (((surveyState.getFirstPageHtml() != null ? 1 : 0) + position) * 100) / surveyDetailViewAdapter.getCount());
            }
        });
        finishSurveyButton = (Button) view.findViewById(R.id.finish_survey);
        finishSurveyButton.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        finishSurveyButton.setTextColor(Color.WHITE);
        // This listener only steps back a page; lastPageDisplayed swaps in finishListener once the
        // closing page is reached.
        finishSurveyButton.setOnClickListener(finishSurveyListener);
        finishSurveyButton.setVisibility(View.GONE);
        startSurveyButton = (Button) view.findViewById(R.id.start_survey);
        startSurveyButton.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        startSurveyButton.setTextColor(Color.WHITE);
        startSurveyButton.setOnClickListener(startSurveyListener);
        finishSurveyButton.setVisibility(View.GONE);

        // The pager selects position 0 without firing onPageSelected, so intro mode is set here
        // directly, but only when no question jump was requested.
        if (surveyState.getFirstPageHtml() != null && surveyState.getFirstPageHtml().length() > 0) {
            if (TextUtils.isEmpty(goToPageUUID)) {
                firstPageDisplayed();
            }
        }
        // Added after the progress listener, so the page-mode switching below runs on the same
        // selections.
        mPager.addOnPageChangeListener(this);

        final ViewTreeObserver observer = view.getViewTreeObserver();
        // The listener removes itself on the first layout pass, so saved answers are downloaded
        // from the backend once per created view.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                MySurveyState.getInstanceForMySurvey(uuid,
                        mActivity).downloadSurveyAnswersFromBackend();
            }
        });

        String matchingSurvey = LocalizationManager.getString("matching_survey");

        // A null result or one equal to the key itself is treated as untranslated and falls back
        // to the English title.
        if (matchingSurvey != null && getActivity() != null && !"matching_survey".equals(matchingSurvey)) {
            getActivity().setTitle(matchingSurvey);
        } else if (getActivity() != null) {
            getActivity().setTitle("Matching Survey");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the wait view if a content update began while the fragment was not listening
        // for broadcasts.
        showProgressBar(EventsManager.getEventSharedPreferences(getActivity()).getBoolean("CONTENT_UPDATE_IN_PROGRESS", false));
        // Connectivity is sampled on resume since changes during the pause were not seen; any
        // state except Offline counts as connected.
        isConnected = (NetworkStateManager.getInstance().getCurrentNetworkState() != NetworkStateManager.NetworkState.Offline);
        handleNetworkStateChange();
        registerBroadcastReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterBroadcastReceivers();
    }

    public boolean isConnected;

    /**
     * Dirty answers are sent only on an actual transition, so repeated reports of the same state
     * do not trigger submission again.
     */
    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
        LoggingUtils.logd("SurveyDetailViewFragement handleNetworkStateChange " + currentStateOnline);
        super.handleNetworkStateChange(previousStateOnline, currentStateOnline);
        isConnected = currentStateOnline;
        if (currentStateOnline != previousStateOnline) {
            handleNetworkStateChange();
        }
    }

    /**
     * Sends every answer of this survey still marked dirty; does nothing while offline.
     */
    private void handleNetworkStateChange() {
        if (isConnected) {
            MySurveyState.getInstanceForMySurvey(uuid, getContext()).submitDirtyQuestions();
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        super.onErrorResponse(request, error);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //stub
    }

    @Override
    public synchronized void onPageSelected(int newPage) {
        if (newPage == 0 && surveyState.getFirstPageHtml() != null && surveyState.getFirstPageHtml().length() > 0) {
            firstPageDisplayed();
        } else if (newPage == (surveyDetailViewAdapter.getCount() - 1) && surveyState.getLastPageHtml() != null && surveyState.getLastPageHtml().length() > 0) {
            lastPageDisplayed();
        } else {
            onQuestionPageDisplayed();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the idle state ends a page move, which re-enables the start and finish buttons.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            isAnimatingPageChange = false;
        }
    }

    View.OnClickListener finishSurveyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goToPreviousPage();
        }
    };

    View.OnClickListener startSurveyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goToNextPage();
        }
    };

    @Override
    public void goToNextPage() {
        int nextPage = mPager.getCurrentItem() + 1;
        if (goToPageUUID == null && !isAnimatingPageChange && nextPage >= 0 &&
                (surveyDetailViewAdapter.getCount() > nextPage)) {
            isAnimatingPageChange = true;
            mPager.setCurrentItem(nextPage);
        }
    }

    @Override
    public void goToPreviousPage() {
        int previousPage = mPager.getCurrentItem() - 1;
        if (!isAnimatingPageChange && previousPage >= 0) {
            isAnimatingPageChange = true;
            mPager.setCurrentItem(previousPage);
        }
    }

    /**
     * Intro mode: the start button is shown with the survey's own label and progress is hidden.
     */
    public void firstPageDisplayed() {
        if (startSurveyButton != null) {
            startSurveyButton.setVisibility(View.VISIBLE);
            startSurveyButton.setText(surveyState.getFirstPageButtonText());
        }
        if (finishSurveyButton != null) {
            finishSurveyButton.setVisibility(View.GONE);
        }
        if (surveyProgressBar != null) {
            surveyProgressBar.setVisibility(View.GONE);
            surveyProgressText.setVisibility(View.GONE);
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setTopButtons(this, true);
        }
    }

    /**
     * Closing mode recalculates matching scores each time the page is shown and records, per
     * logged-in attendee's email, that the matching page was displayed.
     */
    public void lastPageDisplayed() {
        if (startSurveyButton != null) {
            startSurveyButton.setVisibility(View.GONE);
        }
        if (finishSurveyButton != null) {
            finishSurveyButton.setVisibility(View.VISIBLE);
            finishSurveyButton.setText(surveyState.getLastPageButtonText());
            // From here on the finish button leaves the survey instead of stepping back.
            finishSurveyButton.setOnClickListener(finishListener);
            new UpdateMatchingScoreForAllTask(finishSurveyButton.getContext()).execute();
        }
        EventsManager.getEventSharedPreferences(getActivity()).edit().putBoolean("matching_displayed" + EventsManager.getInstance().getLoggedAttendeeEmail(), true).apply();
    }

    View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A non-empty target link is opened; otherwise the profile matching screen is shown.
            String megLink = surveyState.getLastPageButtonTarget();
            if (megLink != null && megLink.length() > 0) {
                FragmentLauncher.handleMeglink(getActivity(), megLink, megLink, 0, null);
            } else {
                FragmentUtils.openProfileMatchingScreen(getActivity());
            }
        }
    };

    /**
     * Question mode hides both buttons; progress becomes visible only when the view has been
     * created, as the button check stands for that.
     */
    public void onQuestionPageDisplayed() {
        if (startSurveyButton != null) {
            startSurveyButton.setVisibility(View.GONE);
        }
        if (finishSurveyButton != null) {
            finishSurveyButton.setVisibility(View.GONE);
            if (surveyProgressBar != null) {
                surveyProgressBar.setVisibility(View.VISIBLE);
                surveyProgressText.setVisibility(View.VISIBLE);
            }
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setTopButtons(this, false);
        }
    }

    /**
     * Swaps the survey for the wait view, or back, so the two are never visible together.
     */
    private void showProgressBar(boolean show) {
        surveyContainerView.setVisibility(show ? View.GONE : View.VISIBLE);
        contentUpdateProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private BroadcastReceiver eventContentUpdatesBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress broadcast only re-reads the shared flag; the installed broadcast also
            // reloads the survey state and gives the pager a new adapter so pages reflect the
            // updated content.
            if (intent.getAction().equals("BROADCAST_PACKAGE_UPDATE_IN_PROGRESS")) {
                showProgressBar(EventsManager.getEventSharedPreferences(getActivity()).getBoolean("CONTENT_UPDATE_IN_PROGRESS", false));
            } else if (intent.getAction() != null && intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")) {
                try {
                    surveyState = MySurveyState.getInstanceForMySurvey(uuid, mActivity);
                    surveyDetailViewAdapter = new SurveyDetailViewAdapter(getChildFragmentManager(), SurveyDetailViewFragment.this, SurveyDetailViewFragment.this);
                    mPager.setAdapter(surveyDetailViewAdapter);
                    showProgressBar(EventsManager.getEventSharedPreferences(getActivity()).getBoolean("CONTENT_UPDATE_IN_PROGRESS", false));
                } catch (Exception e) {
                    // failures while reloading the survey are ignored
                }
            }
        }
    };

    public void registerBroadcastReceivers() {
        if (getActivity() != null) {
            // One receiver is registered under two filters; a single unregisterReceiver call
            // removes both.
            getActivity().registerReceiver(eventContentUpdatesBroadcastReceiver, new IntentFilter("BROADCAST_PACKAGE_UPDATE_IN_PROGRESS"));
            getActivity().registerReceiver(eventContentUpdatesBroadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
        }
    }

    public void unregisterBroadcastReceivers() {
        // Unregistering a receiver that is not registered throws, so failures are logged rather
        // than propagated.
        try {
            if (eventContentUpdatesBroadcastReceiver != null && getActivity() != null) {
                getActivity().unregisterReceiver(eventContentUpdatesBroadcastReceiver);
            }
        } catch (Exception ex) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }

}
