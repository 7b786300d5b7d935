/*
 * Exposes the settings of the event currently selected in the EventsManager singleton as static
 * getters, so screens can read colors, images, flags, tab lists and ad data without handling
 * configuration objects themselves. Most getters fetch the current event, look up one
 * configuration by an "android_..." key, cast it to the matching configuration class and return
 * one of its values. When there is no current event, each getter returns a fixed fallback instead:
 * null, false, true, 0, an empty array or list, or a color. The only shared state is a cached
 * blurred loading-screen drawable and the event it was built from, used by the Context overload of
 * getLoadingScreenImage.
 */
package com.meldavo.eventsmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v17.leanback.graphics.FitWidthBitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.meldavo.R;
import com.meldavo.eventsmanager.configurations.AnalyticsConfiguration;
import com.meldavo.eventsmanager.configurations.BottomBannerAdsConfiguration;
import com.meldavo.eventsmanager.configurations.DataConfiguration;
import com.meldavo.eventsmanager.configurations.DetailScreensConfiguration;
import com.meldavo.eventsmanager.configurations.EulaScreenConfiguration;
import com.meldavo.eventsmanager.configurations.GeneralConfiguration;
import com.meldavo.eventsmanager.configurations.HomeScreenConfiguration;
import com.meldavo.eventsmanager.configurations.LoadingScreenConfiguration;
import com.meldavo.eventsmanager.configurations.MapsConfiguration;
import com.meldavo.eventsmanager.configurations.MenuConfiguration;
import com.meldavo.eventsmanager.configurations.PasswordsConfiguration;
import com.meldavo.eventsmanager.configurations.SessionsScreenConfiguration;
import com.meldavo.eventsmanager.configurations.SessionsTimetableScreenConfiguration;
import com.meldavo.eventsmanager.configurations.SplashScreenConfiguration;
import com.meldavo.eventsmanager.configurations.TableBannerAdsConfiguration;
import com.meldavo.eventsmanager.configurations.TitlebarAdsConfiguration;
import com.meldavo.eventsmanager.configurations.WelcomeVideoConfiguration;
import com.meldavo.menu.MenuSection;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.utils.Utils;

import java.util.ArrayList;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;

/**
 * Holds only static members and is never instantiated here; note that boolean getters differ in
 * their no-event default, since those written as "== null ||" answer true without an event while
 * those written as "!= null &&" answer false.
 */
public class CurrentEventConfigurationProvider {

    /**
     * Blurred loading-screen drawable from the last successful build in
     * getLoadingScreenImage(Context); it stays null until some event supplies a loading image, and
     * it is returned unchanged while the event stays the same.
     */
    private static FitWidthBitmapDrawable flurriedBitmap = null;
    /**
     * Event the cached drawable was built from, compared with equals against the current event to
     * decide whether the blur must be redone; it is assigned together with flurriedBitmap and
     * never on its own.
     */
    private static Event currentEvent = null;

