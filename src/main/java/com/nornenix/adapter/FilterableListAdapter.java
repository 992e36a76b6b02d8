/*
 * Shows SimpleItem labels in a list that narrows to the labels starting with typed text. allItems
 * holds the full list given to the constructor, and displayedItems holds what is visible. getItem,
 * getCount and getView all read displayedItems, which starts empty, so rows appear only after a
 * filter has run and published its results. ListFilter collects matches in performFiltering, then
 * copies them into displayedItems in publishResults and notifies the view.
 */
package com.nornenix.adapter;

import com.nornenix.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.nornenix.model.SimpleItem;

import java.util.ArrayList;

public class FilterableListAdapter extends ArrayAdapter<SimpleItem> {
    /**
     * The visible rows. ListFilter.publishResults clears and refills this list in place rather
     * than reassigning it.
     */
    private ArrayList<SimpleItem> displayedItems = new ArrayList<>();
    private final ArrayList<SimpleItem> allItems;
    private Context context;
    private int layoutResId;

    public FilterableListAdapter(Context context, int layoutResId, ArrayList<SimpleItem> items) {
        super(context, layoutResId, items);
        this.context = context;
        this.allItems = items;
        this.layoutResId = layoutResId;

    }

    @Override
    public SimpleItem getItem(int position) {
        return  displayedItems.get(position);
    }

    @Override
    public int getCount() {
        return displayedItems.size();
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new ListFilter, and each one starts from allItems.
        return new ListFilter(this, allItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding is printed, and the row is returned as it stands.
        try
        {
            if(convertView == null)
            {
                // A row is inflated only when there is no recycled row to reuse.
                convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            }

            SimpleItem item = displayedItems.get(position);
                TextView text1 = (TextView)convertView.findViewById(R.id.desc);
                text1.setText(item.getLabel());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return convertView;
    }

    class ListFilter extends Filter
    {
        FilterableListAdapter adapter;
        ArrayList<SimpleItem> source;
        ArrayList<SimpleItem> filtered;
        public ListFilter(FilterableListAdapter adapter, ArrayList<SimpleItem> source) {
            this.adapter = adapter;
            this.source = source;
            // Scratch list reused on every filtering pass and handed out as results.values.
            // publishResults copies from it, so the adapter never holds this list itself.
            this.filtered = new ArrayList<SimpleItem>(source);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            filtered.clear();
            final FilterResults results = new FilterResults();
            if (constraint == null || constraint.length() == 0) {
                filtered.addAll(source);
            } else {
                // Upper-cases and trims the constraint so matching ignores case and surrounding
                // spaces. For example, " sa" becomes "SA", which keeps "Savings" and "SALARY" but
                // not "Visa".
                final String filterPattern = constraint.toString().toUpperCase().trim();
                for (final SimpleItem item : source) {
                    // Labels are not trimmed, and a null label would throw here, so every item
                    // needs its label set.
                    if (item.getLabel().toUpperCase().startsWith(filterPattern)) {
                        filtered.add(item);
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The visible list is cleared first, so a filter with no matches leaves the list
            // empty; the view is told either way.
            adapter.displayedItems.clear();
            if (results != null && results.count > 0) {
                adapter.displayedItems.addAll((ArrayList<SimpleItem>) results.values);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
