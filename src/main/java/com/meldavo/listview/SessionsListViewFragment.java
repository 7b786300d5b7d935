/*
 * Shows the current event's sessions for one day. One or two cursor adapters are built: an
 * optional recommended-only section, then all top-level sessions. After the activity exists, the
 * day is worked out from the event start plus the stored day offset and clamped to the selected
 * event's range. It is then stored on the current Event, and every adapter's loader is restarted
 * with a query bounded to that day. Arrow clicks move the stored day by one and take the same
 * path, so the Event's selected day is the shared state that changeDay writes and the query
 * builder reads.
 */
package com.meldavo.listview;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SessionsListViewFragment extends ListViewFragment implements AdapterView.OnItemSelectedListener {
	/**
	 * Set only through newInstance; onCreate reads it to decide whether the recommended adapter is
	 * added ahead of the sessions adapter.
	 */
	private boolean showRecommendation;
	/**
	 * Extra where clause appended to every query; when null the initial clause limits the list to
	 * sessions whose parent is null.
	 */
	String query;
	/**
	 * Appended with " and " to each query whenever it is non-null.
	 */
	String filterQuery;
	MultiAdapter filterAdapter;
	MultiAdapter timeAdapter;
	/**
	 * Substring matched against the track UUID column; null or empty adds no condition.
	 */
	private String tracksQuery = null;
	/**
	 * Day offset from the event start; newInstance sets it before onActivityCreated turns it into
	 * millis.
	 */
	private int listDay = -1;
	/**
	 * Last date spinner position, kept so the list selection is reset only when the position
	 * changes.
	 */
	private int lastSelectedDatePosition = -1;
	/**
	 * Computed in onActivityCreated and later compared with today to decide on scrolling to the
	 * current time.
	 */
	private long timeInMsForListDay = -1;

	public SessionsListViewFragment() {

	}

	public SessionsListViewFragment(String meglink, String query) {
		super(meglink);
		this.query = query;
	}

	public static SessionsListViewFragment newInstance(boolean showRecommendations, String meglink, String query, int day) {
		SessionsListViewFragment list = new SessionsListViewFragment(meglink, query);
		list.setFragmentMegLink(meglink);
		list.listDay = day;
		list.showRecommendation = showRecommendations;
		return list;
	}
	
	/**
	 * Adds whole days to the event start with Calendar, so the time of day is kept and month ends
	 * roll over: a start at 09:00 with day 2 gives 09:00 two days later, not midnight.
	 */
	private long getTimeInMsForDay(int day) {
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		long startDateMillis = currentEvent.getStartDateMillis();
		Calendar selectedDay = Calendar.getInstance();
		selectedDay.setTimeInMillis(startDateMillis);
		selectedDay.add(Calendar.DAY_OF_MONTH, day);
		return selectedDay.getTimeInMillis();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be set before setScrollToCurrentTimeIfNeeded, which reads this field.
		timeInMsForListDay = getTimeInMsForDay(listDay);
		changeDay(new DateSpinnerItem(getActivity(), timeInMsForListDay));
		setScrollToCurrentTimeIfNeeded();
		// The timetable's own tracks spinner filters its day pages.
		getListHeaderLeftSpinner().setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Added before the sessions adapter, so when present it comes first in the adapter list.
		if (showRecommendation) {
			addRecommendationAdapter();
		}

		addSessionsAdapter();
	}

	@Override
	public void onClick(View view) {
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent != null) {
			long selectedDayInMillis = currentEvent.getSelectedDay(getActivity());
			Calendar selectedDay = Calendar.getInstance();
			selectedDay.setTimeInMillis(selectedDayInMillis);
			// Always 0 here, so any arrow click resets the list selection whenever the previous
			// date position was not 0.
			int dateSpinnerPosition = 0;
			if (view.getId() == R.id.left_arrow) {
				selectedDay.add(Calendar.DAY_OF_MONTH, -1);
			} else if (view.getId() == R.id.right_arrow) {
				selectedDay.add(Calendar.DAY_OF_MONTH, 1);
			} else {
				// Other views are passed on, yet the code below still runs, re-storing and
				// re-querying the unchanged day.
				super.onClick(view);
			}

			setPositionInDateSpinner(dateSpinnerPosition);
			changeDay(new DateSpinnerItem(getActivity(), selectedDay.getTimeInMillis()));
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parentAdapter, View view, int position, long id) {
		/* Try spinner with tag to figure out which spinner was selected */
		String tag = (String) parentAdapter.getTag();
		// The tag picks out the time spinner; any other spinner is handled as the date spinner,
		// skipped when the row id equals the last stored position.
		if (tag != null && tag.equalsIgnoreCase("km_session_time_filter_tag")) {
			setPositionInTimeSpinner(position);
		} else if (lastSelectedDatePosition != id) {
			setPositionInDateSpinner(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void setTracksQuery(String query) {
		tracksQuery = query;
	}

	@Override
	protected int getFragmentOrientation() {
		// 2 when the sessions timetable screen is enabled, otherwise 1.
		return CurrentEventConfigurationProvider.isSessionsTimetableScreenEnabled() ? 2 : 1;
	}

	/**
	 * Builds the initial where clause: with query null and filterQuery "x" it becomes "<parent> is
	 * null and x". Rows are sectioned by start time with section headers hidden.
	 */
	private void addSessionsAdapter() {
		CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
		ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
		if (query == null) {
			listQuery.query = EntityColumns.SESSION.PARENT.concat(" is null");
		} else {
			listQuery.query = query;
		}

		if (filterQuery != null) {
			listQuery.query = listQuery.query.concat(" and ").concat(filterQuery);
		}
		listQuery.sectionColumnName = EntityColumns.SESSION.START_TIME_EPOCH;
		cursorAdapter.setDisplaySection(false, EntityColumns.SESSION.START_TIME_EPOCH);
		cursorAdapter.setQueryProvider(listQuery);
		addListQueryProvider(cursorAdapter);
		addAdapter(cursorAdapter);
	}

	/**
	 * With query null the clause reads "<recommended> = 1 and <parent> is null". The recommended
	 * column, set as section column here, is what getSessionQueryForCursorAdapter later uses to
	 * recognise this adapter.
	 */
	private void addRecommendationAdapter() {
		CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
		ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
		if (query == null) {
			listQuery.query = EntityColumns.SESSION.RECOMMENDED.concat(" = 1 and ").concat(EntityColumns.SESSION.PARENT).concat(" is null");
		} else {
			listQuery.query = query.concat(" and ").concat(EntityColumns.SESSION.RECOMMENDED).concat(" = 1 ");
		}
		if (filterQuery != null) {
			listQuery.query = listQuery.query.concat(" and ").concat(filterQuery);
		}

		listQuery.sectionColumnName = EntityColumns.SESSION.RECOMMENDED;
		cursorAdapter.setQueryProvider(listQuery);
		cursorAdapter.setDisplaySection(true, EntityColumns.SESSION.RECOMMENDED);
		addListQueryProvider(cursorAdapter);
		addAdapter(cursorAdapter);
	}

	private void changeTime(TimeSpinnerItem timeSpinnerItem) {
		long selectedTimeMillis = timeSpinnerItem.getMillis();
		restartSessionLoaders(selectedTimeMillis);
	}

	/**
	 * Clamps the chosen day to the selected event's start and end, then reads the stored day back.
	 * This way the clamped value, not the item's millis, drives the queries. If the event values
	 * are null, no clamping happens and the previously stored day is queried.
	 */
	private void changeDay(DateSpinnerItem dateSpinnerItem) {
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent != null) {
			long selectedDateMillis = dateSpinnerItem.getMillis();
			ContentValues event = currentEvent.getSelectedEvent(getActivity());
			if (event != null) {
				Calendar startDate = DateTimeUtils.parseDatabaseTimeToCalendar(event.getAsString(EntityColumns.START_TIME_EPOCH));
				Calendar endDate = DateTimeUtils.parseDatabaseTimeToCalendar(event.getAsString(EntityColumns.END_TIME_EPOCH));
				long startDateMillis = startDate.getTimeInMillis();
				long endDateMillis = endDate.getTimeInMillis();
				setSelectedDate(startDateMillis, endDateMillis, selectedDateMillis);
			}
			long selectedDay = currentEvent.getSelectedDay(getActivity());
			restartSessionLoaders(selectedDay);
		}
	}

	/**
	 * A selection before the start stores the start, one after the end stores the end, and
	 * anything in between is kept as is.
	 */
	private void setSelectedDate(long startDateMillis, long endDateMillis, long selectedDateMillis) {
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent != null) {
			if (selectedDateMillis < startDateMillis) {
				currentEvent.setSelectedDay(startDateMillis);
			} else if (selectedDateMillis > endDateMillis) {
				currentEvent.setSelectedDay(endDateMillis);
			} else {
				currentEvent.setSelectedDay(selectedDateMillis);
			}
		}
	}

	/**
	 * Rewrites each adapter's query, then restarts loaders with ids 0, 1, … in list order, with
	 * this fragment as the callbacks.
	 */
	private void restartSessionLoaders(long selectedTimeMillis) {
		List<CustomSimpleCursorAdapter> queryProviderList = getQueryProviderVector();

		int i = 0;
		for (CustomSimpleCursorAdapter cursorAdapter : queryProviderList) {
			cursorAdapter.getQueryProvider().query = getSessionQueryForCursorAdapter(cursorAdapter, selectedTimeMillis);
			getLoaderManager().restartLoader(i, null, this);
			i += 1;
		}
	}

	/**
	 * Bounds start time to [timeInMillis, selected day + 1 day). A selected day at 09:00 with
	 * timeInMillis equal to it covers 09:00 up to 09:00 the next day. Top-level, recommended,
	 * track, query and filter conditions are then ANDed on. Returns null when there is no current
	 * event.
	 */
	private String getSessionQueryForCursorAdapter(CustomSimpleCursorAdapter cursorAdapter, long timeInMillis) {
		String result = null;
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if (currentEvent != null) {
			long selectedDay = currentEvent.getSelectedDay(getActivity());
			Calendar endOfDay = Calendar.getInstance();
			endOfDay.setTimeInMillis(selectedDay);
			endOfDay.add(Calendar.DAY_OF_MONTH, 1);
			long endSelectedDay = endOfDay.getTimeInMillis();
			StringBuilder queryBuilder = new StringBuilder(EntityColumns.SESSION.START_TIME_EPOCH + ">=" + timeInMillis + " and " + EntityColumns.SESSION.START_TIME_EPOCH + "<"
					+ endSelectedDay);
			queryBuilder.append(" and ").append(EntityColumns.SESSION.PARENT).append(" is null");
			if (EntityColumns.SESSION.RECOMMENDED.equals(cursorAdapter.getQueryProvider().sectionColumnName)) {
				queryBuilder.append(" and ").append(EntityColumns.SESSION.RECOMMENDED).append("=1");
			}
			if (!TextUtils.isEmpty(tracksQuery)) {
				// Escape single quotes so the value stays inside the SQL string literal
				queryBuilder.append(" and ").append(EntityColumns.SESSION.TRACK_UUID).append(" like '%").append(tracksQuery.replace("'", "''")).append("%'");
			}
			if (!TextUtils.isEmpty(query)) {
				queryBuilder.append(" and ").append(query);
			}

			if (filterQuery != null) {
				queryBuilder.append(" and ").append(filterQuery);
			}
			result = queryBuilder.toString();
		}
		return result;
	}

	/**
	 * Scrolling to the current time is enabled only when the event is running now and the list's
	 * day is today.
	 */
	private void setScrollToCurrentTimeIfNeeded() {
		setIsScrollToTimeEnabled(false); // default false
		Date currentDate = new Date();
		if (EventsManager.getInstance().isCurrentEventRunningNow()) {
			if (DateTimeUtils.isSameDay(currentDate, new Date(timeInMsForListDay))) {
				setIsScrollToTimeEnabled(true);
			}
		} 
	}

	/**
	 * Moves the list selection back to the first item only when the date position actually
	 * changes.
	 */
	private void setPositionInDateSpinner(int position) {
		if (lastSelectedDatePosition != position) {
			setListItemSelectedPosition(0);
		}
		lastSelectedDatePosition = position;
	}

	private void setPositionInTimeSpinner(int position) {}

}
