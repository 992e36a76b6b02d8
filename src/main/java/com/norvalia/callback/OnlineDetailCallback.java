package com.norvalia.callback;

import com.norvalia.beans.OnlineDetailItem;

import java.util.ArrayList;

/**
 * Receives the online detail list.
 */
public interface OnlineDetailCallback {
    /**
     * Gets the whole parsed list in a single call.
     */
    void onOnlineDetailReceived(ArrayList<OnlineDetailItem> list);
}
