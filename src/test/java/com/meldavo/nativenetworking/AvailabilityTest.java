/*
 * Robolectric test built on the NetworkingSession rule, which logs in, starts the main activity,
 * waits on conditions and sends HTTP calls to the networking server. The test taps the first slot
 * of the availability grid and saves. It then polls the server until one blocked span exists.
 * Using a second attendee's token, it checks that the blocked time is gone from the offered times
 * while the next one remains.
 */
package com.meldavo.nativenetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.meldavo.R;
import com.meldavo.nativenetworking.availability.AttendeeMeetingsAvailabilityFragment;
import com.meldavo.utils.FragmentUtils;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the logged attendee opens the availability screen, blocks a time slot and saves; the
 * server keeps it, and the slot is no longer offered to others for a meeting.
 */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityTest {

    /**
     * Public so JUnit can apply the rule around each test.
     */
    @Rule
    public NetworkingSession session = new NetworkingSession();

    @Before
    public void logIn() throws Exception {
        // The login comes before the activity starts, so the main activity opens with that
        // attendee's session.
        session.logIn("lena.hartmann@datenwerk.example", "meet-2027");
        session.startMainActivity();
    }

    @Test
    public void blockedSlotIsSavedAndNoLongerOffered() throws Exception {
        FragmentUtils.openAvailabilityScreen(session.activity, false, null);
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return session.topFragment() instanceof AttendeeMeetingsAvailabilityFragment
                        && session.topFragment().getView().findViewById(R.id.gridView) != null;
            }
        });
        final View screen = session.topFragment().getView();
        GridView firstDay = (GridView) screen.findViewById(R.id.gridView);
        // The first day's grid holds six slots; position 0 is the earliest.
        assertEquals(6, firstDay.getAdapter().getCount());
        // 10:00 on the first day
        firstDay.getAdapter().getView(0, null, firstDay).performClick();
        screen.findViewById(R.id.availability_save_btn).performClick();
        // Saving completes asynchronously, so the server is polled until exactly one blocked span
        // is there.
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return session.call("GET", "blocked_times/" + NetworkingSession.EVENT, session.tokenOf("lena.hartmann@datenwerk.example", "meet-2027"), null)
                        .getJSONObject("availability").getJSONArray("blocked_time_spans").length() == 1;
            }
        });

        // A different attendee's token, used to see what the logged attendee offers to others.
        String jonas = session.tokenOf("jonas.becker@northwind.example", "pipeline42");
        JSONObject blocked = session.call("GET", "blocked_times/" + NetworkingSession.EVENT, session.tokenOf("lena.hartmann@datenwerk.example", "meet-2027"), null)
                .getJSONObject("availability").getJSONArray("blocked_time_spans").getJSONObject(0);
        // start_time comes back as a string and must equal the start of the first slot.
        assertEquals("1810022400", blocked.getString("start_time"));
        JSONObject offered = session.call("GET", "meetings/availabilities?invitee_uuid=" + NetworkingSession.LENA
                + "&event_uuid=" + NetworkingSession.EVENT, jonas, null).getJSONObject("availabilities");
        // Only the blocked slot drops out; the next half-hour slot is still offered.
        assertTrue(!offered.getJSONObject("2027-05-11").has("10:00"));
        assertTrue(offered.getJSONObject("2027-05-11").has("10:30"));
    }
}
