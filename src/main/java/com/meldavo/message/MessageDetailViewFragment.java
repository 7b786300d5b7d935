/*
 * Finds which message to show from the parameters bundle or, failing that, the fragment's meglink,
 * and loads that row by uuid. It then fills the title, date and text views, sets the screen title
 * and marks the message read. If no row is found, the views keep their layout defaults and nothing
 * is marked read.
 */
package com.meldavo.message;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.meldavo.utils.MeglinkUtils;

/**
 * Shows one stored message, opened by its link meglink://message/&lt;uuid&gt;, and marks it read.
 */
public class MessageDetailViewFragment extends BaseFragment {

    private static final String MEGLINK_BUNDLE = "meglink";

    public MessageDetailViewFragment() {
        setLayout(R.layout.message_detail_view_fragment);
    }

    /**
     * The meglink is stored both as the fragment meglink and in the parameters bundle, and
     * onViewCreated reads the bundle first.
     */
    public MessageDetailViewFragment(String meglink) {
        this();
        setFragmentMegLink(meglink);
        getParameters().putString(MEGLINK_BUNDLE, meglink);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String meglink = getParameters() != null ? getParameters().getString(MEGLINK_BUNDLE) : null;
        if (meglink == null) {
            meglink = getFragmentMegLink();
        }
        String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);

        Message message = null;
        Cursor cursor = MessageQueries.getInstance(getActivity()).getMessageCursor(uuid);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                message = new Message(cursor);
            }
            // The cursor is closed once the first row is copied out, whether or not a row existed.
            cursor.close();
        }

        if (message != null) {
            // A null or empty title falls back to the cell title, so a message saved with only a
            // label still gets a heading.
            String messageTitle = TextUtils.isEmpty(message.getTitle()) ? message.getCellTitle() : message.getTitle();
            ((TextView) view.findViewById(R.id.message_detail_title)).setText(messageTitle);
            ((TextView) view.findViewById(R.id.message_detail_date)).setText(message.getFormattedDate(getActivity()));
            ((TextView) view.findViewById(R.id.message_detail_text)).setText(message.getText());
            title = messageTitle;
            getActivity().setTitle(messageTitle);
            MessageManager.getInstance(getActivity()).markMessageAsRead(uuid);
        }
    }
}
