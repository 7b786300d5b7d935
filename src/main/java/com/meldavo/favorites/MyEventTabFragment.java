/*
 * Shows a tabbed My Event screen. Once the activity exists, it builds a fixed list of
 * MyEventPagerItem entries and feeds them to a pager adapter that asks FavoritesFragmentFactory
 * for each page. It then binds a SlidingTabLayout to the pager with one title per item. The same
 * list drives page count, page titles and tab labels, so all three stay aligned by index.
 * newInstance sets the layout and meglink that these later steps read.
 */
package com.meldavo.favorites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.main.BaseFragment;
import com.meldavo.utils.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyEventTabFragment extends BaseFragment {

    private MyEventPagerAdapter myEventPagerAdapter;
    private ViewPager viewPager;

    public static MyEventTabFragment newInstance(String meglink) {
        MyEventTabFragment myEventTabFragment = new MyEventTabFragment();
        myEventTabFragment.setLayout(R.layout.my_event_tab_layout);
        myEventTabFragment.setFragmentMegLink(meglink);
        return myEventTabFragment;
    }

    /**
     * Setup runs here because setViewPagerAdaptor needs the inflated view from getView() and
     * setTitle needs the activity. Each skips its work when the thing it needs is null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onConfigurationChanged(getResources().getConfiguration());
        setViewPagerAdaptor(getView());
        setTitle();
    }

    /**
     * An empty title falls back to the menu_section_my_event key. A non-empty title is itself
     * treated as a localization key and replaced by its lookup result before it is pushed to the
     * activity.
     */
    @SuppressWarnings("ConstantConditions")
    public void setTitle() {
        if (TextUtils.isEmpty(title)) {
            title = LocalizationManager.getString("menu_section_my_event");
        } else {
            title = LocalizationManager.getString(title);
        }
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    private void setViewPagerAdaptor(View view) {
        if (view == null) {
            return;
        }

        viewPager = (ViewPager) view.findViewById(R.id.my_event_sliding_viewpager);
        if (viewPager == null) {
            return;
        }

        List<MyEventPagerItem> pageViewItemList = getMyEventPageItems();

        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        myEventPagerAdapter = new MyEventPagerAdapter(getChildFragmentManager(), pageViewItemList);

        viewPager.setAdapter(myEventPagerAdapter);

        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.my_event_sliding_tabs);
        mSlidingTabLayout.setDistributeEvenly(true);
        // Tab labels are set by index from the same list the adapter uses, so reordering the list
        // moves labels and pages together.
        for (int i = 0; i < pageViewItemList.size(); i++) {
            mSlidingTabLayout.setCustomTitle(i, pageViewItemList.get(i).toString());
        }
        mSlidingTabLayout.setTabMinimumWidth( 110 );
        mSlidingTabLayout.setViewPager(viewPager);

        mSlidingTabLayout.setSelectedIndicatorColors(CurrentEventConfigurationProvider.getEventPrimaryColor());
    }


    /**
     * The order here is the tab order. My Day comes first and is built without a meglink or alias.
     * Six entity tabs follow, each using its alias name as its type and all sharing this
     * fragment's meglink.
     */
    private List<MyEventPagerItem> getMyEventPageItems() {
        List<MyEventPagerItem> myEventPagerItems = new ArrayList<>();

        myEventPagerItems.add(new MyEventPagerItem(getContext(), LocalizationManager.getString("my_event_day_tab"), "MyDay"));
        myEventPagerItems.add(new MyEventPagerItem(getContext(), LocalizationManager.getString("my_event_sessions_tab"), DatabaseEntityAliases.SESSION.toString(), getFragmentMegLink(), DatabaseEntityAliases.SESSION));
        myEventPagerItems.add(new MyEventPagerItem(getContext(), LocalizationManager.getString("my_event_partners_tab"), DatabaseEntityAliases.BOOTH.toString(), getFragmentMegLink(), DatabaseEntityAliases.BOOTH));
        myEventPagerItems.add(new MyEventPagerItem(getContext(), LocalizationManager.getString("my_event_attendees_tab"), DatabaseEntityAliases.ATTENDEES.toString(), getFragmentMegLink(), DatabaseEntityAliases.ATTENDEES));
        myEventPagerItems.add(new MyEventPagerItem(getContext(), LocalizationManager.getString("my_event_speakers_tab"), DatabaseEntityAliases.SPEAKER.toString(), getFragmentMegLink(), DatabaseEntityAliases.SPEAKER));
        myEventPagerItems.add(new MyEventPagerItem(getContext(), LocalizationManager.getString("my_event_products_tab"),DatabaseEntityAliases.PRODUCT.toString(), getFragmentMegLink(), DatabaseEntityAliases.PRODUCT));
        myEventPagerItems.add(new MyEventPagerItem(getContext(), LocalizationManager.getString("my_event_documents_tab"),DatabaseEntityAliases.DOCUMENT.toString(), getFragmentMegLink(), DatabaseEntityAliases.DOCUMENT));

        return myEventPagerItems;
    }

    private class MyEventPagerAdapter extends FragmentStatePagerAdapter {

        List<MyEventPagerItem> pageViewItemList;

        MyEventPagerAdapter(FragmentManager fm, List<MyEventPagerItem> pageViewItemList) {
            super(fm);
            this.pageViewItemList = pageViewItemList;
        }

        @Override
        public Fragment getItem(int pos) {
            return FavoritesFragmentFactory.getFragmentForFavorite(getActivity(), pageViewItemList.get(pos));
        }

        @Override
        public int getCount() {
            return pageViewItemList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageViewItemList.get(position).getName();
        }

        /**
         * Returning POSITION_NONE makes the pager treat every page as removed on
         * notifyDataSetChanged, so all pages are recreated from getItem rather than reused.
         */
        @Override
        public int getItemPosition(Object item) {
            return POSITION_NONE;
        }
    }
}
