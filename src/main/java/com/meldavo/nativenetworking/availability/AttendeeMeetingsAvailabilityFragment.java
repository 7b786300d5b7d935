package com.meldavo.nativenetworking.availability;

import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NetworkingBaseFragment;

/**
 * Screen where the logged attendee edits the own free and blocked meeting slots.
 */
public class AttendeeMeetingsAvailabilityFragment extends NetworkingBaseFragment {

    private boolean showAttendeesList;
    private String redirectMeglink;

    public static BaseFragment newInstance(boolean showAttendeesList, String redirectMeglink) {
        AttendeeMeetingsAvailabilityFragment fragment = new AttendeeMeetingsAvailabilityFragment();
        fragment.showAttendeesList = showAttendeesList;
        fragment.redirectMeglink = redirectMeglink;
        return fragment;
    }
}
