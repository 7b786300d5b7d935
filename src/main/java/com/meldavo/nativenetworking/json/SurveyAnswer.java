package com.meldavo.nativenetworking.json;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class SurveyAnswer {

    @Expose
    private String name="";

    @Expose
    private String rowName; // this is for matrices

    @Expose // array of values
    private String[] values;

    /**
     * values and valueList stay in step only through the setters below. A Gson-deserialized answer
     * has values filled and valueList empty.
     */
    private List<String> valueList = new ArrayList<>();

    // Methods for this answer object
    public String getName() {return name;}

    public void setName(String n) { name = n;}

    public void setRowName(String n) {rowName = n;}

    public String getRowName() {return rowName;}

    public boolean hasValues() { return (values!=null && values.length>0);}

    public List<String> getValues() { return valueList;}

    // Just return the first answer
    public String getValue() {
        String val="";
        if (hasValues()) {
            val = values[0];
        }
        return val;
    }

    public void setValue(String newVal) {
        valueList  = new ArrayList<>();
        valueList.add(newVal);
        values = valueList.toArray(new String[0]);
    }

    public void addValue(String newVal) {
        valueList.add(newVal);
        values = valueList.toArray(new String[0]);
    }

    public void removeValue(String oldVal) {
        valueList.remove(oldVal);
        values = valueList.toArray(new String[0]);
    }

    public String getAnswerJSONArray() { return getAnswerJSONArray(false);}

    /**
     * Examples with name "q1". Non-row ["a"] gives "q1":"a". Non-row ["a","b"] gives
     * ["q1":"a","q1":"b"]. Row ["a","b"] gives "q1":["a","b"]. Row ["a"] gives "q1":"a". No values
     * gives "".
     */
    public String getAnswerJSONArray(boolean rowJSON) { // rowJSON: true if this is a row from a matrix question
        String result="";
        if (values!=null && values.length>0) {
            if (rowJSON && name!=null && !(name.equals("")) && values.length > 1 ) { // add name when 1. label pairs 2. if it is multiple answer
                result += "\"" + name +"\":";
            }
            if (values.length > 1) {
                result += "[";
            }
            int i=0;
            for (String val: values) {
                // now iterate through all the answer values
                if (i>0) {result += ",";}

                if ((!rowJSON || (rowJSON && values.length==1)) && (name!=null && !(name.equals("")))) {// row answer - if it is single only then we need name
                    result += "\"" + name +"\":";
                }
                result += "\"" + escapeJson(val) + "\"";
                i++;
            }
            if (values.length>1) {
                result += "]";
            }
        }
        return result;
    }

    private static String escapeJson(String s) {
        if (s == null) { return null; }
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }


}
