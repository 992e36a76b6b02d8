/*
 * Backs the home grid with one tile per name. Each tile takes the icon at the same index in
 * GlobalVariables.menuIcons, and a tap is passed on by its position to the context.
 */
package com.privedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvalia.GlobalVariables;
import com.privedor.R;
import com.privedor.callback.MenuClickListener;

import java.util.ArrayList;

/**
 * The home grid's tiles: a name and an icon each. A tap is handed to the screen's
 * MenuClickListener.
 */
public class GridAdapter extends BaseAdapter {
    private final Context context;
    private final int layout;
    private final ArrayList<String> names;

    public GridAdapter(Context context, int layout, ArrayList<String> names, RelativeLayout rootLayout) {
        this.context = context;
        this.layout = layout;
        // A null names list is replaced by an empty one, so getCount returns 0 instead of
        // throwing.
        this.names = names == null ? new ArrayList<>() : names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        ((TextView) row.findViewById(R.id.grid_text)).setText(names.get(position));
        // The icon is set only when the icon list exists and has an entry at this position;
        // otherwise the image view is left unchanged.
        if (GlobalVariables.menuIcons != null && position < GlobalVariables.menuIcons.size()) {
            ((ImageView) row.findViewById(R.id.grid_image)).setImageResource(GlobalVariables.menuIcons.get(position));
        }
        // The cast throws ClassCastException at tap time if the context is not a
        // MenuClickListener. The listener is set again on each bind, so a recycled view reports
        // its new position.
        row.setOnClickListener(v -> ((MenuClickListener) context).onMenuItemClick(position));
        return row;
    }
}
