package com.meldavo.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Contains all the meglink related function
 */
public class MeglinkUtils {

    /**
     * Get all the parameter strings from MEGLink
     */
    public static Hashtable<String, String> getMegLinkParameters(String megLink) {

        // parsing the link parameters
        Hashtable<String, String> parameters = new Hashtable<String, String>();

        // Returns null, not an empty table, for a null link or one without '?'. Everything after
        // the first '?' is parsed, so "x?a=1&b=2" gives {a=1, b=2}.
        if(megLink==null) {
            return null;
        }

        int indexOfQuestionmark = megLink.indexOf('?');
        if (indexOfQuestionmark == -1) {
            return null;
        }

        String parameterString = megLink.substring(indexOfQuestionmark + 1);
        String[] tokens = parameterString.split( "&" );
        for( String parameter: tokens ) {
            // Each token must have the form key=value. With no '=', p[1] throws. For "a=b=c", the
            // value is "b=c". Values are not URL-decoded, and a repeated key keeps its last value.
            String[] p = parameter.split( "=", 2 );
            parameters.put(p[0], p[1]);
        }

        return parameters;
    }

    /// Returns identifier string from given Meglink
    public static String getEventIdentifierFromMeglink(String meglink) {
        String eventIdentifier = "";
        if (meglink != null) {
            String tmpMeglink = constructMeglinkWithEventIdentifier(meglink);

            // Drops a leftover meg- scheme up to and including its "//".
            if (tmpMeglink.startsWith("meg-")) {
                int index = tmpMeglink.indexOf("/");
                String wrongPrefix = tmpMeglink.substring(0, index + 2);
                tmpMeglink = tmpMeglink.replace(wrongPrefix, "");
            }
            if (tmpMeglink.startsWith("meglink")) {
                int index = tmpMeglink.indexOf("/");
                String wrongPrefix = tmpMeglink.substring(0, index + 2);
                tmpMeglink = tmpMeglink.replace(wrongPrefix, "");
            }

            // Meglink can be with prefix '://events' or ://
            if (tmpMeglink.contains("events")) {
                tmpMeglink = tmpMeglink.replace("events/", "");
            }

            StringTokenizer tokenizer = new StringTokenizer(tmpMeglink, "/");
            // For a null link the result stays the empty string.
            eventIdentifier = tokenizer.nextToken();
        }

        return eventIdentifier;
    }


    public static String constructMeglinkWithEventIdentifier(String meglink) {
        String tmpMeglink = null;

        if (meglink != null) {
            tmpMeglink = meglink;

            //add prefix 'meglink'
            if (!meglink.startsWith("meglink") && !meglink.startsWith("meg-")) {
                tmpMeglink = "meglink://" + meglink;
            }

            //replace meg- prefix
            if (tmpMeglink.startsWith("meg-") && !tmpMeglink.contains("meglink")) {
                int index = tmpMeglink.indexOf("/");
                String wrongPrefix = tmpMeglink.substring(0, index + 2);
                tmpMeglink = tmpMeglink.replace(wrongPrefix, "meglink://");
            }

            //remove meg- prefix
            if (tmpMeglink.startsWith("meg-") && tmpMeglink.contains("meglink")) {
                // When a meglink follows the meg- scheme, the meg- part up to its "//" is dropped,
                // leaving the inner meglink.
                int index = tmpMeglink.indexOf("/");
                String wrongPrefix = tmpMeglink.substring(0, index + 2);
                tmpMeglink = tmpMeglink.replace(wrongPrefix, "");
            }

            //Add event identifier to request
            if ((tmpMeglink.startsWith("meglink://") && !tmpMeglink.contains("meglink://events"))
                    || (tmpMeglink.startsWith("meg-") && !tmpMeglink.contains("meglink://events"))) {
                String eventIdentifier = "";
                // Uses the current event, or else the first loaded event, so at least one of them
                // must exist.
                Event event = EventsManager.getInstance().getCurrentEvent();
                if (event != null) {
                    eventIdentifier = event.getIdentifier();
                } else {
                    eventIdentifier = EventsManager.getInstance().getEvents().get(0).getIdentifier();
                }

                tmpMeglink = tmpMeglink.replace("meglink://", "meglink://events/" + eventIdentifier + "/");
            }
        }
        return tmpMeglink;
    }


