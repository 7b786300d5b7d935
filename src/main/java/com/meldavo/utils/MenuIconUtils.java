/*
 * Translates legacy menu icon names into the current icon set through a fixed lookup table that is
 * filled once, when the class loads. getIconFileName looks each name up in that table. A name
 * found there is replaced, and any other name, including one already in the new set, passes
 * through unchanged, so callers can run every icon name through it. Several legacy names share one
 * target; for example, both the exhibitors and the person icons become we_profile.
 */
package com.meldavo.utils;

import java.util.HashMap;
import java.util.Map;

public class MenuIconUtils {

    // Maps old menu icon names to new icon names (without extensions).
    public static Map<String, String> menuIconsMappingWithoutExtension = new HashMap<>();

    static {
        menuIconsMappingWithoutExtension.put("menu_icons_champagne_normal", "we_icebreaker");
        menuIconsMappingWithoutExtension.put("menu_icons_documents_normal", "we_whitepaper");
        menuIconsMappingWithoutExtension.put("menu_icons_exhibitors_normal", "we_profile");
        menuIconsMappingWithoutExtension.put("menu_icons_person_normal", "we_profile");
        menuIconsMappingWithoutExtension.put("menu_icons_facebook_normal", "we_social_feedback");
        menuIconsMappingWithoutExtension.put("menu_icons_favorites_normal", "we_my_event");
        menuIconsMappingWithoutExtension.put("menu_icons_fax_normal", "we_phone");
        menuIconsMappingWithoutExtension.put("menu_icons_feedback_normal", "we_feedback");
        menuIconsMappingWithoutExtension.put("menu_icons_food_normal", "we_dinner");
        menuIconsMappingWithoutExtension.put("menu_icons_inbox_normal", "we_mail");
        menuIconsMappingWithoutExtension.put("menu_icons_info_normal", "we_info");
        menuIconsMappingWithoutExtension.put("menu_icons_information_normal", "we_info");
        menuIconsMappingWithoutExtension.put("menu_icons_linkedin_normal", "we_social_linkedin");
        menuIconsMappingWithoutExtension.put("menu_icons_map_list", "we_list_view");
        menuIconsMappingWithoutExtension.put("menu_icons_matchmaking_normal", "we_app_machfinder");
        menuIconsMappingWithoutExtension.put("menu_icons_meetings_normal", "we_meeting");
        menuIconsMappingWithoutExtension.put("menu_icons_products_normal", "we_reports");
        menuIconsMappingWithoutExtension.put("menu_icons_cityinfo_normal", "we_reports");
        menuIconsMappingWithoutExtension.put("menu_icons_networking_ios_normal", "we_networking_zone");
        menuIconsMappingWithoutExtension.put("menu_icons_notes_normal", "we_edit");
        menuIconsMappingWithoutExtension.put("menu_icons_pen_normal", "we_edit");
        menuIconsMappingWithoutExtension.put("menu_icons_sessions_normal", "we_sessions");
        menuIconsMappingWithoutExtension.put("menu_icons_speaker_normal", "we_speaker");
        menuIconsMappingWithoutExtension.put("menu_icons_speakers_normal", "we_speaker");
        menuIconsMappingWithoutExtension.put("menu_icons_startups_normal", "we_startup_lounge");
        menuIconsMappingWithoutExtension.put("menu_icons_tickets_normal", "we_ticket");
        menuIconsMappingWithoutExtension.put("menu_icons_update_normal", "we_update");
        menuIconsMappingWithoutExtension.put("menu_icons_wifi_normal", "we_wifi");
        menuIconsMappingWithoutExtension.put("menu_icons_xing_normal", "we_social_xing");
        menuIconsMappingWithoutExtension.put("menu_icons_home_normal", "we_home");
        menuIconsMappingWithoutExtension.put("menu_icons_youtube_normal", "we_social_youtube");
    }

    public static String getIconFileName(String iconNameWithoutExtension) {

        String targetIconName = null;

        // containsKey guards the get, so an unmapped name keeps its own value. A null name is not
        // a key and comes back as null.
        if (menuIconsMappingWithoutExtension.containsKey(iconNameWithoutExtension)) {
            targetIconName = menuIconsMappingWithoutExtension.get(iconNameWithoutExtension);
        }

        // E.g. "menu_icons_fax_normal" gives "we_phone", while "we_phone" itself or any unknown
        // name is returned unchanged.
        return (targetIconName != null ? targetIconName : iconNameWithoutExtension);
    }
}
