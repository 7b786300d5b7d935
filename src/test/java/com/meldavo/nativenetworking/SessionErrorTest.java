package com.meldavo.nativenetworking;

import android.support.v4.app.FragmentActivity;

import com.meldavo.ApplicationManager;
import com.meldavo.nativenetworking.communication.EmailAndPasswordSignUpOrLoginTask;
import com.meldavo.nativenetworking.login.LoginSocialFragment;
import com.meldavo.nativenetworking.login.ResendCredentialsFragment;
import com.meldavo.utils.FragmentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A networking screen whose call the networking-API stand-in refuses: 401 (the session is no
 * longer valid) logs out and opens the log-in; 403 (the attendee is not activated) logs out
 * completely and opens the access-code request.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionErrorTest {

    @Rule
    public NetworkingSession env = new NetworkingSession();

    @Test
    public void anExpiredSessionLogsOutAndOpensTheLogIn() throws Exception {
        env.logIn("jonas.becker@northwind.example", "pipeline42");
        FragmentActivity activity = env.startMainActivity();
        // The token is replaced only after log-in succeeded, so the device still believes it holds
        // a session, and only the server side rejects the next request.
        NativeNetworkingManager.getInstance(activity).setSessionToken("expired-session");

        FragmentUtils.openAttendeesDetailViewScreen(activity, "meglink://attendees/" + NetworkingSession.LENA);
        // Each idle sleeps at least 200 ms, so the loop gives up after about 30 s. The assertion
        // below then reports the failure; the loop stops early once the log-in screen is on top.
        for (int i = 0; i < 100 && !(env.topFragment() instanceof LoginSocialFragment); i++) {
            env.idle();
        }
        assertTrue(env.topFragment() instanceof LoginSocialFragment);
        assertFalse(NativeNetworkingManager.getInstance(activity).isUserLoggedIn());
    }

    @Test
    public void anAttendeeNotActivatedIsLoggedOutAndSentToTheAccessCodeRequest() throws Exception {
        // Log-in goes through awaitBroadcast directly rather than logIn. logIn waits for the
        // details-fetched actions and for a logged attendee with this e-mail, while this test
        // expects the not-activated action.
        FragmentActivity activity = env.startMainActivity();
        // awaitBroadcast registers its receiver before running the step, so a broadcast sent
        // during execute is not missed. It throws after 200 idles without one.
        env.awaitBroadcast(() -> new EmailAndPasswordSignUpOrLoginTask(activity, "marta.nowak@quanta.example", "pending-77",
                NativeNetworkingManager.NetworkingAuthenticationType.LOGIN).execute(), "BROADCAST_ATTENDEE_NOT_ACTIVATED");

        FragmentUtils.openAttendeesDetailViewScreen(activity, "meglink://attendees/" + NetworkingSession.LENA);
        for (int i = 0; i < 100 && !(env.topFragment() instanceof ResendCredentialsFragment); i++) {
            env.idle();
        }
        assertTrue(env.topFragment() instanceof ResendCredentialsFragment);
        assertFalse(NativeNetworkingManager.getInstance(activity).isUserAuthenicated());
    }
}
