/*
 * Covers the user's own profile and logging out. The first test opens "My profile", presses its
 * Edit button, changes the company field in the editor and saves through the activity's options
 * menu. It waits for the update-finished broadcast and checks that the editor has closed and the
 * profile shows the new value. The second test syncs attendees and adds a favourite, then logs out
 * and checks that the session, the logged attendee, the attendee table and the favourites are all
 * cleared.
 */
package com.meldavo.nativenetworking.editprofile;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.listview.ContentScreens;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingSession;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.list.AttendeesSyncManager;
import com.meldavo.utils.FragmentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The own profile: edited and saved from the action bar to the networking-API stand-in, and shown
 * on "My profile"; and logging out, which clears the user's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public NetworkingSession env = new NetworkingSession();

    @Test
    public void editsAndSavesTheOwnProfile() throws Exception {
        env.logIn("jonas.becker@northwind.example", "pipeline42");
        FragmentActivity activity = env.startMainActivity();
        FragmentUtils.openMyProfileScreen(activity);
        env.settle();
        // "My profile" offers Edit as its first button.
        final BaseFragment profile = env.topFragment();
        // The first button must be enabled before it is clicked, or the editor would not open.
        View edit = profile.getView().findViewById(R.id.first_button);
        assertTrue(edit.isEnabled());
        edit.performClick();
        env.idle();
        final EditProfileFragment editor = (EditProfileFragment) env.topFragment();
        // The COMPANY section is found by tag. The tagged view is either the EditText itself or a
        // container whose editTitle is the field.
        View company = editor.getView().findViewWithTag(EditProfileFragment.EditProfileSection.COMPANY);
        EditText companyField = (EditText) (company instanceof EditText ? company : company.findViewById(R.id.editTitle));
        assertEquals("Northwind Analytics", companyField.getText().toString());
        companyField.setText("Northwind Data Labs");

        // The action bar offers save while the editor is open; save sends at once.
        RoboMenu menu = new RoboMenu(activity);
        // A menu filled by the activity's own onCreateOptionsMenu is needed so that findItem can
        // return the save item while the editor is on top.
        activity.onCreateOptionsMenu(menu);
        // awaitBroadcast runs the action and returns the intent of the named broadcast; its result
        // extra carries the update outcome.
        Object result = env.awaitBroadcast(() -> activity.onOptionsItemSelected(menu.findItem(R.id.editModeSave)),
                "BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED").getSerializableExtra("BROADCAST_PARAM_RESULT");
        assertEquals(NetworkingConstants.AttendeeDetailsUpdateResult.Succeeded, result);

        // The editor closes onto "My profile", which shows the saved values.
        env.waitFor(() -> ContentScreens.texts(profile.getView()).contains("Northwind Data Labs"));
        // The profile fragment must be on top again, which means the editor has been popped.
        assertEquals(profile, env.topFragment());
    }

    @Test
    public void logoutClearsTheUserData() throws Exception {
        env.logIn("jonas.becker@northwind.example", "pipeline42");
        FragmentActivity activity = env.startMainActivity();
        // The sync must fill the attendee table first, so that finding it empty after logout shows
        // that logout cleared it.
        env.awaitBroadcast(() -> AttendeesSyncManager.getInstance(activity).sync(), "BROADCAST_SYNC_FINISHED");
        assertFalse(AttendeeQueries.getInstance(activity).getAllAttendees().isEmpty());
        // A favourite added before logout makes the zero count below meaningful.
        FavoritesManager.getInstance(activity).addItemToFavorites(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES, NetworkingSession.LENA);

        FragmentUtils.handleLogout(activity);
        env.idle();

        assertFalse(NativeNetworkingManager.getInstance(activity).isUserLoggedIn());
        assertNull(NativeNetworkingManager.getInstance(activity).getSessionToken());
        assertNull(EventsManager.getInstance().getLoggedAttendee());
        assertTrue(AttendeeQueries.getInstance(activity).getAllAttendees().isEmpty());
        assertEquals(0, FavoritesManager.getInstance(activity).getFavoritesCount());
    }
}
