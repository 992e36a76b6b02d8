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
    public static final int activity_npserreport = R.layout.activity_npserreport;
    public static final int activity_npwallet_report = R.layout.activity_npwallet_report;
    public static final int np_listview_raw = R.layout.np_listview_raw;
    public static final int np_trncharge = R.layout.np_trncharge;
    public static final int np_utlity_reciept_dialog = R.layout.np_utlity_reciept_dialog;
    public static final int select_opertor = R.layout.select_opertor;
    public static final int serlistrpt_npcustom_row = R.layout.serlistrpt_npcustom_row;
    public static final int activity_ipcreditrptlist_layout = R.layout.activity_ipcreditrptlist_layout;
    public static final int activity_npupipaytm_layout = R.layout.activity_npupipaytm_layout;
    public static final int activity_npupipaytm_rptlist = R.layout.activity_npupipaytm_rptlist;
    public static final int activity_npwalletrptlist = R.layout.activity_npwalletrptlist;
    public static final int np_otpwallet = R.layout.np_otpwallet;
    public static final int np_wallet = R.layout.np_wallet;
    public static final int npip_credicard_report = R.layout.npip_credicard_report;
    public static final int settelmentrpt_npcustom_row = R.layout.settelmentrpt_npcustom_row;
    public static final int walletrpt_npcustom_row = R.layout.walletrpt_npcustom_row;
    public static final int activity_npaepssettlement = R.layout.activity_npaepssettlement;
    public static final int np_aepsfaauthentication = R.layout.np_aepsfaauthentication;
    public static final int np_aepsreport = R.layout.np_aepsreport;
    public static final int npaeps_row = R.layout.npaeps_row;
    public static final int npprogress_dialog = R.layout.npprogress_dialog;
    public static final int activity_npediteprofile = R.layout.activity_npediteprofile;
    public static final int np_kycupadte = R.layout.np_kycupadte;
}
