/*
 * Shows ServiceOption labels in a spinner-style list, using one row builder for both the closed
 * view and the drop-down rows. Rows are recycled with a small holder stored in each row's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.nornenix.adapter;

import com.nornenix.R;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nornenix.model.ServiceOption;

import java.util.ArrayList;

public class ItemArrayAdapter extends ArrayAdapter<ServiceOption> {

    static class ItemViewHolder {
        TextView description;
    }
    /**
     * buildView reads rows from this list by position. The same list is handed to ArrayAdapter, so
     * both work on one data set.
     */
    ArrayList<ServiceOption> items = null;
    Context context;
    int layoutResId;

    public ItemArrayAdapter(Context context, int layoutResId, ArrayList<ServiceOption> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    public  View buildView(int position, View convertView, ViewGroup parent){
        View row = convertView;
        ItemViewHolder holder ;
        if(row == null)
        {
            // context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ItemViewHolder();
            holder.description = (TextView)row.findViewById(R.id.desc);
            row.setTag(holder);
        }
        else
        {
            // A recycled row carries the holder that was set when it was inflated.
            holder = (ItemViewHolder)row.getTag();
        }

        ServiceOption item = items.get(position);
        holder.description.setText(item.getLabel());

        return row;
    }



}
