/*
 * Holds one Gson-populated column of a survey matrix question: its name, texts, cell type and
 * choice list. It turns the choices into parallel lists of display texts and values.
 */
package com.meldavo.nativenetworking.json;

import com.google.gson.annotations.Expose;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class SurveyColumn {

    @Expose
    private String name;

    @Expose
    private String title;

    @Expose
    private String text;


    @Expose
    private String value;

    @Expose
    private String cellType;

    @Expose
    private List<Object> choices;

    public String getCellType() {
        return cellType;
    }

    public void setCellType(String type) {
        cellType = type;
    }

    public String getText() { return text; }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() { return value;}

    public List<Object> getChoices() { return choices;}

    /**
     * Returns -1 when the object is not among the choices, compared by equals.
     */
    public int getChoiceIx (Object o) { return choices.indexOf(o);}

    public void setChoices(List<Object> choices) { this.choices = choices;}

    // texts of all choices, each choice being a parsed map
    public List<String> getChoicesTexts() {
        List<String> retVal = new ArrayList<>();
        LinkedTreeMap o;
        for (Object cho :choices
             ) {
            // Each choice must be a LinkedTreeMap, the form Gson gives a JSON object in a
            // List<Object> field; a choice given as a bare string fails this cast.
            o = (LinkedTreeMap) cho;
            // A choice without the key yields the string "null" from String.valueOf.
            retVal.add(String.valueOf(o.get(SurveyRow.TEXT)));
        }
        return retVal;
    }

    // values of all choices, each choice being a parsed map
    public List<String> getChoicesValues() {
        List<String> retVal = new ArrayList<>();
        LinkedTreeMap o;
        for (Object cho :choices
             ) {
            o = (LinkedTreeMap) cho;
            retVal.add(String.valueOf(o.get(SurveyRow.VALUE)));
        }
        return retVal;
    }


}
