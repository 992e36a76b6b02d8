package com.nornenix;

/**
 * Layouts of the services module, taken from R.
 */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int np_linearlayout_row = R.layout.np_linearlayout_row;
    public static final int npactivity_reportlist = R.layout.npactivity_reportlist;
    public static final int np_utility_services = R.layout.np_utility_services;
}
