/*
 * Detects taps and long presses on RecyclerView rows and passes them to a ClickListener with the
 * row's adapter position. The constructor builds a GestureDetector when a context is given.
 * Otherwise, or when events come from a different RecyclerView, onInterceptTouchEvent builds one
 * from that view's context. The listener never intercepts, so scrolling and the rows' own touch
 * handling keep working.
 */
package com.meldavo.favorites;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on the My Day list rows into ClickListener calls with the row
 * position. The list and context may not exist yet when this is built, so both are taken from the
 * RecyclerView that delivers the touch events.
 */
public class MyDayRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private ClickListener clickListener;
    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;

    public MyDayRecyclerViewTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
        this.clickListener = clickListener;
        this.recyclerView = recyclerView;
        if (context != null) {
            gestureDetector = createGestureDetector(context);
        }
    }

    private GestureDetector createGestureDetector(Context context) {
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes GestureDetector.onTouchEvent return true for the up event
                // of a tap, which is how onInterceptTouchEvent tells a tap from other motion.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView != null ? recyclerView.findChildViewUnder(e.getX(), e.getY()) : null;
                if (child != null && clickListener != null) {
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (recyclerView != rv || gestureDetector == null) {
            recyclerView = rv;
            gestureDetector = createGestureDetector(rv.getContext());
        }
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Because of the && order the detector only receives events that land on a row, and a tap
        // whose position is NO_POSITION is dropped.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onClick(child, position);
            }
        }
        // Returning false leaves the event with the RecyclerView and its children, so onTouchEvent
        // below is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
