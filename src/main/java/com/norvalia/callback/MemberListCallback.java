package com.norvalia.callback;

import java.util.ArrayList;

/**
 * Receives the fetched member list.
 */
public interface MemberListCallback {
    /**
     * Gets the whole member list in one call.
     */
    void onResult(ArrayList<com.norvalia.model.MemberEntry> list);
}
