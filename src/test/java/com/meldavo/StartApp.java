/*
 * Drives the app's launcher activity under Robolectric until its screen settles, then saves a
 * picture of it and prints its texts. start() first starts the local event-platform server and
 * registers binders for the manifest's services, so that the app's bindService calls succeed, and
 * then launches the launcher activity. It then loops: it idles the main looper, follows any
 * activity the app starts inside its own package, and compares a fingerprint of the screen between
 * rounds. The fingerprint joins the visible texts from describe and collectTexts with the view
 * tree from structure.
 */
package com.meldavo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.stubserver.EventPlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way a device would start it, as the README's start command: the event-platform
 * stand-in is started, the launcher intent of the manifest starts its activity under Robolectric,
 * the main looper runs (and activities the app starts are started in turn) until the screen stops
 * changing; then the window is written to target/start-screen.png and the texts on screen are
 * printed. Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * At most 600 rounds of 250 ms looper time each, about 150 s of simulated time. After that the
     * current screen is taken even if it never settled.
     */
    private static final int MAX_ROUNDS = 600;
    /**
     * The screen counts as settled after 12 identical fingerprints in a row, about 3 s of looper
     * time (12 × 250 ms).
     */
    private static final int STABLE_ROUNDS = 12;

    @Test
    public void start() throws Exception {
        startEventServer();
        Context context = RuntimeEnvironment.getApplication();
        bindAppServices(context);
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = startActivity(launchIntent);

        String lastScreen = null;
        int stableRounds = 0;
        for (int round = 0; round < MAX_ROUNDS && stableRounds < STABLE_ROUNDS; round++) {
            // Advances the paused main looper's clock so that posted and delayed tasks run. The
            // short real sleep gives work off the main looper time to post its results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);

            // Only intents for this app's own package are followed, and following one resets the
            // settled count. Any other started intent is ignored, and the current activity stays.
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getPackageName().equals(context.getPackageName())) {
                activity = startActivity(started);
                stableRounds = 0;
                continue;
            }

            String screen = describe(activity) + structure(activity.getWindow().getDecorView());
            // Example: if rounds 5 to 16 all produce the same string, stableRounds reaches 12 at
            // round 16 and the loop ends. Any change in between sets it back to 0.
            stableRounds = screen.equals(lastScreen) ? stableRounds + 1 : 0;
            lastScreen = screen;
        }

        View decorView = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1×1, because createBitmap throws for a zero width or
        // height when the window was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decorView.getWidth(), 1), Math.max(decorView.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("=== " + activity.getClass().getName() + " (" + png.getAbsolutePath() + ")");
        System.out.println(describe(activity));
    }

    /**
     * The event-platform stand-in on the port the bundled app configuration names (setting
     * stub.server.port / STUB_SERVER_PORT, as at build time); one already running there is used.
     */
    private static void startEventServer() {
        // The system property wins, and the environment variable is only its default. An empty or
        // missing value falls back to EventPlatformServer.DEFAULT_PORT. A non-numeric value throws
        // NumberFormatException, which is not caught here and ends the run.
        String port = System.getProperty("stub.server.port", System.getenv("STUB_SERVER_PORT"));
        try {
            EventPlatformServer server = new EventPlatformServer(new File("src/main/event-sources"), new File("src/main/sql/event_schema.sql"),
                    new File("build/event_assets.py"), port == null || port.isEmpty() ? EventPlatformServer.DEFAULT_PORT : Integer.parseInt(port));
            server.start();
            System.out.println("Event platform stand-in at " + server.getUrl());
        } catch (IOException e) {
            // An IOException from building or starting the server, such as the port already being
            // taken, is only reported. The run goes on against whatever serves that port.
            System.out.println("Event platform stand-in not started here (" + e.getMessage() + "); using the one on that port");
        }
    }

    /**
     * The system's part of bindService: each service the manifest declares is created and its
     * binder handed to the activities that bind to it.
     */
    @SuppressWarnings("unchecked")
    public static void bindAppServices(Context context) throws Exception {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
        // services is null when the manifest declares none, so there is nothing to register.
        if (packageInfo.services == null) {
            return;
        }
        for (ServiceInfo serviceInfo : packageInfo.services) {
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(serviceInfo.name);
            Service service = Robolectric.setupService(serviceClass);
            ComponentName componentName = new ComponentName(context, serviceClass);
            // The binder is registered under the component name, so a later bindService for that
            // component in this application receives this instance. A null binder registers
            // nothing.
            IBinder binder = service.onBind(new Intent().setComponent(componentName));
            if (binder != null) {
                shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindService(componentName, binder);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity startActivity(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // already on screen.
        return controller.setup().get();
    }

    private static String describe(Activity activity) {
        List<String> texts = new ArrayList<String>();
        texts.add("title: " + activity.getTitle());
        collectTexts(activity.getWindow().getDecorView(), texts);
        // Only the most recent dialog is read, and only while it is showing, so dismissed dialogs
        // do not enter the fingerprint.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            texts.add("dialog:");
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        StringBuilder builder = new StringBuilder();
        for (String text : texts) {
            builder.append(text).append('\n');
        }
        return builder.toString();
    }

    /**
     * The views on screen, so that a screen counts as settled only when no view comes or goes (an
     * image overlay changes no text).
     */
    private static String structure(View view) {
        // identityHashCode makes a replaced view of the same class and visibility count as a
        // change, which comparing texts alone would miss.
        StringBuilder builder = new StringBuilder(view.getClass().getSimpleName()).append(System.identityHashCode(view)).append(view.getVisibility());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            builder.append('[');
            for (int i = 0; i < group.getChildCount(); i++) {
                builder.append(structure(group.getChildAt(i)));
            }
            builder.append(']');
        }
        return builder.toString();
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
