/*
 * Collects a customer's name and 10-character mobile number, sends them in an NPWAPTUA request and
 * shows the returned message and link. A success reply opens a dialog whose Share button hands the
 * link to any app that accepts plain text, and the form is cleared. A failure reply shows STMSG as
 * an error. The email field is cleared but never read, so the request always carries an empty CSEM
 * element.
 */
package com.nornenix;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.nornenix.callback.JsonCallback;
import com.nornenix.model.AppSession;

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
    private  void requestPaytmUpi(){
        // Each value is XML-escaped with htmlEncode before it is placed between its tags.
        String request = "<WAREQ><REQTYPE>NPWAPTUA</REQTYPE><CSNM>" +  TextUtils.htmlEncode(customerNameField.getText().toString()) + "</CSNM><CSMN>" + TextUtils.htmlEncode(customerMobileField.getText().toString()) + "</CSMN><CSEM></CSEM></WAREQ>";

        sendSoapRequest(request, "NPWA_PayTMUPIACT", "AppService.asmx", this, new JsonCallback() {
            @Override
            public void onJsonResponse(JSONObject jsonObject) throws JSONException {

                if (jsonObject.getInt("STCODE") == 0) {

                    // The progress dialog is hidden in both branches before any other dialog is
                    // shown.
                    hideProgressDialog();
                    String stmsg = jsonObject.getString("STMSG");

                    String link = jsonObject.getString("LNK");

                    // STMSG and LNK are joined with a newline, so the link appears on its own
                    // line.
                    String message = stmsg+"\n"+link;
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NP_PaytmUPIActivity.this);
                    // The title comes from AppSession.getAppName(). The dialog can't be
                    // cancelled, so one of its two buttons must be pressed.
                    alertDialogBuilder.setMessage(message).setTitle(AppSession.getAppName()).setIcon(R.drawable.npsuccess).setCancelable(false).setPositiveButton("Ok", ((dialog, which) -> {
                        dialog.dismiss();
                    })).setNegativeButton("Share", ((dialog,which)->{
                        dialog.dismiss();
                        Intent intent;
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, "UPI request created successfully" + " \n"+link);
                        intent.setType("text/plain");

                        // A null chooser title leaves the platform's default heading.
                        startActivity(Intent.createChooser(intent, null));
                    }));
                    alertDialogBuilder.create();
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                    // The fields are cleared as soon as the dialog is shown, without waiting for a
                    // button press.
                    customerNameField.setText("");
                    customerMobileField.setText("");
                    customerEmailField.setText("");


                }else{
                    hideProgressDialog();

                    showAlertDialog(NP_PaytmUPIActivity.this, jsonObject.getString("STMSG"), R.drawable.nperror);
                }

            }
        });
    }
    @Override
    public void onBackPressed() {

        // Back does not call the inherited handler. It opens the home page with backpage set to
        // "home" and finishes this screen itself.
        Intent intent = new Intent(NP_PaytmUPIActivity.this, NPHomePage.class);
        intent.putExtra("backpage", "home");
        startActivity(intent);

        NP_PaytmUPIActivity.this.finish();

        NP_PaytmUPIActivity.this.overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
    }
    /**
     * The name is checked first, so an empty name gives the name error whatever the mobile field
     * holds. The mobile number must be exactly 10 characters: "12345" and an empty field both
     * reach the mobile error.
     */
    private static final void onPayClicked(NP_PaytmUPIActivity activity, View view) {

        if (activity.customerNameField.getText().toString().length() == 0) {
            activity.showAlertDialog(activity, activity.getResources().getString(R.string.np_plsentercustname), R.drawable.nperror);
        } else if (activity.customerMobileField.getText().toString().length() != 0 && activity.customerMobileField.getText().toString().length() == 10) {

            activity.requestPaytmUpi();
        } else {
            activity.showAlertDialog(activity, activity.getResources().getString(R.string.np_plsentercustmob), R.drawable.nperror);
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_npupipaytm_layout);
        int backgroundColor = Color.parseColor(AppSession.getColour());

        ColorDrawable cd = new ColorDrawable(backgroundColor);

        ActionBar ab = this.getSupportActionBar();

        ab.setBackgroundDrawable(cd);
        this.customerNameField = this.findViewById(R.id.np_etcustname);
        this.customerMobileField = this.findViewById(R.id.np_etcustmobno);
        this.customerEmailField = this.findViewById(R.id.np_etcustemail);
        this.payButton = this.findViewById(R.id.nppaytmupi_btn);
        this.payButton.setOnClickListener(v -> onPayClicked(NP_PaytmUPIActivity.this, v));
    }
}
