package com.norvalia.listeners;

import com.norvalia.data.TopupItem;

import java.util.ArrayList;

/**
 * Receives a list of topups, sent or received.
 */
public interface TopupListListener {
    /**
     * One listener serves both sent and received topups; the list does not say which.
     */
    void onTopupListLoaded(ArrayList<TopupItem> list);
}
