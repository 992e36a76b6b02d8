package com.norvalia.callbacks;

import com.norvalia.beans.TrnStatusItem;

import java.util.ArrayList;

/**
 * Receives the recent transactions of a status request.
 */
public interface TrnStatusCallback {
    /**
     * Gets the whole list of recent transactions in one call.
     */
    void onResponse(ArrayList<TrnStatusItem> list);
}
