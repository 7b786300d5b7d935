/*
 * Holds a named topic with an integer score and orders topics by that score. It also maps the
 * score to a localized priority label. toString writes the topic as "name,score|".
 * getTopicFromString splits its input on commas, taking the first field as the name and parsing
 * the second as the integer score.
 */
package com.meldavo.nativenetworking.database;

import android.support.annotation.NonNull;

import com.meldavo.LocalizationManager;

public class Topic implements Comparable {
    private String name;
    private Integer score;

    public Topic(String name, int score) {
        this.name = name;
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public Integer getScore() {
        return score;
    }

    @Override
    public int compareTo(@NonNull Object other) {
        // Any argument that is not a Topic compares as equal (0).
        if (other instanceof Topic) {
            // A lower own score sorts first: own 10 against other 40 gives -1, so sorting is
            // ascending by score.
            if (((Topic) other).getScore() > score) {
                return -1;
            } else if (((Topic) other).getScore() < score) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    public static Topic getTopicFromString(String topicString) throws Exception{
        String[] topicStringArray = topicString.split(",");
        return new Topic(topicStringArray[0], Integer.valueOf(topicStringArray[1]));
    }

    @Override
    public String toString() {
        return name + "," + score + "|";
    }

    public String getPriorityString() {
        String priority;
        // Bands are below 25 low, 25–49 medium, 50–74 high and 75 up very_high, so 60 gives "high"
        // and any negative score gives "low".
        if (score < 25) {
            priority = LocalizationManager.getString("low");
        } else if (score < 50) {
            priority = LocalizationManager.getString("medium");
        } else if (score < 75) {
            priority = LocalizationManager.getString("high");
        } else {
            priority = LocalizationManager.getString("very_high");
        }
        return priority;
    }
}
