/*
 * Renders one CardSliceDataModel into the slice layout set in the constructor: a top bar in the
 * event colour, HTML start and end text, plain content, an optional image and an optional rate
 * label. onCreateView relies on the base class to inflate that layout and fills it only when
 * newInstance supplied a model. A tap opens the slice's meglink through FragmentLauncher under the
 * event's display name.
 */
package com.meldavo.homescreen;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.Utils;

public class CardSliceFragment extends BaseFragment
{
    /**
     * Held only in memory and set by newInstance, so it is absent after re-creation.
     */
    private CardSliceDataModel mCardSliceDataModel;

    /**
     * Also used when the system re-creates the fragment, which then shows no slice: the card
     * makes its pages again.
     */
    public CardSliceFragment()
    {
        setLayout(R.layout.home_screen_card_slice_type);
    }

    public static CardSliceFragment newInstance(CardSliceDataModel cardSliceDataModel)
    {
        CardSliceFragment cardSliceFragment = new CardSliceFragment();
        cardSliceFragment.mCardSliceDataModel = cardSliceDataModel;

        return cardSliceFragment;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base class inflates the layout set in the constructor; every filling step waits on
        // the null checks below.
        View viewParent = super.onCreateView(inflater, container, savedInstanceState);

        if(viewParent!=null && mCardSliceDataModel != null)
        {
            setTopBarColor(viewParent.findViewById(R.id.top_bar));
            TextView endTextView = (TextView)viewParent.findViewById(R.id.end_text_view);
            NetworkImageView rightImage = (NetworkImageView)viewParent.findViewById(R.id.right_image);

            endTextView.setText(Html.fromHtml(mCardSliceDataModel.getEndText()));
            TextView contentTextView = (TextView) viewParent.findViewById(R.id.content_text_view);

            // Slices with a null meglink get no click listener, so tapping them does nothing.
            if (mCardSliceDataModel.getMeglink() != null)
            {
                viewParent.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        FragmentLauncher.handleMeglink(getActivity(), CurrentEventConfigurationProvider.getEventDisplayName(), mCardSliceDataModel.getMeglink(), 0, null);
                    }
                });
            }

            TextView startTextView = (TextView)viewParent.findViewById(R.id.start_text_view);
            startTextView.setText(Html.fromHtml(mCardSliceDataModel.getStartText()));
            contentTextView.setText(mCardSliceDataModel.getContent());


            Drawable imageDrawable = mCardSliceDataModel.getImageDrawable();
            // The image is chosen in order: a drawable such as a meeting status, then a URL with
            // initials from messages, which may be empty, and otherwise the view is hidden, as for
            // sessions.
            if (imageDrawable != null)
            {
                rightImage.setVisibility(View.VISIBLE);
                rightImage.setDefaultImageDrawable(imageDrawable);
            }
            else if (mCardSliceDataModel.getImageUrl() != null)
            {
                Utils.setupItemImageUrlWithPlaceHolder(getVolley().getImageLoader(), rightImage, mCardSliceDataModel.getAttendeeInitial(), mCardSliceDataModel.getImageUrl(), 12);
            }
            else
            {
                rightImage.setVisibility(View.GONE);
            }

            TextView rateTextView = (TextView)viewParent.findViewById(R.id.rate_me_text_view);
            // Only slices flagged through setRateMe show the label, in the event's primary colour.
            if (mCardSliceDataModel.isRateMe())
            {
                rateTextView.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                rateTextView.setText(LocalizationManager.getString("rate_it"));
                rateTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                rateTextView.setVisibility(View.GONE);
            }
        }

        return viewParent;
    }

    private void setTopBarColor(View view)
    {
        // Null-safe, so a layout without a top bar still renders.
        if(view != null)
        {
            view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        }
    }
}
