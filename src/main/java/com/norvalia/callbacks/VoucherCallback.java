/*
 * Single-method listener that is handed the voucher list once it is ready.
 */
package com.norvalia.callbacks;

import com.norvalia.beans.VoucherItem;

import java.util.ArrayList;

/**
 * Receives the voucher list.
 */
public interface VoucherCallback {
    void onResponse(ArrayList<VoucherItem> list);
}
