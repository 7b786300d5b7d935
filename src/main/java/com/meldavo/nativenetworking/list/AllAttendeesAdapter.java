/*
 * Binds attendee rows from a database cursor to list item views, and shows a letter header above
 * the first row of each group. When a cursor is swapped in, the rows are scanned once to build a
 * map from each section letter to the position of the first row with that letter. `bindView` then
 * reads that map to decide whether a row shows its header. The shared `sortOrder` picks the letter
 * source (last name or company) for both the scan and the binding. Each row shows the name,
 * company, position, matching score, tags, an avatar with an initials placeholder, favorites state
 * and the status icon of the first meeting with that attendee.
 */
package com.meldavo.nativenetworking.list;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.database.MeetingQueries;
import com.meldavo.nativenetworking.meeting.Meeting;
import com.meldavo.nativenetworking.meeting.MeetingsManager;
import com.meldavo.nativenetworking.tags.TagViewWrapLayout;
import com.meldavo.nativenetworking.tags.TagsManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MatchingScoreUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AllAttendeesAdapter extends CursorAdapter {

    private ImageLoader imageLoader;

    /**
     * Drives both the section scan in swapCursor and the header check in bindView. It must be
     * non-null before a non-null cursor is bound or swapped in, because a switch on a null enum
     * throws NullPointerException.
     */
    private AttendeesListFragment.SortType sortOrder = null;

    private LayoutInflater inflater;

    /**
     * Maps an upper-cased first letter (or "" for rows with no value) to the cursor position of
     * the first row with that letter. For example, last names Adams, Allen, Baker give {"A":0,
     * "B":2}.
     */
    private Map<String, Integer> sections;

    /**
     * Kept so the meeting status icon can open the meeting detail screen.
     */
    private FragmentActivity fragmentActivity;

    public AllAttendeesAdapter(FragmentActivity fragmentActivity, Cursor c,
            AttendeesListFragment.SortType sort) {

        // The third argument is autoRequery, set to false. The adapter does not requery on content
        // changes, so new data must arrive through swapCursor.
        super(fragmentActivity, c, false);
        sections = new HashMap<>();
        this.fragmentActivity = fragmentActivity;
        this.inflater = LayoutInflater.from(fragmentActivity);
        this.sortOrder = sort;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Passes the parent only for layout params and does not attach the row, because the list
        // view attaches rows itself.
        View v = inflater.inflate(R.layout.nn_list_item_attendees_child,
                parent, false);

        // Caches every subview once per inflated row, so recycled rows skip findViewById in
        // bindView.
        AttendeeViewHolder holder = new AttendeeViewHolder();
        holder.niv = (NetworkImageView) v.findViewById(R.id.image);

        holder.loadingBackground = v.findViewById(R.id.loadingBackground);
        holder.loadingIndicator = v.findViewById(R.id.loadingIndicator);
        holder.txtLoading = (TextView) v.findViewById(R.id.txtLoading);
        holder.txtFirstLine = (TextView) v.findViewById(R.id.txtFirstLine);
        holder.txtSecondLine = (TextView) v.findViewById(R.id.txtSecondLine);
        holder.txtThirdLine = (TextView) v.findViewById(R.id.txtThirdLine);
        holder.txtSectionText = (MegTextView) v.findViewById(R.id.txtSectionText);
        holder.layoutLoading = v.findViewById(R.id.layoutLoading);
        holder.layoutLoadingFailed = v.findViewById(R.id.layoutLoadingFailed);
        holder.layoutCell = v.findViewById(R.id.layoutCell);
        holder.matchingProgress = (ProgressBar) v
                .findViewById(R.id.matching_progress_bar_small);
        holder.progressText = (TextView) v.findViewById(R.id.match_score_text);
        holder.attachmentIndicator = (ImageView) v.findViewById(R.id.attachment_indicator);
        holder.favoriteIndicator = (ImageView) v.findViewById(R.id.my_favorit_indicator);
        holder.tagViewWrapLayout = (TagViewWrapLayout) v.findViewById(R.id.tagsView);

        // bindView reads this holder back from the tag.
        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {

        AttendeeViewHolder holder = (AttendeeViewHolder) v.getTag();

        if (cursor != null) {

            // Uses the cursor position rather than the view, so a recycled row gets the colour for
            // its new position.
            setAlternatingGrayBackground(v, cursor.getPosition());

            v.setVisibility(View.VISIBLE);

            // The image loader comes from setImageLoader and must be set before rows bind. The
            // favorites listener is shared by the star and the avatar.
            setupAttendeeListItem(context, holder, cursor, getImageLoader(),
                    FavoritesNavigationUtils.getFavoritesOnClickListener());
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {

        // The support CursorAdapter's swapCursor returns the old cursor without closing it, so
        // this override closes it further down.
        Cursor oldCursor = super.swapCursor(newCursor);
        // Sections are rebuilt from scratch for each new cursor, so no letters from the old data
        // remain.
        sections.clear();

        if (newCursor != null && !newCursor.isClosed()) {

            // Rows are visited in order, so the first position stored for a letter is its lowest
            // one. Later rows with the same letter are ignored.
            while (newCursor.moveToNext()) {

                String sectionTitle = getFirstLetterForSection(newCursor,
                        sortOrder);

                if (!sections.containsKey(sectionTitle)) {
                    sections.put(sectionTitle, newCursor.getPosition());
                }
            }

            // Puts the cursor back on its first row after the scan leaves it past the last row.
            newCursor.moveToFirst();
        }

        // The old cursor is returned already closed, so callers must not read from it.
        if (oldCursor != null && !oldCursor.isClosed()) {
            oldCursor.close();
        }

        return oldCursor;
    }

    public void setImageLoader(ImageLoader imageLoader) {

        this.imageLoader = imageLoader;
    }

    public ImageLoader getImageLoader() {

        return this.imageLoader;
    }

    private void setupAttendeeListItem(Context context, AttendeeViewHolder holder, Cursor cursor,
            ImageLoader imageLoader, View.OnClickListener onClickListener) {

        // The UUID keys the favorites state, the logged-in check and the meeting lookup below.
        final String attendeeUuid = cursor.getString(cursor
                .getColumnIndex("UUID"));

        // Configure "My Favorites" view for the attendee list item.
        FavoritesNavigationUtils.configureMyPlanForItem(holder.favoriteIndicator,
                attendeeUuid, onClickListener);

        // Show the cell layout, hide the loading layout.
        holder.layoutLoading.setVisibility(View.GONE);
        holder.layoutCell.setVisibility(View.VISIBLE);

        // Joins title, first and last name with single spaces and skips empty parts. For example,
        // "Dr", "Ann", "Lee" gives "Dr Ann Lee".
        StringBuilder firstLine = new StringBuilder();

        String attendeeTitle = cursor.getString(cursor
                .getColumnIndex("TITLE"));
        if(!TextUtils.isEmpty(attendeeTitle)) {
            firstLine.append(attendeeTitle).append(" ");
        }
        String attendeeFirstName = cursor.getString(cursor
                .getColumnIndex("FIRST_NAME"));
        if(!TextUtils.isEmpty(attendeeFirstName)) {
            firstLine.append(attendeeFirstName).append(" ");
        }
        String attendeeLastName = cursor.getString(cursor
                .getColumnIndex("LAST_NAME"));
        if(!TextUtils.isEmpty(attendeeLastName)) {
            firstLine.append(attendeeLastName);
        }
        firstLine.trimToSize();

        // Each text line is either filled or cleared and hidden, because rows are recycled and
        // would otherwise show the previous attendee's text.
        if (!TextUtils.isEmpty(firstLine.toString())) {
            holder.txtFirstLine.setText(firstLine.toString());
            holder.txtFirstLine.setVisibility(View.VISIBLE);
        } else {
            holder.txtFirstLine.setText(null);
            holder.txtFirstLine.setVisibility(View.GONE);
        }

        String attendeeCompany = cursor.getString(cursor
                .getColumnIndex("COMPANY"));
        if (!TextUtils.isEmpty(attendeeCompany)) {
            holder.txtSecondLine.setText(attendeeCompany);
            holder.txtSecondLine.setVisibility(View.VISIBLE);
            // The company line takes the current event's primary colour.
            holder.txtSecondLine.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        } else {
            holder.txtSecondLine.setText(null);
            holder.txtSecondLine.setVisibility(View.GONE);
        }

        String attendeePosition = cursor.getString(cursor
                .getColumnIndex("POSITION"));
        if (!TextUtils.isEmpty(attendeePosition)) {
            holder.txtThirdLine.setText(attendeePosition);
            holder.txtThirdLine.setVisibility(View.VISIBLE);
        } else {
            holder.txtThirdLine.setText(null);
            holder.txtThirdLine.setVisibility(View.GONE);
        }

        // Matching score for the item.
        Integer matchingScore = cursor.getInt(cursor
                .getColumnIndex("MATCHING_SCORE"));

        // The style is applied before the score value is set.
        MatchingScoreUtils.setSmallProgressStyle(holder.matchingProgress,
                holder.progressText);
        MatchingScoreUtils.setSmallProgress(null, holder.progressText,
                matchingScore, 11, false);

        // The logged-in attendee's own row hides the matching score.
        if (NativeNetworkingManager.getInstance(context)
                .isLoggedAttendee(attendeeUuid)) {

            holder.matchingProgress.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
        } else {
            holder.matchingProgress.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.VISIBLE);
        }

        // Attendee tags layout.
        final String attendeeTags = cursor.getString(cursor
                .getColumnIndex("TAGS"));

        // The raw TAGS column is parsed into a list, and that list is then rendered into the wrap
        // layout.
        final ArrayList<String> tagList = TagsManager
                .getAttendeeTagsList(attendeeTags);

        TagsManager.addTagsToView(context, holder.tagViewWrapLayout, tagList,
                11);

        // Item image.
        holder.niv.setVisibility(View.VISIBLE);
        setupItemImage(imageLoader, holder.niv, cursor, onClickListener);

        // Runs a database query on every bind. A null result hides the meeting status icon.
        final Meeting firstMeetingWithAttendee = MeetingQueries
                .getInstance(context).getFirstMeetingWithAttendee(attendeeUuid);

        configureAttachments(holder.attachmentIndicator, firstMeetingWithAttendee);

        // Done last, after the cursor has been read for all other fields, and it uses the current
        // sortOrder.
        setSectionNameIfNeeded(holder.txtSectionText, cursor, sortOrder);
    }

    private void setAlternatingGrayBackground(View v, int position) {

        // If the index of an item is even - make background LightGray.
        // if odd - white.
        int colorResId = position % 2 == 1 ? R.color.white : R.color.light_gray;

        v.setBackgroundColor(ContextCompat.getColor(v.getContext(), colorResId));
    }

    private void setSectionNameIfNeeded(MegTextView label, Cursor cursor,
            final AttendeesListFragment.SortType sortType) {
        // Only ALPHABETICAL and COMPANY sorting produce headers.
        if (shouldShowSection(sortType)) {
            String firstLetter = getFirstLetterForSection(cursor, sortType);

            if (label != null) {
                // Shows the header only on the row whose position equals the stored first position
                // for its letter. With {"B":2}, row 2 shows "B" and row 3 with another B name
                // hides it. If the map is empty after setSortOrder, every header stays hidden.
                if (sections.containsKey(firstLetter) && sections.get(firstLetter).intValue() == cursor.getPosition()) {
                    label.setText(firstLetter);
                    label.setVisibility(View.VISIBLE);
                } else {
                    label.setVisibility(View.GONE);
                }
            }
        } else {
            label.setVisibility(View.GONE);
        }
    }

    /**
     * rootView is the attachment indicator itself, and View.findViewById returns the view itself
     * when its own id matches.
     */
    private void configureAttachments(View rootView, final Meeting meeting) {

        final ImageView attachmentButtonView = (ImageView) rootView
                .findViewById(R.id.attachment_indicator);

        if (attachmentButtonView != null) {
            if (meeting != null) {

                // The icon depends on both the meeting status and whether the remote attendee
                // initiated the meeting.
                attachmentButtonView.setImageDrawable(MeetingsManager
                        .getMeetingStatusImage(
                                attachmentButtonView.getContext(),
                                meeting.getStatus(),
                                meeting.isInitiatedByRemoteAttendee()));

                // The listener is replaced on every bind, so a recycled row opens the meeting of
                // its current attendee.
                attachmentButtonView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        FragmentUtils.openMeetingDetailViewScreen(fragmentActivity,
                                meeting.getUuid());
                    }
                });

                attachmentButtonView.setVisibility(View.VISIBLE);
            } else {
                attachmentButtonView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds upper-cased initials from the first letters of the first and last names. For example,
     * "ann" and "lee" give "AL", and a missing name adds nothing, so both missing gives "".
     */
    private static void setupItemImage(ImageLoader imageLoader,
            NetworkImageView ni, Cursor cursor,
            View.OnClickListener onClickListener) {

        String firstName = cursor.getString(cursor
                .getColumnIndex("FIRST_NAME"));
        String lastName = cursor.getString(cursor
                .getColumnIndex("LAST_NAME"));

        StringBuilder base = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            if (firstName.length() > 0) {
                base.append(String.valueOf(firstName.charAt(0)));
            }
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (lastName.length() > 0) {
                base.append(String.valueOf(lastName.charAt(0)));
            }
        }
        base.trimToSize();

        String placeHolderText = base.toString().toUpperCase();

        // Image URL from the server
        String imageUrlRequest = cursor.getString(cursor
                .getColumnIndex("TABLE_IMAGE_URL"));

        Utils.setupItemImageUrlWithPlaceHolder(imageLoader, ni,
                placeHolderText.trim(), imageUrlRequest,
                28);

        // Tapping the avatar runs the same favorites listener as the star indicator.
        ni.setOnClickListener(onClickListener);

    }

    /**
     * Builds the same initials placeholder and image URL as setupItemImage, but sets no click
     * listener.
     */
    private static void setupItemLogoImage(ImageLoader imageLoader,
            NetworkImageView ni, Cursor cursor) {

        String firstName = cursor.getString(cursor
                .getColumnIndex("FIRST_NAME"));
        String lastName = cursor.getString(cursor
                .getColumnIndex("LAST_NAME"));

        StringBuilder base = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            if (firstName.length() > 0) {
                base.append(String.valueOf(firstName.charAt(0)));
            }
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (lastName.length() > 0) {
                base.append(String.valueOf(lastName.charAt(0)));
            }
        }
        base.trimToSize();

        String placeHolderText = base.toString().toUpperCase();

        // Image URL from the server
        String imageUrlRequest = cursor.getString(cursor
                .getColumnIndex("TABLE_IMAGE_URL"));

        Utils.setupItemImageUrlWithPlaceHolder(imageLoader, ni,
                placeHolderText.trim(), imageUrlRequest,
                28);

    }

    /**
     * Filled once in newView and stored as the row's tag.
     */
    private class AttendeeViewHolder {

        NetworkImageView niv;
        ImageView favoriteIndicator;
        View loadingBackground;
        View loadingIndicator;
        TextView txtLoading;
        TextView txtFirstLine;
        TextView txtSecondLine;
        TextView txtThirdLine;
        MegTextView txtSectionText;
        View layoutLoading;
        View layoutLoadingFailed;
        View layoutCell;
        ProgressBar matchingProgress;
        TextView progressText;
        ImageView attachmentIndicator;
        TagViewWrapLayout tagViewWrapLayout;
    }

    /**
     * Clears the section map without rebuilding it, so headers stay hidden until a cursor is
     * swapped in again under the new order.
     */
    public void setSortOrder(AttendeesListFragment.SortType sortType) {
        sortOrder = sortType;
        sections.clear();
    }

    /**
     * Has no default case. A null sortType throws NullPointerException at the switch.
     */
    private boolean shouldShowSection(
            AttendeesListFragment.SortType sortType) {
        boolean shouldShow = false;
        switch (sortType) {
            case ALPHABETICAL:
            case COMPANY:
                shouldShow = true;
                break;
            case MATCHING:
            case JOB_TITLE:
                shouldShow = false;
        }
        return shouldShow;
    }

    /**
     * Returns the upper-cased first letter of the column the list is sectioned by,
     * or an empty string when the sort type has no sections.
     */
    private String getFirstLetterForSection(Cursor cursor,
            AttendeesListFragment.SortType sortType) {
        // MATCHING and JOB_TITLE give null, which the emptiness check turns into "". For example,
        // a last name of "lee" under ALPHABETICAL gives "L".
        String returnString = "";
        switch (sortType) {
            case ALPHABETICAL:
                returnString = cursor.getString(cursor
                        .getColumnIndex("LAST_NAME"));
                break;
            case COMPANY:
                returnString = cursor.getString(cursor
                        .getColumnIndex("COMPANY"));
                break;
            case MATCHING:
                returnString = null;
                break;
            case JOB_TITLE:
                returnString = null;
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(returnString)) {
            returnString = String.valueOf(returnString.charAt(0))
                    .toUpperCase();
        } else {
            returnString = "";
        }

        return returnString;
    }
}