    /**
     * Returns the alias of the second-to-last path segment. "…/sessions/abc/" is trimmed to
     * "…/sessions/abc", then "/abc" is removed, and "sessions" goes to
     * DatabaseEntityHelper.resolveToDatabaseEntity. A link without '/' fails in substring, and any
     * exception yields NONE.
     */
    public static DatabaseEntityAliases getDatabaseEntityAliasFromMeglink(String meglink) {
        DatabaseEntityAliases databaseEntityAlias = DatabaseEntityAliases.NONE;
        try {
            meglink = removeLastSlashFromMeglink(meglink);
            if (meglink != null) {
                String detailsInfo = meglink.substring(meglink.lastIndexOf("/"), meglink.length());
                meglink = meglink.replace(detailsInfo, "");

                String alias = meglink.substring(meglink.lastIndexOf("/") + 1, meglink.length());
                databaseEntityAlias = DatabaseEntityHelper.resolveToDatabaseEntity(alias);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return databaseEntityAlias;
    }


    /**
     * Removes at most one trailing slash: "a/b/" gives "a/b" and "a//" gives "a/". Null and empty
     * input come back unchanged.
     */
    public static String removeLastSlashFromMeglink(String meglink) {
        if (meglink != null && meglink.length() > 0) {
            String lastSymbol = meglink.substring(meglink.length() - 1, meglink.length());
            if (lastSymbol.equals("/")) {
                meglink = meglink.substring(0, meglink.length() - 1);
            }
        }
        return meglink;
    }


    public static String getActionFromMeglink(String meglink) {
        String action = "";
        try {
            meglink = removeLastSlashFromMeglink(meglink);
            if (meglink != null) {
                action = meglink.substring(meglink.lastIndexOf("/") + 1, meglink.length());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            action = "";
        }
        return action;
    }


    /**
     * Same extraction as getActionFromMeglink: the last path segment, or "" for null input.
     */
    public static String getUuidFromDetailViewMeglink(String meglink) {
        String uuid = "";

        meglink = removeLastSlashFromMeglink(meglink);
        if (meglink != null) {
            try {
                uuid = meglink.substring(meglink.lastIndexOf("/") + 1, meglink.length());
            } catch (Exception ex) {
                ex.printStackTrace();
                uuid = "";
            }
        }
        return uuid;
    }


    /**
     * Returns the third-from-last path segment. "x/surveys/S1/q/7" is cut to "x/surveys/S1/q",
     * then to "x/surveys/S1", and the text after its last '/' is "S1". Each cut reuses offsets
     * into the original link, which line up because every intermediate value is a prefix of it.
     * With fewer than two slashes substring throws, and the result is "".
     */
    public static String getSurveyFromDetailViewMeglink(String meglink) {
        String uuid = "";

        meglink = removeLastSlashFromMeglink(meglink);
        if (meglink != null) {
            try {
                uuid = meglink.substring(0, meglink.lastIndexOf("/"));
                uuid = meglink.substring(0, uuid.lastIndexOf("/"));
                uuid = meglink.substring(uuid.lastIndexOf("/") + 1, uuid.length());
            } catch (Exception ex) {
                ex.printStackTrace();
                uuid = "";
            }
        }
        return uuid;
    }

    public static String reconstructMeglinkWithParametersFromUri(Uri uri) {
        String reconstructedLink = "";
        // getQueryParameter yields null for an absent key, and String.format below writes that
        // null as the text "null".
        String eventIdentifier = uri.getQueryParameter("eventIdentifier");
        String service = uri.getQueryParameter("service");
        String redirectScreen = uri.getQueryParameter("redirectScreen");
        String oauthToken = uri.getQueryParameter("oauth_token");
        String oauthVerifier = uri.getQueryParameter("oauth_verifier");
        String authorizationCode = uri.getQueryParameter("code");
        String redirectMeglink = uri.getQueryParameter("redirectMeglink");
        Event event = EventsManager.getInstance().getCurrentEvent();

        String mainMeglinkPart;

        // The event check only picks the path shape. The identifier placed in the path is always
        // the Uri's eventIdentifier, not the current event's.
        if(event != null) {
            mainMeglinkPart = String.format("meglink://events/%s/networking/%s",eventIdentifier,redirectScreen);
        }else {
            mainMeglinkPart = "meglink://networking/" + redirectScreen;
        }

        reconstructedLink = String.format("%s?eventIdentifier=%s&redirectScreen=%s&service=%s&oauth_token=%s&oauth_verifier=%s&redirectMeglink=%s&authorizationCode=%s",
                mainMeglinkPart,
                eventIdentifier, redirectScreen, service, oauthToken, oauthVerifier, redirectMeglink, authorizationCode);

        return reconstructedLink;
    }

    public static String getTitleForEntity(DatabaseEntityAliases databaseEntityAlias, String currentTitle) {
        String title = currentTitle;

        // A title is filled in only when none is given, meaning null or empty per
        // TextUtils.isEmpty. Aliases not listed below, and a null alias, keep currentTitle.
        if (databaseEntityAlias != null && TextUtils.isEmpty(currentTitle)) {
            switch (databaseEntityAlias) {
                case SESSION: {
                    title = LocalizationManager.getString("menu_section_your_event_sessions");
                    break;
                }
                case MY_FAVORITES:
                case MY_FAVORITES_ONLY:
                case MY_NOTES_FAVORITES: {
                    title = LocalizationManager.getString("menu_section_your_event_favorites");
                    break;
                }
                case MY_NOTES_ONLY: {
                    title = LocalizationManager.getString("menu_section_your_event_notes");
                    break;
                }
                case TOP_SPONSOR:
                case BOOTH: {
                    title = LocalizationManager.getString("menu_section_your_event_exhibitors");
                    break;
                }
                case PRODUCT_SPECIAL:
                case PRODUCT: {
                    title = LocalizationManager.getString("menu_section_your_event_products");
                    break;
                }
                case PRODUCT_CATEGORY: {
                    title = LocalizationManager.getString("menu_section_your_event_categories");
                    break;
                }
                case PERSON:
                case PEOPLE: {
                    title = LocalizationManager.getString("menu_section_your_event_speakers");
                    break;
                }
                case BRAND: {
                    title = LocalizationManager.getString("menu_section_your_event_brands");
                    break;
                }
                case MAP:
                case LOCATION:
                case SESSION_LOCATION: {
                    title = LocalizationManager.getString("menu_section_your_event_maps");
                    break;
                }
                case DOCUMENT: {
                    title = LocalizationManager.getString("menu_section_your_event_documents");
                    break;
                }
                default:
                    break;
            }
        }
        return title;
    }
}
