/*
 * Holds one row's mapping inside a sectioned list: its original and decoded positions, section
 * label and index, view type, top count and the cursor of the section's child rows.
 * `getChildCursor` reads `decodedPosition` as a 1-based index into that cursor. It moves the
 * cursor to that row, or returns null when the position is 0 or less, the cursor is closed, or the
 * row is out of range. `clear` resets every number to -1 and every reference to null.
 */
package com.meldavo.nativenetworking.list;

import android.database.Cursor;

@Deprecated
public class AttendeeSectionInfo {

    private int originalPosition;

    private int decodedPosition;

    private int topCount;

    private String sectionLabel;

    private int viewType;

    private int sectionIndex;

    private Cursor childCursor;

    protected AttendeeSectionInfo() {

    }

    /**
     * The copy gets the same field values and refers to the same Cursor object as this instance.
     */
    @Override
    public AttendeeSectionInfo clone() {

        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        AttendeeSectionInfo info = new AttendeeSectionInfo();
        info.setChildCursor(childCursor);
        info.setOriginalPosition(originalPosition);
        info.setDecodedPosition(decodedPosition);
        info.setViewType(viewType);
        info.setSectionLabel(sectionLabel);
        info.setTopCount(topCount);
        info.setSectionIndex(sectionIndex);

        return info;
    }

    /**
     * For example, decodedPosition 3 moves the cursor to row 2 and needs at least 3 rows. This
     * moves the shared cursor, which changes its position for any other holder of it.
     */
    public Cursor getChildCursor() {

        Cursor cursor = null;

        if (this.childCursor != null && getDecodedPosition() > 0) {
            if (!childCursor.isClosed()
                    && childCursor.getCount() > getDecodedPosition() - 1) {
                childCursor.moveToPosition(getDecodedPosition() - 1);
                cursor = childCursor;
            }
        }

        return cursor;
    }

    /**
     * Returns 0 when the cursor is null or closed.
     */
    public int getChildCount() {

        int count = 0;

        if (childCursor != null && !childCursor.isClosed()) {

            count = childCursor.getCount();
        }

        return count;
    }

    /**
     * After clear, getChildCursor returns null, because the cursor is null and the decoded
     * position is -1.
     */
    public void clear() {

        setDecodedPosition(-1);
        setOriginalPosition(-1);
        setChildCursor(null);
        setViewType(-1);
        setSectionLabel(null);
        setTopCount(-1);
        setSectionIndex(-1);
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    public void setSectionLabel(String sectionLabel) {
        this.sectionLabel = sectionLabel;
    }

    public int getTopCount() {
        return topCount;
    }

    public void setTopCount(int topCount) {
        this.topCount = topCount;
    }

    public int getDecodedPosition() {
        return decodedPosition;
    }

    public void setDecodedPosition(int decodedPosition) {
        this.decodedPosition = decodedPosition;
    }

    public int getOriginalPosition() {
        return originalPosition;
    }

    public void setOriginalPosition(int originalPosition) {
        this.originalPosition = originalPosition;
    }

    public void setChildCursor(Cursor childCursor) {
        this.childCursor = childCursor;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }
}