    /**
     * Reads the language id from the "android_data" configuration; null without a current event,
     * so callers need their own default.
     */
    public static String getDefaultLanguageId() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((DataConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_data")).getDefaultLanguage() : null;
    }

    /**
     * Google Analytics key from the "android_analytics" configuration, or null when no event is
     * selected.
     */
    public static String getGoogleAnalyticsKey() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((AnalyticsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_analytics")).getGoogleAnalyticsKey() : null;
    }

    /**
     * Banner image from the "android_bottom_banner_ads" configuration; null without an event, so
     * callers should check isBottomBannerAdsEnabled first.
     */
    public static Bitmap getBottomBannerAdsImage() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((BottomBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_bottom_banner_ads")).getImage() : null;
    }

    /**
     * Link paired with the bottom banner image, read from the same configuration, null without an
     * event.
     */
    public static String getBottomBannerAdsLink() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((BottomBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_bottom_banner_ads")).getLink() : null;
    }

    /**
     * False without an event, so the bottom banner stays hidden until an event is selected.
     */
    public static boolean isBottomBannerAdsEnabled() {
        return (EventsManager.getInstance().getCurrentEvent() != null && ((BottomBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_bottom_banner_ads")).isEnabled());
    }

    /**
     * Defaults to true when no event is selected, the reverse of most flags in this class.
     */
    public static boolean isSectionHeaderShadingEnabled() {
        return (EventsManager.getInstance().getCurrentEvent() == null ||
                ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).isSectionHeaderShadingEnabled());
    }

    /**
     * Also defaults to true without an event; otherwise follows the "android_detail_screens"
     * configuration.
     */
    public static boolean isShowDescriptionInWebviewEnabled() {
        return (EventsManager.getInstance().getCurrentEvent() == null ||
                ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).isShowDescriptionInWebviewEnabled());
    }

    /**
     * Ignores the event configuration entirely and builds the tabs from a fixed comma-separated
     * string through Utils.toSegmentsArray, so every event gets the same tab set.
     */
    public static String[] getDetailScreensMoreTabs() {
        return Utils.toSegmentsArray("description, contact_details");
    }

    /**
     * Returns an empty array rather than null when no event is selected, so callers can loop over
     * the result without a null check; the other detail-screen tab getters below follow the same
     * rule.
     */
    public static String[] getDetailScreensLocationTabs() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getLocationTabs() : new String[0];
    }

    public static String[] getDetailScreensAttendeesTabs() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getAttendeesTabs() : new String[0];
    }

    public static String[] getDetailScreensSessionTabs() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getSessionTabs() : new String[0];
    }

    public static String[] getDetailScreensProductTabs() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getProductTabs() : new String[0];
    }

    public static String[] getDetailScreensPersonTabs() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getPersonTabs() : new String[0];
    }

    public static String[] getDetailScreensExhibitorTabs() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((DetailScreensConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_detail_screens")).getExhibitorTabs() : new String[0];
    }

    /**
     * Path of the file held by the "android_eula_screen" configuration; null without an event.
     */
    public static String getEulaFilePath() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((EulaScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_eula_screen")).getFile().getPath() : null;
    }

    /**
     * False without an event, so the EULA screen is skipped until an event is selected.
     */
    public static boolean isEulaEnabled() {
        return (EventsManager.getInstance().getCurrentEvent() != null && ((EulaScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_eula_screen")).isEnabled());
    }

    /**
     * Starts from an empty string so that the result without an event is "" rather than null.
     */
    public static String getEventDisplayName() {
        String eventDisplayName = "";
        if (EventsManager.getInstance().getCurrentEvent() != null) {
            eventDisplayName = ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getDisplayName();

            // TextUtils.isEmpty treats both null and "" as empty, so a missing configured name
            // also falls back; for example a display name of "" yields the event's list item title
            // instead.
            if (TextUtils.isEmpty(eventDisplayName)) {
                eventDisplayName = EventsManager.getInstance().getCurrentEvent().getListItemTitleText();
            }
        }
        return eventDisplayName;
    }

    /**
     * Icon bitmap from the "android_general" configuration, null without an event.
     */
    public static Bitmap getEventIcon() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getEventIcon() : null;
    }

    /**
     * File path of the same icon, null without an event.
     */
    public static String getEventIconFilePath() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getEventIconFilePath() : null;
    }

    /**
     * Without an event the font color is white, parsed from "#ffffff" on each call.
     */
    public static int getEventFontColor() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getFontColor() : Color.parseColor("#ffffff");
    }

    /**
     * The background also falls back to white, the same as the font color, so callers relying on
     * both defaults get white on white.
     */
    public static int getEventBackgroundColor() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getBackgroundColor() : Color.parseColor("#ffffff");
    }

    /**
     * Without an event the secondary color is the literal "#f6ce3c".
     */
    public static int getEventSecondaryColor() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getSecondaryColor() : Color.parseColor("#f6ce3c");
    }

