/*
 * Lists strings in the platform's one-line text row layout, backed by the given array.
 */
package com.soldavik.familyphotoframe.util;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A row of text for each string.
 */
public class COM_SOLDAVIK_FLOWERCLOCK_ListViewAdapter extends ArrayAdapter<String> {

    public COM_SOLDAVIK_FLOWERCLOCK_ListViewAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
