package com.nornenix.adapter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Callback that receives the code and name of the chosen service.
 */
public interface SelectionListener {
    default void onServiceSelected(String sercode, String sernm) {
        DefaultImpls.onServiceSelected(this, sercode, sernm);
    }

    public static final class DefaultImpls {
        public static void onServiceSelected(SelectionListener listener, String sercode, String sernm) {
            Intrinsics.checkNotNullParameter(sercode, "sercode");
            Intrinsics.checkNotNullParameter(sernm, "sernm");
        }
    }
}
