package com.meldavo.homescreen;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavo.AppOnDevice;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.listview.ContentScreens;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @After
    public void closeEvent() throws Exception {
        AppOnDevice.forgetSingletons();
    }

    /**
     * The home screen shows the meetings, agenda and messages cards (no rating card while no
     * session has passed); the agenda card counts the coming sessions and pages through them.
     */
    @Test
    public void homeScreenShowsItsCards() throws Exception {
        // The event opens on its home screen.
        final FragmentActivity activity = ContentScreens.openBundledEvent();
        ContentScreens.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView count = (TextView) activity.findViewById(R.id.card_view_container_value2);
                return count != null && count.getText().length() > 0;
            }
        });

        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.home_screen_recycler_view);
        assertEquals(3, cards.getAdapter().getItemCount());
        View agenda = cards.getChildAt(1);
        assertEquals(LocalizationManager.getString("home_screen_your_agenda_header"),
                ((TextView) agenda.findViewById(R.id.title_text_view2)).getText().toString());
        TextView count = (TextView) agenda.findViewById(R.id.card_view_container_value2);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("5", count.getText().toString());
        assertEquals(5, ((LinearLayout) agenda.findViewById(R.id.pager_dots2)).getChildCount());
    }
}
