/*
 * Binds a list of SurveyQuestionPlaceholder items to RecyclerView rows that show a question title
 * and either an answer or a three-dot priority marker. onBindViewHolder branches on whether the
 * placeholder has a value. Answered rows get a bold, left-aligned title and no border, with the
 * dots hidden. Unanswered rows get a border and dots tinted in the event's primary colour when the
 * item is a match, or dark gray otherwise. When topicsClickable is set, tapping a row either opens
 * the survey screen for the logged-in attendee's own editable answers or, for someone else's
 * unanswered question, opens a popup built from surveyState that lists the column answers.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.SurveyState;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.json.SurveyColumn;
import com.meldavo.nativenetworking.json.SurveyQuestion;
import com.meldavo.nativenetworking.json.SurveyRow;
import com.meldavo.nativenetworking.survey.SurveyQuestionPlaceholder;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SurveyQuestionAdapter extends RecyclerView.Adapter<SurveyQuestionAdapter.ViewHolder> {

    /**
     * Backing list; it may be null, which getItemCount treats as empty.
     */
    private List<SurveyQuestionPlaceholder> surveyQuestions;
    private FragmentActivity fragmentActivity;
    private String surveyUUID;
    /**
     * Used only to fill the comparison popup opened from a row tap.
     */
    private SurveyState surveyState;
    /**
     * Compared with the logged attendee's uuid to choose between editing and showing the popup.
     */
    private String attendeeUUID;
    private boolean topicsClickable;
    /**
     * Controls both the edit icon's visibility and whether the logged attendee's tap opens the
     * survey screen.
     */
    private boolean editable;

    public SurveyQuestionAdapter(FragmentActivity fragmentActivity, SurveyState surveyState, List<SurveyQuestionPlaceholder> surveyQuestions, String surveyUUID, String attendeeUUID, boolean topicsClickable, boolean editable) {
        this.surveyQuestions = surveyQuestions;
        this.fragmentActivity = fragmentActivity;
        this.surveyUUID = surveyUUID;
        this.attendeeUUID = attendeeUUID;
        this.surveyState = surveyState;
        this.topicsClickable = topicsClickable;
        this.editable = editable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.detail_view_survey_question, parent, false);
        ViewHolder holder = new ViewHolder(contactView);
        // These colours and the edit icon state do not depend on the row position, so they are set
        // once per holder instead of on each bind.
        holder.titleText.setTextColor(ContextCompat.getColor(holder.titleText.getContext(), android.R.color.black));
        holder.valueText.setTextColor(ContextCompat.getColor(holder.valueText.getContext(), R.color.colorPrimaryGray));
        holder.priorityText.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        holder.editIcon.setVisibility(editable ? View.VISIBLE : View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        SurveyQuestionPlaceholder surveyQuestionPlaceholder = surveyQuestions.get(position);

        holder.titleText.setText(surveyQuestionPlaceholder.getName());

        // A non-null value marks the question as answered, and the whole layout below switches on
        // it.
        if (surveyQuestions.get(position).getValue() != null) {
            setEmptyBackground(holder.parentView, holder.titleText);
            holder.titleText.setGravity(Gravity.START);
            holder.valueText.setVisibility(View.VISIBLE);
            holder.valueText.setText(surveyQuestionPlaceholder.getValue());
            holder.valueText.setGravity(Gravity.START);
            // Passing -1 hides all three dots and the priority text, so answered rows never show a
            // priority.
            setStarsForPriority(holder, -1 ,surveyQuestionPlaceholder.isMatch());
        } else {
            setBorderBackground(holder.parentView, holder.titleText, surveyQuestionPlaceholder.isMatch());
            holder.titleText.setGravity(Gravity.CENTER);
            holder.valueText.setVisibility(View.GONE);
            holder.valueText.setGravity(Gravity.CENTER);
            // Unanswered rows pass the real priority; a priority of 0 still hides the dots and the
            // text.
            holder.priorityText.setText(surveyQuestionPlaceholder.getPriorityString());
            setStarsForPriority(holder, surveyQuestionPlaceholder.getPriority(), surveyQuestionPlaceholder.isMatch());
        }

        // The listener is attached only when topics are clickable; otherwise the row has no click
        // handler from this adapter.
        if (topicsClickable) {
            setupQuestionClickListener(holder.parentView, surveyQuestionPlaceholder);
        }
    }

    @Override
    public int getItemCount() {
        return surveyQuestions == null ? 0 : surveyQuestions.size();
    }


    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    class ViewHolder extends RecyclerView.ViewHolder{
        public ViewGroup parentView;
        public TextView titleText;
        public TextView valueText;
        public TextView priorityText;
        public TextView dot1;
        public TextView dot2;
        public TextView dot3;
        public ImageView editIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            parentView = (ViewGroup) itemView.findViewById(R.id.survey_question_container);
            titleText = (TextView) itemView.findViewById(R.id.survey_question_title);
            valueText = (TextView) itemView.findViewById(R.id.survey_question_value);
            priorityText = (TextView) itemView.findViewById(R.id.survey_question_priority);
            dot1 = (TextView) itemView.findViewById(R.id.survey_question_dot_1);
            dot2 = (TextView) itemView.findViewById(R.id.survey_question_dot_2);
            dot3 = (TextView) itemView.findViewById(R.id.survey_question_dot_3);
            editIcon = (ImageView) itemView.findViewById(R.id.survey_question_edit_icon);
        }
    }

    /**
     * Mutating the inflated drawable gives it its own state, so changing the stroke colour does
     * not recolour other views that load border_for_topic. The stroke width of 6 is in pixels. If
     * the drawable cannot be loaded, the background is cleared.
     */
    private void setBorderBackground(ViewGroup parentView, TextView textView, boolean isMatch) {
        if (textView != null) {
            GradientDrawable backgroundDrawable = (GradientDrawable) ResourcesCompat.getDrawable(textView.getResources(), R.drawable.border_for_topic, null);

            if (backgroundDrawable != null) {
                backgroundDrawable = (GradientDrawable) backgroundDrawable.mutate();
                backgroundDrawable.setStroke(6, isMatch ? CurrentEventConfigurationProvider.getEventPrimaryColor() : ContextCompat.getColor(textView.getContext(),android.R.color.darker_gray));
            }

            textView.setTypeface(null, Typeface.NORMAL);
            textView.setGravity(Gravity.CENTER);

            parentView.setBackground(backgroundDrawable);
        }
    }

    /**
     * Clears any border left on a recycled row by setBorderBackground and makes the title bold and
     * left-aligned.
     */
    private void setEmptyBackground(ViewGroup parentView, TextView textView) {
        if (textView != null) {

            textView.setTypeface(null, Typeface.BOLD);
            textView.setGravity(Gravity.START);

            parentView.setBackground(null);
        }
    }

    /**
     * The selected dot is 14dp square, carries its priority number as text and has 6px side
     * margins. On API levels below Lollipop its background is left unchanged and only the text and
     * size are applied.
     */
    private void setSelectedDotBackground(TextView textView, String text, boolean isMatch) {
        if (textView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable img = textView.getContext().getDrawable(R.drawable.dot_selected);

                if (img != null) {
                    img = img.mutate();
                    img.setColorFilter(isMatch ? CurrentEventConfigurationProvider.getEventPrimaryColor() : ContextCompat.getColor(textView.getContext(), android.R.color.darker_gray), PorterDuff.Mode.SRC_IN);
                }

                textView.setBackground(img);
            }

            textView.setText(text);
            int sizeInPx = Utils.dpToPx(14, textView.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeInPx, sizeInPx);
            params.setMargins(6, 0, 6, 0);
            textView.setLayoutParams(params);
        }
    }

    /**
     * An unselected dot is an 8dp blank circle with 4px side margins, tinted the same way as the
     * selected dot so that all three dots share one colour.
     */
    private void setNotSelectedDotBackground(TextView textView, boolean isMatch) {
        if (textView != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable img = textView.getContext().getDrawable(R.drawable.dot_gray);

                if (img != null) {
                    img = img.mutate();
                    img.setColorFilter(isMatch ? CurrentEventConfigurationProvider.getEventPrimaryColor() : ContextCompat.getColor(textView.getContext(), android.R.color.darker_gray), PorterDuff.Mode.SRC_IN);
                }

                textView.setBackground(img);
            }

            textView.setText(null);
            int sizeInPx = Utils.dpToPx(8, textView.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeInPx, sizeInPx);
            params.setMargins(4, 0, 4, 0);
            textView.setLayoutParams(params);
        }
    }

    /**
     * For priority 2, dot2 becomes the 14dp dot labelled "2", dots 1 and 3 become 8dp dots, and
     * the priority text is shown. For -1 or 0 everything is hidden. Any other value changes
     * nothing.
     */
    private void setStarsForPriority(ViewHolder holder, int priority, boolean isMatch) {
        if (holder != null) {
            if (priority == -1 || priority == 0) {
                holder.dot1.setVisibility(View.GONE);
                holder.dot2.setVisibility(View.GONE);
                holder.dot3.setVisibility(View.GONE);
                holder.priorityText.setVisibility(View.GONE);
            }

            // All three dots are made visible first; the branches below then pick which one is
            // drawn as selected.
            if (priority >= 1 && priority <= 3) {
                holder.dot1.setVisibility(View.VISIBLE);
                holder.dot2.setVisibility(View.VISIBLE);
                holder.dot3.setVisibility(View.VISIBLE);
            }

            if (priority == 1) {
                setSelectedDotBackground(holder.dot1, "1", isMatch);
                setNotSelectedDotBackground(holder.dot2, isMatch);
                setNotSelectedDotBackground(holder.dot3, isMatch);
                holder.priorityText.setVisibility(View.VISIBLE);
            }

            if (priority == 2) {
                setSelectedDotBackground(holder.dot2, "2", isMatch);
                setNotSelectedDotBackground(holder.dot1, isMatch);
                setNotSelectedDotBackground(holder.dot3, isMatch);
                holder.priorityText.setVisibility(View.VISIBLE);
            }

            if (priority == 3) {
                setSelectedDotBackground(holder.dot3, "3", isMatch);
                setNotSelectedDotBackground(holder.dot1, isMatch);
                setNotSelectedDotBackground(holder.dot2, isMatch);
                holder.priorityText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The popup is anchored to the tapped row and always lists exactly one entry, the adapter's
     * surveyState.
     */
    private void openListPopup(View anchorView, String questionUUID, String questionOrRowUUID) {
        ListPopupWindow popup = new ListPopupWindow(fragmentActivity);
        popup.setAnchorView(anchorView);
        popup.setAdapter(createArrayAdapter(surveyState, questionUUID, questionOrRowUUID));
        popup.show();
    }

    private void setupQuestionClickListener(final View parentView, final SurveyQuestionPlaceholder surveyQuestionPlaceholder) {
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the logged attendee's own profile, a tap only navigates, and only when
                // editing is allowed; for any other attendee, only unanswered rows open the popup.
                if (attendeeUUID.equals(EventsManager.getInstance().getLoggedAttendee().getUuid())) {

                    if (editable) {
                        FragmentUtils.openSurveyScreen(fragmentActivity, surveyUUID, surveyQuestionPlaceholder.getQuestionOrRowUUID());
                    }
                } else {
                    if (surveyQuestionPlaceholder.getValue() == null) {
                        // The matrix question uuid selects the question and the question-or-row
                        // uuid selects the row whose answers are listed.
                        openListPopup(parentView, surveyQuestionPlaceholder.getMatrixQuestionUUID(), surveyQuestionPlaceholder.getQuestionOrRowUUID());
                    }
                }
            }
        });
    }

    private ArrayAdapter<SurveyState> createArrayAdapter(SurveyState surveyState, final String questionUUID, final String questionOrRowUUID) {

        // The single-item list holds whatever SurveyState was passed in, even null; getView then
        // skips filling the item.
        List<SurveyState> responses = new ArrayList<>();
        responses.add(surveyState);

        return new ArrayAdapter<SurveyState>(fragmentActivity, R.layout.survey_popup, R.id.popup_view_title_one, responses) {
            @Override
            public @NonNull
            View getView(int position, View convertView, @NonNull ViewGroup parent) {

                // ArrayAdapter fills popup_view_title_one with the item's toString, which is
                // replaced below when the question is found.
                View view = super.getView(position, convertView, parent);

                SurveyState item = getItem(position);
                if (item != null && item.getData() != null) {
                    TextView txtTitleOne = (TextView) view.findViewById(R.id.popup_view_title_one);
                    TextView txtTitleTwo = (TextView) view.findViewById(R.id.popup_view_title_two);
                    TextView txt1 = (TextView) view.findViewById(R.id.row1_view_text);
                    TextView txt2 = (TextView) view.findViewById(R.id.row2_view_text);
                    TextView txt3 = (TextView) view.findViewById(R.id.row3_view_text);
                    TextView txt4 = (TextView) view.findViewById(R.id.row4_view_text);
                    SurveyQuestion surveyQuestion = item.getData().getQuestionByUUID(questionUUID);

                    if (surveyQuestion != null) {
                        txtTitleOne.setText(surveyQuestion.getProfileTitle());
                        // Only the first four columns are read. Columns 0 to 2 each set a text
                        // line that stays visible only when the current row has an answer in that
                        // column, and column 3 supplies a free-text answer.
                        List<SurveyColumn> columns = item.getData().getQuestionByUUID(questionUUID).getColumns();

                        SurveyRow currentRow = item.getData().getQuestionByUUID(questionUUID).getRowByUUID(questionOrRowUUID);

                        if (columns != null) {

                            if (columns.size() > 0) {
                                txt1.setText(columns.get(0).getTitle());
                                txt1.setVisibility(surveyQuestion.hasAnswerForColumnUUID(columns.get(0).getName(), currentRow.getValue()) ? View.VISIBLE : View.GONE);
                            }

                            if (columns.size() > 1) {
                                txt2.setText(columns.get(1).getTitle());
                                txt2.setVisibility(surveyQuestion.hasAnswerForColumnUUID(columns.get(1).getName(), currentRow.getValue()) ? View.VISIBLE : View.GONE);
                            }

                            if (columns.size() > 2) {
                                txt3.setText(columns.get(2).getTitle());
                                txt3.setVisibility(surveyQuestion.hasAnswerForColumnUUID(columns.get(2).getName(), currentRow.getValue()) ? View.VISIBLE : View.GONE);
                            }

                            if (columns.size() > 3) {
                                // Only the first answer in column 3 is shown, under that column's
                                // title as the second heading; without any answer the line is
                                // hidden.
                                List<String> userVotes = surveyQuestion.getAnswerValueForColumnUUID(columns.get(3).getName(), currentRow.getValue());
                                if (userVotes != null && userVotes.size() > 0) {
                                    txtTitleTwo.setText(columns.get(3).getTitle());
                                    txt4.setText(userVotes.get(0));
                                    txt4.setVisibility(View.VISIBLE);
                                } else {
                                    txt4.setVisibility(View.GONE);
                                }
                            }
                        }

                    }


                }
                return view;
            }
        };
    }

}
