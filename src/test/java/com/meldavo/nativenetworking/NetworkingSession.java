package com.meldavo.nativenetworking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.meldavo.AppOnDevice;
import com.meldavo.MultiEventsApplication;
import com.meldavo.StartApp;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.MainActivity;
import com.meldavo.nativenetworking.communication.EmailAndPasswordSignUpOrLoginTask;
import com.meldavo.database.MySurveyState;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.user_database.UserDatabaseHelper;
import com.meldavo.nativenetworking.list.AttendeesSyncManager;
import com.meldavo.stubserver.EventPlatformServer;
import com.meldavo.utils.FragmentUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * For the networking tests (a JUnit rule): the event-platform stand-in (event platform, networking
 * API and sign-in services) on a free port over a copy of the event sources, the app configured
 * and the bundled event opened as on a first launch, an attendee logged in through the app's own
 * log-in task, and the MainActivity that opening the event starts, to show the screens in.
 */
public class NetworkingSession extends ExternalResource {

    public static final String EVENT = "5f1c2a9e-bd27-4c1e-9a51-0b7e3d2a1001";
    public static final String NETWORK = "net-bigdataai-7e21";
    /** Attendees of src/main/event-sources/networking/net-bigdataai-7e21.json. */
    public static final String LENA = "6d0f8a52-1c3b-4e8a-9f27-5b1e2c3d4001";
    public static final String JONAS = "6d0f8a52-1c3b-4e8a-9f27-5b1e2c3d4002";
    public static final String AMIRA = "6d0f8a52-1c3b-4e8a-9f27-5b1e2c3d4003";

    /**
     * Waits for the end of FetchLoggedAttendeeDetailsFromServerTask. On a first log-in its second
     * request has no logged attendee yet and reports a failure, though the attendee was set.
     */
    public static final String[] DETAILS_FETCHED = {"DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_FETCHED_FROM_SERVER",
            "BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_FAILURE"};

    /** A step of a test that makes the app send a broadcast. */
    public interface Step {
        void run() throws Exception;
    }

    private final String extraTimeSpan;
    private final TemporaryFolder temp = new TemporaryFolder();
    private EventPlatformServer server;
    public Context context;
    public MainActivity activity;
    private Activity launcher;

    public NetworkingSession() {
        this(null);
    }

    /** extraTimeSpan: a further meeting time span of the event (JSON), added to the copied seed. */
    public NetworkingSession(String extraTimeSpan) {
        this.extraTimeSpan = extraTimeSpan;
    }

