package com.privedor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.norvalia.model.ListItem;

import java.util.ArrayList;

/**
 * A pattern or group spinner: each row shows the item's name (ListItem.toString).
 */
public class SelectableListAdapter extends ArrayAdapter<ListItem> {
    /**
     * layout must be a plain TextView, since ArrayAdapter's default view throws otherwise.
     */
    public SelectableListAdapter(Context context, int layout, ArrayList<ListItem> items, boolean discount) {
        super(context, layout, items);
    }
}
