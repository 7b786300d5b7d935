package com.meldavo.nativenetworking.editprofile;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The own profile: edited and saved to the networking-API stand-in, which returns it on the next
 * fetch; and logging out, which clears the user's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public NetworkingSession env = new NetworkingSession();

    @Test
    public void editsAndSavesTheOwnProfile() throws Exception {
        env.logIn("jonas.becker@northwind.example", "pipeline42");
        FragmentActivity activity = env.startMainActivity();
        FragmentUtils.openEditProfileScreen(activity, false, false, null);
        env.idle();
        final EditProfileFragment editor = (EditProfileFragment) env.topFragment();
        View company = editor.getView().findViewWithTag(EditProfileFragment.EditProfileSection.COMPANY);
        EditText companyField = (EditText) (company instanceof EditText ? company : company.findViewById(R.id.editTitle));
        assertEquals("Northwind Analytics", companyField.getText().toString());
        companyField.setText("Northwind Data Labs");

        Object result = env.awaitBroadcast(editor::cancelAction, "BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED")
                .getSerializableExtra("BROADCAST_PARAM_RESULT");
        assertEquals(NetworkingConstants.AttendeeDetailsUpdateResult.Succeeded, result);
        // The editor's update task fetches the own profile from the server again.
        for (int i = 0; i < 100 && !"Northwind Data Labs".equals(EventsManager.getInstance().getLoggedAttendee().getCompany()); i++) {
            env.idle();
        }
        assertEquals("Northwind Data Labs", EventsManager.getInstance().getLoggedAttendee().getCompany());
    }

    @Test
    public void logoutClearsTheUserData() throws Exception {
        env.logIn("jonas.becker@northwind.example", "pipeline42");
        FragmentActivity activity = env.startMainActivity();
        env.awaitBroadcast(() -> AttendeesSyncManager.getInstance(activity).sync(), "BROADCAST_SYNC_FINISHED");
        assertFalse(AttendeeQueries.getInstance(activity).getAllAttendees().isEmpty());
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
