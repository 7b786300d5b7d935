/*
 * Hosts the home screen: a RecyclerView of cards, a welcome line, and the logged-in attendee's
 * name and picture. onCreateView looks up the views and calls configureViews. configureViews
 * destroys the card loaders, builds a fresh card list and adaptor, and fills the profile header.
 * The list always has meetings, agenda and messages cards, plus a rating card when the database
 * holds an expired meeting or past session. onResume registers a receiver for package-update
 * broadcasts that rebuilds the cards through updateFragment, and onDestroyView destroys the
 * loaders and unregisters that receiver.
 */
package com.meldavo.homescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HomeScreenFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private ViewGroup parentView;
    private TextView welcomeText;
    private TextView myFullNameText;
    private NetworkImageView myProfileImage;
    private ViewGroup myProfileViewParent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // parentView must be set before initReferences, which looks up every view from it.
        parentView = (ViewGroup) inflater.inflate(R.layout.home_screen_fragment, container, false);

        initReferences();

        configureViews();

        Utils.setEventBlurredBackgroundImageToView(parentView);

        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        registerBroadcastReceivers();

        setTitle();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        cleanRecyclerView();

        unregisterBroadcastReceivers();
    }

    /**
     * title is not declared here. An empty title uses the "home" key; any other value is treated
     * as a localization key and replaced by its lookup result.
     */
    public void setTitle() {

        if (TextUtils.isEmpty(title)) {
            title = LocalizationManager.getString("home");
        } else {
            title = LocalizationManager.getString(title);
        }

        // getActivity returns null while the fragment is not attached, so the title is only set
        // when an activity exists.
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    private void initReferences() {
        mRecyclerView = (RecyclerView) parentView.findViewById(R.id.home_screen_recycler_view);
        myProfileImage = (NetworkImageView) parentView.findViewById(R.id.image);
        welcomeText = (TextView) parentView.findViewById(R.id.home_screen_welcome_text);
        myFullNameText = (TextView) parentView.findViewById(R.id.home_screen_my_full_name_text);
        myProfileViewParent = (ViewGroup) parentView.findViewById(R.id.home_screen_my_profile_parent);
    }

    /**
     * The loader ids are the ones the cards use.
     */
    private void cleanRecyclerView() {
        if (getActivity() != null && getActivity().getSupportLoaderManager() != null) {
            // The card holders create their loaders on the activity's support loader manager, so
            // the loaders outlive this fragment's view unless they are destroyed here.
            getActivity().getSupportLoaderManager().destroyLoader(HomeScreenViewHolder.MESSAGES_LOADER_ID);
        }

        if (getActivity() != null && getActivity().getSupportLoaderManager() != null) {
            getActivity().getSupportLoaderManager().destroyLoader(HomeScreenViewHolder.AGENDA_LOADER_ID);
        }

        if (getActivity() != null && getActivity().getSupportLoaderManager() != null) {
            getActivity().getSupportLoaderManager().destroyLoader(HomeScreenViewHolder.MEETINGS_LOADER_ID);
        }

        if (mRecyclerView != null) {
            mRecyclerView.removeAllViews();
        }

    }

    private void configureViews() {
        // configureViews also runs from updateFragment. Clearing the views and destroying the
        // loaders first means the new adaptor's holders start from fresh loaders.
        mRecyclerView.removeAllViews();

        cleanRecyclerView();

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        RecyclerView.Adapter<HomeScreenViewHolder> mAdapter = new HomeScreenAdaptor(
                getActivity(),
                getFragmentManager(),
                getVolley(),
                getCardList());
        // The new adaptor replaces the old one. The holders it creates restart their loaders when
        // they are bound.
        mRecyclerView.setAdapter(mAdapter);

        welcomeText.setText(LocalizationManager.getString("welcome_back"));

        String attendeeDetailImageUrl = null;

        // If no attendee is logged in, the name text and the profile image are left as they were.
        if (EventsManager.getInstance().getLoggedAttendee() != null) {
            attendeeDetailImageUrl = EventsManager.getInstance().getLoggedAttendee().getBestQualityImagePath();
            myFullNameText.setText(EventsManager.getInstance().getLoggedAttendee().getFullName());
        }

        if (EventsManager.getInstance().getLoggedAttendee() != null) {
            Utils.setupItemImageUrlWithPlaceHolder(getVolley().getImageLoader(),
                    myProfileImage,
                    EventsManager.getInstance().getLoggedAttendee().getInitials(),
                    attendeeDetailImageUrl,
                    18);
        }

        // The whole profile row, not just the picture, opens the profile screen.
        myProfileViewParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.openMyProfileScreen(getActivity());
            }
        });
    }

    /**
     * The order here is the display order: meetings, an optional rating card, agenda, then
     * messages. No sponsors card is added here.
     */
    private List<CardDataModel> getCardList() {
        List<CardDataModel> cardDataModelList = new ArrayList<CardDataModel>();

        cardDataModelList.add(new CardDataModel(
                LocalizationManager.getString("home_screen_upcoming_meetings_header"),
                CardType.MEETINGS));

        if (hasSomethingToRate()) {
            cardDataModelList.add(new CardDataModel(
                    LocalizationManager.getString("not_rated_items"),
                    CardType.RATE));
        }

        cardDataModelList.add(new CardDataModel(
                        LocalizationManager.getString("home_screen_your_agenda_header"),
                        CardType.AGENDA));

        cardDataModelList.add(new CardDataModel(
                LocalizationManager.getString("home_screen_latest_messages_header"),
                CardType.MESSAGE));

        return cardDataModelList;
    }

    /**
     * The sessions query runs only when the expired-meetings cursor is null, closed or empty. For
     * example, two expired meetings give true without querying sessions, while zero meetings and
     * zero past sessions give false. Each cursor that was opened is closed before returning.
     */
    private boolean hasSomethingToRate() {
        boolean hasItems = true;

        Cursor meetingsCursor = MeetingQueries.getInstance(getActivity()).getAllExpiredMeetingsCursor();
        if (meetingsCursor == null || meetingsCursor.isClosed() || meetingsCursor.getCount() <= 0) {
            String[] projections = {EntityColumns.SESSION.END_TIME_EPOCH};
            Cursor sessionsCursor = DBQueriesProvider.getPastSessionQuery(
                    getActivity(),
                    projections,
                    String.valueOf(System.currentTimeMillis())).toCursor(getActivity());

            if (sessionsCursor == null || sessionsCursor.isClosed() || sessionsCursor.getCount() <= 0) {
                hasItems = false;
            }
            if (sessionsCursor != null) {
                sessionsCursor.close();
            }
        }
        if (meetingsCursor != null) {
            meetingsCursor.close();
        }
        return hasItems;
    }

    @Override
    public void updateFragment() {
        // Does nothing while the list is missing or not shown on screen, so the cards are rebuilt
        // only while they are visible.
        if (mRecyclerView == null || !mRecyclerView.isShown()) return;
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            // The home-screen configuration is updated before configureViews rebuilds the cards.
            currentEvent.getConfiguration("android_home_screen").update();
            configureViews();
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                // Only this action is handled, and only the three package names below trigger a
                // refresh.
                if(intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")){
                    String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");
                    if(packageName.equals("android_i18n") || packageName.equals("android_home_screen") || packageName.equals("android_data")) {
                        updateFragment();
                    }
                }
            }
        }
    };

    /**
     * The receiver is registered on the activity, so it lasts until unregisterBroadcastReceivers
     * runs in onDestroyView.
     */
    private void registerBroadcastReceivers() {
        if (getActivity() != null)
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
    }

    private void unregisterBroadcastReceivers() {
        // unregisterReceiver throws if the receiver is not registered, for example when no
        // activity was present in onResume. That exception is caught and logged.
        try {
            if (broadcastReceiver != null && getActivity() != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception exp) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }
}
