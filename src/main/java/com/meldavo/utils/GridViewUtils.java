package com.meldavo.utils;

import android.content.Context;

/**
 * Sizes of a grid of square items.
 */
public class GridViewUtils {

	/**
	 * As many columns as fit the screen width, but no more than there are items (at least one).
	 */
	public static int getGridViewNumberOfColumns(Context context, int itemCount, int itemSize) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int fitting = itemSize > 0 ? screenWidth / itemSize : itemCount;
		return Math.max(1, Math.min(itemCount, fitting));
	}

	public static int getGridViewHeight(int itemCount, int spacing, int itemSize, int numColumns) {
		int rows = (itemCount + numColumns - 1) / numColumns;
		return rows * itemSize + Math.max(0, rows - 1) * spacing;
	}

	public static int getGridViewWidth(int spacing, int itemSize, int numColumns) {
		return numColumns * itemSize + Math.max(0, numColumns - 1) * spacing;
	}
}
