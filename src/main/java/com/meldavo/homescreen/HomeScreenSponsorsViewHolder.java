/*
 * Shows a title and a ViewFlipper of ads taken from the current event configuration. The base
 * constructor calls initView, which looks up both views and attaches a click handler that reads
 * the link stored on the ad being shown. Each configureHolder call rebuilds the flipper and its
 * timed rotation through the base class.
 */
package com.meldavo.homescreen;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldavo.R;
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;

public class HomeScreenSponsorsViewHolder extends HomeScreenViewHolder {

    public HomeScreenSponsorsViewHolder(Context context,
                                        LoaderManager loaderManager,
                                        FragmentManager fragmentManager,
                                        VolleyNetworkQueue volleyNetworkQueue,
                                        CardView cardView) {
        super(context, loaderManager, fragmentManager, volleyNetworkQueue, cardView);
    }

    @Override
    void initView(Context context) {

        mTitleText = (TextView) mCardView.findViewById(R.id.title_text_view);
        mViewFlipper = (ViewFlipper) mCardView.findViewById(R.id.card_view_flipper);

        mViewFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The link tag is set on each ad view by configureAdsViewFlipper in the base
                // class.
                String titleBarAdLink = (String) mViewFlipper.getCurrentView().getTag(TITLEBAR_LINK);
                if (!TextUtils.isEmpty(titleBarAdLink)) {
                }

            }
        });

    }

    @Override
    void configureHolder(CardDataModel cardDataModel) {
        // Clears the old ad views and any pending flip callbacks before it adds the configured ads
        // again.
        configureAdsViewFlipper(mViewFlipper, mFlipHandler);
    }

}
