package com.meldavo.nativenetworking;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.github.scribejava.apis.FacebookApi;
import com.github.scribejava.apis.LinkedInApi20;
import com.github.scribejava.apis.XingApi;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.model.Token;
import com.github.scribejava.core.oauth.OAuth10aService;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.meldavo.ApplicationManager;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.availability.FetchLoggedAttendeeMeetingsAvailabilityFromServerTask;
import com.meldavo.nativenetworking.communication.AccessCodeAuthorizationTask;
import com.meldavo.nativenetworking.communication.FacebookSingupAndLoginTask;
import com.meldavo.nativenetworking.communication.LinkedInLoginAndImportTask;
import com.meldavo.nativenetworking.communication.LinkedinSingupAndLoginTask;
import com.meldavo.nativenetworking.communication.NetworkingDeviceTask;
import com.meldavo.nativenetworking.communication.OpenFacebookLoginPageTask;
import com.meldavo.nativenetworking.communication.OpenLinkedinLoginPageTask;
import com.meldavo.nativenetworking.communication.OpenXingLoginPageTask;
import com.meldavo.nativenetworking.communication.RequestAccessCodeTask;
import com.meldavo.nativenetworking.communication.RequestPasswordTask;
import com.meldavo.nativenetworking.communication.XingSignUpOrLoginTask;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.editprofile.FetchLoggedAttendeeDetailsFromServerTask;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.commons.lang3.RandomStringUtils;

public class NativeNetworkingManager {

    private static volatile NativeNetworkingManager instance = null;

    /**
     * Held weakly so the singleton does not keep an Activity alive. Once it is collected, every
     * method that reads it silently does nothing or returns false/null.
     */
    private WeakReference<Context> weakContext;

    OAuth10aService xingOAuthService;
    OAuth20Service linkedinOAuthService;
    OAuth20Service facebookOAuthService;


    private NativeNetworkingManager(Context context) {
        this.weakContext = new WeakReference<>(context);
    }

