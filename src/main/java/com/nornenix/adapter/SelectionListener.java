package com.nornenix.adapter;

import g.j.b.d_2;

/**
 * Callback that receives the code and name of the chosen service.
 */
public interface SelectionListener {
    void onServiceSelected(String sercode, String sernm);

    public static final class SelectionDefaults {
        public static void validateSelection(SelectionListener listener, String sercode, String sernm) {
            d_2.e(sercode, "sercode");
            d_2.e(sernm, "sernm");
        }
    }
}
