/*
 * Turns a sections cursor (one row per section with LABEL, ITEMS_COUNT and ETAG columns) plus one
 * child cursor per section label into a single flat ListView, where each non-empty section gives a
 * header row followed by its attendee rows. swapAllSectionsCursor and updateSectionCount build
 * per-label row counts and indexes, and getItemUsingMemoryOptimization maps a list position back
 * to a section and a child-cursor row using one reused AttendeeSectionInfo. getView binds headers
 * or attendee cells. Child rows whose cursor data has not arrived show a loading or failed
 * placeholder and ask the observer to fetch the section. Row tags record which section labels are
 * on screen, and that set decides when a refresh is requested.
 */
package com.meldavo.nativenetworking.list;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.meeting.MeetingsManager;
import com.meldavo.nativenetworking.tags.TagsManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MatchingScoreUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Adapter holding cursor ownership: each sections cursor and child cursor it is given is closed
 * when a later one replaces it, so callers must not close or reuse a cursor after passing it in.
 */
@Deprecated
public class AttendeeSectionAdapter extends BaseAdapter {

    /**
     * View types 0 (header) and 1 (attendee row); getViewTypeCount returns 2 to match, and
     * recycling relies on those two values.
     */
    private final int ITEM_VIEW_TYPE_SECTION;
    private final int ITEM_VIEW_TYPE_CHILD;

    /**
     * -1 marks the value stale; getCount recomputes it lazily from sectionItemCountMap.
     */
    private int totalItemCount;
    private int totalChildItemCount;
    /**
     * Child cursor for each section label; an absent entry means that section's rows are still
     * loading.
     */
    private Map<String, Cursor> sectionCursorMap;
    /**
     * Cursor position is moved by several methods, so no method may assume it is still where it
     * was left.
     */
    private Cursor sectionCursor;
    /**
     * Effective row count per label, header excluded; rebuilt by updateSectionCount and patched
     * per section by changeSectionCursor.
     */
    private Map<String, Integer> sectionItemCountMap;
    /**
     * Row index of each label inside sectionCursor, used to read that section's ITEMS_COUNT again.
     */
    private Map<String, Integer> sectionIndexMap;
    /**
     * Layout ids also serve as the view-tag keys for the matching view holders.
     */
    private final int sectionLayout;
    private final int childLayout;
    private LayoutInflater inflater;
    /**
     * When set, section sizes come only from the child cursors and not from ITEMS_COUNT.
     */
    private boolean searchOn;
    private boolean isFavoritesList;
    private OnSectionRefreshRequiredObserver onSectionRefreshRequiredObserver;
    /**
     * Labels seen on screen at the last scan; a visible section with an ETAG is fetched directly
     * instead of asking the observer whether to refresh.
     */
    private Set<String> visibleSectionsSet;
    private FragmentActivity fragmentActivity;

    // Memory optimization, we don't want to allocate new objects on every getView :-)
    private AttendeeSectionInfo sectionInfo;
    private ImageLoader imageLoader;

    // Cursor column indexes - just to reduce query  time
    private int SECTION_COLUMN_INDEX_LABEL;
    /**
     * Resolved in swapAllSectionsCursor with getColumnIndex, which gives -1 for a missing column.
     */
    private int SECTION_COLUMN_INDEX_ITEM_COUNT;
    private int SECTION_COLUMN_INDEX_ETAG;

    /**
     * onSectionRefreshRequired returns whether new content is coming for the section, which picks
     * the loading or the failed placeholder; onSectionRequired asks for a section whose child
     * cursor is missing or closed.
     */
    public interface OnSectionRefreshRequiredObserver {
        boolean onSectionRefreshRequired(String sectionLabel, String etag);
        void onSectionRequired(String sectionLabel);
    }

    /**
     * No cursor is installed here, so getCount is 0 until changeAllSectionsCursor is called.
     */
    public AttendeeSectionAdapter(FragmentActivity fragmentActivity, Cursor c, int sectionLayoutResId, int childLayoutResId, OnSectionRefreshRequiredObserver refreshRequiredObserver) {
        ITEM_VIEW_TYPE_SECTION = 0;
        ITEM_VIEW_TYPE_CHILD = 1;
        totalItemCount = -1;
        totalChildItemCount = -1;
        this.fragmentActivity = fragmentActivity;
        this.sectionCursorMap = new HashMap<>();
        this.sectionItemCountMap = new HashMap<>();
        this.sectionIndexMap = new HashMap<>();
        this.sectionInfo = new AttendeeSectionInfo();

        this.sectionLayout = sectionLayoutResId;
        this.childLayout = childLayoutResId;
        this.inflater = LayoutInflater.from(fragmentActivity);
        this.onSectionRefreshRequiredObserver = refreshRequiredObserver;
        this.visibleSectionsSet = new HashSet<>();
    }

