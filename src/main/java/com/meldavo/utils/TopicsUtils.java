/*
 * Turns a packed topic string into sorted topic displays, either one inflated tag view per topic
 * inside a TagViewWrapLayout or two matching TextView columns of names and percent scores. Both
 * public entry points split the string on "|" through NetworkingUtils and sort the topics in
 * reversed Topic order before rendering. The class keeps no state; each method works only on its
 * arguments and the current event's primary color.
 */
package com.meldavo.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.database.Topic;
import com.meldavo.nativenetworking.tags.TagViewWrapLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TopicsUtils {

    public static void addTopicToView(Context context, TagViewWrapLayout wl, String fullTopicString) {
        if (wl != null) {
            List<Topic> topics = new ArrayList<>();
            // A null or empty string leaves the list empty, so the layout below is still cleared
            // and ends up with no tags.
            if (!TextUtils.isEmpty(fullTopicString)) {
                topics = NetworkingUtils.stringToTopicsArrayList(fullTopicString, "|");
                sortInDescendingScoreOrder(topics);
            }
            // Clearing before adding makes a repeated call replace the tags instead of appending
            // to them.
            wl.removeAllViews();

            for (Topic topic : topics) {
                wl.addView(getTopicView(context, topic));
            }
        }
    }

    public static View getTopicView(Context context, Topic topic) {
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the view comes back detached and the caller adds it, as
        // addTopicToView does.
        View topicLayout = mInflater.inflate(R.layout.detail_view_survey_question, null);

        if (topicLayout != null) {
            View topicRelativeContainer = topicLayout.findViewById(R.id.survey_question_container);
            GradientDrawable backgroundDrawable = (GradientDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.border_for_topic, null);
            if (backgroundDrawable != null) {
                // mutate gives this view its own drawable state, so setting the stroke does not
                // change the border of other views that loaded border_for_topic.
                backgroundDrawable = (GradientDrawable) backgroundDrawable.mutate();
                backgroundDrawable.setStroke(6, CurrentEventConfigurationProvider.getEventPrimaryColor());
            }
            topicRelativeContainer.setBackground(backgroundDrawable);


            TextView topicView = (TextView) topicLayout.findViewById(R.id.survey_question_title);
            topicView.setText(topic.getName());

            TextView topicPriorityView = (TextView) topicLayout.findViewById(R.id.survey_question_priority);
            topicPriorityView.setText(topic.getPriorityString());
            topicPriorityView.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());

            TextView dot1 = (TextView) topicLayout.findViewById(R.id.survey_question_dot_1);
            TextView dot2 = (TextView) topicLayout.findViewById(R.id.survey_question_dot_2);
            TextView dot3 = (TextView) topicLayout.findViewById(R.id.survey_question_dot_3);
            // The survey question layout carries three dot views that topic tags hide; each is
            // null-checked so a layout without them still works.
            if (dot1 != null) {
                dot1.setVisibility(View.GONE);
            }
            if (dot2 != null) {
                dot2.setVisibility(View.GONE);
            }
            if (dot3 != null) {
                dot3.setVisibility(View.GONE);
            }
        }

        return topicLayout;
    }

    public static void showTopicsWithScore(String fullTopicString, TextView txtTopicNames, TextView txtTopicsScores) {
        ArrayList<Topic> topics;
        if (!TextUtils.isEmpty(fullTopicString)) {
            topics = NetworkingUtils.stringToTopicsArrayList(fullTopicString, "|");
            sortInDescendingScoreOrder(topics);
        }
        else {
            topics = new ArrayList<>(0);
        }
        showTopicsWithScore(topics, txtTopicNames, txtTopicsScores);
    }

    /**
     * A null list is treated as empty, and for an empty list neither TextView is touched, so
     * earlier text and visibility stay as they were.
     */
    private static void showTopicsWithScore(ArrayList<Topic> topics, TextView txtTopicNames, TextView txtTopicsScores) {
        if (topics != null) {
            sortInDescendingScoreOrder(topics);
        }
        else {
            topics = new ArrayList<>(0);
        }

        if (topics.size() > 0) {
            StringBuilder namesString = new StringBuilder();
            StringBuilder scoresString = new StringBuilder();

            for (Topic topic : topics) {
                // Each topic adds one line to both builders, so line n of the names view lines up
                // with line n of the scores view; a score of 42 shows as "42%".
                namesString.append(topic.getName()).append("\n");
                scoresString.append(topic.getScore()).append("%\n");
            }

            txtTopicNames.setText(namesString.toString());
            txtTopicsScores.setText(scoresString.toString());

            txtTopicNames.setVisibility(View.VISIBLE);
            txtTopicsScores.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorts in place with the arguments to Topic.compareTo swapped, which reverses Topic's own
     * ordering so the greatest topic comes first.
     */
    private static void sortInDescendingScoreOrder(List<Topic> topics) {
        Collections.sort(topics, new Comparator<Topic>() {
            @Override
            public int compare(Topic o1, Topic o2) {
                return o2.compareTo(o1);
            }
        });
    }
}
