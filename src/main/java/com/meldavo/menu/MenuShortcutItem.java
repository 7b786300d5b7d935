package com.meldavo.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

import com.meldavo.R;
import com.meldavo.utils.Utils;

/**
 * Holds one menu entry's data as given to the constructor.
 */
public class MenuShortcutItem {

	private String uuid;
	private String title;
	private String location;
	private String style;
	private String normalImageFile;
	private String highlightedImageFile;

	public MenuShortcutItem(String uuid, String title, String location,
			String style, String normalImageFile, String highlightedImageFile) {
		super();
		this.uuid = uuid;
		this.title = title;
		this.location = location;
		this.style = style;
		this.normalImageFile = normalImageFile;
		this.highlightedImageFile = highlightedImageFile;
	}

	public String getUuid() {
		return uuid;
	}

	public String getTitle() {
		return title;
	}

	public String getLocation() {
		return location;
	}

	public String getStyle() {
		return style;
	}

	public String getNormalImageFile() {
		return normalImageFile;
	}

	public String getHighlightedImageFile() {
		return highlightedImageFile;
	}

	/**
	 * returns the shortcut drawable normal state
	 */
	public Drawable getShortcutNormalDrawable(Context context) {

		// normal
		String image_normal = getNormalImageFile();
		Drawable stateDrawable = null;
		int image_norm = 0;
		stateDrawable = new StateListDrawable();

		try {
			// The resource field name is the file name minus ".png", e.g. "icon.png" becomes
			// "icon". Unlike the adapter, no MenuIconUtils mapping is applied, so this exact name
			// must exist.
			image_norm = R.drawable.class.getField(
					image_normal.replace(".png", "")).getInt(null);

			((StateListDrawable) stateDrawable).addState(
					new int[] { -android.R.attr.state_window_focused },
					ContextCompat.getDrawable(context, image_norm));
		} catch (Exception e) {
			e.printStackTrace();
			return stateDrawable;
		}
		// Reached only when the lookup succeeded, so image_norm is a valid resource id.
		Drawable icon = new BitmapDrawable(context.getResources(), Utils
				.getDecodedBitmapFromResources(context, image_norm));
		return icon;
	}


}
