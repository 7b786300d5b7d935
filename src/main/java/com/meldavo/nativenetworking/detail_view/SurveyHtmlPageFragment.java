/*
 * Displays one block of HTML, passed in through the arguments, inside a WebView; the survey
 * fragment uses it for a survey's intro and closing pages.
 */
package com.meldavo.nativenetworking.detail_view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meldavo.R;
import com.meldavo.main.BaseFragment;

public class SurveyHtmlPageFragment extends BaseFragment {
    public String textToDisplay;

    /**
     * Used when the system re-creates the fragment, which keeps its arguments.
     */
    public SurveyHtmlPageFragment() { }

    public SurveyHtmlPageFragment(String textToDisplay) {
        Bundle args = new Bundle();
        args.putString("textToDisplay", textToDisplay);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The text is read from the arguments, not the constructor, so a page re-created by the
        // system still shows its content.
        View surveyHtmlLayout = inflater.inflate(R.layout.survey_html_page, container, false);
        WebView surveyWebView = (WebView) surveyHtmlLayout.findViewById(R.id.surveyHtmlText);
        textToDisplay = getArguments().getString("textToDisplay");
        // The charset is given in the MIME type as well, so non-ASCII survey text is decoded as
        // UTF-8.
        surveyWebView.loadData(textToDisplay, "text/html; charset=utf-8", "UTF-8");
        return surveyHtmlLayout;
    }
}
