/*
 * Shows the user's meetings in four swipeable tabs, each a MeetingsListFragment limited to a set
 * of status strings. pageViewItems and pageViewResourceIds are parallel arrays indexed by tab
 * position, giving each tab its filter and its localized title. onCreate makes the pager adapter
 * on the child fragment manager, and onActivityCreated, once the view exists, binds it to the
 * ViewPager and SlidingTabLayout. Menu, item selection and action bar decisions go to whatever
 * BaseFragment sits in R.id.sessionsContainer. A link carrying meeting_uuid makes the pager open
 * on the pending tab.
 */
package com.meldavo.nativenetworking.meeting;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.main.BaseFragment;
import com.meldavo.utils.SlidingTabLayout;

import java.util.ArrayList;

public class MeetingsTabFragment extends BaseFragment{
    /**
     * Its length sets the tab count through getCount, and pageViewResourceIds must keep the same
     * length and order.
     */
    private static final String[][] pageViewItems = {null,
            new String[]{"accepted"},
            new String[]{"pending"},
            new String[]{"cancelled", "rejected", "cancelled_by_system"},
            };

    /**
     * Localization keys, looked up both for the pager titles and for the sliding tab titles.
     */
    private static final String[] pageViewResourceIds = {"all",
            "meeting_status_accepted",
            "meeting_status_pending",
            "meeting_status_cancelled"
            };

    private ViewPager meetingsViewPager;
    private MeetingPagerAdapter meetingPagerAdapter;

    /**
     * Holds the link's meeting_uuid value; only whether it is null is used, to choose the starting
     * tab.
     */
    private String selectedAttendeeUUID;

    public MeetingsTabFragment() {
    }

    public MeetingsTabFragment(String megLink) {
        Uri eventUri = Uri.parse(megLink);
        // getQueryParameter returns null when the link has no meeting_uuid, which leaves the pager
        // on its first tab.
        selectedAttendeeUUID =  eventUri.getQueryParameter("meeting_uuid");

        setFragmentMegLink(megLink);
    }

    @Override
    protected int getFragmentOrientation() {
        return CurrentEventConfigurationProvider.isSessionsTimetableScreenEnabled()
                ? 2 : 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.meetings_tab_list_view_fragment);

        // The child fragment manager nests the tab fragments in this fragment.
        meetingPagerAdapter = new MeetingPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because getView is only non-null once the view has
        // been created.
        setViewPagerAdaptor(getView());
    }

    /**
     * Each tab copies this fragment's empty text, parameters and current title; the title may
     * still be null if setTitle has not run yet.
     */
    private Fragment getListFragment(String[] meetingStatuses) {
        MeetingsListFragment meetingsListFragment =
                MeetingsListFragment.newInstance(meetingStatuses);
        meetingsListFragment.setEmptyListText(getEmptyListText());
        meetingsListFragment.setTitle(title);
        meetingsListFragment.setTitleUpdateAllowed(true);
        meetingsListFragment.setParameters(getParameters());
        return meetingsListFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
    }

    public void setTitle() {
        // Falls back to the general meetings label when no title was stored through
        // setTitle(String).
        if (TextUtils.isEmpty(this.title)) {
            this.title = LocalizationManager.getString("menu_section_general_meetings");
        }

        if (getActivity() != null) {
            getActivity().setTitle(this.title);
        }
    }

    /**
     * Returns null for an empty or null UUID; otherwise the detail fragment gets the UUID in its
     * parameters under meetingUuid.
     */
    private Fragment getMeetingDetailViewFragment(String meetingUuid) {
        MeetingDetailViewFragment meetingsListFragment = null;

        if (!TextUtils.isEmpty(meetingUuid)){
            meetingsListFragment = new MeetingDetailViewFragment();
            meetingsListFragment.getParameters().putString("meetingUuid", meetingUuid);
        }

        return meetingsListFragment;
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        // Unlike the two methods below, adds nothing of its own when the container is empty.
        BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.sessionsContainer);
        if (fragment != null) {
           fragment.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.sessionsContainer);
        if (fragment != null) {
            return fragment.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean shouldDisplayActionBar() {
        BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.sessionsContainer);
        if (fragment != null) {
            return fragment.shouldDisplayActionBar();
        } else {
            return super.shouldDisplayActionBar();
        }
    }

    @Override
    public void setTitle(String title) {
        // Only stores the title; the activity shows it at the next setTitle() call, as in
        // onResume.
        this.title = title;
    }

    private class MeetingPagerAdapter extends FragmentStatePagerAdapter {
        MeetingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Each call builds a fresh list fragment; pos indexes both parallel arrays.
            return getListFragment(pageViewItems[pos]);
        }

        @Override
        public int getCount() {
            return pageViewItems.length;
        }

        @Override
        public CharSequence getPageTitle(int position){
            return LocalizationManager.getString(pageViewResourceIds[position]);
        }

        @Override
        public int getItemPosition(Object item) {
            // POSITION_NONE makes the pager drop and rebuild every page when notifyDataSetChanged
            // is called.
            return POSITION_NONE;
        }
    }

    /**
     * One detail page per meeting UUID, titled from meetingsTitles at the same index, so both
     * lists need equal length.
     */
    private class AttendeesPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> meetingsUUIDs;
        private ArrayList<String> meetingsTitles;
        AttendeesPagerAdapter(FragmentManager fm, ArrayList<String> meetingsUUIDs, ArrayList<String> meetingsTitles) {
            super(fm);
            this.meetingsUUIDs = meetingsUUIDs;
            this.meetingsTitles = meetingsTitles;
        }

        @Override
        public Fragment getItem(int pos) {
            return getMeetingDetailViewFragment(meetingsUUIDs.get(pos));
        }

        @Override
        public int getCount() {
            return meetingsUUIDs.size();
        }

        @Override
        public CharSequence getPageTitle(int position){
            return meetingsTitles.get(position);
        }
    }

    private void setViewPagerAdaptor(View view) {
        if(view != null) {
            meetingsViewPager = (ViewPager) view.findViewById(R.id.meetingsContainerPager);
            if(null != meetingsViewPager) {
                meetingsViewPager.setAdapter(meetingPagerAdapter);
                // A limit of 10 exceeds the four tabs, so every tab fragment is kept alive, and
                // each sends its own meetings request when its view is created.
                meetingsViewPager.setOffscreenPageLimit(10);

                if (selectedAttendeeUUID != null) {
                    // Index 2 is the pending tab in both arrays.
                    meetingsViewPager.setCurrentItem( 2, true);
                }

                SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.meeting_sliding_tabs);
                mSlidingTabLayout.setDistributeEvenly(true);
                for (int i = 0; i < pageViewResourceIds.length; i++ ){
                    mSlidingTabLayout.setCustomTitle(i, LocalizationManager.getString(pageViewResourceIds[i]));
                }
                // The tab strip binds to the pager looked up again by the same id, after the
                // titles above are in place.
                mSlidingTabLayout.setViewPager((ViewPager) view.findViewById(R.id.meetingsContainerPager));
                mSlidingTabLayout.setSelectedIndicatorColors(CurrentEventConfigurationProvider.getEventPrimaryColor());
            }
        }
    }
}