    @Override
    protected void before() throws Throwable {
        temp.create();
        context = RuntimeEnvironment.getApplication();
        // Each test has a fresh app; the app's singletons of the last test still hold its
        // database, context, configuration and server.
        AppOnDevice.forgetSingletons();
        ReflectionHelpers.setStaticField(MySurveyState.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(MySurveyState.class, "lastUUID", null);
        context.deleteDatabase(ReflectionHelpers.<String>getStaticField(UserDatabaseHelper.class, "DATABASE_NAME"));

        File sources = new File(temp.getRoot(), "event-sources");
        FileUtils.copyDirectory(new File("src/main/event-sources"), sources);
        if (extraTimeSpan != null) {
            File seed = new File(sources, "networking/" + NETWORK + "-meetings.json");
            JSONObject meetings = new JSONObject(FileUtils.readFileToString(seed, StandardCharsets.UTF_8));
            meetings.getJSONObject("events").getJSONObject(EVENT).getJSONArray("event_time_spans").put(new JSONObject(extraTimeSpan));
            FileUtils.writeStringToFile(seed, meetings.toString(), StandardCharsets.UTF_8);
        }
        server = new EventPlatformServer(sources, new File("src/main/sql/event_schema.sql"), new File("build/event_assets.py"), 0);
        server.start();
        System.setProperty("stub.signin.url", server.getUrl() + "/signin");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");

        File appConfiguration = new File(MultiEventsApplication.getInstance().getExternalAppConfigStoragePath());
        EventsManager eventsManager = EventsManager.getInstance();
        eventsManager.setContext(context);
        eventsManager.setAppConfigurationDirectory(appConfiguration);
        eventsManager.setEventsContentDirectory(new File(MultiEventsApplication.getInstance().getExternalEventContentStoragePath()));
        eventsManager.setEventsContentBundleFilePathInAssets("android_events_content.tar");
        eventsManager.setEventsConfigurationPackageFilePathInAssets("android_app_config.tar");
        eventsManager.extractAppConfigurationPackage(true);
        server.pointAppConfigurationAtServer(appConfiguration);
        eventsManager.loadDynamicAppConfiguration();
        eventsManager.prepareEvents();
        eventsManager.extractBundledEventsContentPackages();
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
        for (Event event : eventsManager.getEvents()) {
            if (EVENT.equals(event.getUuid())) {
                FragmentUtils.launchEvent(event, launcher, null);
            }
        }
    }

    @Override
    protected void after() {
        server.stop();
        temp.delete();
        try {
            AppOnDevice.forgetSingletons();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUrl() {
        return server.getUrl();
    }

    /**
     * Logs in with e-mail and password as the log-in screen does, until the attendee's details
     * arrived.
     */
    public void logIn(final String email, final String password) throws Exception {
        awaitBroadcast(new Step() {
            @Override
            public void run() {
                new EmailAndPasswordSignUpOrLoginTask(context, email, password,
                        NativeNetworkingManager.NetworkingAuthenticationType.LOGIN).execute();
            }
        }, DETAILS_FETCHED);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EventsManager.getInstance().getLoggedAttendee() != null
                        && email.equals(EventsManager.getInstance().getLoggedAttendee().getEmail());
            }
        });
    }

    /** The attendee list's sync, as the attendees screen starts it, until the attendee is stored. */
    public void syncAttendees(final String attendeeUuid) throws Exception {
        AttendeesSyncManager.getInstance(context).sync();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AttendeeQueries.getInstance(context).getAttendee(attendeeUuid) != null;
            }
        });
    }

    /** The session token the app holds after logging in. */
    public String appToken() {
        return NativeNetworkingManager.getInstance(context).getSessionToken();
    }

    public MainActivity startMainActivity() throws Exception {
        StartApp.bindAppServices(context);
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    /** The screen MainActivity shows last. */
    public BaseFragment topFragment() {
        return FragmentUtils.getLastFragmentFromStack(activity);
    }

    /** Lets background work finish a little and runs what it posted to the main looper. */
    public void idle() throws InterruptedException {
        Thread.sleep(200);
        step();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the tasks and requests a screen started on opening finish. */
    public void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            step();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper (the app's tasks and requests answer on it) until the condition holds. */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            step();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the app has sent one of the actions, or fails after 40 s. */
    public Intent awaitBroadcast(String... actions) throws Exception {
        return awaitBroadcast(null, actions);
    }

    /** Takes the step, then runs the main looper until the app has sent one of the actions. */
    public Intent awaitBroadcast(Step step, String... actions) throws Exception {
        final List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        };
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        try {
            if (step != null) {
                step.run();
            }
            for (int i = 0; i < 200 && received.isEmpty(); i++) {
                idle();
            }
        } finally {
            context.unregisterReceiver(receiver);
        }
        if (received.isEmpty()) {
            throw new AssertionError("no broadcast " + Arrays.toString(actions));
        }
        return received.get(0);
    }

    /** A call to the networking stand-in as another attendee's app would make it. */
    public JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/v1/networks/" + NETWORK + "/" + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("X-Session-Token", token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while (in != null && (n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        JSONObject answer = text.startsWith("{") ? new JSONObject(text) : new JSONObject().put("items", new org.json.JSONArray(text.isEmpty() ? "[]" : text));
        return answer.put("status", connection.getResponseCode());
    }

    /** The session token of another attendee, as its own app would log in. */
    public String tokenOf(String email, String password) throws Exception {
        return call("POST", "auth/email_login", null, new JSONObject().put("email", email).put("password", password)).getString("session_token");
    }
}
