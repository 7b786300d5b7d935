/*
 * Fragment dialog for editing a short message. The edit box starts with the given text, any edit
 * enables the set button, and set hands the box's text to the ShortMessageSetter before
 * dismissing; cancel only dismisses.
 */
package com.meldavo.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.nativenetworking.meeting.ShortMessageSetter;

public class CreateShortMessageDialog extends DialogFragment {

    /**
     * Receives the final text; when it is null, set just dismisses.
     */
    private ShortMessageSetter shortMessageSetter;
    private String shortMessage;
    private Button setButton;
    private EditText shortMessageEditText;
    private TextView title;

    public CreateShortMessageDialog(ShortMessageSetter shortMessageSetter, String shortMessage) {
        this.shortMessageSetter = shortMessageSetter;
        this.shortMessage = shortMessage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.short_message_picker_layout, container, false);
        title = (TextView) view.findViewById(R.id.short_message_picker_title);
        title.setText(LocalizationManager.getString("add_short_message"));
        shortMessageEditText = (EditText)view.findViewById(R.id.short_message_container);
        // The prefill happens before the watcher is attached, so it triggers no callback. This
        // matters because the watcher uses setButton, which is assigned only further down.
        shortMessageEditText.setText(shortMessage);
        shortMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Enables on any change, including one that empties the box.
                    setButton.setEnabled(true) ;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        setButton = (Button)view.findViewById(R.id.submit_btn);
        setButton.setText(LocalizationManager.getString("select"));
        setButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try {
                    if(shortMessageSetter != null && shortMessageEditText != null){
                        // Sends the text as typed, even when empty; if this throws, the empty
                        // catch skips dismiss and the dialog stays open.
                        shortMessageSetter.setShortMessage(shortMessageEditText.getText().toString());
                    }
                    dismiss();
                } catch (Exception e) {}
            }
        });

        // A non-empty starting message begins enabled; otherwise the button keeps its
        // layout-defined state until the first edit.
        if(!TextUtils.isEmpty(shortMessage)){
            setButton.setEnabled(true);
        }

        Button cancelBtn = (Button)view.findViewById(R.id.cancel_btn);
        cancelBtn.setText(LocalizationManager.getString("cancel"));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }


}