    /**
     * NativeNetworkingManager instance
     *
     * @param context Context
     * @return NativeNetworkingManager
     */
    public static NativeNetworkingManager getInstance(Context context) {
        // Only the first caller's context is ever stored; context arguments passed on later calls
        // are ignored.
        if (instance == null) {
            synchronized (NativeNetworkingManager.class) {
                if (instance == null) {
                    instance = new NativeNetworkingManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Performs Access Code authorization request
     *
     * @param accessCode String
     */
    public void performAccessCodeAuthorization(String accessCode) {
        if (this.weakContext.get() != null) {
            new AccessCodeAuthorizationTask(this.weakContext.get(), accessCode).execute();
        }
    }

    /**
     * Requests networking server for Access Code via email address
     *
     * @param emailAddress String
     */
    public void performRequestAccessCodeTask(String emailAddress) {
        if (this.weakContext.get() != null) {
            new RequestAccessCodeTask(this.weakContext.get(), emailAddress).execute();
        }
    }

    /**
     * Requests networking server for user password via email
     *
     * @param emailAddress String
     */
    public void performRequestPasswordTask(String emailAddress) {
        if (this.weakContext.get() != null) {
            new RequestPasswordTask(weakContext.get(), emailAddress).execute();
        }
    }

    /**
     * Sends a device registration request to the networking server
     */
    public void registerDeviceToNetworking() {
        if (this.weakContext.get() != null) {
            new NetworkingDeviceTask(this.weakContext.get(), NetworkingDeviceTask.ACTION.REGISTER).execute();
        }
    }

    /**
     * Sends a device unregistration request to the networking server
     */
    public void unregisterDeviceFromNetworking() {
        if (this.weakContext.get() != null) {
            new NetworkingDeviceTask(this.weakContext.get(), NetworkingDeviceTask.ACTION.UNREGISTER).execute();
        }
    }

    /**
     * Opens Social Network Login Page
     *
     * @param context       Context
     * @param authService   NetworkingAuthenticationService
     * @param authType      NetworkingAuthenticationType
     * @param redirectMeglink String
     */
    public void loginToSocialNetworkAndReturnToApplication(Context context, NetworkingAuthenticationService authService, NetworkingAuthenticationType authType, String redirectMeglink) {
        String eventIdentifier = null;
        Event event = EventsManager.getInstance().getCurrentEvent();

        if (event != null) {
            eventIdentifier = event.getIdentifier();
        }

        // Falls back to the default event when there is no current event or its identifier is
        // null. eventIdentifier may still be null after this.
        if (null == eventIdentifier) {
            event = EventsManager.getInstance().getDefaultEvent();

            if (event != null) {
                eventIdentifier = event.getIdentifier();
            }
        }

        String callBackUrl = null;
        if (authService.equals(NetworkingAuthenticationService.XING)) {
            callBackUrl = EventsManager.getInstance().getNetworkingXingCallBackUrl();
        } else if (authService.equals(NetworkingAuthenticationService.LINKEDIN)) {
            callBackUrl = EventsManager.getInstance().getNetworkingLinkedinCallBackUrl();
        } else if (authService.equals(NetworkingAuthenticationService.FACEBOOK)) {
            callBackUrl = EventsManager.getInstance().getNetworkingFacebookCallBackUrl();
        }

        String scheme;
        String authority;
        String suffix;
        if (null != callBackUrl && callBackUrl.contains("/")) {

            scheme = callBackUrl.substring(0, callBackUrl.indexOf("/") - 1);

            if (TextUtils.isEmpty(scheme)) {
                scheme = "https";
            }

            int authorityStart = callBackUrl.indexOf("/") + 2;
            int pathStart = callBackUrl.lastIndexOf("/");
            if (pathStart < authorityStart) {
                pathStart = callBackUrl.length();
            }
            authority = callBackUrl.substring(authorityStart, pathStart);
            suffix = (pathStart < callBackUrl.length()) ? callBackUrl.substring(pathStart + 1, callBackUrl.length()) : "";
            String encodedRedirectMeglink = null;
            if (!TextUtils.isEmpty(redirectMeglink)) {
                // The value is encoded once here and again by appendQueryParameter, so it appears
                // encoded twice in the built URL.
                encodedRedirectMeglink = URLEncoder.encode(redirectMeglink);
            }

            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(scheme).authority(authority).appendPath(suffix)
                    .appendQueryParameter("scheme", getApplicationScheme())
                    .appendQueryParameter("eventIdentifier", eventIdentifier)
                    .appendQueryParameter("redirectScreen", authType.name().toLowerCase(Locale.ROOT))
                    .appendQueryParameter("redirectMeglink", encodedRedirectMeglink)
                    .appendQueryParameter("service", authService.name().toLowerCase(Locale.ROOT));

            callBackUrl = uriBuilder.build().toString();

            // The built URL becomes the OAuth callback of the service created for the chosen
            // provider.
            if (authService.equals(NetworkingAuthenticationService.XING)) {
                loginToXingServer(context, callBackUrl);
            } else if (authService.equals(NetworkingAuthenticationService.LINKEDIN)) {
                loginToLinkedinServer(context, callBackUrl);
            } else if (authService.equals(NetworkingAuthenticationService.FACEBOOK)) {
                loginToFacebookServer(context, callBackUrl);
            }

        } else {
            // Shown when no callback URL is configured for the service, or it contains no "/".
            Toast.makeText(context, "Failed to create callback", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens Social Network Login Page
     *
     * @param context       Context
     * @param authService   NetworkingAuthenticationService
     * @param authType      NetworkingAuthenticationType
     * @param redirectMeglink String
     */
    public void loginToSocialNetworkAndReturnToApplication2(Context context, NetworkingAuthenticationService authService, NetworkingAuthenticationType authType, String redirectMeglink) {
        // Differs from the method above in three ways: it has no default-event fallback, it
        // handles only XING and LINKEDIN, and it does not show a toast on failure.
        String eventIdentifier = null;
        Event event = EventsManager.getInstance().getCurrentEvent();

        if (event != null) {
            eventIdentifier = event.getIdentifier();
        }

        String callBackUrl = null;
        if (authService.equals(NetworkingAuthenticationService.XING)) {
            callBackUrl = EventsManager.getInstance().getNetworkingXingCallBackUrl();
        } else if (authService.equals(NetworkingAuthenticationService.LINKEDIN)) {
            callBackUrl = EventsManager.getInstance().getNetworkingLinkedinCallBackUrl();
        }
        String scheme;
        String authority;
        // Only null is rejected here. The URL must still contain "//", because without a "/" the
        // substring index becomes negative and throws.
        if (null != callBackUrl) {
            scheme = callBackUrl.substring(0, callBackUrl.indexOf("/") - 1);

            if (TextUtils.isEmpty(scheme)) {
                scheme = "https";
            }

            authority = callBackUrl.substring(callBackUrl.indexOf("/") + 2, callBackUrl.length());
            String encodedRedirectMeglink = null;
            if (!TextUtils.isEmpty(redirectMeglink)) {
                encodedRedirectMeglink = URLEncoder.encode(redirectMeglink);
            }

            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(scheme).authority(authority)
                    .appendQueryParameter("scheme", getApplicationScheme())
                    .appendQueryParameter("eventIdentifier", eventIdentifier)
                    .appendQueryParameter("redirectScreen", authType.name().toLowerCase(Locale.ROOT))
                    .appendQueryParameter("redirectMeglink", encodedRedirectMeglink)
                    .appendQueryParameter("service", authService.name().toLowerCase(Locale.ROOT));

            callBackUrl = uriBuilder.build().toString();

            if (authService.equals(NetworkingAuthenticationService.XING)) {
                loginToXingServer(context, callBackUrl);
            } else if (authService.equals(NetworkingAuthenticationService.LINKEDIN)) {
                loginToLinkedinServer(context, callBackUrl);
            }
        }
    }

    /**
     * Sign up or login via Xing
     *
     * @param context        Context
     * @param responseParams Hashtable
     * @param type           NetworkingAuthenticationType
     */
    public void signUpOrLoginWithXing(Context context, Hashtable<String, String> responseParams, NetworkingAuthenticationType type) {

        // Save (Xing) authorization is complete in shared preferences
        ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS", false).apply();

        // The in-progress flag above is cleared even when responseParams is null.
        if (responseParams != null) {
            String oauthVerifier = responseParams.get("oauth_verifier");

            // Recreate request token from shared preferences
            Token requestToken = recreateXingRequestTokenFromSharedPreferences();

            // Create (Xing) Sign up or Login Task
            new XingSignUpOrLoginTask(context, xingOAuthService, requestToken, oauthVerifier, type).execute();
        }
    }

    /**
     * Sign up or login via Linkedin
     *
     * @param context        Context
     * @param responseParams Hashtable
     * @param type           NetworkingAuthenticationType
     */
    public void signUpOrLoginWithLinkedin(Context context, Hashtable<String, String> responseParams, NetworkingAuthenticationType type) {

        // Save (Linkedin) authorization is complete in shared preferences
        ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS", false).apply();

        // linkedinOAuthService is only assigned in loginToLinkedinServer, so this task gets null
        // unless a LinkedIn login was started in this process.
        if (responseParams != null) {
            String authorizationCode = responseParams.get("authorizationCode");

            // Create (Linkedin) Sign up or Login Task
            new LinkedinSingupAndLoginTask(context, linkedinOAuthService, authorizationCode, type).execute();
        }
    }


    /**
     * Sign up or login via Facebook
     *
     * @param context        Context
     * @param responseParams Hashtable
     * @param type           NetworkingAuthenticationType
     */
    public void signUpOrLoginWithFacebook(Context context, Hashtable<String, String> responseParams, NetworkingAuthenticationType type) {

        // Save (Facebook) authorization is complete in shared preferences
        ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_FACEBOOK_AUTHORIZATION_IN_PROGRESS", false).apply();

        // facebookOAuthService is only assigned in loginToFacebookServer.
        if (responseParams != null) {
            String authorizationCode = responseParams.get("authorizationCode");

            // Create (Facebook) Sign up or Login Task
            new FacebookSingupAndLoginTask(context, facebookOAuthService, authorizationCode, type).execute();
        }
    }

    /**
     * Login and import data via Linkedin
     *
     * @param context           Context
     * @param authorizationCode String
     * @param type              NetworkingAuthenticationType
     */
    public void loginAndImportWithLinkedIn(Context context, String authorizationCode, NetworkingAuthenticationType type) {
        // Save (Linkedin) import request is complete in shared preferences
        ApplicationManager.getAppSharedPreferences(context).edit().putBoolean("SHARED_PREFERENCE_LINKEDIN_IMPORT_IN_PROGRESS", false).apply();

        // Create (Linkedin) Login And Import Task
        new LinkedInLoginAndImportTask(context, linkedinOAuthService, authorizationCode, type).execute();
    }

    /**
     * Returns whether the user is logged in or not
     *
     * @return boolean
     */
    public boolean isUserLoggedIn() {
        return ((this.weakContext.get() != null)
                && ApplicationManager.getAppSharedPreferences(
                this.weakContext.get()).getBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", false));
    }

    /**
     * Returns whether the user has signed up or not
     *
     * @return boolean
     */
    public boolean isUserSignedUp() {
        return ((this.weakContext.get() != null)
                && ApplicationManager.getAppSharedPreferences(
                this.weakContext.get()).getBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", false));
    }

    /**
     * Returns whether the user has authenticated or not
     *
     * @return boolean
     */
    public boolean isUserAuthenicated() {
        return ((this.weakContext.get() != null)
                && ApplicationManager.getAppSharedPreferences(
                this.weakContext.get()).getBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", false));
    }

    /**
     * Fetch logged in user details from server task
     *
     * @param taskTriggeredByEditProfile boolean
     */
    public void fetchLoggedAttendeeDetailsFromServer(boolean taskTriggeredByEditProfile) {
        // The context is read again below. userIsLogged already required it to be non-null.
        if (userIsLogged()) {
            new FetchLoggedAttendeeDetailsFromServerTask(EventsManager.getInstance().getLoggedAttendee(),
                    this.weakContext.get().getApplicationContext(), taskTriggeredByEditProfile).execute();
        }
    }

    /**
     * Fetch logged in user available meeting times from server task
     */
    public void fetchLoggedAttendeeAvailableMeetingTimesFromServer(final Context context) {
        if (userIsLogged()) {
            new FetchLoggedAttendeeMeetingsAvailabilityFromServerTask(context).execute();
        }
    }

    /**
     * User is logged or not
     *
     * @return boolean
     */
    public boolean userIsLogged() {
        boolean isUserLogged = false;

        if (this.weakContext.get() != null) {
            String sessionToken = getSessionToken();
            boolean userHasSignedIn = ApplicationManager.getAppSharedPreferences(
                    this.weakContext.get()).getBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", false);
            boolean userHasLoggedIn = ApplicationManager.getAppSharedPreferences(
                    this.weakContext.get()).getBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", false);

            // The user counts as logged in when a token exists and either the sign-up or the login
            // flag is set. An empty token passes here, unlike checkSessionTokenExists in
            // NetworkingBaseFragment.
            if (sessionToken != null && (userHasSignedIn || userHasLoggedIn)) {
                isUserLogged = true;
            }
        }

        return isUserLogged;
    }

    /**
     * Returns if Attendee object represents logged attendee
     *
     * @param attendee Attendee
     * @return boolean
     */
    public boolean isLoggedAttendee(Attendee attendee) {
        Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
        // Both sides must be non-null. The logged attendee's uuid must also be non-null, or equals
        // throws.
        return (attendee != null && loggedAttendee != null && loggedAttendee.getUuid().equals(attendee.getUuid()));
    }

    /**
     * Returns if uuid is of logged attendee
     *
     * @param attendeeUuid String
     * @return boolean
     */
    public boolean isLoggedAttendee(String attendeeUuid) {
        Attendee loggedAttendee = EventsManager.getInstance().getLoggedAttendee();
        return (attendeeUuid != null && loggedAttendee != null && loggedAttendee.getUuid().equals(attendeeUuid));
    }

    /**
     * Returns if the type of authentication is signup
     *
     * @param type NetworkingAuthenticationType
     * @return boolean
     */
    public static boolean isSignUpAuthenticationType(NetworkingAuthenticationType type) {
        // type must not be null. The same applies to the two checks below.
        return type.equals(NetworkingAuthenticationType.SIGNUP);
    }

    /**
     * Returns if the type of authentication is login
     *
     * @param type NetworkingAuthenticationType
     * @return boolean
     */
    public static boolean isLoginAuthenticationType(NetworkingAuthenticationType type) {
        return type.equals(NetworkingAuthenticationType.LOGIN);
    }

    /**
     * Returns if the type of authentication is import
     *
     * @param type NetworkingAuthenticationType
     * @return boolean
     */
    public static boolean isImportType(NetworkingAuthenticationType type) {
        return type.equals(NetworkingAuthenticationType.IMPORT);
    }

    /**
     * Requests Xing server to login
     *
     * @param context     Context
     * @param callbackUrl String
     */
    private void loginToXingServer(Context context, String callbackUrl) {
        xingOAuthService = new ServiceBuilder()
                .apiKey(EventsManager.getInstance().getXingConsumerKey())
                .apiSecret(EventsManager.getInstance().getXingConsumerSecretKey())
                .callback(callbackUrl)
                .build(XingApi.instance());

        // Start (Xing) login page task
        new OpenXingLoginPageTask(context, xingOAuthService).execute();
    }

    /**
     * Requests Linkedin service to login
     *
     * @param context     Context
     * @param callbackUrl String
     */
    private void loginToLinkedinServer(Context context, String callbackUrl) {
        // The state is persisted and reused, so repeated LinkedIn logins send the same value until
        // the preference is removed.
        String linkedinState = ApplicationManager.getAppSharedPreferences(context).getString("SHARED_PREFERENCE_LINKEDIN_STATE", null);
        if (TextUtils.isEmpty(linkedinState)) {
            // 21 characters of ASCII letters and digits from SecureRandom. A start and end of 0
            // let the library pick the range.
            linkedinState = RandomStringUtils.random(21, 0, 0, true, true, null, new SecureRandom());
            ApplicationManager.getAppSharedPreferences(context).edit().putString("SHARED_PREFERENCE_LINKEDIN_STATE", linkedinState).apply();
        }
        String token = EventsManager.getInstance().getLinkedinConsumerKey();
        String secret = EventsManager.getInstance().getLinkedinConsumerSecretKey();
        token = "CLIENT_ID_PLACEHOLDER";
        secret = "CLIENT_SECRET_PLACEHOLDER";

        linkedinOAuthService = new ServiceBuilder()
                .apiKey(token)
                .scope("r_basicprofile")
                .state(linkedinState)
                .apiSecret(secret)
                .callback(callbackUrl).build(LinkedInApi20.instance());

        // Start (Linkedin) login page task
        new OpenLinkedinLoginPageTask(context, linkedinOAuthService).execute();
    }


    /**
     * Requests Facebook service to login
     *
     * @param context     Context
     * @param callbackUrl String
     */
    private void loginToFacebookServer(Context context, String callbackUrl) {
        // Facebook keeps its own state under a separate preference key. It is generated and reused
        // the same way as the LinkedIn state.
        String linkedinState = ApplicationManager.getAppSharedPreferences(context).getString("SHARED_PREFERENCE_FACEBOOK_STATE", null);
        if (TextUtils.isEmpty(linkedinState)) {
            linkedinState = RandomStringUtils.random(21, 0, 0, true, true, null, new SecureRandom());
            ApplicationManager.getAppSharedPreferences(context).edit().putString("SHARED_PREFERENCE_FACEBOOK_STATE", linkedinState).apply();
        }
        String token = EventsManager.getInstance().getFacebookConsumerKey();
        String secret = EventsManager.getInstance().getFacebookConsumerSecretKey();
        token = "CLIENT_ID_PLACEHOLDER";
        secret = "CLIENT_SECRET_PLACEHOLDER";

        facebookOAuthService = new ServiceBuilder()
                .apiKey(token)
                .scope("email")
                .state(linkedinState)
                .apiSecret(secret)
                .callback(callbackUrl).build(FacebookApi.instance());

        // Start (Facebook) login page task
        new OpenFacebookLoginPageTask(context, facebookOAuthService).execute();
    }

    /**
     * Recreates Xing request token from shared preferences
     *
     * @return Token
     */
    private Token recreateXingRequestTokenFromSharedPreferences() {
        Token token = null;

        if (this.weakContext.get() != null) {
            String tokenToken = ApplicationManager.getAppSharedPreferences(this.weakContext.get()).getString("SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN", null);
            String secretToken = ApplicationManager.getAppSharedPreferences(this.weakContext.get()).getString("SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET", null);
            // A Token is created even when both stored values are missing, in which case both of
            // its fields are null.
            token = new Token(tokenToken, secretToken);
        }

        return token;
    }

    /**
     * Returns application unique scheme postfix of which will be set in callback url
     *
     * @return String
     */
    public String getApplicationScheme() {
        String appName = NetworkingUtils.getApplicationName();
        String meg = "meg";
        // For an application name "expo", this returns "meg-expo".
        String appUrl = String.format("%s-%s", meg, appName);
        return appUrl;
    }

    /**
     * Returns session token
     *
     * @return String
     */
    public String getSessionToken() {
        return (this.weakContext.get() == null) ? null : ApplicationManager.getAppSharedPreferences(
                this.weakContext.get()).getString("SHARED_PREFERENCE_KEY_SESSION_TOKEN", null);
    }

    /**
     * Set session token
     *
     * @param userToken String
     */
    public void setSessionToken(String userToken) {
        if (this.weakContext.get() != null) {
            ApplicationManager.getAppSharedPreferences(this.weakContext.get()).edit()
                    .putString("SHARED_PREFERENCE_KEY_SESSION_TOKEN",
                            userToken).apply();
        }
    }

    /**
     * Returns api host
     *
     * @return String
     */
    public String getApiHost() {
        return EventsManager.getInstance().getNetworkApiHost();
    }

    /**
     * Returns api key
     *
     * @return String
     */
    public String getApiKey() {
        return EventsManager.getInstance().getNetworkApiKey();
    }

    /**
     * Possible authentication types when user has to login to a social network
     */
    public enum NetworkingAuthenticationType {
        /**
         * To begin authentication process on logging to server
         */
        LOGIN,
        /**
         * To begin authentication process on signing up to server
         */
        SIGNUP,
        /**
         * To begin authentication process on login on server and importing linkedin data
         */
        IMPORT
    }

    /**
     * Possible social network service type
     */
    public enum NetworkingAuthenticationService {
        /**
         * When user chooses Linkedin service
         */
        LINKEDIN,
        /**
         * When user chooses Xing service
         */
        XING,
        /**
         * When user chooses Facebook service
         */
        FACEBOOK,
    }
}
