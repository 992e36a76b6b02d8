/*
 * A spinner adapter that shows ListItem.getCode() as the text of each row, both in the closed
 * spinner and in its open list.
 */
package com.privedor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.ListItem;

import java.util.ArrayList;

/**
 * The scheme spinner: each row shows the scheme's name (its code field, see ListItem).
 */
public class SchemeListAdapter extends ArrayAdapter<ListItem> {
    public SchemeListAdapter(Context context, int layout, ArrayList<ListItem> items) {
        super(context, layout, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates the layout and fills in toString(). The cast needs the layout's
        // root to be a TextView, and the text is then replaced by the code.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getCode());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The open list uses the same row and text as the closed spinner.
        return getView(position, convertView, parent);
    }
}
