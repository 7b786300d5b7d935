/*
 * Shows one portrait entry, taken from the first row of the cursor, as an optional image plus HTML
 * text, with a read-more button that switches between the summary and the full text. getView
 * stores the row's view in the view field, and configureImage, configureContent and
 * configureReadMoreButton all draw into that field, so they work only after getView has set it.
 * Clicking the button flips portraitExpanded and redraws both this adapter and the enclosing
 * detail adapter.
 */
package com.meldavo.detailview.sections;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.DetailViewAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewFloatingGroupExpandableListView;
import com.meldavo.utils.Utils;
import com.meldavo.widget.ReadMoreButton;
import com.squareup.picasso.Picasso;

public class PortraitAdapter extends MegCursorAdapter implements View.OnClickListener {

    private Context context;
    private DetailViewAdapter detailViewAdapter;
    private int groupPosition;
    /**
     * Starts collapsed, so the summary shows first when both texts exist.
     */
    private boolean portraitExpanded = false;
    View view;

    public PortraitAdapter(Context context, DetailViewAdapter detailViewAdapter) {
        super(context, 0, null, new String[]{}, new int[]{}, 0);
        this.context = context;
        this.detailViewAdapter = detailViewAdapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            view = inflater.inflate(R.layout.detail_view_section_portrait, null);
        } else {
            view = convertView;
        }
        Cursor cursor = getCursor();
        // With no usable cursor the view comes back unfilled, before any column is read.
        if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
            return view;
        }
        cursor.moveToFirst();
        String portraitText = cursor.getString(cursor.getColumnIndex(EntityColumns.PORTRAIT_TEXT));
        String portraitSummary = cursor.getString(cursor.getColumnIndex(EntityColumns.PORTRAIT_SUMMARY));
        String textToDisplay = "";
        configureImage();
        // When both texts are present, the summary shows while collapsed and the full text while
        // expanded, and the button is shown. With only the full text, it shows without a button.
        // With the summary alone or no text at all, the text view gets an empty string.
        if (!TextUtils.isEmpty(portraitText) && !TextUtils.isEmpty(portraitSummary)) {
            if (portraitExpanded) {
                textToDisplay = portraitText;
            } else {
                textToDisplay = portraitSummary;
            }
            configureReadMoreButton();
        } else if (TextUtils.isEmpty(portraitSummary) && !TextUtils.isEmpty(portraitText)) {
            textToDisplay = portraitText;
        }
        configureContent(textToDisplay);
        return view;
    }

    /**
     * Group index that onClick reselects in the list; it stays 0 unless set.
     */
    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    @Override
    public void onClick(View view) {
        portraitExpanded = !portraitExpanded;
        notifyDataSetChanged();
        detailViewAdapter.notifyDataSetChanged();
        // The cast requires the adapter's context to be an Activity that holds the detail list.
        DetailViewFloatingGroupExpandableListView listView = (DetailViewFloatingGroupExpandableListView)
                ((Activity) context).findViewById(R.id.detail_view_list);
        // The section's group is selected in the list only on collapsing; expanding leaves the
        // list position unchanged.
        if (!portraitExpanded) {
            listView.setSelectedGroup(groupPosition);
        }
    }

    private void configureContent(String htmlText) {
        TextView portraitTextView = view.findViewById(R.id.portrait_text);
        portraitTextView.setVisibility(View.VISIBLE);
        portraitTextView.setLinksClickable(true);
        Utils.bindHtmlToTextView(context, htmlText, portraitTextView);
    }

    /**
     * Reads the image URL from the cursor's current row, which getView has moved to the first;
     * with no URL the image view is hidden instead of loaded.
     */
    private void configureImage() {
        String imageFullUrl = getCursor().getString(getCursor().getColumnIndex(EntityColumns.PORTRAIT_IMAGE_FULL_URL));
        if (!TextUtils.isEmpty(imageFullUrl)) {
            ImageView imageView = view.findViewById(R.id.portrait_image);
            Picasso.with(context).load(imageFullUrl).into(imageView);
            imageView.requestLayout();
        } else {
            view.findViewById(R.id.portrait_image).setVisibility(View.GONE);
        }
    }

    /**
     * The button's expanded or collapsed look follows portraitExpanded, and this adapter handles
     * its clicks.
     */
    private void configureReadMoreButton() {
        ReadMoreButton readMoreButton = view.findViewById(R.id.read_more);
        readMoreButton.setOnClickListener(this);
        readMoreButton.setVisibility(View.VISIBLE);
        if (portraitExpanded) {
            readMoreButton.setContentExpanded();
        } else {
            readMoreButton.setContentCollapsed();
        }
    }
}