    /**
     * Unlike the other colors, the no-event fallback comes from EventsManager.getPrimaryColor()
     * rather than a literal.
     */
    public static int getEventPrimaryColor() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getPrimaryColor() : EventsManager.getInstance().getPrimaryColor();
    }

    /**
     * The no-event fallback is the literal "#f6ce3c", not a string form of
     * EventsManager.getPrimaryColor(), so the int and string getters are only guaranteed to match
     * while an event is selected.
     */
    public static String getEventPrimaryColorString() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getPrimaryColorString() : "#f6ce3c";
    }

    /**
     * URL from the general configuration, or null without an event.
     */
    public static String getSerokiLink() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getSerokiUrl() : null;
    }

    /**
     * False without an event; otherwise follows the configuration's NGN myplan sync flag.
     */
    public static boolean isNGNSyncEnabled() {
        return (EventsManager.getInstance().getCurrentEvent() != null && ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isNgnMyplanSyncEnabled());
    }

    /**
     * Backed by the configuration's RSS images flag and false without an event.
     */
    public static boolean isNewsListIconsEnabled() {
        return (EventsManager.getInstance().getCurrentEvent() != null && ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isRssImagesEnabled());
    }

    /**
     * True without an event, so searching includes descriptions by default.
     */
    public static boolean isSearchInDescriptionsEnabled() {
        return (EventsManager.getInstance().getCurrentEvent() == null || ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isSearchInDescriptionsEnabled());
    }

    /**
     * True without an event; otherwise follows the documents list icons flag.
     */
    public static boolean isDocumentListIconsEnabled() {
        return (EventsManager.getInstance().getCurrentEvent() == null || ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isDocumentsListIconsEnabled());
    }

    /**
     * False without an event, so deleting favorites is offered only when the event enables it.
     */
    public static boolean isDeleteFavoritesEnabled() {
        return (EventsManager.getInstance().getCurrentEvent() != null && ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isDeleteMyFavoritesEnabled());
    }

    /**
     * Always false regardless of the current event or its configuration.
     */
    public static boolean isActionBarIconEnabled() {
        return false;
    }

    /**
     * Main menu logo from the general configuration, null without an event.
     */
    public static Bitmap getMainMenuEventImage() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getMainMenuLogoImage() : null;
    }

    /**
     * True without an event; otherwise the general configuration decides.
     */
    public static boolean isFavoritesFilterEnabled() {
        return (EventsManager.getInstance().getCurrentEvent() == null ||
                ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isFavoritesFilterEnabled());
    }

    /**
     * Tab order for the favorites list, or an empty array without an event so callers can iterate
     * safely.
     */
    public static String[] getFavoritesListTabsOrderArray() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).getFavoritesListTabsOrderArray() : new String[0];
    }

    /**
     * True without an event; otherwise the general configuration decides.
     */
    public static boolean isExhibitorLocationFilterEnabled() {
        return (EventsManager.getInstance().getCurrentEvent() == null ||
                ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isExhibitorLocationFilterEnabled());
    }

    /**
     * True without an event; otherwise the general configuration decides.
     */
    public static boolean isNetworkingMeetingsEnabled() {
        return (EventsManager.getInstance().getCurrentEvent() == null ||
                ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isNetworkingMeetingsEnabled());
    }

    /**
     * True without an event; otherwise the general configuration decides.
     */
    public static boolean isNetworkingMessagesEnabled() {
        return (EventsManager.getInstance().getCurrentEvent() == null ||
                ((GeneralConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_general")).isNetworkingMessagesEnabled());
    }

    /**
     * Returns the home screen shortcuts from "android_home_screen", or a new empty list without an
     * event; the declared Exception is passed on from the configuration call to the caller.
     */
    public static ArrayList<MenuShortcutItem> getHomeJson() throws Exception {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getShortcuts() : new ArrayList<>();
    }

    /**
     * Shortcuts background defaults to black without an event; the string variant below uses the
     * same "#000000" so both forms agree.
     */
    public static int getHomeScreenShortcutsBackgroundColor() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getShortcutsBackgroundColor() : Color.parseColor("#000000");
    }

    public static String getHomeScreenShortcutsBackgroundColorString() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getShortcutsBackgroundColorString() : "#000000";
    }

    /**
     * Shortcuts foreground defaults to white, matching the "#FFFFFF" of its string variant.
     */
    public static int getHomeScreenShortcutsForegroundColor() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getShortcutsForegroundColor() : Color.parseColor("#FFFFFF");
    }

    public static String getHomeScreenShortcutsForegroundColorString() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getShortcutsForegroundColorString() : "#FFFFFF";
    }

    /**
     * Home screen background defaults to white in both the int and the string form.
     */
    public static int getHomeScreenBackgroundColor() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getBackgroundColor() : Color.parseColor("#ffffff");
    }

    public static String getHomeScreenBackgroundColorString() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getBackgroundColorString() : "#ffffff";
    }

    /**
     * Event logo for the home screen, null without an event.
     */
    public static Bitmap getHomeScreenEventImage() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((HomeScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_home_screen")).getEventLogoImage() : null;
    }

    /**
     * Bottom text of the exhibitor info panel uses the maps configuration's location color; white
     * without an event.
     */
    public static int getMapExhibitorInfoBottomTextColor() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).getExhibitorInfoLocationColor() : Color.parseColor("#ffffff");
    }

    /**
     * Top text uses the maps configuration's title color; white without an event.
     */
    public static int getMapExhibitorInfoTopTextColor() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).getExhibitorInfoTitleColor() : Color.parseColor("#ffffff");
    }

    /**
     * False without an event, so the exhibitor info panel stays off until an event enables it.
     */
    public static boolean isMapExhibitorInfoEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isExhibitorInfoEnabled();
    }

    /**
     * False without an event; otherwise follows the maps configuration's logo flag.
     */
    public static boolean isMapExhibitorLogosEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isExhibitorLogoEnabled();
    }

    /**
     * Without an event the zoom level is the fixed value 10.
     */
    public static int getMapExhibitorLogoZoomLevel() {
        return EventsManager.getInstance().getCurrentEvent() != null ? ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).getExhibitorLogoZoomLevel() : 10;
    }

    /**
     * False without an event; otherwise follows the maps configuration.
     */
    public static boolean isMapFavoritesEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((MapsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps")).isFavoritesEnabled();
    }


    /**
     * Always false regardless of the event.
     */
    public static boolean isMapNavigationEnabled() {
        return false;
    }

    /**
     * Returns false early when no event is selected.
     */
    public static boolean isFavoritesNavigationEnabled() {
        if (EventsManager.getInstance().getCurrentEvent() == null) {
            return false;
        }
        // Unlike the other getters, this one checks the looked-up configuration for null before
        // casting, so an event that returns no maps configuration answers false.
        EventConfiguration config = EventsManager.getInstance().getCurrentEvent().getConfiguration("android_maps");
        return config != null && ((MapsConfiguration) config).isFavoritesNavigationEnabled();
    }

    /**
     * Returns null rather than an empty list without an event, unlike getHomeJson, so callers must
     * check for null; the declared Exception comes from the configuration call.
     */
    public static ArrayList<MenuSection> getMenuJson() throws Exception {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((MenuConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_menu")).getMenuSections() : null;
    }

    /**
     * Menu version is 0 without an event.
     */
    public static int getMenuVersion() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((MenuConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_menu")).getVersion() : 0;
    }

    /**
     * False without an event; otherwise follows the "android_passwords" configuration.
     */
    public static boolean isDocumentsPasswordCaseSensitiveEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isDocumentsPasswordCaseSensitive();
    }

    /**
     * Documents password text, null without an event.
     */
    public static String getDocumentsPasswordValue() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).getDocumentsPasswordValue() : null;
    }

    /**
     * False without an event, so documents are not password-protected until an event sets this
     * flag.
     */
    public static boolean isDocumentsPasswordEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isDocumentsPasswordEnabled();
    }

    /**
     * Event password text, null without an event.
     */
    public static String getEventPasswordValue() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).getEventPasswordValue() : null;
    }

    /**
     * False without an event; otherwise follows the passwords configuration.
     */
    public static boolean isEventPasswordCaseSensitiveEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isEventPasswordCaseSensitive();
    }

    /**
     * False without an event, so no event password is asked for until an event is selected.
     */
    public static boolean isEventPasswordEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((PasswordsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_passwords")).isEventPasswordEnabled();
    }

    /**
     * False without an event, so sessions are not ordered by title by default.
     */
    public static boolean isSessionOrderByTitleEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isOrderByTitleEnabled();
    }

    /**
     * Reads the configuration's reminder duration; 0 without an event.
     */
    public static int getSessionReminderInterval() {
        return EventsManager.getInstance().getCurrentEvent() != null ? ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).getReminderDuration() : 0;
    }

    /**
     * False without an event, so session reminders are off by default.
     */
    public static boolean isSessionRemindersEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isReminderEnabled();
    }

    /**
     * False without an event; otherwise follows the sessions screen configuration.
     */
    public static boolean isShowSubsessionsInLocationEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowSubsessionsInLocationEnabled();
    }

    /**
     * False without an event; otherwise follows the sessions screen configuration.
     */
    public static boolean isShowStarInListEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowStarInListEnabled();
    }

    /**
     * False without an event; otherwise follows the sessions screen configuration.
     */
    public static boolean isShowSpeakersInListEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowSpeakersInListEnabled();
    }

    /**
     * True without an event, so the date selector shows by default.
     */
    public static boolean isShowDateSelectorEnabled() {
        return EventsManager.getInstance().getCurrentEvent() == null ||
                ((SessionsScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_screen")).isShowDateSelectorEnabled();
    }

    /**
     * Backed by the timetable configuration's location Y axis flag; false without an event.
     */
    public static boolean isSessionsTimetableLocationDisplayedHorizontallyEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((SessionsTimetableScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_timetable_screen")).isLocationYAxisEnabled();
    }

    /**
     * False without an event, so the timetable screen stays off until an event enables it.
     */
    public static boolean isSessionsTimetableScreenEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((SessionsTimetableScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_sessions_timetable_screen")).isEnabled();
    }

    /**
     * False without an event, so no loading screen is shown by default.
     */
    public static boolean isLoadingScreenEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((LoadingScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_loading_screen")).isEnabled();
    }

    /**
     * Duration read from the loading screen configuration; 0 without an event.
     */
    public static int getLoadingScreenDuration() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((LoadingScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_loading_screen")).getDuration() : 0;
    }

    /**
     * Builds a blurred, width-fitted drawable of the loading image and caches it, so repeated
     * calls for the same event skip the blur; for example after a build for event A, further calls
     * while A is current return the cached drawable, and switching to event B triggers a new
     * build.
     */
    public static FitWidthBitmapDrawable getLoadingScreenImage(Context context) {
        FitWidthBitmapDrawable bitmapDrawable = new FitWidthBitmapDrawable();
        Bitmap bitmap;
        // A rebuild happens only with a non-null context and when there is no cached event, no
        // cached drawable, or the current event differs from the cached one; with a null context
        // the cache is returned as it stands.
        if (context != null &&
                (currentEvent == null || flurriedBitmap == null || !currentEvent.equals(EventsManager.getInstance().getCurrentEvent()))) {
            // Goes through the no-argument overload, so with no current event the default event's
            // image is blurred; the cached event is then null, which forces a rebuild on the next
            // call.
            bitmap = getLoadingScreenImage();
            // When no image is found the cache is left untouched, so the result is whatever was
            // cached before, possibly null or a drawable from an earlier event.
            if (bitmap != null) {
                // Width and height come from the source bitmap, radius and sampling are fixed at
                // 10 and 1, and the transparent_black resource color is passed to Blur.of with the
                // bitmap.
                BlurFactor factor = new BlurFactor();
                //Blur image
                factor.width = bitmap.getWidth();
                factor.height = bitmap.getHeight();
                factor.radius = 10;
                factor.sampling = 1;
                factor.color = ContextCompat.getColor(context, R.color.transparent_black);

                // The drawable and the event are stored together only after a successful blur, so
                // the check above sees them as a matching pair.
                bitmapDrawable.setBitmap(Blur.of(context, bitmap, factor));
                flurriedBitmap = bitmapDrawable;
                currentEvent = EventsManager.getInstance().getCurrentEvent();
            }
        }
        return flurriedBitmap;
    }

    /**
     * Falls back to the default event's loading screen configuration when no event is selected, so
     * a loading image can exist before selection; null if neither event exists.
     */
    public static Bitmap getLoadingScreenImage() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((LoadingScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_loading_screen")).getImage() :
                EventsManager.getInstance().getDefaultEvent() != null ? ((LoadingScreenConfiguration) EventsManager.getInstance().getDefaultEvent().getConfiguration("android_loading_screen")).getImage() : null;
    }

    /**
     * Splash duration is 0 without an event.
     */
    public static int getSplashScreenDuration() {
        return EventsManager.getInstance().getCurrentEvent() != null ? ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).getDuration() : 0;
    }

    /**
     * Splash link is null without an event.
     */
    public static String getSplashScreenLink() {
        return EventsManager.getInstance().getCurrentEvent() != null ? ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).getLink() : null;
    }

    /**
     * Splash image is null without an event.
     */
    public static Bitmap getSplashScreenImage() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).getImage() : null;
    }

    /**
     * False without an event, so the splash screen is skipped by default.
     */
    public static boolean isSplashScreenEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((SplashScreenConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_splash_screen")).isEnabled();
    }

    /**
     * Table banner image, null without an event; check isTableBannerAdsEnabled before showing it.
     */
    public static Bitmap getTableBannerAdsImage() {
        return EventsManager.getInstance().getCurrentEvent() != null ? ((TableBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_table_banner_ads")).getImage() : null;
    }

    /**
     * Link for the table banner, null without an event.
     */
    public static String getTableBannerAdsLink() {
        return EventsManager.getInstance().getCurrentEvent() != null ? ((TableBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_table_banner_ads")).getLink() : null;
    }

    /**
     * False without an event; otherwise follows the table banner configuration.
     */
    public static boolean isTableBannerAdsEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((TableBannerAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_table_banner_ads")).isEnabled();
    }

    /**
     * Welcome video path, null without an event.
     */
    public static String getWelcomeVideoFilePath() {
        return EventsManager.getInstance().getCurrentEvent() != null ? ((WelcomeVideoConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_welcome_video")).getFilePath() : null;
    }

    /**
     * False without an event, so the welcome video is not played by default.
     */
    public static boolean isWelcomeVideoEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((WelcomeVideoConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_welcome_video")).isEnabled();
    }

    /**
     * Reaches the item list through the configuration's ad list object and returns a new empty
     * list without an event.
     */
    public static ArrayList<TitlebarAdsConfiguration.TitlebarAdItem> getTitleBarAdsList() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ?
                ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).getTitlebarAdsList().getTitleBarAdItems()
                : new ArrayList<>();
    }

    /**
     * Display order for title bar ads, or an empty array without an event.
     */
    public static String[] getTitleBarAdsDisplayOrder() {
        return (EventsManager.getInstance().getCurrentEvent() != null) ? ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).getDisplayOrder() : new String[0];
    }

    /**
     * False without an event, so title bar ads stay off until an event enables them.
     */
    public static boolean isTitleBarAdsEnabled() {
        return EventsManager.getInstance().getCurrentEvent() != null && ((TitlebarAdsConfiguration) EventsManager.getInstance().getCurrentEvent().getConfiguration("android_titlebar_ads")).isEnabled();
    }
}
