/*
 * Shows a free-text survey question on its survey page and saves what the user types.
 * inflateQuestion looks up the screen for pageId in the MySurveyState instance keyed by
 * questionUuid, adds the inflated text group to surveyDetailPageView, and fills in the title and
 * the EditText. The focus and editor-action listeners from SurveyQuestionView later write the text
 * back through handleEditTextUpdate and persistQuestion. setString stores a chosen position as the
 * answer index and persists it the same way.
 */
package com.meldavo.nativenetworking.survey;

import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.meldavo.R;
import com.meldavo.database.MySurveyState;
import com.meldavo.nativenetworking.detail_view.PageChanger;
import com.meldavo.nativenetworking.json.SurveyQuestion;
import com.meldavo.nativenetworking.json.SurveyScreen;
import com.meldavo.nativenetworking.meeting.StringSetter;

public class SurveyQuestionTextView extends SurveyQuestionView implements StringSetter {

    SurveyQuestionTextView(FragmentActivity fragmentActivity,
                           LayoutInflater inflater, ViewGroup surveyDetailPageView,
                           String questionUuid, PageChanger pageChanger, int pageId) {
        super(fragmentActivity, inflater, surveyDetailPageView, questionUuid, pageChanger, pageId);
    }

    @Override
    public void inflateQuestion() {

        MySurveyState mySurveyState = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity);
        SurveyScreen screen = mySurveyState.getScreen(pageId);

        // get the question for the screen
        SurveyQuestion question = screen.question;

        // The group is inflated without attaching it, so it inherits the container's layout
        // params, and is then added explicitly; it is placed after anything already in the page.
        View textGroup = inflater.inflate(R.layout.survey_question_text_group, surveyDetailPageView, false);
        surveyDetailPageView.addView(textGroup);

        configureTitle(textGroup, question.getTitle());

        EditText editText = (EditText) textGroup.findViewById(R.id.surveyedittext);
        // Only the "comment" type switches to a fixed five-line multi-line field; every other type
        // keeps the input settings from the layout XML.
        if(question.getType().equals("comment")) {
            // this is a multi line text input
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setSingleLine(false);
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            editText.setLines(5);
            editText.setMaxLines(5);
        }
		String answerValue = question.getAnswer().getValue();
		//Display the EditText value if there's something typed in before, otherwise
		//set placeholder, if any, as hint
		if(!answerValue.equals("")){
			editText.setText(answerValue);
		}else {
            editText.setHint(question.getPlaceHolder());
		}
        // Both listeners capture this pageId, so whichever one fires writes the text into this
        // page's question.
        editText.setOnFocusChangeListener(createOnFocusChangeListener(pageId));
        editText.setOnEditorActionListener(createOnEditorActionListener(pageId));
    }

    @Override
    public void setString(int pos) {
        // The question is fetched fresh from the shared survey state on each call rather than held
        // by the view, so the update lands on the stored object that persistQuestion compares and
        // uploads.
        SurveyQuestion question = MySurveyState.getInstanceForMySurvey(questionUuid, fragmentActivity).getQuestion(pageId);
        question.setAnswerIndex(pos);
        persistQuestion(question);
    }
}
