/*
 * Joins several MEGAdapter parts into one flat list. getCount adds up the parts' counts, plus one
 * when the banner row is shown, and each lookup walks the parts in order, subtracting counts until
 * the index falls inside one of them. The banner row exists only after setAdViewEnabled(true) and
 * while the current event has a banner image, so it is checked on every call rather than stored.
 * One shared observer passes every part's change notices to this adapter's observers. Each view is
 * tagged with the part and view type that built it, so a recycled view goes back only to its
 * maker.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.imagesmanager.ImageServiceActivityComponent;
import com.meldavo.main.FragmentLauncher;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Several adapters shown one after the other as one list (or one spinner): the flat row index runs
 * through the rows of the first adapter, then the second, and so on. When table banner ads are
 * enabled, the event's banner is the first row.
 */
public class MultiAdapter extends BaseAdapter implements MEGAdapter, SpinnerAdapter {

	private final List<MEGAdapter> adapters = new ArrayList<MEGAdapter>();
	private boolean adViewEnabled;

	/**
	 * Calls the BaseAdapter versions directly: this class's own notifyDataSetChanged notifies
	 * every part, and each part reports back here, so calling it from this observer would repeat
	 * without end.
	 */
	private final DataSetObserver childObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			MultiAdapter.super.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			MultiAdapter.super.notifyDataSetInvalidated();
		}
	};

	public MultiAdapter() {
	}

	public void addAdapter(MEGAdapter adapter) {
		adapters.add(adapter);
		adapter.registerDataSetObserver(childObserver);
		// The base-class notify is used so that adding one part does not refresh all the others.
		super.notifyDataSetChanged();
	}

	public List<MEGAdapter> getAdapters() {
		return adapters;
	}

	public void setAdViewEnabled(boolean enabled) {
		this.adViewEnabled = enabled;
		super.notifyDataSetChanged();
	}

	private boolean isAdRowShown() {
		// Checked on every call, so the banner row appears or vanishes as soon as the event's
		// banner image changes, shifting every other row by one.
		return adViewEnabled && CurrentEventConfigurationProvider.getTableBannerAdsImage() != null;
	}

	private boolean isAdRow(int position) {
		return position == 0 && isAdRowShown();
	}

	@Override
	public int getCount() {
		int count = isAdRowShown() ? 1 : 0;
		for (MEGAdapter adapter : adapters) {
			count += adapter.getCount();
		}
		return count;
	}

	@Override
	public MEGAdapter getAdapterWithItemIndex(int index) {
		// Worked example: banner shown, parts of 3 and 2 rows. Index 4 becomes position 3, which
		// is not below 3, so 3 is subtracted and position 0 falls in the second part. Index 0
		// becomes -1, the banner, and gives null.
		int position = isAdRowShown() ? index - 1 : index;
		if (position < 0) {
			return null;
		}
		for (MEGAdapter adapter : adapters) {
			int count = adapter.getCount();
			// Handing the position on to the part lets a part that is itself a MultiAdapter
			// resolve it further.
			if (position < count) {
				return adapter.getAdapterWithItemIndex(position);
			}
			position -= count;
		}
		return null;
	}

	@Override
	public int decodeAdapterIndex(int index) {
		// Mirrors getAdapterWithItemIndex step for step, so the two agree on the part; -1 stands
		// for the banner row or an index past the end.
		int position = isAdRowShown() ? index - 1 : index;
		if (position < 0) {
			return -1;
		}
		for (MEGAdapter adapter : adapters) {
			int count = adapter.getCount();
			if (position < count) {
				return adapter.decodeAdapterIndex(position);
			}
			position -= count;
		}
		return -1;
	}

	@Override
	public Object getItem(int position) {
		MEGAdapter adapter = getAdapterWithItemIndex(position);
		// The part and the index are found by two separate walks; the null check covers the banner
		// row and indexes past the end.
		return adapter != null ? adapter.getItem(decodeAdapterIndex(position)) : null;
	}

	@Override
	public long getItemId(int position) {
		MEGAdapter adapter = getAdapterWithItemIndex(position);
		return adapter != null ? adapter.getItemId(decodeAdapterIndex(position)) : -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False makes the list ask isEnabled for each row, which keeps the banner row from being
		// selectable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		if (isAdRow(position)) {
			return false;
		}
		MEGAdapter adapter = getAdapterWithItemIndex(position);
		return adapter != null && adapter.isEnabled(decodeAdapterIndex(position));
	}

	/**
	 * One view type for every row, as a Spinner requires; a recycled view is handed only to the
	 * adapter (and view type) that made it.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isAdRow(position)) {
			return getAdView(parent);
		}
		MEGAdapter adapter = getAdapterWithItemIndex(position);
		int index = decodeAdapterIndex(position);
		// The key combines the part's identity with the row's view type, so reusable drops a
		// recycled view that another part or type built, and the part inflates a new one.
		String owner = ownerKey(adapter, adapter.getItemViewType(index), false);
		View view = adapter.getView(index, reusable(convertView, owner), parent);
		view.setTag(R.id.multi_adapter_owner, owner);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		MEGAdapter adapter = getAdapterWithItemIndex(position);
		int index = decodeAdapterIndex(position);
		// At the banner row the adapter is null, which also fails this check, so getView returns
		// the banner there.
		if (!(adapter instanceof SpinnerAdapter)) {
			return getView(position, convertView, parent);
		}
		// Drop-down views use view type 0 and a ":d" suffix in their key, so they never mix with
		// the same part's list views.
		String owner = ownerKey(adapter, 0, true);
		View view = ((SpinnerAdapter) adapter).getDropDownView(index, reusable(convertView, owner), parent);
		view.setTag(R.id.multi_adapter_owner, owner);
		return view;
	}

	private static String ownerKey(MEGAdapter adapter, int viewType, boolean dropDown) {
		// identityHashCode tells parts apart by object, not by equals; a hash of 12345 with view
		// type 2 in the drop-down gives "12345:2:d".
		return System.identityHashCode(adapter) + ":" + viewType + (dropDown ? ":d" : "");
	}

	private static View reusable(View convertView, String owner) {
		return convertView != null && owner.equals(convertView.getTag(R.id.multi_adapter_owner)) ? convertView : null;
	}

	private View getAdView(ViewGroup parent) {
		// A new ImageView is made for every call; it gets no owner tag, so reusable never hands it
		// to a part as a recycled view.
		ImageView banner = new ImageView(parent.getContext());
		banner.setAdjustViewBounds(true);
		banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Bitmap image = CurrentEventConfigurationProvider.getTableBannerAdsImage();
		banner.setImageBitmap(image);
		final String link = CurrentEventConfigurationProvider.getTableBannerAdsLink();
		// The click handler is added only when the link is non-empty and the context is a
		// FragmentActivity, because handleMeglink takes a FragmentActivity.
		if (!TextUtils.isEmpty(link) && parent.getContext() instanceof FragmentActivity) {
			banner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentLauncher.handleMeglink((FragmentActivity) v.getContext(), null, link, 0, null);
				}
			});
		}
		return banner;
	}

	@Override
	public void notifyDataSetChanged() {
		// Each BaseAdapter part notifies its own observers, childObserver among them, so this
		// adapter's observers hear once for each such part and once more below.
		for (MEGAdapter adapter : adapters) {
			if (adapter instanceof BaseAdapter) {
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void initFrom(ContentValues cursorValues, Hashtable<String, Object> instanceObjects) {
		for (MEGAdapter adapter : adapters) {
			adapter.initFrom(cursorValues, instanceObjects);
		}
	}

	/**
	 * Each part learns how many list rows lie above its first row.
	 */
	@Override
	public void setImageServiceComponents(AdapterView<?> viewTopIndex, ImageServiceActivityComponent activityComponent, int topItems) {
		// Example: with topItems 2, the banner shown and parts of 3 and 4 rows, the first part is
		// told 3 rows lie above it and the second part 6.
		int rowsAbove = topItems + (isAdRowShown() ? 1 : 0);
		for (MEGAdapter adapter : adapters) {
			adapter.setImageServiceComponents(viewTopIndex, activityComponent, rowsAbove);
			rowsAbove += adapter.getCount();
		}
	}
}
