package com.meldavo.nativenetworking;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.widget.FrameLayout;

import com.meldavo.AppOnDevice;
import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.communication.EmailAndPasswordSignUpOrLoginTask;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.stubserver.EventPlatformServer;

import org.apache.commons.io.FileUtils;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The networking tests' world: the stand-in server (event platform, networking API and sign-in
 * services) in this process on a free port, the bundled app configuration pointed at it and its
 * first event opened, and the app's singletons of an earlier test forgotten.
 */
public class NetworkingTestEnvironment extends ExternalResource {

    /** Attendees of src/main/event-sources/networking/net-bigdataai-7e21.json. */
    public static final String JONAS = "6d0f8a52-1c3b-4e8a-9f27-5b1e2c3d4002";
    public static final String AMIRA = "6d0f8a52-1c3b-4e8a-9f27-5b1e2c3d4003";
    public static final String LENA = "6d0f8a52-1c3b-4e8a-9f27-5b1e2c3d4001";

    private final TemporaryFolder temp = new TemporaryFolder();
    private EventPlatformServer server;
    public Context context;

    @Override
    protected void before() throws Throwable {
        temp.create();
        AppOnDevice.forgetSingletons();
        server = new EventPlatformServer(new File("src/main/event-sources"), new File("src/main/sql/event_schema.sql"),
                new File("build/event_assets.py"), 0);
        server.start();
        System.setProperty("stub.signin.url", server.getUrl() + "/signin");

        context = RuntimeEnvironment.getApplication();
        bindAppServices();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        File configuration = new File(temp.getRoot(), "android_app_config/config.json");
        String config = FileUtils.readFileToString(new File("src/main/event-sources/android_app_config/config.json"), StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(configuration, config.replace("@SERVER_URL@", server.getUrl()), StandardCharsets.UTF_8);
        EventsManager events = EventsManager.getInstance();
        events.setContext(context);
        events.setAppConfigurationDirectory(temp.getRoot());
        events.loadDynamicAppConfiguration();
        events.prepareEvents();
        events.setCurrentEvent(events.getEventWithIdentifier("bigdata2027"));
        assertNotNull(events.getCurrentEvent());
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

    /** An activity holding the app's drawer and fragment container, as MainActivity does. */
    public FragmentActivity host() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        int theme = StylesAndThemesUtils.getApplicationStyle();
        if (theme != -1) {
            controller.get().setTheme(theme);
        }
        FragmentActivity activity = controller.setup().get();
        DrawerLayout drawer = new DrawerLayout(activity);
        drawer.setId(R.id.drawer_layout);
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.fragment_container);
        drawer.addView(container);
        activity.setContentView(drawer);
        return activity;
    }

    /** Opens the fragment the way the app opens its screens and lets it start. */
    public BaseFragment show(FragmentActivity activity, BaseFragment fragment, String meglink) throws Exception {
        FragmentLauncher.pushDetailsFragmentToBackStack(activity, fragment, meglink);
        idle();
        return top(activity);
    }

    public BaseFragment top(FragmentActivity activity) {
        return FragmentUtils.getLastFragmentFromStack(activity);
    }

    /** Logs in through the app's e-mail log-in task and waits until the attendee's details arrived. */
    public void logIn(final String email, final String password) throws Exception {
        awaitBroadcast(new Step() {
            @Override
            public void run() {
                new EmailAndPasswordSignUpOrLoginTask(context, email, password, NativeNetworkingManager.NetworkingAuthenticationType.LOGIN).execute();
            }
        }, DETAILS_FETCHED);
    }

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

    /** Runs the main looper until the app has sent one of the actions, or fails after 10 s. */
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
            throw new AssertionError("no broadcast " + java.util.Arrays.toString(actions));
        }
        return received.get(0);
    }

    /** Lets background work finish a little and runs what it posted to the main looper. */
    public void idle() throws InterruptedException {
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The system's part of bindService: the services the manifest declares are created and bound. */
    @SuppressWarnings("unchecked")
    private void bindAppServices() throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo serviceInfo : info.services != null ? info.services : new ServiceInfo[0]) {
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(serviceInfo.name);
            ComponentName name = new ComponentName(context, serviceClass);
            IBinder binder = Robolectric.setupService(serviceClass).onBind(new Intent().setComponent(name));
            if (binder != null) {
                shadowOf((Application) context).setComponentNameAndServiceForBindService(name, binder);
            }
        }
    }

}
