package com.meldavo.nativenetworking.tags;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Adapter of tags for a spinner or list; each row shows the tag through the given text view.
 */
public class TagsArrayAdapter extends ArrayAdapter<Tag> {

    public TagsArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<Tag> tags) {
        super(context, resource, textViewResourceId, tags);
    }
}
