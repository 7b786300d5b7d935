/*
 * Shows the inbox list: InboxLoader produces a cursor, MessageManager turns it into Inboxable
 * items, and the InboxAdapter receives them as the batch stored under the loader's id. Tapping a
 * row opens a conversation, a meeting's detail screen or a message's meglink, unless the adapter
 * is in edit state, where taps toggle the row's selection for the multi-choice delete flow.
 * Pull-to-refresh asks the networking manager for older messages on a background task and stops
 * the spinner when that task ends.
 */
package com.meldavo.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.nativenetworking.messaging.NNMessagingManager;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.utils.FragmentUtils;

import java.util.List;

public class InboxFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	private InboxAdapter inboxAdapter;
	private InboxMultiChoiceModeListener inboxMultiChoiceModeListener;
	private ListView listView;

	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Set while a refresh task is running, so repeated pulls don't start a second one.
	 */
	private boolean isGetStarted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The 2 becomes the adapter's getViewTypeCount.
		inboxAdapter = new InboxAdapter(getActivity(), 2);
		inboxAdapter.setImageLoader(getVolley().getImageLoader());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.inbox_fragment, container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.activity_main_swipe_refresh_layout);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refreshContent();
					}
				});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (ListView) view.findViewById(R.id.listViewMeetings);
		listView.setAdapter(inboxAdapter);
		listView.setOnItemClickListener(this);
		// Multiple-modal mode lets a long press start the action mode handled by
		// InboxMultiChoiceModeListener.
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		inboxMultiChoiceModeListener = new InboxMultiChoiceModeListener(
				getActivity(), this, inboxAdapter, listView);
		listView.setMultiChoiceModeListener(inboxMultiChoiceModeListener);

		TextView txtVwNoMessages = (TextView) view
				.findViewById(R.id.textViewNoMetings);
		txtVwNoMessages.setText(LocalizationManager.getString("no_messages"));
		// The ListView shows this text instead of the list whenever the adapter's count is 0.
		listView.setEmptyView(txtVwNoMessages);

		// restartLoader, rather than initLoader, starts a fresh load each time the view is
		// created.
		getLoaderManager().restartLoader(InboxAdapter.INBOX_LOADER_ID,
				null, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		LoggingUtils.logViewInGA("Inbox screen");
	}

	@Override
	public void onResume() {
		super.onResume();
		updateTitle();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// The loader is tied to the view's lifetime here, while the adapter lives as long as the
		// fragment.
		getLoaderManager().destroyLoader(InboxAdapter.INBOX_LOADER_ID);
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		updateTitle();
		super.onCreateOptionsMenu(menu, inflater);

		if (EventsManager.getInstance().isHomeButtonVisibleInApp()) {
			addHomeMenuItem(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean actionPerformed;
		if (item.getItemId() == R.id.deleteMyNotes) {
			// Opens the same action mode a long press would, and sets edit state so that plain
			// taps select rows instead of opening them.
			getActivity().startActionMode(inboxMultiChoiceModeListener);
			inboxAdapter.setEditState(true);
			actionPerformed = true;
		} else {
			actionPerformed = super.onOptionsItemSelected(item);
		}
		return actionPerformed;
	}

	@SuppressLint("StaticFieldLeak")
	private void refreshContent() {
		// Skipped before onCreateView has run or while an earlier refresh is still in progress.
		if (mSwipeRefreshLayout != null && !isGetStarted) {
			isGetStarted = true;
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Runs off the main thread and uses the application context.
					NNMessagingManager.getInstance(
							getActivity().getApplicationContext())
							.getOldMessages();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// onPostExecute runs on the main thread, so it can stop the spinner and clear
					// the guard flag.
					mSwipeRefreshLayout.setRefreshing(false);
					isGetStarted = false;
				}

			}.execute();
		}
	}

	public void updateTitle() {
		if (getActivity() != null) {
			title = LocalizationManager
					.getString("menu_section_general_messages_inbox");
			getActivity().setTitle(title);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View childView,
			int position, long identifier) {
		// In edit state taps only change the selection; otherwise the item's type decides what
		// opens.
		if (!inboxAdapter.getEditState()) {
			Inboxable item = inboxAdapter.getItem(position);
			switch (item.getType()) {
			case NetworkingMessage.TYPE_CONVERSATION:
				NetworkingMessage networkingMessage = (NetworkingMessage) item;
				onConversationItemClick(networkingMessage);

				break;
			case NetworkingMessage.TYPE_MEETING:
				onMeetingItemClick((NetworkingMessage) item);
				break;
			// Types 3, 4 and 5 are all handled as generic messages; any other type does nothing
			// when tapped.
			case 3:
				onGenericMessageClick(childView.getContext(), (Message) item);
				break;
			case 4:
				onGenericMessageClick(childView.getContext(), (Message) item);
				break;
			case 5:
				onGenericMessageClick(childView.getContext(), (Message) item);
				break;
			default:

				break;
			}
		} else {
			toggleSelectedItem(position);
		}
	}

	private void toggleSelectedItem(int position) {
		boolean selected = inboxAdapter.toggleSelectedItem(position);
		// Keeps the ListView's checked state matching the adapter's selection, which drives the
		// row highlight.
		listView.setItemChecked(position, selected);
	}

	private void onMeetingItemClick(NetworkingMessage item) {
		String inboxItemUuid = item.getUuid();
		// The meeting's inbox entry is marked read before its detail screen opens.
		MeetingQueries.getInstance(getActivity())
				.markMeetingAsRead(inboxItemUuid);

		String meetingUuid = item.getMeetingUuid();
		FragmentUtils.openMeetingDetailViewScreen(getActivity(), meetingUuid);
	}

	private void onConversationItemClick(NetworkingMessage networkingMessage) {
		Attendee remoteAttendee = networkingMessage.getRemoteAttendee();
		FragmentUtils.openConversationScreen(getActivity(),
				remoteAttendee.getUuid());
	}

	private void onGenericMessageClick(Context context, Message message) {
		// Marks the message read before following its meglink, so the unread dot is gone when the
		// user comes back.
		MessageManager.getInstance(context).markMessageAsRead(
				message.getUuid());
		FragmentLauncher.handleMeglink(getActivity(), "",
				message.getCellMeglink(), 0, null);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderIdentifier, Bundle arg1) {
		Loader<Cursor> cursorLoader = null;
		// Only the inbox loader id is handled; any other id gets a null loader.
		if (loaderIdentifier == InboxAdapter.INBOX_LOADER_ID) {
			cursorLoader = new InboxLoader(getActivity());
		}
		return cursorLoader;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The loader id becomes the adapter's batch key, so each reload replaces the rows of the
		// previous load.
		int loaderIdentifier = loader.getId();
		Context context = getActivity().getApplicationContext();
		List<Inboxable> items = MessageManager.getInstance(context)
				.messageCursorToItems(cursor);

		// messageCursorToItems already closes a non-null cursor, so the isClosed check avoids
		// closing it a second time.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		inboxAdapter.replaceDataArray(loaderIdentifier, items);
		inboxAdapter.notifyDataSetChanged();
	}
}
