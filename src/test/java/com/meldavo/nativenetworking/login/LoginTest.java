package com.meldavo.nativenetworking.login;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.meldavo.ApplicationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.NetworkingTestEnvironment;
import com.meldavo.nativenetworking.communication.EmailAndPasswordSignUpOrLoginTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public NetworkingTestEnvironment env = new NetworkingTestEnvironment();

    private static View enter(BaseFragment screen, String email, String password) {
        View view = screen.getView();
        ((TextView) view.findViewById(R.id.edtTxtEmail)).setText(email);
        ((TextView) view.findViewById(R.id.edtTxtPassword)).setText(password);
        return view;
    }

    @Test
    public void logsInWithEmailAndPassword() throws Exception {
        FragmentActivity activity = env.host();
        final View view = enter(env.show(activity, LoginUPFragment.newInstance(null, false, true), null),
                "jonas.becker@northwind.example", "pipeline42");
        env.awaitBroadcast(() -> view.findViewById(R.id.btnLoginWithEmailAndPassword).performClick(),
                NetworkingTestEnvironment.DETAILS_FETCHED);

        assertTrue(NativeNetworkingManager.getInstance(activity).isUserLoggedIn());
        assertEquals(NetworkingTestEnvironment.JONAS, EventsManager.getInstance().getLoggedAttendee().getUuid());
        assertEquals("Northwind Analytics", EventsManager.getInstance().getLoggedAttendee().getCompany());
    }

    @Test
    public void wrongPasswordIsReportedOnTheScreen() throws Exception {
        FragmentActivity activity = env.host();
        final View view = enter(env.show(activity, LoginUPFragment.newInstance(null, false, true), null),
                "jonas.becker@northwind.example", "not-the-password");
        env.awaitBroadcast(() -> view.findViewById(R.id.btnLoginWithEmailAndPassword).performClick(),
                "BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED");
        env.idle();

        assertEquals(View.VISIBLE, view.findViewById(R.id.txtVwLoginWithEmailPasswordValidationMessage).getVisibility());
        assertFalse(NativeNetworkingManager.getInstance(activity).isUserLoggedIn());
    }

    @Test
    public void accessCodeOpensTheLogInScreenWithASession() throws Exception {
        FragmentActivity activity = env.host();
        final View view = env.show(activity, AccessCodeAuthenticationFragment.newInstance(null), null).getView();
        ((TextView) view.findViewById(R.id.edt_txt_access_code)).setText("BD27-TOBI");
        env.awaitBroadcast(() -> view.findViewById(R.id.btn_authenticate).performClick(),
                "BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED");
        env.idle();

        assertEquals("BD27-TOBI", ApplicationManager.getAppSharedPreferences(activity).getString("APPLICATION_VALIDATION_CODE", null));
        assertTrue(NativeNetworkingManager.getInstance(activity).isUserAuthenicated());
        assertTrue(env.top(activity) instanceof LoginSocialFragment);
    }

    @Test
    public void passwordResendReportsAnUnknownEmailAndConfirmsAKnownOne() throws Exception {
        FragmentActivity activity = env.host();
        final View view = env.show(activity, ResendCredentialsFragment.newInstance(ResendCredentialsFragment.ResendCredentialsType.PASSWORD, null), null).getView();
        ((TextView) view.findViewById(R.id.edtTxtEmail)).setText("nobody@example.org");
        env.awaitBroadcast(() -> view.findViewById(R.id.btnResendCredentials).performClick(), "BROADCAST_PASSWORD_RESEND_FINISHED");
        env.idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.txtVwValidationMessage).getVisibility());

        ((TextView) view.findViewById(R.id.edtTxtEmail)).setText("lena.hartmann@datenwerk.example");
        env.awaitBroadcast(() -> view.findViewById(R.id.btnResendCredentials).performClick(), "BROADCAST_PASSWORD_RESEND_FINISHED");
        env.idle();
        assertTrue(env.top(activity) instanceof LoginSocialFragment);
    }

    @Test
    public void signsUpWithEmailAndPasswordAfterTheAccessCode() throws Exception {
        final FragmentActivity activity = env.host();
        env.awaitBroadcast(() -> NativeNetworkingManager.getInstance(activity).performAccessCodeAuthorization("BD27-TOBI"),
                "BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED");

        final View view = enter(env.show(activity, SignupFragment.newInstance(null), null), "tobias.klein@uni.example", "first-steps");
        env.awaitBroadcast(() -> view.findViewById(R.id.btnSignupWithEmailAndPassword).performClick(),
                "BROADCAST_SIGN_UP_WITH_EMAIL_AND_PASSWORD_FINISHED");
        env.idle();
        assertTrue(NativeNetworkingManager.getInstance(activity).isUserSignedUp());

        Object result = env.awaitBroadcast(() -> new EmailAndPasswordSignUpOrLoginTask(activity, "tobias.klein@uni.example", "first-steps",
                NativeNetworkingManager.NetworkingAuthenticationType.LOGIN).execute(),
                "BROADCAST_LOGIN_WITH_EMAIL_AND_PASSWORD_FINISHED").getSerializableExtra("BROADCAST_PARAM_RESULT");
        assertEquals(NetworkingConstants.EmailAndPasswordResult.Succeeded, result);
    }
}
