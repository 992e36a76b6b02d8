package com.nornenix;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.nornenix.callback.JsonCallback;
import com.nornenix.model.AppSession;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NP_PaytmUPIActivity extends MainActivity
{
    private Button payButton;
    private EditText customerNameField;
    private EditText customerMobileField;
    private EditText customerEmailField;

    public final EditText getCustomerNameField() {
        return customerNameField;
    }

    public final EditText getCustomerMobileField() {
        return customerMobileField;
    }

    public final EditText getCustomerEmailField() {
        return customerEmailField;
    }
    /**
     * The email field is always sent empty, whatever the user typed. Name and mobile are
     * HTML-encoded before being placed in the request body.
     */
    private  void requestPaytmUpi(){
        String request = "<WAREQ><REQTYPE>NPWAPTUA</REQTYPE><CSNM>" +  TextUtils.htmlEncode(customerNameField.getText().toString()) + "</CSNM><CSMN>" + TextUtils.htmlEncode(customerMobileField.getText().toString()) + "</CSMN><CSEM></CSEM></WAREQ>";

        sendSoapRequest(request, "NPWA_PayTMUPIACT", "AppService.asmx", this, (JsonCallback)(new JsonCallback() {
            @Override
            public void onJsonResponse(JSONObject jsonObject) throws JSONException {

                if (jsonObject.getInt("STCODE") == 0) {

                    // The progress dialog is hidden on both branches before any dialog is shown.
                    hideProgressDialog();
                    String stmsg = jsonObject.getString("STMSG");

                    // The link is kept in a Ref holder so the Share handler can read it later.
                    Ref.ObjectRef<String> lnk = new Ref.ObjectRef<>();
                    lnk.element=jsonObject.getString("LNK");

                    String message = stmsg+"\n"+lnk.element;
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NP_PaytmUPIActivity.this);
                    // The title comes from AppSession.getDeviceId(). The dialog can't be
                    // cancelled, so one of its two buttons must be pressed.
                    alertDialogBuilder.setMessage(message).setTitle(AppSession.getDeviceId()).setIcon(R.drawable.npsuccess).setCancelable(false).setPositiveButton((CharSequence)"Ok", ((dialog, which) -> {
                        dialog.dismiss();
                    })).setNegativeButton((CharSequence)"Share", ((dialog,which)->{
                        dialog.dismiss();
                        Intent intent;
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, "UPI request created successfully" + " \n"+lnk.element);
                        intent.setType("text/plain");

                        // A null chooser title leaves the title to the system.
                        startActivity(Intent.createChooser(intent, (String)null));
                    }));
                    alertDialogBuilder.create();
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                    // Clearing the inputs happens right away on success, without waiting for the
                    // dialog to close.
                    customerNameField.setText("");
                    customerMobileField.setText("");
                    customerEmailField.setText("");


                }else{
                    hideProgressDialog();

                    showAlertDialog(NP_PaytmUPIActivity.this, jsonObject.getString("STMSG"), R.drawable.nperror);
                }

            }
        }));
    }
    /**
     * super.onBackPressed is not called here. The home page is opened with backpage "home" and
     * this activity finishes itself.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(NP_PaytmUPIActivity.this, NPHomePage.class);
        intent.putExtra("backpage", "home");
        startActivity(intent);

        NP_PaytmUPIActivity.this.finish();

        NP_PaytmUPIActivity.this.overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
    }
    /**
     * The name must be non-empty and the mobile number exactly 10 characters; only the length is
     * checked, not whether they are digits.
     */
    private static final void onPayClicked(NP_PaytmUPIActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        if (this$0.customerNameField.getText().toString().length() == 0) {
            this$0.showAlertDialog(this$0, this$0.getResources().getString(R.string.np_plsentercustname), R.drawable.nperror);
        } else if (this$0.customerMobileField.getText().toString().length() != 0 && this$0.customerMobileField.getText().toString().length() == 10) {

            this$0.requestPaytmUpi();
        } else {
            this$0.showAlertDialog(this$0, this$0.getResources().getString(R.string.np_plsentercustmob), R.drawable.nperror);
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_npupipaytm_layout);
        // Parses the colour the same way as the other screens, so a bad session value throws here.
        int Bgcolor = Color.parseColor(AppSession.getWalletBalance());

        ColorDrawable cd = new ColorDrawable(Bgcolor);

        ActionBar ab = this.getSupportActionBar();

        Intrinsics.checkNotNull(ab);

        ab.setBackgroundDrawable(cd);
        this.customerNameField = ((EditText)this.findViewById(R.id.np_etcustname));
        this.customerMobileField = (((EditText)this.findViewById(R.id.np_etcustmobno)));
        this.customerEmailField = (((EditText)this.findViewById(R.id.np_etcustemail)));
        this.payButton = (((Button)this.findViewById(R.id.nppaytmupi_btn)));
        ImageView imgbackgound =  (((ImageView)this.findViewById(R.id.img)));
        Uri getNote=Uri.parse("");
        this.payButton.setOnClickListener((v -> onPayClicked(NP_PaytmUPIActivity.this, v)));
    }

    public NP_PaytmUPIActivity() {
        super();

        new LinkedHashMap<>();
    }
}
