/*
 * Exercises the log-in screens: logging in by e-mail and password from the drawer, a wrong
 * password, an access code, a password resend for an unknown and a known e-mail, and a sign-up in
 * a bare host activity. Each test fills fields through enter() or setText, presses the screen's
 * button inside awaitBroadcast so the finished broadcast is not missed, idles, and then checks the
 * top fragment, the visible validation message or the NativeNetworkingManager state. plainHost()
 * builds the activity that only the sign-up test uses.
 */
package com.meldavo.nativenetworking.login;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldavo.ApplicationManager;
import com.meldavo.R;
import com.meldavo.StartApp;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingSession;
import com.meldavo.nativenetworking.communication.EmailAndPasswordSignUpOrLoginTask;
import com.meldavo.nativenetworking.list.AttendeesTabFragment;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.StylesAndThemesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The log-in screens against the networking-API stand-in: e-mail and password, access code,
 * password resend, sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public NetworkingSession env = new NetworkingSession();

    /**
     * Fills the e-mail and password fields and returns the view so the caller can press that
     * screen's own button.
     */
    private static View enter(BaseFragment screen, String email, String password) {
        View view = screen.getView();
        ((TextView) view.findViewById(R.id.edtTxtEmail)).setText(email);
        ((TextView) view.findViewById(R.id.edtTxtPassword)).setText(password);
        return view;
    }

    /**
     * An activity holding the app's drawer and fragment container, as MainActivity does, for the
     * sign-up: in MainActivity a sign-up opens the profile editor, made before the new attendee's
     * details arrive, whose survey section then reads the missing attendee (NullPointerException).
     */
    private static FragmentActivity plainHost() {
        // The theme is set before setup() so it is in place when the activity is created and the
        // views are inflated; -1 means there is no app style to apply.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        int theme = StylesAndThemesUtils.getApplicationStyle();
        if (theme != -1) {
            controller.get().setTheme(theme);
        }
        FragmentActivity activity = controller.setup().get();
        DrawerLayout drawer = new DrawerLayout(activity);
        // The container gets the app's drawer and fragment-container ids, so the app's fragment
        // code, which looks these ids up, can place its screens here.
        drawer.setId(R.id.drawer_layout);
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.fragment_container);
        drawer.addView(container);
        activity.setContentView(drawer);
        return activity;
    }

    @Test
    public void logsInWithEmailAndPasswordFromTheDrawer() throws Exception {
        FragmentActivity activity = env.startMainActivity();
        // The drawer's log-in item opens the social log-in, whose switch opens the e-mail form.
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.menu_list);
        // Every menu child whose location contains "login" is clicked; its group is expanded
        // first, because only a child of an expanded group has a flat list position.
        for (int group = 0; group < menu.getExpandableListAdapter().getGroupCount(); group++) {
            for (int child = 0; child < menu.getExpandableListAdapter().getChildrenCount(group); child++) {
                if (((MenuShortcutItem) menu.getExpandableListAdapter().getChild(group, child)).getLocation().contains("login")) {
                    menu.expandGroup(group);
                    menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
                }
            }
        }
        env.idle();
        env.topFragment().getView().findViewById(R.id.btnUPLoginSwitch).performClick();
        env.idle();
        final View view = enter(env.topFragment(), "jonas.becker@northwind.example", "pipeline42");
        // The log-in test waits for the details-fetched broadcast rather than the log-in one, so
        // the logged attendee's company is already known when it is checked.
        env.awaitBroadcast(() -> view.findViewById(R.id.btnLoginWithEmailAndPassword).performClick(),
                NetworkingSession.DETAILS_FETCHED);
        env.idle();
        assertTrue(env.topFragment() instanceof AttendeesTabFragment);

        assertTrue(NativeNetworkingManager.getInstance(activity).isUserLoggedIn());
        assertEquals(NetworkingSession.JONAS, EventsManager.getInstance().getLoggedAttendee().getUuid());
        assertEquals("Northwind Analytics", EventsManager.getInstance().getLoggedAttendee().getCompany());
    }

    @Test
    public void wrongPasswordIsReportedOnTheScreen() throws Exception {
        FragmentActivity activity = env.startMainActivity();
        // The log-in screen is opened straight through LoginScreenManager, not through the drawer.
        LoginScreenManager.getInstance(activity).openUPLoginScreen(activity, null);
        env.idle();
        final View view = enter(env.topFragment(), "jonas.becker@northwind.example", "not-the-password");
        env.awaitBroadcast(() -> view.findViewById(R.id.btnLoginWithEmailAndPassword).performClick(),
                "BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED");
        env.idle();

        // The failed log-in must leave the user on the screen with its validation message visible.
        assertEquals(View.VISIBLE, view.findViewById(R.id.txtVwLoginWithEmailPasswordValidationMessage).getVisibility());
        assertFalse(NativeNetworkingManager.getInstance(activity).isUserLoggedIn());
    }

    @Test
    public void accessCodeOpensTheLogInScreenWithASession() throws Exception {
        FragmentActivity activity = env.startMainActivity();
        LoginScreenManager.getInstance(activity).openAccessCodeValidationScreen(activity, null);
        env.idle();
        final View view = env.topFragment().getView();
        ((TextView) view.findViewById(R.id.edt_txt_access_code)).setText("BD27-TOBI");
        env.awaitBroadcast(() -> view.findViewById(R.id.btn_authenticate).performClick(),
                "BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED");
        env.idle();

        // The accepted code is kept in the app's shared preferences under
        // APPLICATION_VALIDATION_CODE. The app is then authenticated but no user is logged in yet,
        // and the social log-in screen follows.
        assertEquals("BD27-TOBI", ApplicationManager.getAppSharedPreferences(activity).getString("APPLICATION_VALIDATION_CODE", null));
        assertTrue(NativeNetworkingManager.getInstance(activity).isUserAuthenicated());
        assertTrue(env.topFragment() instanceof LoginSocialFragment);
    }

    @Test
    public void passwordResendReportsAnUnknownEmailAndConfirmsAKnownOne() throws Exception {
        FragmentActivity activity = env.startMainActivity();
        LoginScreenManager.getInstance(activity).openPasswordResendScreen(activity, null);
        env.idle();
        final View view = env.topFragment().getView();
        ((TextView) view.findViewById(R.id.edtTxtEmail)).setText("nobody@example.org");
        // The unknown address leaves the resend screen open with its message shown, so the same
        // view is reused for the second try.
        env.awaitBroadcast(() -> view.findViewById(R.id.btnResendCredentials).performClick(), "BROADCAST_PASSWORD_RESEND_FINISHED");
        env.idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.txtVwValidationMessage).getVisibility());

        ((TextView) view.findViewById(R.id.edtTxtEmail)).setText("lena.hartmann@datenwerk.example");
        env.awaitBroadcast(() -> view.findViewById(R.id.btnResendCredentials).performClick(), "BROADCAST_PASSWORD_RESEND_FINISHED");
        env.idle();
        // A known address moves on to the social log-in screen.
        assertTrue(env.topFragment() instanceof LoginSocialFragment);
    }

    @Test
    public void signsUpWithEmailAndPasswordAfterTheAccessCode() throws Exception {
        // Without MainActivity the app services are bound by hand, and the access code is sent
        // before the sign-up, as the app's flow requires.
        StartApp.bindAppServices(env.context);
        final FragmentActivity activity = plainHost();
        env.awaitBroadcast(() -> NativeNetworkingManager.getInstance(activity).performAccessCodeAuthorization("BD27-TOBI"),
                "BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED");

        // The app has no route to the sign-up screen (LoginScreenManager.openSignupScreen's link
        // makes no fragment in FragmentLauncher.handleNetworkingFragment): it is pushed as is, in
        // a plain host, since in MainActivity the profile editor that a sign-up opens fails.
        FragmentLauncher.pushDetailsFragmentToBackStack(activity, SignupFragment.newInstance(null), null);
        env.idle();
        // The pushed sign-up fragment is taken as the last one on the stack, since the plain host
        // has no other screens.
        final View view = enter(FragmentUtils.getLastFragmentFromStack(activity), "tobias.klein@uni.example", "first-steps");
        env.awaitBroadcast(() -> view.findViewById(R.id.btnSignupWithEmailAndPassword).performClick(),
                "BROADCAST_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED");
        env.idle();
        assertTrue(NativeNetworkingManager.getInstance(activity).isUserSignedUp());

        // Logging in afterwards with the same credentials, through the task directly, proves that
        // the sign-up created a working account.
        Object result = env.awaitBroadcast(() -> new EmailAndPasswordSignUpOrLoginTask(activity, "tobias.klein@uni.example", "first-steps",
                NativeNetworkingManager.NetworkingAuthenticationType.LOGIN).execute(),
                "BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED").getSerializableExtra("BROADCAST_PARAM_RESULT");
        assertEquals(NetworkingConstants.EmailAndPasswordResult.Succeeded, result);
    }
}
