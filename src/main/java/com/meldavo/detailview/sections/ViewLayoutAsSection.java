/*
 * Wraps a fixed layout resource as a one-item section that can sit under another section.
 * asSection sets the layout and the section above, and getCount hides the row whenever that
 * section is empty. getView inflates the layout and, if it contains a bottom banner image view,
 * fills it with the current event's banner bitmap.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldavo.R;
import com.meldavo.adapters.MEGAdapter;
import com.meldavo.adapters.MEGBaseAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

public class ViewLayoutAsSection extends MEGBaseAdapter {

	private int layout;
	private MEGAdapter trackingSection;

	private static class ViewHolderItem {
		ImageView bannerImage;
	}

	/**
	 * The section holds one item, so indices need no translation and the section itself answers
	 * for every index.
	 */
	@Override
	public MEGAdapter getAdapterWithItemIndex(int index) {
		return this;
	}

	@Override
	public int decodeAdapterIndex(int adapterIndex) {
		return adapterIndex;
	}

	@Override
	public int getCount() {
		// With no section above, the row always shows. With one above, a count of 0 or less hides
		// it, and any positive count, say 3, still gives one row.
		if (trackingSection != null && trackingSection.getCount() <= 0) {
			return 0;
		}
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolderItem viewHolderItem = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) container.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layout, null);

			viewHolderItem = new ViewHolderItem();
			viewHolderItem.bannerImage = (ImageView) convertView
					.findViewById(R.id.bottom_banner_image);
			convertView.setTag(viewHolderItem);
		} else {
			viewHolderItem = (ViewHolderItem) convertView.getTag();
		}
		// Layouts without the banner view pass through unchanged, so this section can host any
		// layout.
		if (viewHolderItem.bannerImage != null) {
			viewHolderItem.bannerImage.setImageBitmap(CurrentEventConfigurationProvider
					.getBottomBannerAdsImage());
		}
		return convertView;
	}

	/**
	 * Must be set before the first getView, because that value is what gets inflated; asSection
	 * does this for callers.
	 */
	public void setLayout(int layout) {
		this.layout = layout;
	}

	public int getLayout() {
		return layout;
	}

	public static MEGAdapter asSection(int layout, MEGAdapter sectionAbove) {
		ViewLayoutAsSection section = new ViewLayoutAsSection();
		section.setLayout(layout);
		section.setSectionAbove(sectionAbove);

		return section;
	}

	private void setSectionAbove(MEGAdapter section) {
		this.trackingSection = section;
	}

}
