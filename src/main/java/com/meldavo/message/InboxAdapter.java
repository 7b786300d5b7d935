/*
 * Backs the inbox list by keeping a flat list of inbox items built from batches stored under
 * integer keys, choosing each item's cell layout and binding one of three cell styles
 * (conversation, meeting or plain message) by the item's type. replaceDataArray swaps one batch at
 * a time, so a reload replaces only the rows that batch added earlier; InboxFragment passes its
 * loader id as the key. Selection is tracked by list position: toggleSelectedItem and
 * removeSelection change it, getView reads it to tint each cell, and deleteMessages turns the
 * selected positions into deletions through MessageManager.
 */
package com.meldavo.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.nativenetworking.meeting.MeetingsAdapter;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InboxAdapter extends BaseAdapter {
	public static final int INBOX_LOADER_ID = 1;

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Flat list the ListView shows; adapter positions, including the keys in selectedItems, index
	 * into it.
	 */
	private List<Inboxable> dataList;
	/**
	 * Last batch stored under each key, kept so the next replaceDataArray for that key knows which
	 * rows in dataList to drop.
	 */
	private Map<Integer, List<Inboxable>> dataMap;
	private int supportedItemTypeCount;
	/**
	 * Grows lazily in getItemViewType; the index of an entry is the view type reported to the
	 * ListView.
	 */
	private ArrayList<Integer> itemTypesList;

	/**
	 * Keyed by adapter position, not by item, so any change in dataList order moves the meaning of
	 * a selection; a key that was never set reads as false.
	 */
	private SparseBooleanArray selectedItems = new SparseBooleanArray();
	private boolean editState;

	/**
	 * Passed to the image helpers when binding conversation and meeting cells; InboxFragment sets
	 * it in onCreate right after construction.
	 */
	private ImageLoader imageLoader;

	public InboxAdapter(Context context, int supportedItemTypeCount) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dataList = new ArrayList<Inboxable>();
		dataMap = new HashMap<Integer, List<Inboxable>>();

		this.supportedItemTypeCount = supportedItemTypeCount;
		itemTypesList = new ArrayList<Integer>(supportedItemTypeCount);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Inboxable getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Inboxable item = getItem(position);
		int layout = item.getCellLayoutId();
		// The layout comes from the item, so different item classes get different cells, and
		// createOrReuseView only reuses a view inflated from that same layout.
		View view = createOrReuseView(layout, convertView, parent);

		// Runs on every bind because a recycled view may still carry the highlight of the row it
		// showed before.
		setSelectedBackground(view, position);
		bindView(view, item);
		return view;
	}

	@Override
	public int getItemViewType(int position) {
		// The position is not consulted, so the first call appends INBOX_LOADER_ID and every
		// position then gets view type 0, which stays below the count of 2 set by InboxFragment.
		int index = itemTypesList.indexOf(INBOX_LOADER_ID);
		if (index < 0) {
			itemTypesList.add(INBOX_LOADER_ID);
			index = itemTypesList.size() - 1;
		}
		return index;
	}

	@Override
	public int getViewTypeCount() {
		return supportedItemTypeCount;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public void replaceDataArray(int itemTypeIdentifier, List<Inboxable> newData) {
		// Example: if key 1 held [a, b] and newData is [c], a and b are removed from dataList and
		// c is appended at its end; rows from other keys keep their order ahead of it.
		List<Inboxable> oldData = this.dataMap.remove(itemTypeIdentifier);
		if (oldData != null) {
			dataList.removeAll(oldData);
		}
		// A null or empty newData leaves no map entry, so the call just removes the key's old
		// rows.
		if (newData != null && newData.size() > 0) {
			dataMap.put(itemTypeIdentifier, newData);
			dataList.addAll(newData);
		}
	}

	public boolean getEditState() {
		return editState;
	}

	public void setEditState(boolean editState) {
		this.editState = editState;
	}

	public boolean toggleSelectedItem(int itemIndex) {
		boolean newState;

		// SparseBooleanArray.get returns false for a position never toggled, so the first toggle
		// selects it and a second one deselects it.
		if (!selectedItems.get(itemIndex)) {
			newState = true;
		} else {
			newState = false;
		}

		selectedItems.put(itemIndex, newState);
		// Forces getView to run again so setSelectedBackground repaints the highlight.
		notifyDataSetChanged();

		return newState;
	}

	public void removeSelection() {
		selectedItems.clear();
		notifyDataSetChanged();
	}

	public void deleteMessages() {
		ArrayList<Inboxable> itemsToDelete = new ArrayList<Inboxable>();

		// Every stored entry is visited; a position toggled twice stays in the array with false
		// and is skipped by the check below.
		for (int i = 0; i < selectedItems.size(); i++) {
			int key = selectedItems.keyAt(i);
			boolean shouldDelete = selectedItems.get(key);
			if (shouldDelete) {
				// Positions are resolved against dataList before anything is removed, so each
				// index still points at the row the user selected.
				Inboxable item = getItem(key);
				itemsToDelete.add(item);
				MessageManager.getInstance(context).deleteMessage(item);
			}
		}
		// Removal happens in one pass after the loop so that deleting one row cannot shift the
		// positions looked up for the others.
		dataList.removeAll(itemsToDelete);
		notifyDataSetChanged();
	}

	private View createOrReuseView(int layout, View convertView,
			ViewGroup parent) {
		View view;
		// A view is reused only if it carries a tag under this layout's id, which happens only
		// when it was inflated from the same layout; otherwise a new view is inflated.
		if (convertView == null || convertView.getTag(layout) == null) {
			view = inflater.inflate(layout, parent, false);
			// The layout resource id is used both as the tag key and as its value, marking which
			// layout produced the view.
			view.setTag(layout, layout);
		} else {
			view = convertView;
		}

		return view;
	}

	private void setSelectedBackground(View view, int position) {
		// Not every cell layout has this mask, so it is null-checked in both branches.
		ImageView imageMask = (ImageView) view
				.findViewById(R.id.listViewImageMask);
		if (selectedItems.get(position)) {
			view.setBackgroundColor(Color.parseColor("#CADEF9"));
			if (imageMask != null) {
				// MULTIPLY tints the mask image with the highlight color so it blends with the
				// selected background.
				imageMask.setColorFilter(Color.parseColor("#CADEF9"),
						PorterDuff.Mode.MULTIPLY);
			}
		} else {
			// Unselected rows get a white background and the mask filter is cleared, undoing any
			// highlight left on a recycled view.
			view.setBackgroundColor(Color.parseColor("#FFFFFF"));
			if (imageMask != null) {
				imageMask.clearColorFilter();
			}
		}
	}

	private void bindView(View view, Inboxable item) {
		// Conversation and meeting types are bound as NetworkingMessage; every other type is cast
		// to Message.
		int type = item.getType();
		if (type == NetworkingMessage.TYPE_CONVERSATION) {
			bindConversationView(view, (NetworkingMessage) item);
		} else if (type == NetworkingMessage.TYPE_MEETING) {
			bindMeetingsView(view, (NetworkingMessage) item);
		} else {
			bindNormalMessageView(view, (Message) item);
		}
	}

	private void bindConversationView(View view,
			NetworkingMessage networkingMessage) {
		boolean isRead = networkingMessage.isRead();
		// The same grey is used whether or not the conversation is read; only the dot added below
		// marks an unread one.
		int unreadOrReadMessageColor = Color.parseColor("#777777");

		configureAttendeeInfo(view, networkingMessage.getRemoteAttendee());
		configureAttendeeImage(view, networkingMessage.getRemoteAttendee());
		setTime(context, view, networkingMessage);
		configureLastMessage(view, networkingMessage,
				unreadOrReadMessageColor);

		MegTextView txtRemoteAttendeeFullName = (MegTextView) view
				.findViewById(R.id.txtRemoteAttendeeFullName);

		// The unread dot sits on the name line; addDotToView also removes it when the conversation
		// is read, which matters for recycled views.
		addDotToView(txtRemoteAttendeeFullName, isRead);
	}

	private void configureAttendeeInfo(View view, Attendee remoteAttendee) {
		MegTextView txtRemoteAttendeeFullName = (MegTextView) view
				.findViewById(R.id.txtRemoteAttendeeFullName);
		MegTextView txtRemoteAttendeePosition = (MegTextView) view
				.findViewById(R.id.txtRemoteAttendeePosition);
		MegTextView txtRemoteAttendeeCompany = (MegTextView) view
				.findViewById(R.id.txtRemoteAttendeeCompany);

		txtRemoteAttendeeFullName.setText(remoteAttendee.getFullName());
		txtRemoteAttendeePosition.setText(remoteAttendee.getPosition());
		txtRemoteAttendeeCompany.setText(remoteAttendee.getCompany());
		txtRemoteAttendeeCompany.setTextColor(EventsManager.getInstance()
				.getPrimaryColor());
		// An empty company or position is set to GONE so the cell collapses around it instead of
		// showing a blank line.
		txtRemoteAttendeeCompany.setVisibility(TextUtils.isEmpty(remoteAttendee
				.getCompany()) ? View.GONE : View.VISIBLE);
		txtRemoteAttendeePosition
				.setVisibility(!TextUtils.isEmpty(remoteAttendee.getPosition()) ? View.VISIBLE
						: View.GONE);
	}

	private void configureAttendeeImage(View view, Attendee remoteAttendee) {
		String imageUrl = remoteAttendee.getTableImageUrl();
		NetworkImageView imgVwIcon = (NetworkImageView) view
				.findViewById(R.id.image);

		// Utils receives the attendee's initials along with the image URL, to use as the
		// placeholder.
		Utils.setupItemImageUrlWithPlaceHolder(imageLoader, imgVwIcon,
				remoteAttendee.getInitials(), imageUrl, 19);
	}

	private void configureLastMessage(View view,
			NetworkingMessage networkingMessage,
			int unreadOrReadMessageColor) {
		MegTextView txtMessagePreview = (MegTextView) view
				.findViewById(R.id.txtMessagePreview);
		txtMessagePreview.setTextColor(unreadOrReadMessageColor);

		String previewText = networkingMessage.getText();
		// A conversation with no text shows the localized "no_messages" string as its preview.
		if (TextUtils.isEmpty(previewText)) {
			previewText = LocalizationManager.getString("no_messages");
		}
		txtMessagePreview.setText(previewText);
	}

	private void bindMeetingsView(View view, NetworkingMessage item) {
		Meeting meeting = item.getMeeting();
		int status = item.getMeetingStatus();
		// The status from the inbox row is copied onto the meeting before MeetingsAdapter.bindView
		// draws it, so the cell shows the status stored with this message.
		meeting.setStatus(status);

		MeetingsAdapter.bindView(view, item.getRemoteAttendee(), meeting,
				imageLoader, true, item.getText());

		setTime(context, view, item);
		// Runs after the shared meeting binding, so the inbox-specific icon and unread dot are set
		// on top of what MeetingsAdapter drew.
		setMeetingMessageImage(view);
		setMeetingUnreadIndicator(view, item);
	}

	private void bindNormalMessageView(View view, Message message) {
		setTime(context, view, message);
		fillImage(view, message);

		TextView messageTitle = (TextView) view.findViewById(R.id.txtTitle);
		TextView messageBody = (TextView) view.findViewById(R.id.txtBody);
		
		fillTitle(messageTitle, message);
		fillBody(messageBody, message);
	}

	private void fillImage(View view, Message message) {
		ImageView imgInbox = (ImageView) view.findViewById(R.id.imgInbox);
		imgInbox.setVisibility(View.VISIBLE);
		imgInbox.setImageResource(message.getIconLayoutId());
		// SRC_IN keeps the icon's shape (its alpha) and replaces its colors with the event's
		// primary color.
		imgInbox.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(),
				PorterDuff.Mode.SRC_IN);
	}

	private void fillTitle(TextView messageTitle, Message message) {
		String title = message.getTitle();
		if (TextUtils.isEmpty(title)) {
			// When the message has no title of its own, its cell title is shown instead.
			title = message.getCellTitle();
		}
		messageTitle.setVisibility(View.VISIBLE);
		messageTitle.setTextColor(Color.parseColor("#333333"));
		messageTitle.setText(title);
		
		addDotToView(messageTitle, message.isRead());
	}

	private void fillBody(TextView messageBody, Message message) {
		// The body line is hidden when the message has no text, so title-only messages take one
		// line.
		if(!TextUtils.isEmpty(message.getText())){
			messageBody.setVisibility(View.VISIBLE);
			messageBody.setTextColor(Color.parseColor("#777777"));
			messageBody.setText(message.getText());
		} else {
			messageBody.setVisibility(View.GONE);
		}
		
	}

	private void setMeetingUnreadIndicator(View view, NetworkingMessage item) {
		TextView tv = (TextView) view
				.findViewById(R.id.txtMeetingStatus);
		boolean isRead = item.isRead();

		addDotToView(tv, isRead);
	}

	private void setMeetingMessageImage(View view) {
		ImageView imgInboxMeeting = (ImageView) view
				.findViewById(R.id.imgInboxMeeting);
		imgInboxMeeting.setVisibility(View.VISIBLE);
		imgInboxMeeting.setImageResource(R.drawable.we_meeting);
		imgInboxMeeting.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(),
				PorterDuff.Mode.SRC_IN);
	}

	private void setTime(Context context, View view, Inboxable item) {
		int unreadOrReadMessageColor = Color.parseColor("#777777");

		MegTextView txtTime = (MegTextView) view.findViewById(R.id.txtTime);
		txtTime.setTextColor(unreadOrReadMessageColor);
		txtTime.setText(item.getFormattedDate(context));
	}

	private void addDotToView(TextView view, boolean isRead) {
		// Example: with a text size of 40 px the dot size is 20 and its inset is 3 (40 × 0.09 =
		// 3.6, truncated), so the bounds are 3,3 to 20,20 and the dot is 17 px across.
		if (!isRead) {

			int drawableSize = (int) (view.getTextSize() * 0.50);
			int drawablePadding = (int) (view.getTextSize() * 0.09);
			int color = CurrentEventConfigurationProvider.getEventPrimaryColor();

			ShapeDrawable dotDrawable = new ShapeDrawable(new OvalShape());
			dotDrawable.getPaint().setColor(color);
			dotDrawable.setBounds(drawablePadding, drawablePadding,
					drawableSize, drawableSize);

			// setCompoundDrawables uses the bounds set above as they are, unlike the
			// WithIntrinsicBounds variant.
			view.setCompoundDrawables(dotDrawable, null, null, null);
			// Converts 5 dp to pixels for the current screen, e.g. 10 px at a density of 2.
			int padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 5, view.getResources()
							.getDisplayMetrics());
			view.setCompoundDrawablePadding(padding);
		} else {
			// Read items get all compound drawables cleared, removing a dot a recycled view may
			// still show.
			view.setCompoundDrawables(null, null, null, null);
		}
	}
}
