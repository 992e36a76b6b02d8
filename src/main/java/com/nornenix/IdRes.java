package com.nornenix;

/**
 * View ids of the services module's layouts, taken from R.
 */
public final class IdRes {
    private IdRes() {
    }

    public static final int item_image = R.id.item_image;
    public static final int item_text = R.id.item_text;
    public static final int other_recycler_view = R.id.other_recycler_view;
    public static final int action_search = R.id.action_search;
    public static final int categorylistrv = R.id.categorylistrv;
    public static final int chkamt = R.id.chkamt;
    public static final int desc = R.id.desc;
    public static final int service_not_found = R.id.service_not_found;
    public static final int btn_checkstatus = R.id.btn_checkstatus;
    public static final int btn_register = R.id.btn_register;
    public static final int btn_walletreport = R.id.btn_walletreport;
    public static final int cancle_btn = R.id.cancle_btn;
    public static final int complaint_rb = R.id.complaint_rb;
    public static final int dialog_et_nooperator = R.id.dialog_et_nooperator;
    public static final int dialog_et_operator = R.id.dialog_et_operator;
    public static final int dialog_operator = R.id.dialog_operator;
    public static final int downlaod_btn = R.id.downlaod_btn;
    public static final int et_amt = R.id.et_amt;
    public static final int et_complaintid = R.id.et_complaintid;
    public static final int et_details = R.id.et_details;
    public static final int et_tranrefid = R.id.et_tranrefid;
    public static final int img_close = R.id.img_close;
    public static final int layout_complaintrack = R.id.layout_complaintrack;
    public static final int layout_register = R.id.layout_register;
    public static final int list_serReport = R.id.list_serReport;
    public static final int ll_opr = R.id.ll_opr;
    public static final int mobileno = R.id.mobileno;
    public static final int nps_btn_show = R.id.nps_btn_show;
    public static final int nps_tcusno = R.id.nps_tcusno;
    public static final int nps_toprid = R.id.nps_toprid;
    public static final int nps_tproid = R.id.nps_tproid;
    public static final int nps_tranid = R.id.nps_tranid;
    public static final int nps_trn_amount = R.id.nps_trn_amount;
    public static final int nps_trndate = R.id.nps_trndate;
    public static final int nps_trnsername = R.id.nps_trnsername;
    public static final int nps_trnstatus = R.id.nps_trnstatus;
    public static final int nps_trnstmsg = R.id.nps_trnstmsg;
    public static final int nps_tserid = R.id.nps_tserid;
    public static final int nps_tsertype = R.id.nps_tsertype;
    public static final int npsimg_confirm = R.id.npsimg_confirm;
    public static final int register_rb = R.id.register_rb;
    public static final int setwalletFromdate = R.id.setwalletFromdate;
    public static final int setwalletTodate = R.id.setwalletTodate;
    public static final int spiiner_desc = R.id.spiiner_desc;
    public static final int txt_oprlist = R.id.txt_oprlist;
    public static final int txtamt = R.id.txtamt;
    public static final int txtcid = R.id.txtcid;
    public static final int txtsername = R.id.txtsername;
    public static final int txtstatus = R.id.txtstatus;
    public static final int txttrndate = R.id.txttrndate;
    public static final int txttrnid = R.id.txttrnid;
    public static final int wallet_status = R.id.wallet_status;
}
