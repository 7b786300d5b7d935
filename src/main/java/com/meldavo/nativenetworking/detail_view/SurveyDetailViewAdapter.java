/*
 * Pages a survey. Optional HTML start and finish pages wrap the question pages, which are built
 * per position. The page count is the fragment's pageCount plus one for each non-empty HTML page.
 * One broadcast receiver is kept per page so each can later be unregistered from the fragment's
 * activity.
 */
package com.meldavo.nativenetworking.detail_view;

import android.content.BroadcastReceiver;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class SurveyDetailViewAdapter extends FragmentStatePagerAdapter {

    private SurveyDetailViewFragment mFragment;
    private PageChanger pageChanger;

    private HashMap<Integer, BroadcastReceiver> receiversByPage;

    /**
     * Starts at the fragment's pageCount; addStartPage and addFinishPage each add one when their
     * HTML is present.
     */
    private int pageCount;
    private SurveyHtmlPageFragment startPage;
    private SurveyHtmlPageFragment lastPage;

    public SurveyDetailViewAdapter(FragmentManager fm, SurveyDetailViewFragment mFragment, PageChanger pageChanger) {
        super(fm);
        this.mFragment = mFragment;
        this.pageChanger = pageChanger;
        receiversByPage = new HashMap<Integer, BroadcastReceiver>();
        pageCount = mFragment.pageCount;
        addStartPage();
        addFinishPage();
    }


    @Override
    public Fragment getItem(int position) {
        BaseFragment startPage;
        // With 3 question pages plus start and finish, pageCount is 5: position 0 is the start
        // page, 4 the finish page, and 1–3 map to question pages 0–2.
        if (this.startPage != null && position == 0) {
            startPage = this.startPage;
        } else if (lastPage != null && position == pageCount - 1) {
            startPage = lastPage;
        } else {
            // The start page takes position 0, so question indices shift down by one.
            int adjustedPosition = this.startPage != null ? position - 1 : position;
            startPage = SurveyPageFragment.newInstance(mFragment.uuid, adjustedPosition, this, pageChanger);
        }
        return startPage;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the pager treat every page as changed on
        // notifyDataSetChanged, so all fragments are rebuilt.
        return POSITION_NONE;
    }

    public void addReceiver(BroadcastReceiver receiver, int page) {
        // A second registration for the same page is only logged; the first receiver is kept.
        if (receiversByPage.containsKey(page)) {
            LoggingUtils.logi("REGISTERING receiver TWICE");
        } else {
            receiversByPage.put(page, receiver);
        }
    }

    public void unregisterReceiver(int page) {
        if (receiversByPage.containsKey(page)) {
            try {
                // A NullPointerException here is swallowed before remove runs, so the entry stays
                // in the map.
                mFragment.getActivity().unregisterReceiver(receiversByPage.get(page));
                receiversByPage.remove(page);
            } catch (NullPointerException npe) {
            }
        }
    }

    public void unregisterAllReceivers(){
        // Unregisters every stored receiver from the activity, then empties the map.
        for (Map.Entry<Integer, BroadcastReceiver> pair : receiversByPage.entrySet()) {
            mFragment.getActivity().unregisterReceiver(pair.getValue());
        }
        receiversByPage.clear();
    }

    private void addStartPage(){
        final String firstPageHtml = mFragment.surveyState.getFirstPageHtml();
        // Null or empty HTML means no start page and no extra count.
        if(firstPageHtml != null && firstPageHtml.length() > 0) {
            startPage = new SurveyHtmlPageFragment(firstPageHtml);
            pageCount++;
        }
    }

    private void addFinishPage(){
        final String lastPageHtml = mFragment.surveyState.getLastPageHtml();
        if (lastPageHtml != null && lastPageHtml.length() > 0) {
            lastPage = new SurveyHtmlPageFragment(mFragment.surveyState.getLastPageHtml());
            pageCount++;
        }
    }
}
