/*
 * Builds one ProfileMatchCard for each given attendee except the logged-in one, once, in the
 * constructor, and serves those cards to a card-stack list. Every card shares the activity, card
 * stack, Volley queue and question list passed in. The super call passes no list, so
 * ArrayAdapter's own storage stays empty and the overridden getCount and getItem read from the
 * card list instead. Each getView inflates the row layout and lets the card bind itself into it.
 */
package com.meldavo.adapters;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;
import com.meldavo.nativenetworking.profilematching.ProfileMatchCard;
import com.meldavo.nativenetworking.survey.SurveyQuestionPlaceholder;
import com.meldavo.utils.CardStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for using {@link ProfileMatchCard} as data model.
 */
public class CardStackAdapter extends ArrayAdapter<ProfileMatchCard> {

    /**
     * Built once by createProfileMatchingFromAttendeeList and never changed afterwards; it is the
     * only source for the count and the items.
     */
    private List<ProfileMatchCard> profileMatchCards;
    private FragmentActivity fragmentActivity;
    private CardStack cardStack;
    private VolleyNetworkQueue volleyNetworkQueue;
    private int resource;
    private List<SurveyQuestionPlaceholder> myDisplayableQuestionList;

    public CardStackAdapter(FragmentActivity fragmentActivity, CardStack cardStack, VolleyNetworkQueue volleyNetworkQueue,
                            int resource, List<Attendee> assignAttendeeToCards, List<SurveyQuestionPlaceholder> myDisplayableQuestionList) {
        super(fragmentActivity, resource);

        this.fragmentActivity = fragmentActivity;
        this.cardStack = cardStack;
        this.volleyNetworkQueue = volleyNetworkQueue;
        this.resource = resource;
        this.myDisplayableQuestionList = myDisplayableQuestionList;

        // Must run after the fields above are assigned, because each card is built from them.
        createProfileMatchingFromAttendeeList(assignAttendeeToCards);
    }

    private void createProfileMatchingFromAttendeeList(List<Attendee> assignAttendeeToCards) {
        profileMatchCards = new ArrayList<>();
        // Cards keep the input order, minus the logged-in attendee. For example, three attendees
        // of whom one is the logged-in user give two cards.
        for (Attendee attendee : assignAttendeeToCards) {
            if (NativeNetworkingManager.getInstance(fragmentActivity).isLoggedAttendee(attendee)) {
                continue;
            }
            profileMatchCards.add(new ProfileMatchCard(fragmentActivity, attendee, cardStack, volleyNetworkQueue, myDisplayableQuestionList));
        }
    }

    @Override
    public int getCount() {
        return (profileMatchCards == null) ? 0 : profileMatchCards.size();
    }

    @Override
    public ProfileMatchCard getItem(int position) {
        return (profileMatchCards == null) ? null : profileMatchCards.get(position);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        // preparing elements
        LayoutInflater layoutInflater = (LayoutInflater) fragmentActivity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call and contentView is not reused, so the card always
        // binds into a fresh layout.
        View v = layoutInflater.inflate(resource, parent, false);
        final ProfileMatchCard profileMatchCard = getItem(position);

        if (profileMatchCard != null) {
            profileMatchCard.initCardWithView((ViewGroup)v);
        }

        return v;
    }
}
