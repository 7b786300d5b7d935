/*
 * Opens detail screens of the bundled event and reads each one back as a map from section name to
 * row texts. sections builds that map from the screen's expandable list adapter. The first test
 * checks the expected content of named sections. The second checks that sections without rows are
 * left out entirely.
 */
package com.meldavo.detailview;

import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.listview.ContentScreens;
import com.meldavo.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The detail screens of the bundled event's items, with the sections their configuration names.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Each shown section by name, with the texts of its rows.
     */
    static Map<String, String> sections(MainActivity activity, String meglink) throws InterruptedException {
        Fragment detail = ContentScreens.open(activity, meglink);
        // A link that opens any other kind of fragment fails here, with the link as the message.
        assertTrue(meglink, detail instanceof DetailViewWithSectionsFragment);
        DetailViewFloatingGroupExpandableListView list = (DetailViewFloatingGroupExpandableListView) detail.getView().findViewById(R.id.detail_view_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // LinkedHashMap keeps the sections in display order. A repeated section name would keep
        // only the later group's rows.
        Map<String, String> sections = new LinkedHashMap<String, String>();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            StringBuilder rows = new StringBuilder();
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                // Rows are joined with "/", while the "|" inside the expected values separates the
                // texts of one row as ContentScreens.texts returns them. For example, two rows
                // reading A and B give "A/B".
                rows.append(child > 0 ? "/" : "").append(ContentScreens.texts(adapter.getChildView(group, child, false, null, list)));
            }
            sections.put(((MegCursorAdapter) adapter.getGroup(group)).getDetailSection(), rows.toString());
        }
        return sections;
    }

    @Test
    public void detailScreensShowTheirItemsSections() throws Exception {
        MainActivity activity = ContentScreens.openBundledEvent();

        Map<String, String> session = sections(activity, "meglink://SESSION/s-0001");
        // Two texts of a single row joined by "|". A second row would follow after "/".
        assertEquals("Time: 09:30 AM - 10:15 AM|Duration: 45 min", session.get("session_info"));
        assertEquals("How data platforms grew from batch jobs to streams.", session.get("description"));
        assertEquals("Room 1", session.get("locations"));
        assertEquals("Streaming|Very high|Data platforms|Medium", session.get("topics"));
        assertTrue(session.toString(), session.get("related_people").contains("Dr. Anna Keller"));

        Map<String, String> exhibitor = sections(activity, "meglink://BOOTH/b-0001");
        assertTrue(exhibitor.toString(), exhibitor.get("contact_details").contains("info@dataforge.example"));
        // Both the hall and the booth number must appear, in whatever order and in whatever row.
        assertTrue(exhibitor.toString(), exhibitor.get("locations").contains("Hall A") && exhibitor.get("locations").contains("A10"));
        assertEquals("StreamPipe", exhibitor.get("related_products"));
        assertEquals("ForgeStream", exhibitor.get("brands"));
        assertTrue(exhibitor.toString(), exhibitor.get("contact_person").startsWith("Clara Nguyen"));
        assertTrue(exhibitor.toString(), exhibitor.get("related_documents").contains("DataForge whitepaper"));

        Map<String, String> person = sections(activity, "meglink://PERSON/p-0003");
        assertTrue(person.toString(), person.get("header").startsWith("Clara Nguyen|Sales Director|DataForge GmbH"));
        assertTrue(person.toString(), person.get("contact_details").contains("clara.nguyen@dataforge.example"));

        Map<String, String> product = sections(activity, "meglink://PRODUCT/pr-0001");
        assertTrue(product.toString(), product.get("related_companies").startsWith("DataForge GmbH"));
        assertTrue(product.toString(), product.get("related_documents").contains("DataForge whitepaper"));
    }

    @Test
    public void aSectionWithoutRowsIsNotShown() throws Exception {
        MainActivity activity = ContentScreens.openBundledEvent();
        // Quantum Insights has products but no contact details, brands, contact person or documents
        Map<String, String> exhibitor = sections(activity, "meglink://BOOTH/b-0003");
        assertEquals("InsightBoard", exhibitor.get("related_products"));
        // None of these four sections has rows for this item, so none may appear as a key at all,
        // not even with an empty value.
        for (String empty : new String[] {"contact_details", "brands", "contact_person", "related_documents"}) {
            assertFalse(exhibitor.keySet().toString(), exhibitor.containsKey(empty));
        }
    }
}