    /**
     * Order matters: the lookup fills the shared sectionInfo, and isSectionContentWillBeAvailable
     * then reads its section index, so it must run after the lookup.
     */
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View itemView = null;
        boolean refreshViews = false;

        AttendeeSectionInfo sectionInfo = getItemUsingMemoryOptimization(i);
        boolean newContentWillBeLoaded = isSectionContentWillBeAvailable();
        boolean canDisplaySectionView = canDisplaySectionView(sectionInfo);

        if (sectionInfo.getViewType() == ITEM_VIEW_TYPE_SECTION) {

            // Headers hidden in the favorites list also drop the divider so that no empty line is
            // drawn.
            if (canDisplaySectionView) {
                ((ListView) viewGroup).setDividerHeight(Utils.dpToPx(1, fragmentActivity));
                // Only a displayed header forces a rescan of the visible sections below.
                itemView = getSectionView(sectionInfo, convertView, viewGroup);
                refreshViews = true;
            } else {
                ((ListView) viewGroup).setDividerHeight(0);
            }
        }

        if (sectionInfo.getViewType() == ITEM_VIEW_TYPE_CHILD) {
            itemView = getChildView(sectionInfo, convertView, viewGroup, newContentWillBeLoaded);
        }

        // A header that may not be shown still needs a view, so a plain section layout is inflated
        // with no text bound.
        if (itemView == null) {
            itemView = inflater.inflate(sectionLayout, viewGroup, false);
        }

        if (itemView != null) {
            // Monkey patch - need it to recognize visible sections
            itemView.setTag(R.id.lblListHeader, sectionInfo.getSectionLabel());
        }

        // Create recycle blacklist, which will prevent from updating by recycling mechanism
        if (refreshViews || !visibleSectionsSet.contains(sectionInfo.getSectionLabel())) {
            // The rescan reads the tags of the views attached now, and the row being bound may not
            // be among them, so its label is added directly afterwards.
            updateVisibleSections((ListView) viewGroup);
            visibleSectionsSet.add(sectionInfo.getSectionLabel());
        }

