/*
 * Reserves space above each item that starts a section and paints that item's header into it after
 * the items are drawn. A callback says whether a position starts a section and supplies its header
 * text, line colour and alpha. When sticky, the first visible child also gets its section's
 * header, pinned at the top, and a header equal to the last one drawn is skipped within a pass.
 */
package com.meldavo.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a header (a text over a coloured line) above every item that starts a section. When
 * sticky, the header of the section at the top stays drawn at the top while scrolling.
 */
public class RecyclerSectionItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Header height in pixels: the space reserved, the size of the drawn rectangle, and the basis
     * of the text size and inset.
     */
    private final int headerOffset;
    private final boolean sticky;
    private final SectionCallback sectionCallback;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint backgroundPaint = new Paint();

    public RecyclerSectionItemDecoration(int headerHeight, boolean sticky, SectionCallback sectionCallback) {
        this.headerOffset = headerHeight;
        this.sticky = sticky;
        this.sectionCallback = sectionCallback;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(headerHeight * 0.4f);
        backgroundPaint.setColor(Color.WHITE);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Views being removed have NO_POSITION and get no offset.
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && sectionCallback.isSection(position)) {
            outRect.top = headerOffset;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        CharSequence previousHeader = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            CharSequence header = sectionCallback.getSectionHeader(position);
            boolean first = i == 0;
            // A sticky first child draws a header even when it does not start a section.
            if ((first && sticky) || sectionCallback.isSection(position)) {
                // Skips a header equal to the one last drawn, e.g. the pinned header when its
                // section's first item is also visible; null headers are never skipped.
                if (header != null && header.equals(previousHeader)) {
                    continue;
                }
                int top = child.getTop() - headerOffset;
                if (first && sticky) {
                    // Pins the header at 0 once its section's start has scrolled above the top.
                    top = Math.max(0, top);
                }
                drawHeader(canvas, parent, position, header, top);
                previousHeader = header;
            }
        }
    }

    private void drawHeader(Canvas canvas, RecyclerView parent, int position, CharSequence header, int top) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        canvas.drawRect(left, top, right, top + headerOffset, backgroundPaint);
        if (header != null) {
            // Centres the text vertically, since ascent is negative, e.g. height 100, ascent -30
            // and descent 10 give a baseline of top + 50 + 10.
            float baseline = top + headerOffset / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(header.toString(), left + headerOffset / 4f, baseline, textPaint);
        }
        int lineColor = sectionCallback.getSectionHeaderLineColor(position);
        linePaint.setColor(lineColor);
        // Scales the colour's alpha by the callback's fraction, e.g. 255 x 0.5 = 127.
        linePaint.setAlpha((int) (Color.alpha(lineColor) * sectionCallback.getSectionHeaderLineAlpha(position)));
        canvas.drawRect(left, top + headerOffset - 2, right, top + headerOffset, linePaint);
    }

    public interface SectionCallback {

        boolean isSection(int position);

        CharSequence getSectionHeader(int position);

        int getSectionHeaderLineColor(int position);

        float getSectionHeaderLineAlpha(int position);
    }
}
