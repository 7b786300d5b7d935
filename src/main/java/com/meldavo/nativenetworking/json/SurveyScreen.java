/*
 * Pairs a question with an optional row; rowIx is that row's index in the question's rows, and
 * stays 0 without a row.
 */
package com.meldavo.nativenetworking.json;

public class SurveyScreen {
    public SurveyQuestion question;
    public SurveyRow row;
    public int rowIx;
    public SurveyScreen (SurveyQuestion q, SurveyRow r) {
        question = q;
        row = r;
        if (row!=null) {
            rowIx = q.getRows().indexOf(r);
        }
    }
}
