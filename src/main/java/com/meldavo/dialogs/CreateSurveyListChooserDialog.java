/*
 * Shows a survey question's choices as a selectable list in a fragment dialog, treating the text
 * and value lists as index-aligned. The StringAdapter reports taps, and selectString stores the
 * tapped value, refreshes the highlight and enables set. Set writes the matching text into the
 * caller's TextView and gives the choice index to the StringSetter. It then dismisses and moves
 * the PageChanger to its next page.
 */
package com.meldavo.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.nativenetworking.detail_view.PageChanger;
import com.meldavo.nativenetworking.json.SurveyQuestion;
import com.meldavo.nativenetworking.meeting.StringAdapter;
import com.meldavo.nativenetworking.meeting.StringSelector;
import com.meldavo.nativenetworking.meeting.StringSetter;

import java.util.List;

public class CreateSurveyListChooserDialog extends DialogFragment implements StringSelector {

    /**
     * Receives the chosen index into the choice lists, not the value string.
     */
    private StringSetter locationSetter;
    private RecyclerView stringListView;
    private StringAdapter adapter;
    private String selectedChoice;
    /**
     * choicesText and choicesValue are read as parallel lists: index i of one belongs with index i
     * of the other.
     */
    private List<String> choicesText;
    private List<String> choicesValue;
    private Button setButton;
    private TextView textView;
    private TextView title;
    private PageChanger pageChanger;

    public CreateSurveyListChooserDialog(TextView textView, StringSetter locationSetter, SurveyQuestion question, PageChanger pageChanger) {
        this.textView = textView;
        this.locationSetter = locationSetter;
        this.choicesText = question.getChoicesTexts();
        this.choicesValue = question.getChoicesValues();
        // The question must already carry an answer object; its value becomes the starting
        // selection, and a null value leaves set disabled.
        this.selectedChoice = question.getAnswer().getValue();
        this.pageChanger = pageChanger;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.string_picker_layout, container, false);
        title = (TextView) view.findViewById(R.id.string_picker_title);
        title.setText(LocalizationManager.getString("settings_choose_language_promt"));
        setButton = (Button)view.findViewById(R.id.submit_btn);
        setButton.setText(LocalizationManager.getString("select"));
        setButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try {
                    if(locationSetter != null){
                        // Example: values [a, b], texts [Yes, No] and selection b give pos 1, show
                        // No and pass 1. A selection missing from choicesValue gives -1 and get()
                        // throws. The exception is caught and logged, so there is neither dismiss nor page
                        // change.
                        int pos = choicesValue.indexOf(selectedChoice);
                        textView.setText(choicesText.get(pos));
                        locationSetter.setString(pos);
                    }
                    // Runs even when locationSetter is null, so the dialog still closes and the
                    // page still advances without recording a choice.
                    dismiss();
                    pageChanger.goToNextPage();
                } catch (Exception e) {
                    Log.e("CreateSurveyListChooser", "Failed to apply survey choice", e);
                }
            }
        });

        Button cancelBtn = (Button)view.findViewById(R.id.cancel_btn);
        cancelBtn.setText(LocalizationManager.getString("cancel"));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel neither records a choice nor changes the page.
                dismiss();
            }
        });
        adapter = new StringAdapter(choicesText, choicesValue);
        stringListView = (RecyclerView)view.findViewById(R.id.location_list);
        stringListView.setAdapter(adapter);
        stringListView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter.setOnItemClickListener(new StringAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String stringValue) {
                // Resolves the tapped value to its entry in choicesValue and routes it through
                // selectString, the same path StringSelector callers use.
                int pos = choicesValue.indexOf(stringValue);
                selectString(choicesValue.get(pos));
            }
        });
        // Highlights the starting answer and sets the button state before the view is returned.
        adapter.setSelectedStringValue(selectedChoice);
        setSetButtonFor(selectedChoice);
        int pos = choicesValue.indexOf(selectedChoice);
        // Scrolls only when the answer is among the values, since indexOf gives -1 otherwise.
        if(pos > -1) {
            stringListView.scrollToPosition(pos);
        }
        return view;
    }

    private void setSetButtonFor(String selectedChoice) {
        // Set is enabled exactly when some value is selected; null, as from a question whose
        // answer has no value, disables it.
        if(selectedChoice != null){
            setButton.setEnabled(true);
        } else {
            setButton.setEnabled(false);
        }

    }

    @Override
    public void selectString(String selectedChoice) {
        this.selectedChoice = selectedChoice;
        // The adapter gets the new value and is fully rebound, so the previous highlight clears.
        adapter.setSelectedStringValue(selectedChoice);
        adapter.notifyDataSetChanged();
        setSetButtonFor(selectedChoice);
    }
}
