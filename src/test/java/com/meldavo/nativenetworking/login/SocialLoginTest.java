package com.meldavo.nativenetworking.login;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Social log-in through the sign-in stand-in: the provider page opens in the app's web view, the
 * stand-in member approves, the callback page sends the browser back into the app and the
 * networking API logs in the attendee who has that account.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    @Rule
    public NetworkingSession env = new NetworkingSession();

    @Test
    public void logsInWithLinkedinThroughTheSignInStandIn() throws Exception {
        assertEquals(NetworkingConstants.LinkedinAccessTokenResult.Succeeded,
                signInWith(R.id.btnLoginWithLinkedin, "BROADCAST_LOGIN_WITH_LINKEDIN_FINISHED"));
        assertEquals(NetworkingSession.AMIRA, EventsManager.getInstance().getLoggedAttendee().getUuid());
    }

    @Test
    public void logsInWithXingThroughTheSignInStandIn() throws Exception {
        assertEquals(NetworkingConstants.XingAccessTokenResult.Succeeded,
                signInWith(R.id.btnLoginWithXing, "BROADCAST_LOGIN_WITH_XING_FINISHED"));
        assertEquals(NetworkingSession.AMIRA, EventsManager.getInstance().getLoggedAttendee().getUuid());
    }

    @Test
    public void logsInWithFacebookThroughTheSignInStandIn() throws Exception {
        assertEquals(NetworkingConstants.FacebookAccessTokenResult.Succeeded,
                signInWith(R.id.btnLoginWithFacebook, "BROADCAST_LOGIN_WITH_FACEBOOK_FINISHED"));
        assertEquals(NetworkingSession.AMIRA, EventsManager.getInstance().getLoggedAttendee().getUuid());
    }

    /** Taps the service's button on the social log-in screen and goes through its sign-in pages. */
    private Object signInWith(int button, String finished) throws Exception {
        FragmentActivity activity = env.startMainActivity();
        LoginScreenManager.getInstance(activity).openSocialLoginScreen(activity, null);
        env.idle();
        env.topFragment().getView().findViewById(button).performClick();
        for (int i = 0; i < 100 && !env.topFragment().getClass().getSimpleName().equals("WebviewFragment"); i++) {
            env.idle();
        }

        // The web view is asked to leave the provider page for the app's own address, as its
        // browser would be once the sign-in pages have redirected there.
        final WebView webView = findWebView(env.topFragment().getView());
        final String appAddress = followRedirects(env.topFragment().getFragmentMegLink());
        assertTrue(appAddress, appAddress.startsWith("meg-"));
        Object result = env.awaitBroadcast(() -> shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, appAddress),
                finished).getSerializableExtra("BROADCAST_PARAM_RESULT");
        for (int i = 0; i < 100 && EventsManager.getInstance().getLoggedAttendee() == null; i++) {
            env.idle();
        }
        return result;
    }

    private static String followRedirects(String address) throws Exception {
        while (!address.startsWith("meg-")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setInstanceFollowRedirects(false);
            assertEquals(address, 302, connection.getResponseCode());
            address = connection.getHeaderField("Location");
            connection.disconnect();
        }
        return address;
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
