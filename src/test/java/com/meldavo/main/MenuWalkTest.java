package com.meldavo.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.meldavo.R;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ContentScreens;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.provider.MultiEventContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the start, every item of the bundled event's drawer menu opens something: a screen in
 * MainActivity, an activity, a dialog or a message (networking links ask for a logged-in attendee).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuWalkTest {

    /**
     * Items that open nothing as the bundled event is set up: the home screen is already open,
     * beacons are off in the app configuration, the event has no welcome video, and attendees,
     * meetings and matching wait behind the survey gate for a logged-in attendee.
     */
    private static final List<String> QUIET = Arrays.asList("meglink://home_screen/collection", "meglink://ibeacons",
            "meglink://general/welcome_video", "meglink://attendees/collection", "meglink://networking/meetings",
            "meglink://match_making/collection");

    @After
    public void stop() {
        EventsManager.getInstance().setCurrentEvent(null);
        MultiEventContentProvider.closeDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void everyDrawerMenuItemOpensSomething() throws Exception {
        MainActivity activity = ContentScreens.openBundledEvent();
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.menu_list);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        List<String> failed = new ArrayList<>();

        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                String location = ((MenuShortcutItem) adapter.getChild(group, child)).getLocation();
                Fragment before = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                Dialog dialogBefore = ShadowDialog.getLatestDialog();
                int toastsBefore = ShadowToast.shownToastCount();
                try {
                    menu.expandGroup(group);
                    int position = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                    menu.performItemClick(null, position, 0);
                    shadowOf(Looper.getMainLooper()).idle();
                    Fragment after = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    Intent started = shadowOf(activity).getNextStartedActivity();
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    boolean toast = ShadowToast.shownToastCount() > toastsBefore;
                    if (after == before && started == null && (dialog == null || dialog == dialogBefore) && !toast && !QUIET.contains(location)) {
                        failed.add(location + ": nothing opened");
                    }
                    if (dialog != null && dialog != dialogBefore) {
                        dialog.dismiss();
                    }
                } catch (RuntimeException e) {
                    failed.add(location + ": " + e);
                }
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
