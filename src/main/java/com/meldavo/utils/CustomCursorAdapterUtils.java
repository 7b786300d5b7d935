/*
 * Hides the passed ImageView with GONE, so it takes no layout space; the other two arguments are
 * not read.
 */
package com.meldavo.utils;

import android.view.View;
import android.widget.ImageView;

import com.meldavo.database.DatabaseEntityHelper;

public class CustomCursorAdapterUtils {

    public static void configureListIconHiddenState(ImageView imageView, View iconLayout, DatabaseEntityHelper.DatabaseEntityAliases alias) {
        imageView.setVisibility(View.GONE);
    }
}
