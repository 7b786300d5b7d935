/*
 * Maps string section keys of a detail screen to their content and their look. For an entity
 * alias, one method lists the configured section keys and another returns an ordered map of fixed
 * sections. The configured keys come from CurrentEventConfigurationProvider, or from a local table
 * for event news. The remaining methods take one section key and choose a themed, white-tinted
 * header icon, card side margins, footer corners and a bottom shadow. Every member is static and
 * no method writes shared state, so a section looks consistent only if its key is spelled the same
 * across all these switches.
 */
package com.meldavo.detailview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public class DetailViewSectionManager {
    private static String[] kmExhibitorTabs = {
            "header", "locations", "contact_details", "portrait", "description", "related_documents", "note", "share",
            "related_products", "related_categories", "brands", "related_people", "related_sessions",
    };

    private static String[] kmSessionTabs = {
            "header", "km_art", "session_info", "locations", "km_dozent", "description", "contact_details",
            "related_documents", "note", "share", "related_people", "related_sessions", "related_companies",
            "km_themenschwerpunkt",
    };

    private static String[] kmProductTabs = {
            "header", "related_companies", "locations", "description", "contact_details", "related_documents", "note",
            "share"
    };

    private static String[] kmPersonTabs = {
            "header", "contact_details", "description", "related_documents", "note", "share", "related_sessions"
    };

    private static String[] kmLocationTabs = {
            "header", "related_sessions"
    };

    private static String[] kmMoreTabs = {
            "header", "description", "contact_details"
    };

    /**
     * Section keys used for EVENT_NEWS in display order, in place of a lookup in the event
     * configuration.
     */
    private static String[] kmFeedTabs = {
            "feed_header", "feed_enclosures", "share"
    };


    /**
     * Returns a new Vector on each call, so callers may change it freely; for example EVENT_NEWS
     * yields [feed_header, feed_enclosures, share].
     */
    public static List<String> getDetailViewSectionTitlesList(DatabaseEntityHelper
                                                                      .DatabaseEntityAliases entityAlias) {
        Vector<String> list = new Vector<>();

        String[] sections = null;
        // An alias that resolves to null, or an entity with no case below, leaves sections null.
        EntityColumns.Entities entity = DatabaseEntityHelper.resolveEntity(entityAlias);
        if (entity != null) {
            switch (entity) {
                case BOOTH:
                    sections = CurrentEventConfigurationProvider.getDetailScreensExhibitorTabs();
                    break;
                case PERSON:
                    sections = CurrentEventConfigurationProvider.getDetailScreensPersonTabs();
                    break;
                case PRODUCT:
                    sections = CurrentEventConfigurationProvider.getDetailScreensProductTabs();
                    break;
                case SESSION:
                    sections = CurrentEventConfigurationProvider.getDetailScreensSessionTabs();
                    break;
                case LOCATION:
                    sections = CurrentEventConfigurationProvider.getDetailScreensLocationTabs();
                    break;
                case MORE_TAB:
                    sections = CurrentEventConfigurationProvider.getDetailScreensMoreTabs();
                    break;
                case ATTENDEES:
                    sections = CurrentEventConfigurationProvider.getDetailScreensAttendeesTabs();
                    break;
                case EVENT_NEWS:
                    sections = kmFeedTabs;
                    break;
            }
        }

        // A null array, whether from the configuration provider or an unhandled entity, gives an
        // empty list instead of null.
        if (sections != null)
            Collections.addAll(list, sections);

        return list;
    }

    /**
     * Returns the static sections for the given entity in display order.
     */
    public static LinkedHashMap<String, Integer> getDetailViewStaticSectionTitlesList(DatabaseEntityHelper
                                                                                              .DatabaseEntityAliases
                                                                                              entityAlias) {
        //LinkedHashMap to support ordering of elements.
        LinkedHashMap<String, Integer> list = new LinkedHashMap<>();
        // Insertion order is display order; an unresolved alias returns an empty map, while a
        // resolved entity with no case of its own gets the default set.
        EntityColumns.Entities entity = DatabaseEntityHelper.resolveEntity(entityAlias);
        if (entity != null) {
            switch (entity) {
                // LOCATION differs from SESSION and PRODUCT only by lacking rate_me, which moves
                // static_buttons from 2 to 1.
                case LOCATION:

                    list.put("topics", 0);
                    list.put("static_buttons", 1);
                    list.put("image", 0);
                    list.put("title", 0);
                    break;

                // SESSION and PRODUCT build identical maps.
                case SESSION:
                    list.put("topics", 0);
                    list.put("rate_me", 1);
                    list.put("static_buttons", 2);
                    list.put("image", 0);
                    list.put("title", 0);
                    break;
                case PRODUCT:
                    list.put("topics", 0);
                    list.put("rate_me", 1);
                    list.put("static_buttons", 2);
                    list.put("image", 0);
                    list.put("title", 0);
                    break;
                case PERSON:
                    // PERSON uses a single image_title key instead of separate topics, image and
                    // title entries.
                    list.put("image_title", 0);
                    list.put("rate_me", 1);
                    list.put("static_buttons", 2);
                    break;
                default:
                    // Here static_buttons comes last, after image and title, whereas the LOCATION,
                    // SESSION and PRODUCT branches put it before them.
                    list.put("topics", 0);
                    list.put("image", 0);
                    list.put("title", 0);
                    list.put("static_buttons", 1);
                    break;
            }
        }

        return list;
    }

    /**
     * Themed sections resolve their icon through a MEGAppDetail attribute of the context's theme,
     * while contact_details and note use fixed drawables. A null or unlisted section returns null.
     */
    public static Drawable getIconForDetailViewSection(Context context, String section) {
        int headerIconID = 0;
        if (section != null) {
            switch (section) {
                case "locations":
                    headerIconID = getResource(context, R.styleable.MEGAppDetail_detailViewRelatedLocationsSectionIcon);
                    break;
                case "contact_details":
                    headerIconID = R.drawable.we_contact;
                    break;

                // These text sections all share the description icon.
                case "km_art":
                case "km_dozent":
                case "km_themenschwerpunkt":
                case "description":
                case "portrait":
                    headerIconID = getResource(context, R.styleable.MEGAppDetail_detailViewDescriptionSectionIcon);
                    break;
                case "related_documents":
                case "feed_enclosures":
                    headerIconID = getResource(context,
                            R.styleable.MEGAppDetail_detailViewRelatedDocumentsSectionIcon);
                    break;
                case "note":
                    headerIconID = R.drawable.we_notes;
                    break;
                case "session_info":
                    headerIconID = getResource(context,
                            R.styleable.MEGAppDetail_detailViewSessionTimeSectionIcon);
                    break;
            }
        }

        // Zero means no icon was chosen, which covers null and unknown sections.
        if (headerIconID != 0) {
            // Loaded through the application context; the passed context only decides which theme
            // attributes are read.
            Drawable drawable = ContextCompat.getDrawable(MultiEventsApplication.getAppContext(), headerIconID);
            // SRC_IN keeps the icon's alpha shape and paints every visible pixel white.
            drawable.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
            return drawable;
        } else {
            return null;
        }

    }

    /**
     * Builds RelativeLayout params that fill the parent, with side margins set by the card rule.
     * Example: "description" with top 8 and bottom 4 gets 12, 8, 12 and 4 dp converted to pixels,
     * while "header" gets 0, 8, 0 and 4 dp.
     */
    public static ViewGroup.LayoutParams getCardViewLayoutParams(String section, int topMargin, int bottomMargin) {
        Context mContext = MultiEventsApplication.getAppContext();
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // Side inset in dp, applied only to sections for which isCardViewLayoutEnabled is true.
        int leftAndRightMargin = 12;

        if (DetailViewSectionManager.isCardViewLayoutEnabled(section))
            ((RelativeLayout.LayoutParams) layoutParams).setMargins(Utils.dpToPx(leftAndRightMargin, mContext),
                    Utils.dpToPx(topMargin, mContext),
                    Utils.dpToPx(leftAndRightMargin, mContext),
                    Utils.dpToPx(bottomMargin, mContext));
        else
            ((RelativeLayout.LayoutParams) layoutParams).setMargins(Utils.dpToPx(0, mContext),
                    Utils.dpToPx(topMargin, mContext),
                    Utils.dpToPx(0, mContext),
                    Utils.dpToPx(bottomMargin, mContext));

        return layoutParams;
    }

    /**
     * True for exactly six keys: header, note, share, locations, contact_details and session_info.
     * The section must not be null, because a Java switch on a null String throws
     * NullPointerException.
     */
    public static boolean isCardViewFooterEnabled(String section) {
        boolean isCardViewLayoutCornersEnabled = false;
        switch (section) {

            case "header":
            case "note":
            case "share":
            case "locations":
            case "contact_details":
            case "session_info":
                isCardViewLayoutCornersEnabled = true;
                break;
            // These explicit cases fall through to default and only record keys that are false.
            case "image":
            case "title":
            case "topics":
            case "rate_me":
            case "image_title":

            case "description":
            case "related_documents":
            case "related_sessions":
            case "related_companies":
            case "related_products":
            case "related_people":
            case "brands":
            case "contact_person":

            case "related_categories":
            case "ImageAndTitle":
            case "AboutMe":
            case "AboutMyCompany":
            case "AttendeeContactDetails":
            case "NetworkingButtons":

            case "km_art":

            case "km_dozent":
            case "km_themenschwerpunkt":
            case "survey":

            case "Tags":
            default:
                isCardViewLayoutCornersEnabled = false;
                break;
        }

        return isCardViewLayoutCornersEnabled;
    }

    /**
     * Decides whether getCardViewLayoutParams adds side margins, and has the same non-null rule as
     * the footer check. Header is false here, so it gets footer corners without card margins.
     */
    public static boolean isCardViewLayoutEnabled(String section) {
        boolean isCardViewLayoutConfigurationEnabled = false;
        switch (section) {
            case "share":
            case "note":
            case "locations":
            case "contact_details":
            case "session_info":
            case "related_documents":
            case "feed_enclosures":
            case "description":
            case "survey":
            case "AboutMe":
            case "AboutMyCompany":
            case "AttendeeContactDetails":
            case "NetworkingButtons":
            case "Tags":
            case "km_art":

            case "km_dozent":
            case "km_themenschwerpunkt":
            case "portrait":
                isCardViewLayoutConfigurationEnabled = true;
                break;
            case "header":
            case "image":
            case "topics":
            case "rate_me":
            case "image_title":

            case "title":
            case "related_sessions":
            case "related_companies":
            case "related_products":
            case "related_people":
            case "brands":
            case "contact_person":

            case "related_categories":
            case "ImageAndTitle":
            default:
                isCardViewLayoutConfigurationEnabled = false;
                break;
        }

        return isCardViewLayoutConfigurationEnabled;
    }

    /**
     * Same true set as isCardViewLayoutEnabled plus brands and contact_person, so those two draw a
     * bottom shadow without card side margins.
     */
    public static boolean isCardViewLayoutBottomShadowEnabled(String section) {
        boolean isCardViewLayoutConfigurationEnabled = false;
        switch (section) {
            case "share":
            case "note":
            case "locations":
            case "contact_details":
            case "related_documents":
            case "feed_enclosures":
            case "session_info":
            case "Tags":
            case "description":

            case "AboutMe":
            case "AboutMyCompany":
            case "AttendeeContactDetails":
            case "NetworkingButtons":
            case "survey":

            case "brands":
            case "contact_person":
            case "km_art":

            case "km_dozent":
            case "km_themenschwerpunkt":
            case "portrait":
                isCardViewLayoutConfigurationEnabled = true;
                break;
            case "header":
            case "image":
            case "topics":
            case "rate_me":
            case "image_title":

            case "title":
            case "related_sessions":
            case "related_companies":
            case "related_products":
            case "related_people":
            case "related_categories":
            case "ImageAndTitle":
            default:
                isCardViewLayoutConfigurationEnabled = false;
                break;
        }

        return isCardViewLayoutConfigurationEnabled;
    }

    /**
     * Looks up themeAttrKey within the MEGAppDetail styleable of the given context's theme and
     * returns the resource id it names.
     */
    private static int getResource(Context context, int themeAttrKey) {
        return StylesAndThemesUtils.getStyleableResourceId(
                context, R.styleable.MEGAppDetail, themeAttrKey);
    }

}
