package com.norvalia.callback;

import com.norvalia.beans.CmpStatusItem;

import java.util.ArrayList;

/**
 * Receives the complaint status list.
 */
public interface CmpStatusCallback {
    /**
     * Gets the whole parsed list in a single call.
     */
    void onCmpStatusReceived(ArrayList<CmpStatusItem> list);
}
