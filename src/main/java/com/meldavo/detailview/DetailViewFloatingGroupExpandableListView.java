package com.meldavo.detailview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.meldavo.interfaces.OnAdsTitleBarListener;

/**
 * The detail screen's list of sections. The header of the section at the top stays drawn at the
 * top while its rows scroll under it, and scrolling up or down is reported to the title bar ads
 * listener.
 */
public class DetailViewFloatingGroupExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	private OnAdsTitleBarListener onAdsTitleBarListener;
	private FragmentActivity context;
	private OnScrollListener onScrollListener;
	private int oldFirstVisibleItem;
	private int oldTop;

	private View floatingGroupView;
	private int floatingGroupPosition = -1;
	private boolean floatingGroupEnabled = true;
	// Sections load one by one and shift the group positions, so a data change drops the header.
	private final DataSetObserver floatingGroupObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			floatingGroupView = null;
		}

		@Override
		public void onInvalidated() {
			floatingGroupView = null;
		}
	};

	public DetailViewFloatingGroupExpandableListView(Context context) {
		super(context);
		super.setOnScrollListener(this);
	}

	public DetailViewFloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public DetailViewFloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	/** Whether the header of the group at the top stays drawn there (on unless turned off). */
	public void setFloatingGroupEnabled(boolean floatingGroupEnabled) {
		this.floatingGroupEnabled = floatingGroupEnabled;
		invalidate();
	}

	public void setOnAdsTitleBarListener(OnAdsTitleBarListener onAdsTitleBarListener) {
		this.onAdsTitleBarListener = onAdsTitleBarListener;
	}

	public void setContext(FragmentActivity context) {
		this.context = context;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		if (getExpandableListAdapter() != null) {
			getExpandableListAdapter().unregisterDataSetObserver(floatingGroupObserver);
		}
		floatingGroupView = null;
		floatingGroupPosition = -1;
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(floatingGroupObserver);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		View topChild = getChildAt(0);
		int top = topChild != null ? topChild.getTop() : 0;
		if (onAdsTitleBarListener != null) {
			if (firstVisibleItem < oldFirstVisibleItem || (firstVisibleItem == oldFirstVisibleItem && top > oldTop)) {
				onAdsTitleBarListener.onUpScrolling();
			} else if (firstVisibleItem > oldFirstVisibleItem || (firstVisibleItem == oldFirstVisibleItem && top < oldTop)) {
				onAdsTitleBarListener.onDownScrolling();
			}
		}
		oldFirstVisibleItem = firstVisibleItem;
		oldTop = top;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawFloatingGroup(canvas);
	}

	/**
	 * Draws the header of the group whose rows are at the top, once its own header has scrolled
	 * out, pushed up by the next group's header as that arrives.
	 */
	private void drawFloatingGroup(Canvas canvas) {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (!floatingGroupEnabled || adapter == null || getChildCount() == 0) {
			return;
		}
		int firstPosition = getFirstVisiblePosition();
		long packed = getExpandableListPosition(firstPosition);
		if (getPackedPositionType(packed) != PACKED_POSITION_TYPE_CHILD) {
			return;
		}
		int group = getPackedPositionGroup(packed);
		if (group != floatingGroupPosition || floatingGroupView == null) {
			floatingGroupView = adapter.getGroupView(group, true, null, this);
			floatingGroupPosition = group;
		}
		if (floatingGroupView.getVisibility() != VISIBLE) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		floatingGroupView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = floatingGroupView.getMeasuredHeight();
		if (height == 0) {
			return;
		}
		floatingGroupView.layout(0, 0, width, height);
		int offset = 0;
		for (int i = 0; i < getChildCount(); i++) {
			long childPacked = getExpandableListPosition(firstPosition + i);
			if (getPackedPositionType(childPacked) == PACKED_POSITION_TYPE_GROUP) {
				int nextTop = getChildAt(i).getTop();
				if (nextTop < height) {
					offset = nextTop - height;
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		floatingGroupView.draw(canvas);
		canvas.restore();
	}
}
