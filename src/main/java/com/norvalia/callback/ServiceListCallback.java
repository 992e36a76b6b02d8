package com.norvalia.callback;

import java.util.ArrayList;

/**
 * Receives the fetched service list.
 */
public interface ServiceListCallback {
    /**
     * Called after the service table is rewritten; empty unless the status was "0".
     */
    void onServiceList(ArrayList<com.norvalia.model.ServiceEntry> list);
}
