package com.norvalia.callback;

import com.norvalia.model.ListItem;

import java.util.ArrayList;

/**
 * Receives a fetched list: patterns, groups or schemes.
 */
public interface ItemListCallback {
    /**
     * PatternListRequest passes an empty list unless the status was "0".
     */
    void onListLoaded(ArrayList<ListItem> list);
}
