/*
 * Supplies the home screen list with one card per CardDataModel, picking a layout and view holder
 * class from each model's card type. The list first calls getItemViewType, which turns a position
 * into the card type's integer value. onCreateViewHolder receives that value, inflates the
 * matching card layout and builds a holder that shares the activity, its support loader manager,
 * the fragment manager and the network queue. onBindViewHolder hands the model at the position to
 * the holder's configureHolder. The constructor stores the list reference as given, and size and
 * contents are read from it on every call.
 */
package com.meldavo.homescreen;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.meldavo.R;
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;

import java.util.List;

public class HomeScreenAdaptor extends RecyclerView.Adapter<HomeScreenViewHolder> {
    private List<CardDataModel> mCardDataModelList;
    private FragmentActivity mFragmentActivity;
    private FragmentManager mFragmentManager;
    private VolleyNetworkQueue mVolleyNetworkQueue;

    HomeScreenAdaptor(FragmentActivity context, FragmentManager fragmentManager, VolleyNetworkQueue volleyNetworkQueue, List<CardDataModel> cardDataModelList) {
        this.mFragmentActivity = context;
        this.mCardDataModelList = cardDataModelList;
        this.mFragmentManager = fragmentManager;
        this.mVolleyNetworkQueue = volleyNetworkQueue;
    }

    @Override
    public HomeScreenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HomeScreenViewHolder ret;
        // viewType is the value returned by getItemViewType, so each branch matches one CardType.
        // Any value not matched by the four checks falls to the final else and gets the sponsors
        // holder.
        if (CardType.MESSAGE.getValue() == viewType) {
            //Message card
            CardView v = (CardView) LayoutInflater.from(mFragmentActivity)
                    .inflate(R.layout.home_screen_card_type1, parent, false);

            ret = new HomeScreenMessageViewHolder(
                    mFragmentActivity,
                    mFragmentActivity.getSupportLoaderManager(),
                    mFragmentManager,
                    mVolleyNetworkQueue, v);
        } else if (CardType.AGENDA.getValue() == viewType) {
            //Agenda card
            CardView v = (CardView) LayoutInflater.from(mFragmentActivity)
                    .inflate(R.layout.home_screen_card_type2, parent, false);
            ret = new HomeScreenAgendaViewHolder(
                    mFragmentActivity,
                    mFragmentActivity.getSupportLoaderManager(),
                    mFragmentManager,
                    mVolleyNetworkQueue, v);
        } else if (CardType.MEETINGS.getValue() == viewType) {
            //Meetings card
            CardView v = (CardView) LayoutInflater.from(mFragmentActivity)
                    .inflate(R.layout.home_screen_card_type3, parent, false);
            ret = new HomeScreenMeetingsViewHolder(
                    mFragmentActivity,
                    mFragmentActivity.getSupportLoaderManager(),
                    mFragmentManager,
                    mVolleyNetworkQueue, v);
        } else if (CardType.RATE.getValue() == viewType) {
            // Rating cards use the type5 layout. The type4 layout belongs to the fallback branch
            // below.
            CardView v = (CardView) LayoutInflater.from(mFragmentActivity)
                    .inflate(R.layout.home_screen_card_type5, parent, false);
            ret = new HomeScreenRatingViewHolder(
                    mFragmentActivity,
                    mFragmentActivity.getSupportLoaderManager(),
                    mFragmentManager,
                    mVolleyNetworkQueue, v);
        } else {
            //Card type 4 - Sponsors
            CardView v = (CardView) LayoutInflater.from(mFragmentActivity)
                    .inflate(R.layout.home_screen_card_type4, parent, false);
            ret = new HomeScreenSponsorsViewHolder(
                    mFragmentActivity,
                    mFragmentActivity.getSupportLoaderManager(),
                    mFragmentManager,
                    mVolleyNetworkQueue, v);
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(HomeScreenViewHolder holder, int position) {
        // RecyclerView reuses holders, so configureHolder runs again for every position a holder
        // is moved to.
        holder.configureHolder(mCardDataModelList.get(position));
    }

    @Override
    public int getItemCount() {
        return mCardDataModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions with the same card type report the same view type, so a holder is only reused
        // for cards of its own kind. For example, two MEETINGS entries share one view type.
        return mCardDataModelList.get(position).getCardType().getValue();
    }
}
