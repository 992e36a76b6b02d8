/*
 * Shows the given StateItem list in a spinner; ArrayAdapter fills each row from
 * StateItem.toString, which returns the state name.
 */
package com.norvalia.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.norvalia.model.StateItem;

import java.util.ArrayList;

/**
 * The state spinner's rows: each state's name.
 */
public class StateAdapter extends ArrayAdapter<StateItem> {
    public StateAdapter(Context context, int layout, ArrayList<StateItem> states) {
        super(context, layout, states);
    }
}
