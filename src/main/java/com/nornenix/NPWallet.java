/*
 * Runs a two-step wallet send-money flow. The form's mobile number and amount are checked, and an
 * OTP request goes to the server; a successful reply opens an OTP dialog tied to the returned
 * reference number. Submitting the OTP shows a Yes/No confirmation, and Yes sends the stored
 * mobile number, amount, OTP and reference number in a second request. mobileNo and amount are set
 * only in requestOtp, so the send step uses the values from the OTP request even if the form was
 * edited since.
 */
package com.nornenix;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

import com.nornenix.callback.JsonCallback;
import com.nornenix.model.AppSession;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class NPWallet extends MainActivity
{
    /**
     * Amount text captured when the OTP was requested; getAmount returns it for the confirmation
     * text and the send request.
     */
    private String amount = "";
    private String mobileNo = "";
    /**
     * A new dialog is stored here on every successful OTP reply, so the cancel button and the
     * send-money success handler act on the latest one.
     */
    public Dialog otpdialog;

    /**
     * Only reads the dialog after showOtpDialog has created it. Calling it earlier, for example
     * from a send-money response that arrives before any OTP dialog exists, throws
     * UninitializedPropertyAccessException instead of returning a dialog.
     */
    public final Dialog getOtpdialog() {
        Dialog dialog = this.otpdialog;
        if (dialog != null) {
            return dialog;
        }
        Intrinsics.throwUninitializedPropertyAccessException("otpdialog");
        return null;
    }

    public final void setOtpdialog(Dialog dialog) {
        this.otpdialog = dialog;
    }

    @Override
    public void onBackPressed() {
        // The inherited back handling runs first, then the home page is opened with a slide
        // transition.
        super.onBackPressed();

        Intent intent = new Intent(NPWallet.this, NPHomePage.class);

        startActivity(intent);

        NPWallet.this.overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which sets an error on that field
     * and focuses it; only when every check passes is an OTP requested. For example, mobile
     * "12345" with amount "100" passes the first two checks and fails the length check, so nothing
     * is sent. An amount of exactly "0" is rejected before the mobile length is looked at.
     */
    private static final void onAddMoneyClicked(EditText txtNPCustomerMob, NPWallet activity, EditText txtNPAmount, View it) {

        try {
            if (txtNPCustomerMob.getText().length() == 0) {
                txtNPCustomerMob.setError(activity.getResources().getString(R.string.nppls_mobileno));
                txtNPCustomerMob.requestFocus(0);
            } else if (txtNPAmount.getText().toString().equals("0")) {
                txtNPAmount.setError(activity.getResources().getString(R.string.nppls_validamt));
                txtNPAmount.requestFocus(0);
            } else if (txtNPCustomerMob.getText().length() != 10) {
                txtNPCustomerMob.setError(activity.getResources().getString(R.string.nppls_validmobileno));
                txtNPCustomerMob.requestFocus(0);
            } else if (txtNPAmount.getText().length() == 0) {
                txtNPAmount.setError(activity.getResources().getString(R.string.nppls_amt));
                txtNPAmount.requestFocus(0);
            } else {
                activity.requestOtp();
            }
        } catch (Exception exception) {

            // Any exception is only logged, so the user gets no message from this handler.
            exception.printStackTrace();
        }
    }
    private static final void onCancelOtpClicked(NPWallet activity, View it) {
        activity.getOtpdialog().dismiss();
    }
    /**
     * An empty OTP marks the field and stops. Otherwise a confirmation dialog repeats the stored
     * mobile number and amount, and only its Yes button sends money, using this OTP and the refno
     * bound when the OTP dialog was built.
     */
    private static final void onSubmitOtpClicked(EditText edittextotp, NPWallet activity, String refno, View it) {

        String otp = edittextotp.getText().toString();

        if (otp.equals("")) {
            edittextotp.setError(activity.getResources().getString(R.string.nppls_otp));
            edittextotp.requestFocus(0);
        } else {
            // trimIndent drops the leading and trailing blank lines and the shared indentation,
            // leaving three lines: the heading, then "Mobile No. : " with the number, then "Amount
            // : " with the amount.
            String message = StringsKt.trimIndent("\n            Transaction Confirmation\n            Mobile No. : " + activity.mobileNo + "\n            Amount : " + activity.amount + "\n            ");
            AwesomeInfoDialog dialog = new AwesomeInfoDialog(activity);

            dialog.setTitle(R.string.app_name);
            dialog.setMessage(message);
            dialog.setColoredCircle(R.color.dialogInfoBackgroundColor);
            dialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
            dialog.setCancelable(true);
            dialog.setPositiveButtonText(activity.getString(R.string.dialog_yes_button));
            dialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
            dialog.setPositiveButtonTextColor(R.color.white);

            dialog.setNegativeButtonText(activity.getString(R.string.dialog_no_button));
            dialog.setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
            dialog.setNegativeButtonTextColor(R.color.white);

            dialog.setPositiveButtonClick(new Closure(){
                @Override
                public void exec() {
                    invokeSendMoney(activity, activity.getAmount(), activity.getMobileNo(), otp, refno);
                }
            });

            // The No button runs no code here, so nothing is sent and the OTP dialog stays open
            // for another try.
            dialog.setNegativeButtonClick(new Closure(){
                @Override
                public void exec() {
                }
            });
            dialog.show();
        }
    }

    /**
     * refno is bound into the submit listener rather than kept in a field, so each dialog submits
     * the reference number from the reply that opened it.
     */
    private final void showOtpDialog(String refno) {
        this.setOtpdialog(new Dialog(this, R.style.NPDialogAnimation));
        this.getOtpdialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getOtpdialog().setContentView(R.layout.np_otpwallet);
        this.getOtpdialog().setCancelable(true);
        Button btncancel = this.getOtpdialog().findViewById(R.id.npbtn_cancel);
        Button btnsubmit = this.getOtpdialog().findViewById(R.id.npbtn_submit);
        EditText edittextotp = this.getOtpdialog().findViewById(R.id.npet_wallotp);

        btncancel.setOnClickListener(v -> onCancelOtpClicked(NPWallet.this, v));
        btnsubmit.setOnClickListener(v -> onSubmitOtpClicked(edittextotp, NPWallet.this, refno, v));
        this.getOtpdialog().show();
    }

    /**
     * STCODE 0 means the OTP was sent: STMSG is shown as a toast and REFNO opens the OTP dialog.
     * Any other code shows STMSG as an error alert. A missing key makes getInt or getString throw
     * JSONException to the caller.
     */
    private final void handleSendOtpResponse(JSONObject object) throws JSONException {
        int stcode = object.getInt("STCODE");
        String stmsg = object.getString("STMSG");
        if (stcode == 0) {
            Toast.makeText(this, object.getString("STMSG"), Toast.LENGTH_LONG).show();
            String refno = object.getString("REFNO");
            this.showOtpDialog(refno);
        } else {
            showAlertDialog(this, stmsg, R.drawable.nperror);
        }

    }

    /**
     * On STCODE 0 both form fields are cleared and the OTP dialog closes; on any other code only
     * an error alert appears and the OTP dialog stays open.
     */
    private final void handleSendMoneyResponse(JSONObject object) throws JSONException {
        int stcode = object.getInt("STCODE");
        String stmsg = object.getString("STMSG");
        if (stcode == 0) {

            showAlertDialog(this, stmsg, R.drawable.npsuccess);
            EditText etwalletMobile = (EditText)this.getCachedView(R.id.npet_walletmobile);
            etwalletMobile.setText("");
            EditText etwalletamount = (EditText)this.getCachedView(R.id.npet_walletamount);
            etwalletamount.setText("");
            this.getOtpdialog().dismiss();
        } else {
            showAlertDialog(this, stmsg, R.drawable.nperror);
        }

    }

    private final void sendMoney(String amnt, String mno, String otpno, String refno) {
        try {
            // htmlEncode escapes characters such as < and & in each value, so input containing
            // them does not alter the element structure of the request.
            String request = "<REQTYPE>NPWAEPPWSM</REQTYPE><CMOBNO>" + TextUtils.htmlEncode(mno) + "</CMOBNO><AMT>" + TextUtils.htmlEncode(amnt) +"</AMT><OTP>" + TextUtils.htmlEncode(otpno) + "</OTP><REFNO>"+ TextUtils.htmlEncode(refno) +"</REFNO>";

            this.sendSoapRequest(request, "NPWA_EPPWSendMoney", "AppService.asmx", this, new JsonCallback() {
                @Override
                public void onJsonResponse(JSONObject jsonObject) throws JSONException {

                    invokeSendMoneyResponse(NPWallet.this, jsonObject);
                }
            });
        } catch (Exception exception) {

            exception.printStackTrace();
        }
    }

    private final void requestOtp() {
        // Both values are read once here and kept for the confirmation text and the later send
        // request.
        mobileNo = ((EditText)this.getCachedView(R.id.npet_walletmobile)).getText().toString();
        amount = ((EditText)this.getCachedView(R.id.npet_walletamount)).getText().toString();

        try {
            String request = "<REQTYPE>NPWAEPPWSO</REQTYPE><CMOBNO>" + TextUtils.htmlEncode(mobileNo) + "</CMOBNO><AMT>" + TextUtils.htmlEncode(amount) +"</AMT>";
            this.sendSoapRequest(request, "NPWA_EPPWSendOTP", "AppService.asmx", this, new JsonCallback() {
                @Override
                public void onJsonResponse(JSONObject jsonObject) throws JSONException {

                    invokeSendOtpResponse(NPWallet.this, jsonObject);
                }
            });

        } catch (Exception exception) {

            exception.printStackTrace();
        }

    }

    /**
     * These static wrappers give the callbacks and closures access to the private handlers through
     * an explicit activity reference.
     */
    public static void invokeSendOtpResponse(NPWallet wallet, JSONObject object) throws JSONException {
        wallet.handleSendOtpResponse(object);
    }

    public static void invokeSendMoney(NPWallet wallet, String amount, String mobileNo, String otp, String refno) {
        wallet.sendMoney(amount, mobileNo, otp, refno);
    }

    public final String getMobileNo() {
        return this.mobileNo;
    }

    public final String getAmount() {
        return this.amount;
    }

    public static void invokeSendMoneyResponse(NPWallet wallet, JSONObject object) throws JSONException {
        wallet.handleSendMoneyResponse(object);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.np_wallet);
        // The action bar colour is parsed from the string returned by
        // AppSession.getColour(). Color.parseColor throws if that string is not a valid
        // colour.
        int backgroundColor = Color.parseColor(AppSession.getColour());

        ColorDrawable cd = new ColorDrawable(backgroundColor);

        ActionBar ab = this.getSupportActionBar();

        ab.setBackgroundDrawable(cd);

        final EditText txtNPCustomerMob = this.findViewById(R.id.npet_walletmobile);
        final EditText txtNPAmount = this.findViewById(R.id.npet_walletamount);

        // The fields are looked up once and captured by the listener, so each click validates
        // their current text.
        this.getCachedView(R.id.npaddmoney_btn).setOnClickListener(v -> onAddMoneyClicked(txtNPCustomerMob, NPWallet.this, txtNPAmount, v));
    }

    // Looks a view up by id once and keeps it for later calls
    public View getCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            // A failed lookup is not cached, so a later call searches for the id again instead of
            // keeping null.
            if (view == null) {
                return null;
            }

            viewCache.put(id, view);
        }

        return view;
    }
    public NPWallet() {
        super();

        // The cache must exist before onCreate runs, since getCachedView reads it without a null
        // check.
        this.viewCache = new LinkedHashMap<>();
    }
    public Map<Integer, View> viewCache;
}
