/*
 * Feeds a chat list from a message cursor, one row per cursor row. Each row is incoming or
 * outgoing, which decides its layout, its bubble tint and text colour, and which of the two
 * attendees' avatars it shows. Set the cursor and image loader before the list renders. setCursor
 * and clear swap or drop the data, and the owner then calls notifyDataSetChanged.
 */
package com.meldavo.nativenetworking.messaging.conversation;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.Utils;

public class ConversationAdapter extends BaseAdapter {

    private static final int MESSAGES_NO_FOR_DATE_REPETITION = 3;
    private static final int OUTGOING_MESSAGE = 0;
    private static final int INCOMING_MESSAGE = 1;
    /**
     * A single message object is refilled for every position. Whatever getItem or
     * getConversationItem returned earlier is overwritten by the next call, so callers must read
     * the fields they need before asking for another row.
     */
    private NetworkingMessage reusableConversationObject;
    private Cursor cursor;
    private ImageLoader imageLoader;
    private Attendee localRecepient;
    private Attendee remoteRecepient;

    public ConversationAdapter(Context context, Attendee localRecepient, Attendee remoteRecepient) {
        this.localRecepient = localRecepient;
        this.remoteRecepient = remoteRecepient;
        reusableConversationObject = new NetworkingMessage();
    }

    @Override
    public int getItemViewType(int position) {
        // This call also refills the shared message object. getView therefore fetches its row
        // again rather than relying on this result.
        NetworkingMessage item = getItem(position);
        return (item.isIncoming()) ? INCOMING_MESSAGE : OUTGOING_MESSAGE;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getViewTypeCount() {
        // This must stay in step with the two values getItemViewType returns, 0 and 1, so the list
        // recycles incoming and outgoing rows separately.
        return 2;
    }

    @Override
    public int getCount() {
        return getCursorCount();
    }

    @Override
    public NetworkingMessage getItem(int position) {
        return getConversationItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across cursor changes.
        return position;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {

        View view;

        final Context context = parent.getContext();

        final NetworkingMessage conversation = getConversationItem(position);

        final int type;
        final Attendee sender;
        if (conversation.isIncoming()) {
            type = R.layout.nn_list_item_incoming_message;
            sender = remoteRecepient;
        } else {
            type = R.layout.nn_list_item_outgoing_message;
            sender = localRecepient;
        }

        // The tag key is the layout resource id. A recycled view inflated from the other layout
        // has no tag under this key, so a fresh view is inflated instead of putting an incoming
        // message into an outgoing bubble.
        if (convert == null || convert.getTag(type) == null) {
            view = LayoutInflater.from(context).inflate(type, parent, false);
            view.setTag(type, conversation.isIncoming());
        } else {
            view = convert;
        }

        TextView txtVwDate = (TextView) view.findViewById(R.id.txtVwDate);
        TextView txtVwMessage = (TextView) view.findViewById(R.id.txtVwMessage);
        NetworkImageView imgVwIcon = (NetworkImageView) view.findViewById(R.id.image);
        String imageUrl = sender.getTableImageUrl();
        Utils.setupItemImageUrlWithPlaceHolderForConversation(imageLoader, imgVwIcon, sender.getInitials(), imageUrl, 14);

        txtVwDate.setText(DateTimeUtils.getConversationTimeDateString(conversation.getDateTime()));
        txtVwMessage.setText(conversation.getText());

        // Incoming bubbles take the event's primary colour with white text. Outgoing bubbles are
        // white with black text.
        txtVwMessage.getBackground().setColorFilter(
                conversation.isIncoming() ?
                        CurrentEventConfigurationProvider.getEventPrimaryColor():
                        txtVwMessage.getContext().getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_IN);

        txtVwMessage.setTextColor(
                conversation.isIncoming() ?
                        txtVwMessage.getContext().getResources().getColor(android.R.color.white) :
                        txtVwMessage.getContext().getResources().getColor(android.R.color.black) );

        // Only the final row fades in, and only while it is unread and the cursor is still open.
        // With 5 messages, that is position 4.
        if (!conversation.isRead() && cursor != null && !cursor.isClosed() && position == (cursor.getCount() - 1)) {
            // The last message in the conversation is displayed and it is not read. Animate it.
            view.setAlpha(0f);
            ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(800).start();
        } else {
            // Recycled views may still carry alpha from an earlier fade, so the alpha is reset
            // explicitly.
            view.setAlpha(1f);
        }

        return view;
    }

    public NetworkingMessage getConversationItem(int position) {
        // This needs a non-null, open cursor and a position from 0 to getCount() minus 1.
        cursor.moveToPosition(position);
        reusableConversationObject.initFromCursor(cursor);
        return reusableConversationObject;
    }

    public void clear() {
        // This drops the reference without closing the cursor, so getCount falls to 0 until a new
        // cursor is set.
        cursor = null;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    private int getCursorCount(){
        int retVal = 0;
        // A closed cursor counts as empty, so the list never reads from it.
        if (cursor != null && !cursor.isClosed()) {
            retVal = cursor.getCount();
        }
        return retVal;
    }
}
