/*
 * Lists the non-hidden events and opens or downloads one when it is tapped. refreshEvents rebuilds
 * the events field from EventsManager and notifies the adapter. It runs when the view is created,
 * on resume, from updateFragment, and for each download, extraction or status broadcast received
 * while the fragment is resumed. The adapter reads the events field directly, so a row's position
 * is the same index onItemClick uses. Tapping a downloadable event marks it Downloading, starts
 * the download and refreshes; the broadcasts then keep its progress on screen.
 */
package com.meldavo.listview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.utils.FragmentUtils;

import java.util.ArrayList;

/**
 * The list of events: upcoming ones first, then past ones, hidden ones left out. An event whose
 * content is on the device opens on a tap; any other one is downloaded first, its row showing the
 * progress of download and extraction.
 */
public class EventsListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Scale of the row progress bars: a total progress of 0.42 is shown as 42.
	 */
	private static final int PROGRESS_MAX = 100;

	private ListView eventsListView;
	private EventsAdapter eventsAdapter;
	/**
	 * refreshEvents replaces this list rather than modifying it, and the adapter and the click
	 * handler both read whichever list is current.
	 */
	private ArrayList<Event> events = new ArrayList<Event>();

	/**
	 * Every registered action leads to the same full refresh, whatever data the intent carries.
	 */
	private BroadcastReceiver eventsStatusBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshEvents();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.events_list_fragment, container, false);

		eventsListView = (ListView) view.findViewById(R.id.events_list);
		TextView emptyView = (TextView) view.findViewById(R.id.events_list_empty);
		emptyView.setText(LocalizationManager.getString("empty_table_view_text"));
		eventsListView.setEmptyView(emptyView);

		eventsAdapter = new EventsAdapter();
		eventsListView.setAdapter(eventsAdapter);
		eventsListView.setOnItemClickListener(this);

		// Loads the list straight away instead of waiting for onResume or a broadcast.
		refreshEvents();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED");
		filter.addAction("BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO");
		filter.addAction("BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED");
		filter.addAction("BROADCAST_DOWNLOAD_EVENT_CONTENT_FAILED");
		filter.addAction("BROADCAST_EXTRACT_EVENT_CONTENT_STARTED");
		filter.addAction("BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO");
		filter.addAction("BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED");
		filter.addAction("BROADCAST_EVENT_STATUS_UPDATED");
		filter.addAction("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED");
		filter.addAction("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED");
		// Registered in onResume and removed in onPause, so a paused list gets no updates. The
		// refresh below catches up with changes made while it was paused.
		getActivity().registerReceiver(eventsStatusBroadcastReceiver, filter);

		refreshEvents();
	}

	@Override
	public void onPause() {
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException. The
			// exception is printed and otherwise ignored.
			getActivity().unregisterReceiver(eventsStatusBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public void updateFragment() {
		refreshEvents();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Event event = events.get(position);

		// Coming-soon events ignore taps, and their row already says so.
		if (event.getAccessibilityStatus() == Event.EventAccessibilityStatus.ComingSoon) {
			return;
		}
		// Checked before the content status, so an inaccessible event is neither opened nor
		// downloaded.
		if (!PermissionsManager.getInstance(getActivity()).isEventAccessible(event)) {
			Toast.makeText(getActivity(), LocalizationManager.getString("event_not_accessible"), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (event.getContentStatus()) {
			case ContentOnDevice:
				FragmentUtils.launchEvent(event, getActivity(), null);
				break;
			// A download or extraction that is already running is not started a second time.
			case Downloading:
			case Extracting:
				break;
			default:
				// The status is set before downloadContent so the refresh right after shows the
				// progress bar at once, and a second tap falls into the case above.
				event.setContentStatus(Event.EventContentStatus.Downloading);
				event.downloadContent(getActivity());
				refreshEvents();
				break;
		}
	}

	private void refreshEvents() {
		EventsManager eventsManager = EventsManager.getInstance();
		ArrayList<Event> upcomingAndPastEvents = eventsManager.getUpcomingAndPastEvents();
		// A null result from EventsManager gives an empty list, and the empty view appears.
		events = upcomingAndPastEvents == null ? new ArrayList<Event>() : eventsManager.getNonHiddenEvents(upcomingAndPastEvents);
		if (eventsAdapter != null) {
			eventsAdapter.notifyDataSetChanged();
		}
	}

	private class EventsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public Object getItem(int position) {
			return events.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row still holds the previous event's values, so every field below,
			// including the progress bar's visibility, is set again for each row.
			View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.events_list_item, parent, false);
			Event event = events.get(position);

			ImageView imageView = (ImageView) row.findViewById(R.id.event_list_item_image);
			Bitmap image = event.getListItemImage();
			if (image != null) {
				imageView.setImageBitmap(image);
			} else {
				imageView.setImageResource(R.drawable.icon);
			}

			((TextView) row.findViewById(R.id.event_list_item_title)).setText(event.getListItemTitleText());
			((TextView) row.findViewById(R.id.event_list_item_location)).setText(event.getListItemLocationText());
			((TextView) row.findViewById(R.id.event_list_item_dates)).setText(event.getStartDate() + " - " + event.getEndDate());

			TextView statusView = (TextView) row.findViewById(R.id.event_list_item_status);
			ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.event_list_item_progress);
			progressBar.setMax(PROGRESS_MAX);
			// Hidden by default. Only the Downloading and Extracting cases show it again.
			progressBar.setVisibility(View.GONE);

			if (event.getAccessibilityStatus() == Event.EventAccessibilityStatus.ComingSoon) {
				statusView.setText(LocalizationManager.getString("coming_soon"));
			} else {
				switch (event.getContentStatus()) {
					case ContentOnDevice:
						statusView.setText(LocalizationManager.getString("open"));
						break;
					case Downloading:
					case Extracting:
						// getTotalProgress is scaled by 100 and truncated, so 0.876 gives 87 and
						// the text "87 %".
						int progress = (int) (event.getTotalProgress() * PROGRESS_MAX);
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(progress);
						statusView.setText(progress + " %");
						break;
					default:
						statusView.setText(LocalizationManager.getString("download"));
						break;
				}
			}
			return row;
		}
	}
}
