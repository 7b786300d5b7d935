/*
 * Static helpers for the networking feature. They read JSON from HTTP responses and pull the
 * session token, permissions and code out of it, convert between strings, JSON arrays and lists of
 * strings or topics, log the user out at two levels, wipe stored user data, build button
 * background selectors, and validate e-mail and passwords. Response reading goes through the two
 * getJSON...FromResponseBody methods, which close their reader on every exit path through
 * closeReader. logoutUserCompletely builds on logoutUser, and clearAllUserData removes preference
 * keys before emptying the databases and managers. The class holds no state of its own.
 */
package com.meldavo.nativenetworking;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;

import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.database.SurveyState;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.nativenetworking.database.Topic;
import com.meldavo.nativenetworking.messaging.NNMessagingManager;
import com.meldavo.utils.FragmentUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkingUtils {

    /**
     * A missing or null session_token gives null. A null argument is not checked here, unlike in
     * getPermissionsFromJsonObject.
     */
    public static String getSessionTokenFromJSONObject(JSONObject responseJSON) {
        String sessionToken = null;
        try {
            sessionToken = responseJSON.getString("session_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sessionToken;
    }

    /**
     * Accepts either {"permissions":{"events":{...}}} or a top-level {"events":{...}}, and tries
     * the nested form first. Returns null for null input, for absent keys, or when either value is
     * not a JSON object.
     */
    public static JSONObject getPermissionsFromJsonObject(JSONObject responseJSON) {
        JSONObject permissions = null;
        if (responseJSON == null) {
            return permissions;
        }

        try {
            if (responseJSON.has("permissions")) {
                JSONObject permissionsObject = responseJSON.getJSONObject("permissions");
                if (permissionsObject.has("events")) {
                    permissions = permissionsObject.getJSONObject("events");
                }
            } else if (responseJSON.has("events")) {
                permissions = responseJSON.getJSONObject("events");
            }
        } catch (JSONException e) {
            permissions = null;
            e.printStackTrace();
        }
        return permissions;
    }

    /**
     * If the body cannot be parsed, the helper returns null and getString then throws
     * NullPointerException, which the broad catch absorbs. So any failure, including a missing
     * code key, yields null.
     */
    public static String getCodeFromResponseBody(HttpResponse serverResponse) {
        String code = null;
        JSONObject jsonObjectFromResponseBody = getJSONObjectFromResponseBody(serverResponse);
        try {
            code = jsonObjectFromResponseBody.getString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;
    }

    public static String getApplicationName() {
        String packageName = MultiEventsApplication.getInstance().getApplicationPackage();
        // Keeps the last dot-separated segment, so "com.example.myevent" gives "myevent". With no
        // dot, lastIndexOf returns -1 and the whole package name is returned.
        String applicationName = packageName.substring(packageName.lastIndexOf('.') + 1);
        return applicationName;
    }

    public static JSONObject getJSONObjectFromResponseBody(HttpResponse serverResponse) {
        JSONObject responseJSON = null;
        BufferedReader reader = null;
        try {
            // Decodes the entity as UTF-8. A null entity or stream throws inside the try and ends
            // as a null result.
            reader = new BufferedReader(new InputStreamReader(serverResponse.getEntity().getContent(), "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so a newline is re-added per line. The
                // trailing newline is whitespace that the JSON parser ignores.
                sb.append(line).append("\n");
            }
            // Fails with JSONException when the body is not a top-level object, for example an
            // array. That is caught below and gives null.
            responseJSON = new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeReader(reader);
        }
        return responseJSON;
    }

    /**
     * Close failures are only printed, so they cannot replace the value the caller is about to
     * return.
     */
    private static void closeReader(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same reading loop as getJSONObjectFromResponseBody, but the body must be a top-level JSON
     * array. Otherwise the result is null.
     */
    public static JSONArray getJSONArrayFromResponseBody(HttpResponse serverResponse) {
        JSONArray responseJSON = null;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(serverResponse.getEntity().getContent(), "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            responseJSON = new JSONArray(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeReader(reader);
        }
        return responseJSON;
    }

    /**
     * Elements that getString rejects, such as JSON null, are printed and skipped, so the list can
     * be shorter than the array.
     */
    public static ArrayList<String> jsonArrayToArrayListOfStrings(JSONArray jsonArray) {
        int jsonArrayLength = jsonArray.length();
        ArrayList<String> arrayList = new ArrayList<String>(jsonArrayLength);
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                arrayList.add(jsonArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * Null or empty input gives an empty list. Otherwise the text is split on '|' and each piece
     * goes to Topic.getTopicFromString, so "a|b" yields two topics. Pieces that throw are skipped,
     * and split drops trailing empty pieces.
     */
    public static List<Topic> stringToArrayListOfTopics(String jsonString) {
        List<Topic> topicsList = new ArrayList<Topic>();
        if (jsonString == null || jsonString.length() <= 0) {
            return topicsList;
        }
        if (jsonString.contains("|")) {
            String[] stringArray = jsonString.split("\\|");
            for (String aStringArray : stringArray) {
                try {
                    topicsList.add(Topic.getTopicFromString(aStringArray));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                topicsList.add(Topic.getTopicFromString(jsonString));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return topicsList;
    }

    /**
     * StringTokenizer treats each character of delimiter as a separator and never returns empty
     * tokens. For example, "a,,b" with "," gives [a, b].
     */
    public static ArrayList<String> stringToArrayList(String string, String delimiter) {
        ArrayList<String> arrayList = new ArrayList<String>();
        StringTokenizer tokenizer = new StringTokenizer(string, delimiter);
        while (tokenizer.hasMoreTokens()) {
            String nextToken = tokenizer.nextToken();
            arrayList.add(nextToken);
        }
        return arrayList;
    }

    /**
     * Each token must look like "name,number". For example, "Java,3;Kotlin,5" with ";" gives
     * Topic("Java", 3) and Topic("Kotlin", 5). Tokens without a comma are skipped, and parts after
     * the second are ignored.
     */
    public static ArrayList<Topic> stringToTopicsArrayList(String string, String delimiter) {
        ArrayList<Topic> arrayList = new ArrayList<Topic>();
        if (string != null) {
            StringTokenizer tokenizer = new StringTokenizer(string, delimiter);
            while (tokenizer.hasMoreTokens()) {
                String nextToken = tokenizer.nextToken();
                if (nextToken != null && nextToken.contains(",")) {
                    String[] tokenParts = nextToken.split(",");
                    // Integer.valueOf throws an uncaught NumberFormatException when the second
                    // part is not an integer.
                    arrayList.add(new Topic(tokenParts[0], Integer.valueOf(tokenParts[1])));
                }
            }
        }
        return arrayList;
    }

    /**
     * Appends a delimiter after every item, then cuts the last one off. For example, ["a","b"]
     * with ", " becomes "a, b, " and then "a, b". An empty list gives "".
     */
    public static String arrayListToString(List<String> arrayList, String delimiter) {
        String string = "";
        Iterator<String> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            String nextItem = iterator.next();
            string = string + nextItem + delimiter;
        }
        // drop the trailing delimiter
        if (!arrayList.isEmpty()) {
            string = string.substring(0, string.length() - delimiter.length());
        }
        return string;
    }

    public static void logoutUser(Context context) {
        // clear session token, but keep user information so they can log back in
        NativeNetworkingManager.getInstance(context).setSessionToken(null);
        // The stored login flag is set to false while the other sign-up data stays, which is what
        // lets the user log back in.
        SharedPreferences sharedPreferences = ApplicationManager.getAppSharedPreferences(context);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean("SHARED_PREFERENCE_LOGIN_SUCCESSFULL", false).apply();
        }
        if (context != null) {
            // A non-null context must be a FragmentActivity, or this cast throws
            // ClassCastException.
            FragmentUtils.removeAllNetworkingFragmentsFromStack((FragmentActivity) context);
        }
    }

    public static void logoutUserCompletely(Context context) {
        // also reset the sign-up and authentication flags so the user has to sign up again
        logoutUser(context);
        SharedPreferences sharedPreferences = ApplicationManager.getAppSharedPreferences(context);
        if (sharedPreferences != null) {
            // Each flag is written through its own editor and apply, so the two writes are
            // separate batches.
            sharedPreferences.edit().putBoolean("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL", false).apply();
            sharedPreferences.edit().putBoolean("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL", false).apply();
        }
    }

    /**
     * Removes the stored networking preference keys rather than setting them to false. It then
     * empties the attendee, message and meeting stores, reminders, saved survey answers, favorites
     * and notes, and the logged attendee. The messaging connection is closed last.
     */
    public static void clearAllUserData(Context context) {
        clearNetworkingSharedPreferences(context);
        AttendeeQueries.getInstance(context).deleteAttendeeDatabaseContents();
        MessageQueries.getInstance(context).deleteAllMessages();
        MeetingQueries.getInstance(context).deleteAllMeetings();
        SessionReminderManager.getInstance(context).deleteSesssionReminders();
        SurveyState.clearSavedQuestionAnswers(context);
        // deleted saved sessions in favorites
        FavoritesManager.getInstance(context).deleteFavorites();
        NotesManager.getInstance(context).deleteNotes();
        EventsManager.getInstance().clearLoggedAttendee();
        NNMessagingManager.getInstance(context).disconnect(true);
    }

    /**
     * StateListDrawable uses the first state set that matches, so pressed must come before
     * enabled, because a pressed button is also enabled. The empty set matches anything left,
     * which is the disabled button.
     */
    public static StateListDrawable getNetworkingButtonSelector(Context context, int primaryColor) {
        StateListDrawable states = new StateListDrawable();
        ShapeDrawable pressedStateDrawable = new ShapeDrawable(new RectShape());
        pressedStateDrawable.getPaint().setColor(primaryColor);
        // An alpha of 153 out of 255 draws the pressed colour at about 60% opacity.
        pressedStateDrawable.getPaint().setAlpha(153);
        states.addState(new int[]{android.R.attr.state_pressed}, pressedStateDrawable);
        states.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(primaryColor));
        states.addState(new int[]{}, new ColorDrawable(context.getResources().getColor(R.color.disabled_button_background)));
        return states;
    }

    public static StateListDrawable getNetworkingSocialNetworkButtonSelector(int signUpWithSocialNetworkBackground) {
        StateListDrawable states = new StateListDrawable();
        ShapeDrawable pressedStateDrawable = new ShapeDrawable(new RectShape());
        pressedStateDrawable.getPaint().setColor(signUpWithSocialNetworkBackground);
        pressedStateDrawable.getPaint().setAlpha(153);
        states.addState(new int[]{android.R.attr.state_pressed}, pressedStateDrawable);
        states.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(signUpWithSocialNetworkBackground));
        // The fallback state reuses the pressed drawable, so a disabled social button looks the
        // same as a pressed one.
        states.addState(new int[]{}, pressedStateDrawable);
        return states;
    }

    private static boolean isEmailMatchesPattern(CharSequence email) {
        // Patterns.EMAIL_ADDRESS is matched against the whole text with matches(), not just a part
        // of it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Checks the trimmed length of the e-mail and that it matches the e-mail address pattern.
     */
    public static boolean isEmailValid(String emailText) {
        // The length limits use the trimmed text, but the pattern check uses the untrimmed text,
        // so surrounding spaces make the check fail. A null argument throws at trim.
        int characterCount = emailText.trim().length();
        return (characterCount >= 5 && characterCount <= 50
                && isEmailMatchesPattern(emailText));
    }


    public static boolean isPasswordValid(String passwordText) {
        // Only the trimmed length, from 6 to 50, is checked. The characters themselves are not.
        int characterCount = passwordText.trim().length();
        return (characterCount >= 6 && characterCount <= 50);
    }

    private static void clearNetworkingSharedPreferences(Context context) {
        // All removals are batched in one editor and written by a single apply, which stores them
        // asynchronously. This includes XING and LinkedIn authorization state and the matching
        // score.
        SharedPreferences.Editor prefs = ApplicationManager.getAppSharedPreferences(context).edit();
        prefs.remove("SHARED_PREFERENCE_KEY_SESSION_TOKEN");
        prefs.remove("SHARED_PREFERENCE_XMPP_LAST_FETCH_TIME");
        prefs.remove("SHARED_PREFERENCE_XING_AUTHORIZATION_IN_PROGRESS");
        prefs.remove("SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN");
        prefs.remove("SHARED_PREFERENCE_KEY_XING_REQUEST_TOKEN_SECRET");
        prefs.remove("SHARED_PREFERENCE_LINKEDIN_AUTHORIZATION_IN_PROGRESS");
        prefs.remove("SHARED_PREFERENCE_AUTHENTICATION_IN_PROGRESS");
        prefs.remove("SHARED_PREFERENCE_AUTHENTICATION_SUCCESSFULL");
        prefs.remove("SHARED_PREFERENCE_SIGNUP_SUCCESSFULL");
        prefs.remove("SHARED_PREFERENCE_LOGIN_SUCCESSFULL");
        prefs.remove("SHARED_PREFERENCE_LINKEDIN_STATE");
        prefs.remove("SHARED_PREFERENCE_IMPORT_SUCCESSFULL");
        prefs.remove("HIGHEST_MATCHING_SCORE");
        prefs.apply();
    }

    /**
     * Builds one regex of lookaheads. With all flags set, minLength 8 and maxLength 20, it is
     * ((?=.*[a-z])(?=.*[@#$%])(?=.*[A-Z])(?=.*\d).{8,20}). A lowercase letter is always required,
     * and only @, #, $ and % count as special characters.
     */
    public static boolean isPasswordValid(final CharSequence password, final int minLength,
                                          final int maxLength,
                                          final boolean atLeastOneSpecialCharacter, final boolean atLeastOneCapitalLetter,
                                          final boolean atLastOneNumber) {
        StringBuilder patternBuilder = new StringBuilder();
        patternBuilder.append("((?=.*[a-z])");
        if (atLeastOneSpecialCharacter) {
            patternBuilder.append("(?=.*[@#$%])");
        }
        if (atLeastOneCapitalLetter) {
            patternBuilder.append("(?=.*[A-Z])");
        }
        if (atLastOneNumber) {
            patternBuilder.append("(?=.*\\d)");
        }
        // The whole password must fit this length range because matches() is used. A minLength
        // greater than maxLength makes Pattern.compile throw PatternSyntaxException.
        patternBuilder.append(".{").append(minLength).append(",").append(maxLength).append("})");
        String pattern = patternBuilder.toString();

        // The pattern is rebuilt and compiled on each call because it depends on the arguments.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(password);
        return m.matches();
    }


}
