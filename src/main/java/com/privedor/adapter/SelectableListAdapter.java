package com.privedor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.ListItem;

import java.util.ArrayList;

/**
 * A pattern or group spinner: each row shows the item's name.
 */
public class SelectableListAdapter extends ArrayAdapter<ListItem> {
    public SelectableListAdapter(Context context, int layout, ArrayList<ListItem> items, boolean discount) {
        super(context, layout, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getName());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