        return itemView;
    }

    /**
     * Replaces the sections cursor; the swap rebuilds every section count before the old cursor is
     * closed, and the list is notified in both branches.
     */
    public void changeAllSectionsCursor(Cursor sectionsCursor) {
        // Compared against the count before the swap. The swap recomputes totalItemCount, and
        // the cached lookup is cleared since the sections may differ even with the same count.
        int oldCount = this.totalItemCount;
        Cursor oldCursor = this.swapAllSectionsCursor(sectionsCursor);
        sectionInfo.clear();
        if (oldCursor != null) {
            oldCursor.close();
        }

        if (getCount() == oldCount) {
            super.notifyDataSetChanged();
            return;
        }

        super.notifyDataSetChanged();
    }

    /**
     * Installs one section's child cursor. Outside search the new count is the larger of the
     * cursor size and the section's ITEMS_COUNT; for example, ITEMS_COUNT 50 with 20 loaded rows
     * keeps 50 rows, 30 of them as placeholders.
     */
    public void changeSectionCursor(String sectionLabel, Cursor sectionCursor) {
        int newCount = 0;
        if (sectionCursor != null && !sectionCursor.isClosed()) {
            newCount = sectionCursor.getCount();
        }

        // The label must already be in sectionItemCountMap, taken from the sections cursor,
        // because unboxing a missing entry throws NullPointerException.
        int oldCount = sectionItemCountMap.get(sectionLabel);
        if (!this.isSearchOn()) {
            Integer sectionIndex = sectionIndexMap.get(sectionLabel);
            int refreshCount = 0;
            // The index is bounds-checked before moving, since the sections cursor may have
            // changed since the index map was built.
            if (sectionIndex != null && this.sectionCursor != null && !this.sectionCursor.isClosed() && sectionIndex < this.sectionCursor.getCount() && this.sectionCursor.moveToPosition(sectionIndex)) {
                refreshCount = this.sectionCursor.getInt(SECTION_COLUMN_INDEX_ITEM_COUNT);
            }
            newCount = Math.max(refreshCount, newCount);
        }

        Cursor oldCursor = this.swapSectionCursor(sectionLabel, sectionCursor);
        // The cached lookup may hold the old cursor, which is closed below.
        sectionInfo.clear();

        if (oldCursor != null) {
            oldCursor.close();
        }

        // Equal counts return without invalidating the totals, although the cursor has still been swapped.
        if (newCount == oldCount) {
            return;
        }

        // Only this section's count is patched; invalidateSize makes getCount sum the map again
        // rather than rereading the sections cursor.
        this.sectionItemCountMap.put(sectionLabel, newCount);
        invalidateSize();
        super.notifyDataSetChanged();
    }

    /**
     * Lazy total: -1 triggers a sum over sectionItemCountMap, counting one header plus the rows
     * for each non-empty section.
     */
    @Override
    public int getCount() {
        if (totalItemCount < 0) {
            countTotalItems();
        }

        return totalItemCount;
    }

    /**
     * When negative, this rebuilds all section counts through updateSectionCount and returns the
     * field afterwards.
     */
    public int getChildCount() {
        if (totalChildItemCount < 0) {
            updateSectionCount();
        }

        return totalChildItemCount;
    }

    @Override
    public int getItemViewType(int i) {
        return getItemUsingMemoryOptimization(i).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returns a clone because the cached object is overwritten by the next position lookup.
     */
    @Override
    public AttendeeSectionInfo getItem(int i) {
        return getItemUsingMemoryOptimization(i).clone();
    }

    /**
     * Rows with no child cursor give 0. Other ids add the cursor hash code to the positions, so
     * ids are not unique, which matches hasStableIds returning false.
     */
    @Override
    public long getItemId(int i) {
        AttendeeSectionInfo childSectionInfo = getItemUsingMemoryOptimization(i);
        return (null == childSectionInfo.getChildCursor()) ? 0 : childSectionInfo.getChildCursor().hashCode() + childSectionInfo.getTopCount() + childSectionInfo.getDecodedPosition() + childSectionInfo.getOriginalPosition();
    }

    /**
     * Rebinds the visible rows in place by passing each attached child as its own convertView. The
     * returned view is discarded, so only rows whose holder tag matches their type are actually
     * updated.
     */
    public void shouldNotifyDataSetChanged(ListView listView) {
        if (listView != null) {
            int visibleChildrenCount = listView.getChildCount();
            int firstListItemPosition = listView.getFirstVisiblePosition();
            for (int i = 0; i < visibleChildrenCount; i++) {
                View convertView = listView.getChildAt(i);
                getView(firstListItemPosition + i, convertView, listView);
            }
        }
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setSearchOn(boolean searchOn) {
        this.searchOn = searchOn;
    }

    public boolean isSearchOn() {
        return this.searchOn;
    }

    public void setIsFavoritesList(boolean isFavoritesList) {
        this.isFavoritesList = isFavoritesList;
    }

    public boolean isFavoritesList() {
        return this.isFavoritesList;
    }

    // Private methods

    private AttendeeSectionInfo getItemUsingMemoryOptimization(int i) {
        if ((sectionInfo.getOriginalPosition() != i) || (sectionInfo.getChildCursor() == null)) {
            int totalSectionSize = 0;
            Cursor tempSectionCursor = sectionCursor;
            // Sections with a count of 0 are skipped and take no positions at all, header
            // included.
            if (tempSectionCursor != null && !tempSectionCursor.isClosed() && tempSectionCursor.moveToFirst()) {
                int tempSectionIndex = 0;
                do {
                    String sectionLabel = tempSectionCursor.getString(SECTION_COLUMN_INDEX_LABEL);
                    int sectionItemCount = sectionItemCountMap.get(sectionLabel);
                    if (sectionItemCount > 0) {
                        // Example: A has 2 rows and B has 3. Positions 0 to 2 belong to A (header,
                        // two children) and totalSectionSize becomes 3. For position 5, B tests 3
                        // + 1 + 3 = 7 > 5, so the decoded position is 2, which is a child row at
                        // cursor row 1.
                        if (sectionItemCount + 1 + totalSectionSize > i) {
                            // Yes - it is our section

                            // at the end of the day this is the list position
                            sectionInfo.setOriginalPosition(i);
                            // this is the position into the subsections
                            sectionInfo.setDecodedPosition(i - totalSectionSize);
                            // 0 means section header, 1 means child
                            sectionInfo.setViewType(sectionInfo.getDecodedPosition() == 0 ? ITEM_VIEW_TYPE_SECTION : ITEM_VIEW_TYPE_CHILD);
                            sectionInfo.setSectionLabel(sectionLabel);
                            sectionInfo.setChildCursor(sectionCursorMap.get(sectionInfo.getSectionLabel()));
                            sectionInfo.setTopCount(totalSectionSize);
                            sectionInfo.setSectionIndex(tempSectionIndex);
                            // If i is past the last section, no section matches and the previously
                            // cached contents are returned unchanged.
                            break;
                        }

                        totalSectionSize += 1 + sectionItemCount;
                    }
                    // The index counts every cursor row, including skipped empty sections, so it
                    // stays a valid cursor position for isSectionContentWillBeAvailable.
                    tempSectionIndex += 1;
                } while (tempSectionCursor.moveToNext());
            }
        }
        return sectionInfo;
    }

    /**
     * Reuses the convertView only if it carries a section holder under the sectionLayout tag; a
     * recycled child row is replaced by a new inflated header.
     */
    private View getSectionView(AttendeeSectionInfo sectionInfo, View sectionConvertView, ViewGroup viewGroup) {
        SectionViewHolder sectionViewHolder;// logic for section view
        if (sectionConvertView != null && sectionConvertView.getTag(sectionLayout) != null) {
            sectionViewHolder = (SectionViewHolder) sectionConvertView.getTag(sectionLayout);
        } else {
            sectionViewHolder = new SectionViewHolder();
            sectionConvertView = inflater.inflate(sectionLayout, viewGroup, false);
            sectionViewHolder.lblListHeader = sectionConvertView.findViewById(R.id.lblListHeader);
            sectionConvertView.setTag(sectionLayout, sectionViewHolder);
        }

        String sectionName = sectionInfo.getSectionLabel();

        sectionConvertView.setBackgroundResource(R.color.gray);
        sectionViewHolder.lblListHeader.setText(sectionName);
        sectionViewHolder.lblListHeader.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());

        return sectionConvertView;
    }

    /**
     * Binds one of three states: attendee data when the child cursor has the row, a loading or
     * failed placeholder outside the favorites list, or a hidden row inside it.
     */
    private View getChildView(AttendeeSectionInfo sectionInfo, View sectionConvertView, ViewGroup viewGroup, boolean newContentWillBeLoaded) {
        ChildViewHolder childViewHolder;// logic for child view
        if (sectionConvertView != null && sectionConvertView.getTag(childLayout) != null) {
            childViewHolder = (ChildViewHolder) sectionConvertView.getTag(childLayout);
        } else {
            childViewHolder = new ChildViewHolder();
            sectionConvertView = inflater.inflate(childLayout, viewGroup, false);
            childViewHolder.niv = sectionConvertView.findViewById(R.id.image);
            childViewHolder.loadingBackground = sectionConvertView.findViewById(R.id.loadingBackground);
            childViewHolder.loadingIndicator = sectionConvertView.findViewById(R.id.loadingIndicator);
            childViewHolder.txtLoading = sectionConvertView.findViewById(R.id.txtLoading);
            childViewHolder.layoutLoading = sectionConvertView.findViewById(R.id.layoutLoading);
            childViewHolder.layoutLoadingFailed = sectionConvertView.findViewById(R.id.layoutLoadingFailed);
            childViewHolder.layoutCell = sectionConvertView.findViewById(R.id.layoutCell);
            sectionConvertView.setTag(childLayout, childViewHolder);
        }

        Cursor childCursor = sectionInfo.getChildCursor();

        childViewHolder.txtLoading.setText(LocalizationManager.getString("attendee_cell_loading"));

        // The decoded position is shifted down by 1 because decoded position 0 is the header. The
        // move fails when the section count (taken from ITEMS_COUNT) is larger than the rows
        // loaded so far, which leads to the placeholder.
        if (childCursor != null && childCursor.moveToPosition(sectionInfo.getDecodedPosition() - 1)) {
            // Visibility is reset because a recycled view may have been hidden by the favorites
            // branch.
            sectionConvertView.setVisibility(View.VISIBLE);
            setupAttendeeListItem(fragmentActivity, sectionConvertView, childCursor, childViewHolder.niv, getImageLoader(), FavoritesNavigationUtils.getFavoritesOnClickListener());
        } else if (!isFavoritesList()) {
            // logic for child view (loading indicator)
            if (newContentWillBeLoaded) {
                // Loading state: tinted background, spinner and text, with the failed layout, the
                // cell and the image hidden.
                int appColor = CurrentEventConfigurationProvider.getEventPrimaryColor();

                // section loading background
                childViewHolder.loadingBackground.setBackgroundColor(appColor);

                // section loading animation
                childViewHolder.loadingIndicator.setVisibility(View.VISIBLE);

                // section loading texts
                childViewHolder.txtLoading.setVisibility(View.VISIBLE);

                // display loading layout
                childViewHolder.layoutLoading.setVisibility(View.VISIBLE);
                childViewHolder.layoutLoadingFailed.setVisibility(View.GONE);
                childViewHolder.layoutCell.setVisibility(View.GONE);

                // don't diplay networking image
                childViewHolder.niv.setVisibility(View.GONE);
            } else {
                // section loading background
                childViewHolder.loadingBackground.setBackgroundColor(0xFF777777);

                // section loading animation
                childViewHolder.loadingIndicator.setVisibility(View.VISIBLE);

                // section loading texts
                childViewHolder.txtLoading.setVisibility(View.GONE);

                // display loading layout
                childViewHolder.layoutLoading.setVisibility(View.VISIBLE);
                childViewHolder.layoutLoadingFailed.setVisibility(View.VISIBLE);
                childViewHolder.layoutCell.setVisibility(View.GONE);

                // don't diplay networking image
                childViewHolder.niv.setVisibility(View.GONE);
            }
        } else {
            // In the favorites list a row without data is hidden, not shown as a placeholder.
            sectionConvertView.setVisibility(View.GONE);
        }

        return sectionConvertView;
    }

    /**
     * Also clears the cached lookup, since positions shift once any section count changes.
     */
    private void invalidateSize() {
        sectionInfo.clear();
        totalItemCount = -1;
        totalChildItemCount = -1;
    }

    /**
     * Example: counts {A: 2, B: 0, C: 3} give (2 + 1) + (3 + 1) = 7; B adds nothing.
     */
    private void countTotalItems() {
        int count = 0;
        // now sum up the size of each section, plus 1 for the section header
        for (Map.Entry<String, Integer> mapEntry : sectionItemCountMap.entrySet()) {
            if (mapEntry.getValue() > 0) {
                count += mapEntry.getValue() + 1;
            }
        }
        totalItemCount = count;
    }

    /**
     * Uses the section index left in the shared sectionInfo by the last lookup. It returns false
     * when there is no observer or the sections cursor cannot be positioned. With a non-empty ETAG
     * on a visible section it returns true and requests the section only if no open cursor exists;
     * otherwise the observer decides.
     */
    private boolean isSectionContentWillBeAvailable() {
        boolean isNewContentWillBeLoaded = false;

        Cursor tempSectionCursor = sectionCursor;
        if (tempSectionCursor != null && !tempSectionCursor.isClosed() && tempSectionCursor.moveToPosition(sectionInfo.getSectionIndex())) {
            String sectionLabel = tempSectionCursor.getString(SECTION_COLUMN_INDEX_LABEL);
            if (onSectionRefreshRequiredObserver != null) {
                String eTag = tempSectionCursor.getString(SECTION_COLUMN_INDEX_ETAG);
                if (!TextUtils.isEmpty(eTag) && visibleSectionsSet.contains(sectionLabel)) {
                    isNewContentWillBeLoaded = true;
                    if (sectionInfo.getChildCursor() == null || sectionInfo.getChildCursor().isClosed()) {
                        onSectionRefreshRequiredObserver.onSectionRequired(sectionLabel);
                    }
                } else {
                    isNewContentWillBeLoaded = onSectionRefreshRequiredObserver.onSectionRefreshRequired(sectionLabel, eTag);
                }
            }
        }
        return isNewContentWillBeLoaded;
    }

    /**
     * Rebuilds the set from the label tags of the views attached to the list; a view without a tag
     * adds null.
     */
    private void updateVisibleSections(ListView listView) {
        visibleSectionsSet.clear();
        int visibleChildrenCount = listView.getChildCount();
        for (int i = 0; i < visibleChildrenCount; i++) {
            View singleView = listView.getChildAt(i);
            String sectionLabel = (String) singleView.getTag(R.id.lblListHeader);
            visibleSectionsSet.add(sectionLabel);
        }
    }

    /**
     * Column indexes are resolved once per cursor to avoid a lookup on every bind; the counts are
     * rebuilt before the old cursor is returned for closing.
     */
    private Cursor swapAllSectionsCursor(Cursor newCursor) {
        Cursor oldCursor = sectionCursor;
        sectionCursor = newCursor;

        if (sectionCursor != null) {
            SECTION_COLUMN_INDEX_LABEL = sectionCursor.getColumnIndex("LABEL");
            SECTION_COLUMN_INDEX_ITEM_COUNT = sectionCursor.getColumnIndex("ITEMS_COUNT");
            SECTION_COLUMN_INDEX_ETAG = sectionCursor.getColumnIndex("ETAG");
        }

        updateSectionCount();
        return oldCursor;
    }

    /**
     * A null cursor removes the section's entry, which returns its rows to the placeholder state;
     * the previous cursor goes back to the caller to close.
     */
    private Cursor swapSectionCursor(String sectionLabel, Cursor newSectionCursor) {
        Cursor oldCursor = sectionCursorMap.remove(sectionLabel);
        if (newSectionCursor != null) {
            sectionCursorMap.put(sectionLabel, newSectionCursor);
        }
        return oldCursor;
    }

    /**
     * Sizes each section: in search only the loaded child rows count, so sections with no results
     * vanish; otherwise the larger of ITEMS_COUNT and the loaded rows is kept. For example,
     * ITEMS_COUNT 10 with 4 loaded rows gives 10, and 6 of them appear as placeholders.
     */
    private void updateSectionCount() {
        this.sectionItemCountMap.clear();
        this.sectionIndexMap.clear();
        int count = 0;

        if (this.sectionCursor != null && !this.sectionCursor.isClosed() && this.sectionCursor.moveToFirst()) {
            int sectionIndex = 0;

            do {
                int size = this.sectionCursor.getInt(SECTION_COLUMN_INDEX_ITEM_COUNT);
                String sectionLabel = this.sectionCursor.getString(SECTION_COLUMN_INDEX_LABEL);

                Cursor childCursor = sectionCursorMap.get(sectionLabel);
                int childCount = 0;
                if (childCursor != null && !childCursor.isClosed()) {
                    childCount = childCursor.getCount();
                }

                if (this.isSearchOn()) {
                    size = childCount;
                } else {
                    size = Math.max(size, childCount);
                }

                this.sectionItemCountMap.put(sectionLabel, size);
                this.sectionIndexMap.put(sectionLabel, sectionIndex);
                if (size > 0) {
                    // now sum up the size of each section, plus 1 for the section header
                    count += 1 + size;
                }

                sectionIndex = sectionIndex + 1;
            } while (this.sectionCursor.moveToNext());
        }

        // Sets the total directly, so getCount needs no second summing pass after a swap.
        this.totalItemCount = count;

        updateChildList();
    }

    private void updateChildList() {
    }

    /**
     * Holds the child cell's views, tagged on the view under the childLayout key so recycling
     * skips the findViewById calls.
     */
    private class ChildViewHolder {
        NetworkImageView niv;
        View loadingIndicator;
        TextView txtLoading;
        View layoutLoading;
        View layoutLoadingFailed;
        View layoutCell;
        View loadingBackground;
    }

    /**
     * Header holder, tagged under the sectionLayout key.
     */
    private class SectionViewHolder {
        TextView lblListHeader;
    }

    /**
     * Binds one attendee from the cursor's current row; every column is looked up by name, so the
     * child cursor must provide all of them.
     */
    private void setupAttendeeListItem(Context context, View view, Cursor attendeeCursor, NetworkImageView niv, ImageLoader imageLoader, View.OnClickListener onFavoriteAddedClickListener) {

        String uuid = attendeeCursor.getString(attendeeCursor.getColumnIndex("UUID"));
        // The favorites control is set up for this attendee's UUID with the shared favorites
        // listener.
        FavoritesNavigationUtils.configureMyPlanForItem(view, uuid, onFavoriteAddedClickListener);

        view.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        view.findViewById(R.id.layoutCell).setVisibility(View.VISIBLE);

        StringBuilder nameSb = new StringBuilder();

        String title = attendeeCursor.getString(attendeeCursor.getColumnIndex("TITLE"));
        if (!TextUtils.isEmpty(title)) {
            nameSb.append(title).append(" ");
        }

        String firstname = attendeeCursor.getString(attendeeCursor.getColumnIndex("FIRST_NAME"));
        if (!TextUtils.isEmpty(firstname)) {
            nameSb.append(firstname).append(" ");
        }

        String lastname = attendeeCursor.getString(attendeeCursor.getColumnIndex("LAST_NAME"));
        if (!TextUtils.isEmpty(lastname)) {
            nameSb.append(lastname);
        }
        // trimToSize only shrinks the buffer capacity and strips no spaces, so title and first
        // name alone give "Dr Ann " with a trailing space.
        nameSb.trimToSize();

        // Each of the three text lines is cleared and hidden when empty, so a recycled cell shows
        // no text left from the previous attendee.
        if (!TextUtils.isEmpty(nameSb.toString())) {
            ((TextView) view.findViewById(R.id.txtFirstLine)).setText(nameSb.toString());
            view.findViewById(R.id.txtFirstLine).setVisibility(View.VISIBLE);
        } else {
            ((TextView) view.findViewById(R.id.txtFirstLine)).setText(null);
            view.findViewById(R.id.txtFirstLine).setVisibility(View.GONE);
        }

        String company = attendeeCursor.getString(attendeeCursor.getColumnIndex("COMPANY"));
        if (!TextUtils.isEmpty(company)) {
            ((TextView) view.findViewById(R.id.txtSecondLine)).setText(company);
            view.findViewById(R.id.txtSecondLine).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtSecondLine)).setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        } else {
            ((TextView) view.findViewById(R.id.txtSecondLine)).setText(null);
            view.findViewById(R.id.txtSecondLine).setVisibility(View.GONE);
        }

        String position = attendeeCursor.getString(attendeeCursor.getColumnIndex("POSITION"));
        if (!TextUtils.isEmpty(position)) {
            ((TextView) view.findViewById(R.id.txtThirdLine)).setText(position);
            view.findViewById(R.id.txtThirdLine).setVisibility(View.VISIBLE);
        } else {
            ((TextView) view.findViewById(R.id.txtThirdLine)).setText(null);
            view.findViewById(R.id.txtThirdLine).setVisibility(View.GONE);
        }

        // Add matching score
        Integer matchingScore = attendeeCursor.getInt(attendeeCursor.getColumnIndex("MATCHING_SCORE"));
        String matchContent = null;
        int spPadding = 11;

        final ProgressBar matchingProgressBar = (ProgressBar) view.findViewById(R.id.matching_progress_bar_small);
        final TextView matchTextView = (TextView) view.findViewById(R.id.match_score_text);
        MatchingScoreUtils.setSmallProgressStyle(matchingProgressBar, matchTextView);
        // The same padding value of 11 is passed to the tags below.
        MatchingScoreUtils.setSmallProgress(matchingProgressBar, matchTextView, matchingScore, spPadding, false);

        final NativeNetworkingManager networkingManager = NativeNetworkingManager.getInstance(context);
        final boolean isMyProfile = networkingManager.isLoggedAttendee(uuid);
        // The logged-in attendee's own row hides the matching score set above.
        if (isMyProfile) {
            matchingProgressBar.setVisibility(View.GONE);
            matchTextView.setVisibility(View.GONE);
        }

        String tags = attendeeCursor.getString(attendeeCursor.getColumnIndex("TAGS"));
        ArrayList<String> tagsList = TagsManager.getAttendeeTagsList(tags);

        TagsManager.addTagsToView(context, view, tagsList, spPadding);


        niv.setVisibility(View.VISIBLE);

        setupItemImage(imageLoader, niv, attendeeCursor, onFavoriteAddedClickListener);

        int meetingStatus = attendeeCursor.getInt(attendeeCursor.getColumnIndex("STATUS"));
        String uuidMeeting = attendeeCursor.getString(attendeeCursor.getColumnIndex("UUID_MEETING"));
        int isInitiatedByRemoteAttendee = attendeeCursor.getInt(attendeeCursor.getColumnIndex("INITIATED_BY_REMOTE_ATTENDEE"));
        boolean isRemoteAttendeeInitiator = isInitiatedByRemoteAttendee == 1;
        // The remote-initiator flag is true only when the column holds exactly 1.
        configureAttachments(view, meetingStatus, uuidMeeting, isRemoteAttendeeInitiator);
    }

    /**
     * The indicator is optional in the layout. A status above 0 shows the meeting status image and
     * a click handler that opens the meeting details when the meeting UUID is non-null; a status
     * of 0 or below hides it.
     */
    private void configureAttachments(View root, int meetingStatus, final String meetingUUid, boolean isRemoteAttendee) {

        ImageView attachmentIndicator = (ImageView) root.findViewById(R.id.attachment_indicator);
        if (attachmentIndicator != null) {

            if (meetingStatus > 0) {
                attachmentIndicator.setImageDrawable(MeetingsManager.getMeetingStatusImage(attachmentIndicator.getContext(), meetingStatus, isRemoteAttendee));
                // A new listener replaces the one from any earlier bind of this recycled view.
                attachmentIndicator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (meetingUUid != null) {
                            FragmentUtils.openMeetingDetailViewScreen(fragmentActivity, meetingUUid);
                        }
                    }
                });
                attachmentIndicator.setVisibility(View.VISIBLE);
            } else {
                attachmentIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Placeholder key is the upper-cased initials of first and last name, such as "ann" and "lee"
     * giving "AL", or empty when both are empty; the image also gets the favorites click listener.
     */
    private static void setupItemImage(ImageLoader imageLoader, NetworkImageView listViewNiv, Cursor attendeeCursor, View.OnClickListener onFavoriteAddedClickListener) {

        String firstname = attendeeCursor.getString(attendeeCursor.getColumnIndex("FIRST_NAME"));
        String lastname = attendeeCursor.getString(attendeeCursor.getColumnIndex("LAST_NAME"));

        StringBuilder defImageSb = new StringBuilder();
        if (!TextUtils.isEmpty(firstname)) {
            if (firstname.length() > 0) {
                defImageSb.append(String.valueOf(firstname.charAt(0)));
            }
        }
        if (!TextUtils.isEmpty(lastname)) {
            if (lastname.length() > 0) {
                defImageSb.append(String.valueOf(lastname.charAt(0)));
            }
        }
        defImageSb.trimToSize();

        String defImageKey = defImageSb.toString().toUpperCase();

        String tableImagePath = attendeeCursor.getString(attendeeCursor.getColumnIndex("TABLE_IMAGE_URL"));

        int spPadding = 28;

        Utils.setupItemImageUrlWithPlaceHolder(imageLoader, listViewNiv, defImageKey.trim(), tableImagePath, spPadding);

        listViewNiv.setOnClickListener(onFavoriteAddedClickListener);
    }

    /**
     * Same initials placeholder and image URL as setupItemImage, but no click listener is
     * attached.
     */
    private static void setupItemLogoImage(ImageLoader imageLoader, NetworkImageView listViewNiv, Cursor attendeeCursor) {

        String firstname = attendeeCursor.getString(attendeeCursor.getColumnIndex("FIRST_NAME"));
        String lastname = attendeeCursor.getString(attendeeCursor.getColumnIndex("LAST_NAME"));

        StringBuilder defImageSb = new StringBuilder();
        if (!TextUtils.isEmpty(firstname)) {
            if (firstname.length() > 0) {
                defImageSb.append(String.valueOf(firstname.charAt(0)));
            }
        }
        if (!TextUtils.isEmpty(lastname)) {
            if (lastname.length() > 0) {
                defImageSb.append(String.valueOf(lastname.charAt(0)));
            }
        }
        defImageSb.trimToSize();

        String defImageKey = defImageSb.toString().toUpperCase();

        String tableImagePath = attendeeCursor.getString(attendeeCursor.getColumnIndex("TABLE_IMAGE_URL"));

        int spPadding = 28;

        Utils.setupItemImageUrlWithPlaceHolder(imageLoader, listViewNiv, defImageKey.trim(), tableImagePath, spPadding);
    }

    /**
     * Returns false only for the favorites list when sectionInfo reports zero children; every
     * other header is displayed.
     */
    private boolean canDisplaySectionView(AttendeeSectionInfo sectionInfo) {
        int sectionItemsCount = sectionInfo.getChildCount();
        boolean favoritesWithoutItems = isFavoritesList() && sectionItemsCount == 0;

        return !favoritesWithoutItems;
    }

}
