/*
 * Static helpers that turn tag JSON into sorted Tag lists and build the chip views that show tags.
 * Server tag JSON, such as the string FetchTagsFromServerTask broadcasts, flows through
 * retrieveAvailableTagsListFromJsonString, getAvailableTagsFromJson and jsonArrayToTagsList, and
 * is sorted with Tag.compareTo. Attendee tags come either as JSON keyed by event uuid or as a
 * "|"-joined string; each of the two forms has its own converter. The view builders inflate
 * nn_tag_layout once per tag and color it from the current event's configuration.
 */
package com.meldavo.nativenetworking.tags;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsManager {

    /**
     * The caller's list is sorted in place by plain String order, which is case-sensitive, unlike
     * Tag.compareTo. Existing chips are removed first, so calling again replaces the tags rather
     * than appending to them. The view must contain a TagViewWrapLayout with id tagsView.
     */
    public static void addTagsToView(Context context, View view, ArrayList<String> tagsList, int textSize) {
        int backgroundColor = Color.WHITE;
        int textColor = Color.WHITE;

        //get sorted list of tags
        Collections.sort(tagsList);
        TagViewWrapLayout wl = (TagViewWrapLayout) view.findViewById(R.id.tagsView);
        wl.removeAllViews();
        for (String tagTitle : tagsList) {
            Tag tag = new Tag(tagTitle, backgroundColor, textColor, textSize);
            wl.addView(getTagView(context, tag));
        }
    }

    /**
     * Same as the View overload, but takes the wrap layout directly instead of looking it up.
     */
    public static void addTagsToView(Context context, TagViewWrapLayout wl, ArrayList<String> tagsList, int textSize) {
        int backgroundColor = Color.WHITE;
        int textColor = Color.WHITE;

        //get sorted list of tags
        Collections.sort(tagsList);
        wl.removeAllViews();
        for (String tagTitle : tagsList) {
            Tag tag = new Tag(tagTitle, backgroundColor, textColor, textSize);
            wl.addView(getTagView(context, tag));
        }
    }

    /**
     * Fill and 1 px stroke both use the event's primary color; from the Tag, only the title and
     * text size are read. mutate() gives this chip its own drawable state, so recoloring does not
     * change other users of border_for_layout. Inflating with a null parent drops the layout
     * root's XML layout params.
     */
    public static View getTagView(Context context, Tag tag) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View tagLayout = mInflater.inflate(R.layout.nn_tag_layout, null);
        GradientDrawable backgroundDrawable = (GradientDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.border_for_layout, null);
        if (backgroundDrawable != null) {
            backgroundDrawable = (GradientDrawable) backgroundDrawable.mutate();
            backgroundDrawable.setColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
            backgroundDrawable.setStroke(1, CurrentEventConfigurationProvider.getEventPrimaryColor());
        }
        tagLayout.setBackground(backgroundDrawable);
        TextView tagView = (TextView) tagLayout.findViewById(R.id.tag_txt);
        tagView.setText(tag.getTitle());
        tagView.setPadding(Utils.dpToPx(4, context), Utils.dpToPx(1, context), Utils.dpToPx(4, context), Utils.dpToPx(3, context));
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.getTextSize());
        return tagLayout;
    }

    /**
     * Outline variant of getTagView: the stroke and the text use the tag's text color, and the
     * fill is left as the drawable resource defines it.
     */
    public static View getTopicsView(Context context, Tag tag) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View tagLayout = mInflater.inflate(R.layout.nn_tag_layout, null);
        GradientDrawable backgroundDrawable = (GradientDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.border_for_layout, null);
        if (backgroundDrawable != null) {
            backgroundDrawable = (GradientDrawable) backgroundDrawable.mutate();
            backgroundDrawable.setStroke(1, tag.getTextColor());
        }

        tagLayout.setBackground(backgroundDrawable);
        TextView tagView = (TextView) tagLayout.findViewById(R.id.tag_txt);
        tagView.setText(tag.getTitle());
        tagView.setPadding(Utils.dpToPx(4, context), Utils.dpToPx(1, context), Utils.dpToPx(4, context), Utils.dpToPx(3, context));
        tagView.setTextColor(tag.getTextColor());
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.getTextSize());
        return tagLayout;
    }

    /**
     * An element that getString rejects is logged and skipped, so the result can be shorter than
     * the input array. Element order is kept here; the callers do the sorting.
     */
    private static ArrayList<Tag> jsonArrayToTagsList(JSONArray jsonArray) {
        ArrayList<Tag> arrayList = new ArrayList<>(jsonArray.length());

        String tagString;

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                tagString = jsonArray.getString(i);
                arrayList.add(new Tag(tagString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * Returns null when tags is null, has no "available" key, or that value is not an array;
     * otherwise returns the tags sorted by title.
     */
    public static ArrayList<Tag> getAvailableTagsFromJson(JSONObject tags) {
        ArrayList<Tag> availableTagsList = null;
        if (tags != null && tags.has("available")) {
            try {
                JSONArray availableTags = tags.getJSONArray("available");
                availableTagsList = jsonArrayToTagsList(availableTags);
                Collections.sort(availableTagsList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return availableTagsList;
    }

    /**
     * Same contract as getAvailableTagsFromJson, but for the "selected" key.
     */
    public static ArrayList<Tag> getSelectedTagsFromJson(JSONObject tags) {
        ArrayList<Tag> selectedTagsList = null;
        if (tags != null && tags.has("selected")) {
            try {
                JSONArray selectedTags = tags.getJSONArray("selected");
                selectedTagsList = jsonArrayToTagsList(selectedTags);
                Collections.sort(selectedTagsList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return selectedTagsList;
    }

    /**
     * Three different outcomes: null input gives null; a string that is not a JSON object gives an
     * empty list, because the exception leaves the pre-made list; a valid object without
     * "available" gives null from getAvailableTagsFromJson.
     */
    public static ArrayList<Tag> retrieveAvailableTagsListFromJsonString(String fetchedTagsJson) {
        ArrayList<Tag> list;
        if (fetchedTagsJson == null) {
            list = null;
        } else {
            list = new ArrayList<>();
            try {
                JSONObject tagsJson = new JSONObject(fetchedTagsJson);
                list = getAvailableTagsFromJson(tagsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static TagsArrayAdapter getTagsArrayAdapter(Context context, ArrayList<Tag> array) {
        // Each row is painted in the event's primary and font colors and shows the tag's title,
        // replacing whatever text the superclass put into text1.
        TagsArrayAdapter mainFilterTitleAdapter = new TagsArrayAdapter(context, R.layout.action_bar_spinner_item, android.R.id.text1, array) {

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                Tag tag = this.getItem(position);
                view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                ((TextView) view.findViewById(android.R.id.text1)).setText(tag.getTitle());
                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
                return view;
            }
        };
        return mainFilterTitleAdapter;
    }

    /**
     * Joins the current event's attendee tags with "|" and drops the trailing separator. For
     * example, ["a", "b"] builds "a|b|" and returns "a|b"; no tags gives "". This is the same
     * separator that getAttendeeTagsList splits on.
     */
    public static String getSeparatedTags(String tags) {
        ArrayList<String> list = getAttendeeTagsListForCurrentEvent(tags);
        StringBuilder sb = new StringBuilder();

        for (String tag : list) {
            sb.append(tag).append("|");
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Expects a JSON object mapping event uuids to arrays of tag strings. It returns an empty list
     * when tags is null, no event is current, the uuid is absent or the string fails to parse. If
     * an element fails partway through, the tags read before it are kept.
     */
    private static ArrayList<String> getAttendeeTagsListForCurrentEvent(String tags) {
        ArrayList<String> attendeeTags = new ArrayList<>();

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (tags != null && currentEvent != null) {
            // Parse the json string into a jsonObject and look for attendee tags for the current event
            String eventUuid = currentEvent.getUuid();
            try {
                JSONObject tagsObject = new JSONObject(tags);
                if (tagsObject.has(eventUuid)) {
                    JSONArray retrievedTags = (JSONArray) tagsObject.get(eventUuid);
                    if (retrievedTags != null) {
                        for (int i = 0; i < retrievedTags.length(); i++) {
                            attendeeTags.add(retrievedTags.getString(i));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return attendeeTags;
    }

    /**
     * Null or empty input gives an empty list; otherwise the string is split on "|" by
     * NetworkingUtils.stringToArrayList.
     */
    public static ArrayList<String> getAttendeeTagsList(String tags) {
        ArrayList<String> tagsList = new ArrayList<>();

        if (!TextUtils.isEmpty(tags)) {
            tagsList = NetworkingUtils.stringToArrayList(tags, "|");
        }
        return tagsList;
    }
}
