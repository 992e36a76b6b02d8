package com.nornenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Locale;

/**
 * String adapter whose filter keeps the items that contain the typed text. The unfiltered list is
 * kept in originalItems.
 */
public class StringFilterAdapter extends ArrayAdapter<String> implements Filterable {
    /**
     * After each filter result is published, this field points to a new list rather than the
     * caller's list.
     */
    private ArrayList<String> items;
    private ArrayList<String> originalItems;
    private StringFilter filter;

    public StringFilterAdapter(Context context, int resourceId, int textViewResourceId, ArrayList<String> list) {
        super(context, resourceId, textViewResourceId, list);

        // Assign the original list as the items
        this.items = list;

        // Create a clone of the original list (shallow)
        this.originalItems = new ArrayList<String>(items);
    }

    /**
     * Get the item at the specified position.
     *
     * @param position The position of the item within the currently shown list.
     */
    @Override
    public String getItem(int position) {return items.get(position);}

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Override so we can create our filtering mechanism.
     */
    @Override
    public Filter getFilter() {
        // The filter is created once and then reused.
        if (filter == null) {
            filter = new StringFilter();
        }

        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        return view;
    }

    /**
     * Custom string filter. Keeps the items that contain the typed text, ignoring case.
     */
    private class StringFilter extends Filter
    {
        private Object lock = new Object();
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Check if the original list has been created. If not, create it and make a clone of the current master items.
            if (originalItems == null){
                synchronized (lock){
                    originalItems = new ArrayList<String>(items);
                }
            }

            // A null or empty prefix restores a copy of every original item.
            if((prefix != null) && (prefix.length() != 0))
            {
                final String filterString = prefix.toString().toLowerCase(Locale.getDefault());
                final ArrayList<String> originalList = originalItems;
                final int count = originalList.size();

                ArrayList<String> newList = new ArrayList<String>(count);
                for (int i = 0; i < count; i++) {
                    String item = originalList.get(i);
                    // Both sides are lower-cased in the default locale, so "an" matches "Banana".
                    if (item.toLowerCase(Locale.getDefault()).contains(filterString)) {
                        newList.add(item);
                    }
                }

                results.values = newList;
                results.count = newList.size();
            }
            else{
                // Restore the original list to a new list so we don't affect the original data
                synchronized (lock){
                    ArrayList<String> list = new ArrayList<String>(originalItems);
                    results.values = list;
                    results.count = list.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                // The field is replaced rather than filled. A null result value gives an empty
                // list.
                items = (ArrayList<String>) results.values;
            }
            else{
                items = new ArrayList<String>();
            }
            // Zero matches invalidate the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
