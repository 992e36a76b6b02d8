package com.norvalia.callback;

import com.norvalia.model.LedgerEntry;

import java.util.ArrayList;

/**
 * Receives a fetched page of the member's ledger.
 */
public interface LedgerCallback {
    /**
     * Gets one page per call, not the whole ledger.
     */
    void onResult(ArrayList<LedgerEntry> entries);
}
