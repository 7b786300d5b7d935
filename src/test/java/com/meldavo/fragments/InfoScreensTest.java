/*
 * Checks the bundled event's information screens by following the links its menu uses and reading
 * the views each shows. The more tab is a spinner: choosing an entry puts a fragment in the tab's
 * child container, except for a phone entry, which starts the dialer. The contact, licences and
 * settings screens are checked for texts, titles and one action each. A last test counts launcher
 * starts up to the configured app rating frequency and checks the rate prompt and its neutral
 * button. After each test the current event is cleared and the content provider's database closed.
 */
package com.meldavo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.licenses.LicenseFragment;
import com.meldavo.listview.ContentScreens;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.MainActivity;
import com.meldavo.provider.MultiEventContentProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The bundled event's information screens as its menu opens them: the more tab and its entries
 * (detail, web page, phone), the contact screen, the licences and the settings; and the app's
 * rate prompt after the configured number of starts.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @After
    public void stop() {
        // Clearing the current event and closing the database keeps one test's open event from
        // carrying into the next.
        EventsManager.getInstance().setCurrentEvent(null);
        MultiEventContentProvider.closeDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * Selects a more-tab entry and returns the fragment then in the tab's child container. For an
     * entry that starts an activity in place of a fragment, that is whatever the container held
     * before.
     */
    private static Fragment entry(Fragment moreTab, int position) throws InterruptedException {
        Spinner spinner = (Spinner) moreTab.getView().findViewById(R.id.more_tab_spinner);
        // Selecting a position fires the spinner's listener, which swaps the child fragment.
        spinner.setSelection(position);
        // A second of looper time lets the child fragment transaction and its view setup run.
        ContentScreens.idle(1000);
        // Looks in the tab's child fragment manager, not the activity's, because the entries are
        // nested fragments.
        return moreTab.getChildFragmentManager().findFragmentById(R.id.more_tab_spinner_content);
    }

    @Test
    public void theMoreTabListsItsEntriesAndShowsEachByItsType() throws Exception {
        MainActivity activity = ContentScreens.openBundledEvent();
        Fragment moreTab = ContentScreens.open(activity, "meglink://more_tab/collection");
        // Links to the more tab's collection show the spinner screen, not a list.
        assertTrue(String.valueOf(moreTab), moreTab instanceof MoreTabSpinnerFragment);
        Spinner spinner = (Spinner) moreTab.getView().findViewById(R.id.more_tab_spinner);
        // rows renders every adapter row with the spinner as parent; positions 0 to 3 below follow
        // this order.
        assertEquals("[About the event, Event website, Hotline, Venue plan]", ContentScreens.rows(spinner.getAdapter(), spinner).toString());

        // a detail entry: its own detail screen with its description
        Fragment about = entry(moreTab, 0);
        // A detail entry gets the same sectioned detail screen as other content.
        assertTrue(String.valueOf(about), about instanceof DetailViewWithSectionsFragment);
        String aboutTexts = ContentScreens.texts(about.getView());
        // The texts are joined by "|", so the title shows as the first field, followed by the
        // description.
        assertTrue(aboutTexts, aboutTexts.startsWith("About the event|") && aboutTexts.contains("Two days of talks, workshops and an exhibition."));

        // a link entry: the web page, as the menu's web links open it
        Fragment website = entry(moreTab, 1);
        assertTrue(String.valueOf(website), website instanceof WebviewFragment);
        WebView page = (WebView) website.getView().findViewById(R.id.webview);
        // The web entry's configured URL is the page the WebView last loaded.
        assertEquals("https://www.example.org/bigdata2027", shadowOf(page).getLastLoadedUrl());

        // a phone entry: the dialer
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens started before
        }
        // The return value is not used: a phone entry starts an activity and leaves no fragment to
        // check.
        entry(moreTab, 2);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // Dial, not call, so the user still confirms the number in the dialer.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49 30 5550001", dial.getData().toString());
    }

    @Test
    public void contactLicencesAndSettingsShowTheirTexts() throws Exception {
        MainActivity activity = ContentScreens.openBundledEvent();

        // The general/meg link opens the contact screen.
        Fragment contact = ContentScreens.open(activity, "meglink://general/meg");
        assertTrue(String.valueOf(contact), contact instanceof ContactMEGFragment);
        // Each visible text of the screen, in view order: intro, then the three action labels.
        assertEquals("Questions about the app? We are glad to help.|Contact us|Visit our website|Save to contacts", ContentScreens.texts(contact.getView()));
        // Opening the screen also sets the activity title.
        assertEquals("Contact", activity.getTitle().toString());
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens started before
        }
        // The save button hands the company to the contacts app as an insert-or-edit intent.
        contact.getView().findViewById(R.id.meg_save_to_contacts).performClick();
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, save.getAction());
        // The contact name travels in the ContactsContract insert NAME extra.
        assertEquals("Example Events GmbH", save.getStringExtra(ContactsContract.Intents.Insert.NAME));

        Fragment licences = ContentScreens.open(activity, "meglink://licenses");
        assertTrue(String.valueOf(licences), licences instanceof LicenseFragment);
        String licenceText = ((TextView) licences.getView().findViewById(R.id.license_text)).getText().toString();
        assertTrue(licenceText, licenceText.contains("Gson\n\nCopyright (C) Google Inc.\n\nLicensed under the Apache License"));
        assertEquals("Licenses", activity.getTitle().toString());

        Fragment settings = ContentScreens.open(activity, "meglink://general/settings");
        assertTrue(String.valueOf(settings), settings instanceof SettingsFragment);
        CheckBox onlyWifi = (CheckBox) settings.getView().findViewById(R.id.settings_only_wifi);
        assertEquals("Download updates over Wi-Fi only", onlyWifi.getText().toString());
        // The Wi-Fi-only setting starts off.
        assertFalse(onlyWifi.isChecked());
        assertEquals("Settings", activity.getTitle().toString());
        // A click both checks the box and stores onlyWifi in the event's shared preferences.
        onlyWifi.performClick();
        assertTrue(EventsManager.getEventSharedPreferences(activity).getBoolean("onlyWifi", false));
    }

    /** Starts the app from the launcher and lets the prompt's delay pass. */
    private static void start() throws InterruptedException {
        // Each call is one cold start of the events list through the launcher intent, which counts
        // towards the rating frequency.
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(EventsListActivity.class, launch).setup();
        // 21 seconds of main-looper clock lets a delayed prompt be posted within this start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // A little real time and looper time for work the start hands to other threads.
        ContentScreens.idle(200);
    }

    /**
     * With rating on in the app configuration, the rate prompt comes at the configured start (5th);
     * "Later" starts the count again.
     */
    @Test
    public void theRatePromptComesAtTheConfiguredStartAndLaterPutsItOff() throws Exception {
        // launch unpacks the bundled event and the app configuration this test then edits.
        ContentScreens.launch();
        File appConfigFile = new File(EventsManager.getInstance().getAppConfigurationDirectory(), "android_app_config/config.json");
        JSONObject appConfig = new JSONObject(FileUtils.readFileToString(appConfigFile, StandardCharsets.UTF_8));
        // The frequency of 5 is checked first, since the loop below counts exactly four silent
        // starts.
        assertEquals(5, appConfig.getJSONObject("config").getInt("app_rating_frequency"));
        appConfig.getJSONObject("config").put("app_rating_enabled", true);
        // Only app_rating_enabled is turned on; the file is written back whole.
        FileUtils.writeStringToFile(appConfigFile, appConfig.toString(), StandardCharsets.UTF_8);
        // The app configuration is reloaded from disk, and the reload must succeed.
        assertTrue(EventsManager.getInstance().loadDynamicAppConfiguration());

        // Starts 1 to 4 must show no dialog at all.
        for (int i = 1; i < 5; i++) {
            start();
            assertNull("start " + i, ShadowAlertDialog.getLatestAlertDialog());
        }
        // The fifth start reaches the frequency and shows the prompt.
        start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The title is built from "Rate " and the app_name resource.
        assertEquals("Rate " + prompt.getContext().getString(R.string.app_name), shadowOf(prompt).getTitle().toString());
        assertEquals("Do you like the app? Please rate it.", shadowOf(prompt).getMessage().toString());

        // The neutral button is the "Later" choice.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the dismissal posted by the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        // Resetting forgets the earlier prompt, so the next check sees only a dialog shown by the
        // next start.
        ShadowAlertDialog.reset();
        start();
        // The sixth start counts from one again, so no prompt yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
