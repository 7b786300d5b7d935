/*
 * Holds one Gson-populated survey page, its name and question list, and joins the questions'
 * answers into one JSON object string.
 */
package com.meldavo.nativenetworking.json;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SurveyPage {

    /**
     * Marks pageId as unset until setPageId assigns a position.
     */
    private static int PAGE_ID_UNKNOWN = -1;
    @Expose
    private List<SurveyQuestion> elements;

    @Expose
    private String name;

    // to keep track of page position
    private int pageId = PAGE_ID_UNKNOWN;

    public SurveyPage() {}

    public SurveyPage(String name, List<SurveyQuestion> elements) {
        this.name = name;
        this.elements = elements;
    }

    public String getName() { return name;}

    public List<SurveyQuestion> getElements() {
        return elements;
    }

    public String getAnswerJSON() {
        String result = "{";
        String questionAnswer="";
        int i = 0;
        // need to iterate through all the questions of this page
        for (SurveyQuestion q : elements) {
            questionAnswer = q.getAnswerJSON();

            // Questions with no answer are skipped, and commas go only between kept entries. For
            // example, answers "a":"1", an empty one and "b":"2" give {"a":"1","b":"2"}; a page
            // with no answers gives {}.
            if (!questionAnswer.equals("")) {
                if (i > 0) {
                    result += ",";
                }
                result += questionAnswer;
                i++;
            }
        }
        result += "}";

        return result;
    }

    public SurveyQuestion getQuestion(int i) {
        return elements.get(i);
    }

    public List<SurveyQuestion> getQuestions() {return elements;}

    public void setPageId(int id) {
        pageId = id;
    }

    public int getPageId() { return pageId;}
}
