package com.norvalia.callback;

import com.norvalia.model.OutstandingEntry;

import java.util.ArrayList;

/**
 * Receives a page of the members' outstanding.
 */
public interface OutstandingCallback {
    /**
     * Gets one page per call, not every member.
     */
    void onResult(ArrayList<OutstandingEntry> list);
}
