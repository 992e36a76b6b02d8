package com.nornenix;

/**
 * Strings of the services module, taken from R.
 */
public final class StringRes {
    private StringRes() {
    }

    public static final int aepsreport = R.string.aepsreport;
    public static final int np_aadharpayrpt = R.string.np_aadharpayrpt;
    public static final int np_creditippayrpt = R.string.np_creditippayrpt;
    public static final int np_paytmupirpt = R.string.np_paytmupirpt;
    public static final int np_settlemntrpt = R.string.np_settlemntrpt;
    public static final int nprefresh = R.string.nprefresh;
    public static final int npotherutilityreport = R.string.npotherutilityreport;
    public static final int npsettings = R.string.npsettings;
    public static final int otherutilityreport = R.string.otherutilityreport;
    public static final int report = R.string.report;
    public static final int utility = R.string.utility;
    public static final int utilityreport = R.string.utilityreport;
    public static final int wallet = R.string.wallet;
    public static final int walletreport = R.string.walletreport;
    public static final int npelectricityserviceid = R.string.npelectricityserviceid;
    public static final int npfastag = R.string.npfastag;
    public static final int npgasserviceid = R.string.npgasserviceid;
    public static final int npinsuranceid = R.string.npinsuranceid;
    public static final int nplandserviceid = R.string.nplandserviceid;
    public static final int nploanser = R.string.nploanser;
    public static final int nplpggas = R.string.nplpggas;
    public static final int nppostpaid = R.string.nppostpaid;
    public static final int npwaterid = R.string.npwaterid;
    public static final int otherutility = R.string.otherutility;
    public static final int plsentercomplid = R.string.plsentercomplid;
    public static final int plsenterdesc = R.string.plsenterdesc;
    public static final int plsentertrnrefid = R.string.plsentertrnrefid;
    public static final int plsselectstatusoption = R.string.plsselectstatusoption;
    public static final int app_name = R.string.app_name;
    public static final int dialog_no_button = R.string.dialog_no_button;
    public static final int dialog_yes_button = R.string.dialog_yes_button;
    public static final int np_plsentercustmob = R.string.np_plsentercustmob;
    public static final int np_plsentercustname = R.string.np_plsentercustname;
    public static final int nppls_amt = R.string.nppls_amt;
    public static final int nppls_mobileno = R.string.nppls_mobileno;
    public static final int nppls_otp = R.string.nppls_otp;
    public static final int nppls_validamt = R.string.nppls_validamt;
    public static final int nppls_validmobileno = R.string.nppls_validmobileno;
    public static final int aadharpay = R.string.aadharpay;
    public static final int aeps = R.string.aeps;
    public static final int card_no = R.string.card_no;
    public static final int dialog_ok_button = R.string.dialog_ok_button;
    public static final int np_selectedservies = R.string.np_selectedservies;
    public static final int nperror_occured = R.string.nperror_occured;
    public static final int nprdservicestatus = R.string.nprdservicestatus;
    public static final int nprdservicestatusother = R.string.nprdservicestatusother;
    public static final int plsenteraaharno = R.string.plsenteraaharno;
    public static final int plsentermobileno = R.string.plsentermobileno;
    public static final int plsenteradres = R.string.plsenteradres;
    public static final int plsenterdobpancard = R.string.plsenterdobpancard;
    public static final int plsenteremaild = R.string.plsenteremaild;
    public static final int plsenterfname = R.string.plsenterfname;
    public static final int plsenterpancardnm = R.string.plsenterpancardnm;
    public static final int my_banks = R.string.my_banks;
}
