package com.meldavo.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A deck of cards built from an adapter: the card at the current index lies on top, the next ones
 * are stacked below it, each shifted by the stack margin. The top card follows the finger; when
 * it is let go, the listener decides (swipeEnd) whether it leaves the deck in the direction of the
 * section it was thrown to. A tap on it is reported as topCardTapped.
 * <p>
 * Sections and directions: 0 up-left, 1 up-right, 2 down-left, 3 down-right.
 */
public class CardStack extends RelativeLayout {

    public interface CardEventListener {
        boolean swipeEnd(int section, float distance);

        boolean swipeStart(int section, float distance);

        boolean swipeContinue(int section, float distanceX, float distanceY);

        void discarded(int mIndex, int direction);

        void topCardTapped();
    }

    private static final int NUMBER_OF_SHOWN_CARDS = 3;

    private ArrayAdapter<?> adapter;
    private CardEventListener listener;
    private int currIndex = 0;
    private int stackMargin = 0;

    private float downX;
    private float downY;
    private boolean swipeStarted;
    private boolean cardTouched;
    private int touchSlop;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            loadCards();
        }
    };

    public CardStack(Context context) {
        super(context);
        init(context);
    }

    public CardStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardStack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setStackMargin(int margin) {
        stackMargin = margin;
        loadCards();
    }

    public void setListener(CardEventListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        currIndex = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        loadCards();
    }

    public int getCurrIndex() {
        return currIndex;
    }

    /**
     * The adapter item of the top card, or null when the deck is empty.
     */
    public Object getCurrObject() {
        if (adapter == null || currIndex >= adapter.getCount()) {
            return null;
        }
        return adapter.getItem(currIndex);
    }

    /**
     * Takes the top card off the deck in the given direction.
     */
    public void discardTop(int direction) {
        if (adapter == null || currIndex >= adapter.getCount()) {
            return;
        }
        int discardedIndex = currIndex;
        currIndex++;
        loadCards();
        if (listener != null) {
            listener.discarded(discardedIndex, direction);
        }
    }

    /**
     * Rebuilds the shown cards: the top card is the last child, so it is drawn above the others.
     */
    private void loadCards() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int last = Math.min(adapter.getCount(), currIndex + NUMBER_OF_SHOWN_CARDS) - 1;
        for (int index = last; index >= currIndex; index--) {
            FrameLayout container = new FrameLayout(getContext());
            container.addView(adapter.getView(index, null, container));
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            container.setTranslationY(-stackMargin * (index - currIndex));
            addView(container, params);
        }
        View top = getTopCard();
        if (top != null) {
            top.setOnTouchListener(topCardTouchListener);
        }
    }

    /**
     * The card's content (a ScrollView) takes every touch: a horizontal drag past the touch slop
     * is taken from it here and handled as a swipe of the top card; a tap on it that no clickable
     * child (such as the card's buttons) takes is reported here as topCardTapped.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            swipeStarted = false;
            cardTouched = false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !cardTouched && listener != null
                && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) <= touchSlop
                && getTopCard() != null && !isClickableAt(getTopCard(), event.getRawX(), event.getRawY())) {
            listener.topCardTapped();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getRawX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View top = getTopCard();
        return top != null && topCardTouchListener.onTouch(top, event);
    }

    private View getTopCard() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private static boolean isClickableAt(View view, float rawX, float rawY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (view.getVisibility() != VISIBLE || rawX < location[0] || rawY < location[1]
                || rawX >= location[0] + view.getWidth() || rawY >= location[1] + view.getHeight()) {
            return false;
        }
        if (view.isClickable()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (isClickableAt(((ViewGroup) view).getChildAt(i), rawX, rawY)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int getSection(float distanceX, float distanceY) {
        int section = distanceX < 0 ? 0 : 1;
        return distanceY < 0 ? section : section + 2;
    }

    private final OnTouchListener topCardTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float distanceX = event.getRawX() - downX;
            float distanceY = event.getRawY() - downY;
            float distance = (float) Math.hypot(distanceX, distanceY);
            int section = getSection(distanceX, distanceY);

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    swipeStarted = false;
                    cardTouched = true;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!swipeStarted && distance > touchSlop) {
                        swipeStarted = listener == null || listener.swipeStart(section, distance);
                    }
                    if (swipeStarted && (listener == null || listener.swipeContinue(section, distanceX, distanceY))) {
                        view.setTranslationX(distanceX);
                        view.setTranslationY(distanceY);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!swipeStarted) {
                        if (listener != null) {
                            listener.topCardTapped();
                        }
                    } else if (listener != null && listener.swipeEnd(section, distance)) {
                        discardTop(section);
                        return true;
                    }
                    view.setTranslationX(0);
                    view.setTranslationY(0);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    view.setTranslationX(0);
                    view.setTranslationY(0);
                    return true;
                default:
                    return false;
            }
        }
    };
}
