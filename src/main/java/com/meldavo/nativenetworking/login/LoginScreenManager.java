package com.meldavo.nativenetworking.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;

public class LoginScreenManager
{
    private static LoginScreenManager _instance = null;

    private SharedPreferences sharedPreferences;

    private boolean isSocialLoginEnabled = false;
    private boolean isAccessCodeRequired = false;

    private LoginScreenManager(Context context)
    {
        this.sharedPreferences = ApplicationManager.getAppSharedPreferences(context);
        this.isSocialLoginEnabled = EventsManager.getInstance().isNetworkingXingEnabled() || EventsManager.getInstance().isNetworkingLinkedinEnabled() || EventsManager.getInstance().isNetworkingFacebookEnabled();
    }

    public static LoginScreenManager getInstance(Context context)
    {
        if (_instance == null)
        {
            _instance = new LoginScreenManager(context);
        }

        return _instance;
    }

    /**
     * Opens Login screen, depending upon the login settings
     *
     * @param fragmentActivity the activity that is holding this fragment
     * @param redirectMeglink  meglink to redirect to once user is authenticated
     */
    public void openLoginScreen(FragmentActivity fragmentActivity, String redirectMeglink)
    {
        String validatedAccessCode = sharedPreferences.getString("APPLICATION_VALIDATION_CODE", null);
        // If access code is required but not validated yet, open "Access Code Authentication" screen instead
        if (isAccessCodeRequired && TextUtils.isEmpty(validatedAccessCode))
        {
            openAccessCodeValidationScreen(fragmentActivity, redirectMeglink);
        }
        else
        {
            // Otherwise show login screen
            BaseFragment loginFragment = getLoginFragment(fragmentActivity, redirectMeglink);

            FragmentLauncher.pushDetailsFragmentToBackStack(fragmentActivity, loginFragment, (loginFragment instanceof LoginUPFragment) ? "meglink://networking/login" : "meglink://networking/social_login");
        }
    }

    public BaseFragment getLoginFragment(FragmentActivity fragmentActivity, String redirectMeglink)
    {
        BaseFragment loginFragment;
        if (this.isSocialLoginEnabled)
        {
            loginFragment = LoginSocialFragment.newInstance(redirectMeglink, this.isAccessCodeRequired);
            loginFragment.setTitle(LocalizationManager.getString("screen_title_login"));
        }
        else
        {
            loginFragment = LoginUPFragment.newInstance(redirectMeglink, this.isAccessCodeRequired, this.isSocialLoginEnabled);
            loginFragment.setTitle(LocalizationManager.getString("screen_title_login"));
        }
        return loginFragment;
    }

    /**
     * Opens the Access Code Validation Screen, this screen is used to authenticate/validate Access Code provided by the user
     *
     * @param fragmentActivity the activity that is holding this fragment
     * @param redirectMeglink  meglink to redirect to once user is authenticated
     */
    public void openAccessCodeValidationScreen(FragmentActivity fragmentActivity, String redirectMeglink)
    {
        BaseFragment fragment = AccessCodeAuthenticationFragment.newInstance(redirectMeglink);
        fragment.setTitle(LocalizationManager.getString("screen_title_access_code"));

        FragmentLauncher.pushDetailsFragmentToBackStack(fragmentActivity, fragment, "meglink://networking/access_code_validation");
    }

    /**
     * Opens the Resend Credentials screen for the Access Code
     *
     * @param fragmentActivity the activity that is holding this fragment
     * @param redirectMeglink  meglink to redirect to once user is authenticated
     */
    public void openAccessCodeScreen(FragmentActivity fragmentActivity, String redirectMeglink)
    {
        BaseFragment fragment = ResendCredentialsFragment.newInstance(ResendCredentialsFragment.ResendCredentialsType.ACCESS_CODE, redirectMeglink);
        fragment.setTitle(LocalizationManager.getString("screen_title_access_code"));

        FragmentLauncher.pushDetailsFragmentToBackStack(fragmentActivity, fragment, "meglink://networking/access_code_validation");
    }

    /**
     * Opens the Access Code Resend screen, this screen is used to request a new Access Code
     *
     * @param fragmentActivity the activity that is holding this fragment
     * @param redirectMeglink  meglink to redirect to once user is authenticated
     */
    public void openAccessCodeResendScreen(FragmentActivity fragmentActivity, String redirectMeglink)
    {
        String megLink = "meglink://networking/access_code_resend";
        String title = LocalizationManager.getString("screen_title_request_access_code");
        FragmentLauncher.handleNetworkingFragment(fragmentActivity, megLink, redirectMeglink, title, true);
    }

    /**
     * Opens the Password Resend screen, this screen is used to request a new password
     *
     * @param fragmentActivity the activity that is holding this fragment
     * @param redirectMeglink  meglink to redirect to once user is authenticated
     */
    public void openPasswordResendScreen(FragmentActivity fragmentActivity, String redirectMeglink)
    {
        String megLink = "meglink://networking/password_resend";
        String title = LocalizationManager.getString("screen_title_request_password");
        FragmentLauncher.handleNetworkingFragment(fragmentActivity, megLink, redirectMeglink, title, true);
    }

    /**
     * Opens the Signup screen, which can be used by user to create a new account
     *
     * @param fragmentActivity the activity that is holding this fragment
     * @param redirectMeglink  meglink to redirect to once user is authenticated
     */
    public void openSignupScreen(FragmentActivity fragmentActivity, String redirectMeglink)
    {
        String megLink = "meglink://networking/signup";
        String title = LocalizationManager.getString("screen_title_sign_up");
        FragmentLauncher.handleNetworkingFragment(fragmentActivity, megLink, redirectMeglink, title, true);
    }

    /**
     * Opens the UP Login screen, used to directly goto Login screen
     *
     * @param fragmentActivity the activity that is holding this fragment
     * @param redirectMeglink  meglink to redirect to once user is authenticated
     */
    public void openUPLoginScreen(FragmentActivity fragmentActivity, String redirectMeglink)
    {
        LoginUPFragment fragment = LoginUPFragment.newInstance(redirectMeglink, this.isAccessCodeRequired, this.isSocialLoginEnabled);
        fragment.setTitle(LocalizationManager.getString("screen_title_login"));

        FragmentLauncher.pushDetailsFragmentToBackStack(fragmentActivity, fragment, "meglink://networking/login");
    }

    /**
     * Opens the Social Login screen, used to directly goto Social Login screen
     *
     * @param fragmentActivity the activity that is holding this fragment
     * @param redirectMeglink  meglink to redirect to once user is authenticated
     */
    public void openSocialLoginScreen(FragmentActivity fragmentActivity, String redirectMeglink)
    {
        LoginSocialFragment fragment = LoginSocialFragment.newInstance(redirectMeglink, this.isAccessCodeRequired);
        fragment.setTitle(LocalizationManager.getString("screen_title_login"));

        FragmentLauncher.pushDetailsFragmentToBackStack(fragmentActivity, fragment, "meglink://networking/social_login");
    }
}
