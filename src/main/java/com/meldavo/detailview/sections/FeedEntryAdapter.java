/*
 * Shows one RSS news entry from the cursor's first row as a title, a formatted date and a body
 * that can switch between summary and full content. getView moves the cursor to the first row and
 * stores the row view in a field that fillTitle, fillDate and fillDescription read, so those
 * helpers depend on getView having set it first. The expanded flag persists across binds; onClick
 * flips it and asks the list to rebind, which reruns fillDescription with the other text.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.news.NewsRSSUtils;
import com.meldavo.widget.ReadMoreButton;

import org.apache.commons.lang3.StringUtils;

/**
 * Displays an RSS feed entry. Only a single item can be handled!
 */
public class FeedEntryAdapter extends MegCursorAdapter implements View.OnClickListener {
    private Context context;
    private View view;
    /**
     * Matters only when both summary and content are present.
     */
    private boolean expanded = false;

    public FeedEntryAdapter(Context context) {
        // No layout id or column mapping is given because getView inflates its own layout and
        // reads columns by name; the cursor starts out null.
        super(context, 0, null, new String[]{}, new int[]{}, 0);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Exactly one row when the cursor holds any rows, none otherwise.
        return getCursor() != null && getCursor().getCount() > 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.detail_view_feed_entry_section, null);
        }

        // The result is not checked because getCount returns 0 for an empty cursor, so getView
        // runs only when there is at least one row.
        getCursor().moveToFirst();

        this.view = view;
        fillTitle();
        fillDate();
        fillDescription();

        return view;
    }

    private void fillTitle() {
        final String title = getCursor().getString(getCursor().getColumnIndex(EntityColumns.TITLE));
        final TextView titleTextView = (TextView) view.findViewById(R.id.feed_title);

        titleTextView.setText(title);
    }

    private void fillDate() {
        final String rawDate = getCursor().getString(getCursor().getColumnIndex(EntityColumns.EVENT_NEWS.PUB_DATE));
        final String dateText = NewsRSSUtils.getRssNewsDisplayDate(context, rawDate);
        final TextView dateTextView = (TextView) view.findViewById(R.id.feed_date);

        dateTextView.setText(dateText);
    }

    private void fillDescription() {
        final TextView contentView = (TextView) view.findViewById(R.id.feed_content);
        final ReadMoreButton readMore = (ReadMoreButton) view.findViewById(R.id.read_more);

        // strip trims surrounding whitespace and leaves null as null, so a whitespace-only summary
        // or description counts as absent.
        final String summary = StringUtils.strip(getCursor().getString(getCursor().getColumnIndex(EntityColumns.EVENT_NEWS.SUMMARY)));
        final String content = StringUtils.strip(getCursor().getString(getCursor().getColumnIndex(EntityColumns.DESCRIPTION)));
        final boolean summaryPresent = !StringUtils.isEmpty(summary);
        final boolean contentPresent = !StringUtils.isEmpty(content);

        // Visibilities are reset first because a recycled view may still carry GONE from an
        // earlier bind.
        contentView.setVisibility(View.VISIBLE);
        readMore.setVisibility(View.GONE);
        // With only a summary, the summary is shown with no button. With both, the summary is
        // shown collapsed until Read More is tapped, and then the full content is shown.
        if (!summaryPresent && !contentPresent) {
            contentView.setVisibility(View.GONE);
            readMore.setVisibility(View.GONE);
        } else if (summaryPresent && !contentPresent) {
            contentView.setText(summary);
        } else if (contentPresent && !summaryPresent) {
            contentView.setText(content);
        } else {
            readMore.setVisibility(View.VISIBLE);
            readMore.setOnClickListener(this);
            if (expanded) {
                contentView.setText(content);
                readMore.setContentExpanded();
            } else {
                contentView.setText(summary);
                readMore.setContentCollapsed();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Instead of editing views directly, this triggers a rebind so that getView applies the
        // new state.
        expanded = !expanded;
        notifyDataSetChanged();
    }
}
