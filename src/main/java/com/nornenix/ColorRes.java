package com.nornenix;

/**
 * Drawables of the services module (icons, despite the name), taken from R.
 */
public final class ColorRes {
    private ColorRes() {
    }

    public static final int icnp_creditcard = R.drawable.icnp_creditcard;
    public static final int icnp_other = R.drawable.icnp_other;
    public static final int icnp_paytmupi = R.drawable.icnp_paytmupi;
    public static final int np_adhar = R.drawable.np_adhar;
    public static final int np_aepsrpt = R.drawable.np_aepsrpt;
    public static final int np_billreport = R.drawable.np_billreport;
    public static final int np_settlemnetrpt = R.drawable.np_settlemnetrpt;
    public static final int nprefresh = R.drawable.nprefresh;
    public static final int walletreport = R.drawable.walletreport;
    public static final int nperror = R.drawable.nperror;
    public static final int npsuccess = R.drawable.npsuccess;
    public static final int ic_dialog_info = R.drawable.ic_dialog_info;
    public static final int ic_dialog_error = R.drawable.ic_dialog_error;
    public static final int ic_success = R.drawable.ic_success;
}
