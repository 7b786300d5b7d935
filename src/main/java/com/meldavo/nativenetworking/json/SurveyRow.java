/*
 * Holds one Gson-mapped row with its value and text; VALUE and TEXT are the keys read from untyped
 * choice maps.
 */
package com.meldavo.nativenetworking.json;

import com.google.gson.annotations.Expose;

public class SurveyRow {
    public static String VALUE = "value";
    public static String TEXT = "text";
    @Expose
    private String value;
    @Expose
    private String text;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
