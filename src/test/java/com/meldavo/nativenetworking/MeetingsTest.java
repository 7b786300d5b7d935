/*
 * Robolectric tests of meetings between the logged attendee and one invitee, built on the
 * NetworkingSession rule. Setup logs in, syncs the invitee's attendee record and starts the main
 * activity. Each test then acts partly through the app's screens and partly as another attendee,
 * calling the server's meetings endpoints with that attendee's token. Results are read on the
 * server, by polling with serverState or meetingsOf, and in the local database, by polling status
 * with stored. openRequestScreenAndPickFirstSlot walks the request screen's pickers and records
 * the chosen slot in pickedSlot, which later assertions use to compute times and slot ids.
 */
package com.meldavo.nativenetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.listview.ContentScreens;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.availability.AvailableTime;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.nativenetworking.database.RatingQueries;
import com.meldavo.nativenetworking.meeting.MeetingDetailViewFragment;
import com.meldavo.nativenetworking.meeting.MeetingsCreateRequestViewFragment;
import com.meldavo.nativenetworking.meeting.MeetingsListFragment;
import com.meldavo.utils.FragmentUtils;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Meetings between the logged attendee (Lena) and Jonas, whose side the tests play through the
 * stand-in's API: a request made in the app's screen with its pickers, acceptance by the other
 * side, the detail screen's actions and rating, and a slot taken meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    /** A meeting time of the first event already over, for the rating: its slots are 25 and 26. */
    private static final String PAST_TIME_SPAN = "{\"start_time\": 1767261600, \"end_time\": 1767263400, \"interval\": 1800}";
    /**
     * Login of the invitee, used whenever a test needs that side's token.
     */
    private static final String JONAS_EMAIL = "jonas.becker@northwind.example";

    /**
     * Built with the past time span, so slot ids 25 and 26 exist for the rating test.
     */
    @Rule
    public NetworkingSession session = new NetworkingSession(PAST_TIME_SPAN);
    /** The slot of the first day picked in the request screen (0: 10:00, 1: 10:30, ...). */
    private int pickedSlot;

    @Before
    public void logIn() throws Exception {
        session.logIn("lena.hartmann@datenwerk.example", "meet-2027");
        // The invitee's record is synced before the activity starts, so the request screen can
        // show that attendee.
        session.syncAttendees(NetworkingSession.JONAS);
        session.startMainActivity();
    }

    @Test
    public void requestWithSlotLocationAndMessageIsPending() throws Exception {
        // Picks a time and the first location, which leaves the send button enabled.
        View screen = openRequestScreenAndPickFirstSlot();
        screen.findViewById(R.id.meeting_details_set_message).performClick();
        DialogFragment message = dialog("messageChooser");
        ((EditText) message.getView().findViewById(R.id.short_message_container)).setText("Coffee?");
        message.getView().findViewById(R.id.submit_btn).performClick();
        // The request goes out with the message chosen in the dialog, the time and the location.
        screen.findViewById(R.id.meeting_details_send_btn).performClick();

        final String jonas = session.tokenOf(JONAS_EMAIL, "pipeline42");
        // The request reaches the server asynchronously, so the invitee's list is polled until it
        // holds exactly one meeting.
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return meetingsOf(jonas).length() == 1;
            }
        });
        JSONObject meeting = meetingsOf(jonas).getJSONObject(0);
        assertEquals("pending", meeting.getString("state"));
        assertEquals(NetworkingSession.LENA, meeting.getJSONObject("initiator").getString("uuid"));
        assertEquals("Meeting Point A", meeting.getString("location_en"));
        // Slots run 1800 s apart from 1810022400; with pickedSlot 2 the expected start is
        // 1810022400 + 3600 = 1810026000.
        assertEquals(1810022400L + 1800 * pickedSlot, meeting.getLong("start_time"));
        // Local status 1 is what this test expects for the pending request.
        session.waitFor(stored(meeting.getString("uuid"), 1));
    }

    @Test
    public void slotTakenMeanwhileIsRefused() throws Exception {
        View screen = openRequestScreenAndPickFirstSlot();
        // Amira meets Jonas at that time (at the other location) before the request is sent.
        String amira = session.tokenOf("amira.osei@cloudvale.example", "skyline-9");
        // Slot ids alternate the two locations for each time, so 2 * pickedSlot + 2 is the picked
        // time at the second location: pickedSlot 0 gives id 2, pickedSlot 1 gives id 4. The call
        // must answer 200 for the clash to exist.
        assertEquals(200, session.call("POST", "meetings", amira, new JSONObject().put("event_uuid", NetworkingSession.EVENT)
                .put("invitee_uuid", NetworkingSession.JONAS).put("time_slot_id", 2 * pickedSlot + 2)).getInt("status"));
        screen.findViewById(R.id.meeting_details_send_btn).performClick();

        // The refusal arrives as an AlertDialog; the poll waits until it is the latest dialog and
        // is showing.
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains("Jonas"));
        // No meeting was created for the logged attendee, and the screen stays on the request
        // form.
        assertEquals(0, meetingsOf(session.appToken()).length());
        assertTrue(session.topFragment() instanceof MeetingsCreateRequestViewFragment);
    }

    /** After a rotation the request screen shows the attendee again. */
    @Test
    public void theRequestScreenComesBackAfterARotation() throws Exception {
        FragmentLauncher.handleNetworkingFragment(session.activity,
                "meglink://networking/create_meeting?attendee_uuid=" + NetworkingSession.JONAS, null, "", false);
        session.settle();
        // The recreated activity replaces the session's reference, because topFragment reads from
        // session.activity.
        session.activity = ContentScreens.recreate(session.activity);
        session.settle();
        assertTrue(session.topFragment() instanceof MeetingsCreateRequestViewFragment);
        assertTrue(ContentScreens.texts(session.topFragment().getView()).contains("Jonas Becker"));
    }

    @Test
    public void acceptedByTheOtherShowsInTheAcceptedList() throws Exception {
        // The logged attendee asks for slot 1, which is 10:00 at the first location, and the
        // invitee accepts through the server.
        String uuid = request(session.appToken(), NetworkingSession.JONAS, 1);
        String jonas = session.tokenOf(JONAS_EMAIL, "pipeline42");
        assertEquals(200, session.call("PUT", "meetings/" + uuid + "/accept", jonas,
                new JSONObject().put("event_uuid", NetworkingSession.EVENT)).getInt("status"));

        FragmentUtils.openMeetingListView(session.activity);
        // Local status 2 follows the acceptance; the accepted tab is checked only after it
        // arrives.
        session.waitFor(stored(uuid, 2));
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView accepted = acceptedList();
                return accepted != null && accepted.getAdapter() != null && accepted.getAdapter().getCount() == 1;
            }
        });
        ListView accepted = acceptedList();
        // The row is built from the adapter, not read from the list's children, which need not be
        // laid out.
        View row = accepted.getAdapter().getView(0, null, accepted);
        assertEquals("Jonas Becker", ((TextView) row.findViewById(R.id.txtRemoteAttendeeFullName)).getText().toString());
    }

    @Test
    public void detailAcceptsAddsToCalendarAndCancels() throws Exception {
        final String jonas = session.tokenOf(JONAS_EMAIL, "pipeline42");
        // This time the invitee asks the logged attendee, so the detail screen offers accept.
        final String uuid = request(jonas, NetworkingSession.LENA, 3);
        final View screen = openDetail(uuid);

        screen.findViewById(R.id.meeting_details_accept_btn).performClick();
        session.waitFor(serverState(jonas, uuid, "accepted"));

        screen.findViewById(R.id.meeting_details_add_to_calendar_btn).performClick();
        // The calendar button starts an ACTION_EDIT intent, taken here as the activity's next
        // started intent.
        Intent calendar = shadowOf(session.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertTrue(calendar.getStringExtra(CalendarContract.Events.TITLE).contains("Jonas"));

        screen.findViewById(R.id.meeting_details_cancel_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        session.waitFor(serverState(jonas, uuid, "cancelled"));
        // Local status moves to 4 after the cancel.
        session.waitFor(stored(uuid, 4));
    }

    @Test
    public void pastAcceptedMeetingIsRated() throws Exception {
        String jonas = session.tokenOf(JONAS_EMAIL, "pipeline42");
        // Slot 25 lies in the past time span, so once accepted the meeting is over and can be
        // rated.
        String uuid = request(jonas, NetworkingSession.LENA, 25);
        // The logged attendee accepts through the server with the app's own token, not through the
        // screen.
        session.call("PUT", "meetings/" + uuid + "/accept", session.appToken(), new JSONObject().put("event_uuid", NetworkingSession.EVENT));

        View screen = openDetail(uuid);
        session.waitFor(stored(uuid, 2));
        // The rating panel shows for this past, accepted meeting.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rate_me_container_layout).getVisibility());
        RatingBar stars = (RatingBar) screen.findViewById(R.id.rate_me_bar);
        stars.setRating(4);
        // Four stars are stored as 80, which is 20 per star.
        assertEquals(80, (int) RatingQueries.getInstance(session.context).getRating(uuid).getRating());
    }

    // ------------------------------------------------------------------

    private View openRequestScreenAndPickFirstSlot() throws Exception {
        FragmentLauncher.handleNetworkingFragment(session.activity,
                "meglink://networking/create_meeting?attendee_uuid=" + NetworkingSession.JONAS, null, "", false);
        // The time button is only enabled once the screen has loaded what it needs.
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return session.topFragment() instanceof MeetingsCreateRequestViewFragment
                        && session.topFragment().getView().findViewById(R.id.meeting_details_set_time_date).isEnabled();
            }
        });
        // the screen's own refreshes (the attendee's details, the own available times) come in first
        session.settle();
        View screen = session.topFragment().getView();
        // nothing chosen yet: the placeholder texts do not make a request
        assertFalse(screen.findViewById(R.id.meeting_details_send_btn).isEnabled());
        // nor does a tap on the location before a time is chosen
        screen.findViewById(R.id.meeting_details_set_location).performClick();

        // The time picker is a dialog fragment tagged "dateTimeChooser", and its day pages are
        // child fragments.
        screen.findViewById(R.id.meeting_details_set_time_date).performClick();
        DialogFragment dateTime = dialog("dateTimeChooser");
        GridView firstDay = null;
        for (Fragment page : dateTime.getChildFragmentManager().getFragments()) {
            // The first day's page is the first child with no arguments whose view is a GridView;
            // later matches are ignored.
            if (page.getArguments() == null && page.getView() instanceof GridView && firstDay == null) {
                firstDay = (GridView) page.getView();
            }
        }
        assertNotNull(firstDay);
        // The first slot that is free and holds no meeting of the logged attendee yet (meetings of
        // earlier runs can reach the app through the messaging server).
        pickedSlot = 0;
        // Moves past slots that have no free time slot or already show a meeting status above 0,
        // and stops at the first slot that is free and unused.
        while (!((AvailableTime) firstDay.getAdapter().getItem(pickedSlot)).hasFreeTimeSlots()
                || ((AvailableTime) firstDay.getAdapter().getItem(pickedSlot)).getMeetingStatus() > 0) {
            pickedSlot++;
        }
        // The click passes the same value as position and id.
        firstDay.performItemClick(null, pickedSlot, pickedSlot);
        dateTime.getView().findViewById(R.id.submit_btn).performClick();
        session.idle();

        screen.findViewById(R.id.meeting_details_set_location).performClick();
        DialogFragment location = dialog("locationChooser");
        RecyclerView locations = (RecyclerView) location.getView().findViewById(R.id.location_list);
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these two calls getChildAt(0) would return null.
        locations.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        locations.layout(0, 0, 480, 800);
        // Two meeting locations are offered; the first one is picked.
        assertEquals(2, locations.getAdapter().getItemCount());
        locations.getChildAt(0).findViewById(R.id.item).performClick();
        location.getView().findViewById(R.id.submit_btn).performClick();
        session.idle();
        // With both a time and a location chosen, the send button is enabled.
        assertTrue(screen.findViewById(R.id.meeting_details_send_btn).isEnabled());
        return screen;
    }

    private DialogFragment dialog(final String tag) throws Exception {
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment dialog = session.activity.getSupportFragmentManager().findFragmentByTag(tag);
                // Also waits for the view, since a dialog fragment found by tag may not have
                // created it yet.
                return dialog != null && dialog.getView() != null;
            }
        });
        return (DialogFragment) session.activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private View openDetail(final String uuid) throws Exception {
        FragmentUtils.openMeetingDetailViewScreen(session.activity, uuid);
        session.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The detail screen must be on top and the meeting row must be in the local
                // database before the view is read.
                return session.topFragment() instanceof MeetingDetailViewFragment
                        && MeetingQueries.getInstance(session.context).getMeetingWithUUID(uuid) != null;
            }
        });
        // Lets the screen finish binding the meeting before its view is returned.
        session.idle();
        return session.topFragment().getView();
    }

    /** The list of the accepted tab (the pager's second page). */
    private ListView acceptedList() {
        if (session.topFragment() == null || session.topFragment().getView() == null) {
            return null;
        }
        ViewPager pager = (ViewPager) session.topFragment().getView().findViewById(R.id.meetingsContainerPager);
        // instantiateItem gives the fragment for page 1, the accepted tab; the method returns null
        // whenever the pager, the page or its view is not there yet.
        Fragment tab = pager == null ? null : (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        return tab instanceof MeetingsListFragment && tab.getView() != null ? (ListView) tab.getView().findViewById(R.id.listViewMeetings) : null;
    }

    /** A meeting request made through the stand-in's API; the slot id counts 10:00 A, 10:00 B, 10:30 A, ... */
    private String request(String token, String invitee, int slot) throws Exception {
        JSONObject answer = session.call("POST", "meetings", token, new JSONObject().put("event_uuid", NetworkingSession.EVENT)
                .put("invitee_uuid", invitee).put("time_slot_id", slot));
        // The server's answer wraps the created meeting, and only its uuid is kept.
        return answer.getJSONObject("meeting").getString("uuid");
    }

    private JSONArray meetingsOf(String token) throws Exception {
        // Lists the event's meetings as seen by the given token.
        return session.call("GET", "meetings?event_uuid=" + NetworkingSession.EVENT, token, null).getJSONArray("items");
    }

    private Callable<Boolean> serverState(final String token, final String uuid, final String state) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Compares the state string of one meeting, as seen by the given token.
                return state.equals(session.call("GET", "meetings/" + uuid + "?event_uuid=" + NetworkingSession.EVENT, token, null)
                        .getJSONObject("meeting").getString("state"));
            }
        };
    }

    private Callable<Boolean> stored(final String uuid, final int status) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // False while the meeting is not in the local database; otherwise compares its
                // stored status.
                return MeetingQueries.getInstance(session.context).getMeetingWithUUID(uuid) != null
                        && MeetingQueries.getInstance(session.context).getMeetingWithUUID(uuid).getStatus() == status;
            }
        };
    }
}
