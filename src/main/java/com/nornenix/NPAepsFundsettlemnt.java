/*
 * Collects a bank, amount, account number and payment mode and sends a fund settlement to the
 * server in two rounds. onCreate loads the bank list over SOAP and wires up the spinners and the
 * submit button. A submit in mode "8" posts the details to ask for the charge. A non-null Success
 * reply opens a two-button dialog showing that charge, and its positive button runs
 * ConfirmCallback, which sets mode "9" and re-posts through startSettlement and requestSettlement.
 * Success there resets mode to "8" and clears the form; both reply handlers test the shared mode
 * field before acting.
 */
package com.nornenix;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.nornenix.adapter.ItemArrayAdapter;
import com.nornenix.adapter.StringFilterAdapter;
import com.nornenix.callback.JsonCallback;
import com.nornenix.model.AppSession;
import com.nornenix.model.ServiceOption;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NPAepsFundsettlemnt extends MainActivity {
    private ArrayList<ServiceOption> bankList;
    private ItemArrayAdapter bankAdapter;
    /**
     * Id of the selected bank; 0 is the "Select" placeholder id, which submit rejects.
     */
    private int bankId;
    private String bankName = "";
    /**
     * Label of the chosen payment mode, shown in the confirmation dialog.
     */
    private String paymentMode;
    /**
     * Id looked up in paymentIdMap for the chosen label, sent as TRMD.
     */
    private String paymentId;
    /**
     * Request method, sent both as Method in the payload and in the query: "8" asks for the
     * charge, "9" performs the settlement. Each reply handler acts on success only when this
     * matches its own step.
     */
    private String mode = "8";
    /**
     * Maps each payment mode label to the id at the same index of the id array.
     */
    private HashMap<String, String> paymentIdMap;
    /**
     * Amount text exactly as typed, stored on submit before validation runs.
     */
    private String amount;
    /**
     * Views found by id, kept so that findCachedView calls findViewById once per id.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Builds the settlement payload with the current mode, which the confirm callback has set to
     * "9", Base64-encodes it and posts it. TRMD gets the value passed as paymentMode, which
     * confirmSettlement fills with the payment id. BKID is read from the field that the bank
     * spinner sets.
     */
    private void startSettlement(String settlementAmount, String paymentMode, int bankId) {
        JSONObject jsonRequestDataObj = new JSONObject();
        try {
            jsonRequestDataObj.put("SSNID", AppSession.getSessionKey());
            jsonRequestDataObj.put("ASKEY", AppSession.getAccessKey());
            jsonRequestDataObj.put("Method", mode);
            jsonRequestDataObj.put("BKID", this.bankId);
            jsonRequestDataObj.put("SAMT", settlementAmount);
            jsonRequestDataObj.put("TRMD", paymentMode);

        } catch (Exception e) {
            // A failed put is only logged; the payload is still sent with the keys added before
            // it.
            e.printStackTrace();
        }
        String cdata = jsonRequestDataObj.toString();
        cdata = encodeBase64(cdata);
        // The same encoded payload travels in the query and again as the request body.
        String query = "&Method=" + mode + "&CData=" + cdata;
        requestSettlement(query, cdata);
    }

    // Lets the confirmation dialog callback start the settlement.
    public static final void confirmSettlement(NPAepsFundsettlemnt activity, String settlementAmount, String paymentId, int bankId) {
        activity.startSettlement(settlementAmount, paymentId, bankId);
    }

    /**
     * Reads the form and validates it in the order bank, amount, account number, payment mode; on
     * the first failure it shows an alert, focuses that field and returns. If every check passes
     * it posts a charge lookup. The account number is only checked for presence and is not put
     * into the request.
     */
    private static final void onSubmitClick(final NPAepsFundsettlemnt activity, View view) {
        // Amount, mode and id are stored before the checks, so a rejected submit still overwrites
        // them.
        activity.amount = ((EditText) activity.findCachedView(R.id.edt_npsettamt)).getText().toString();
        Spinner spinner = (Spinner) activity.findCachedView(R.id.sp_nppaymentmode);
        activity.paymentMode = spinner.getSelectedItem().toString();
        // Gives null if the spinner text matches no label in the map.
        activity.paymentId = activity.paymentIdMap.get(activity.paymentMode);
        try {
            if (activity.getBankId() == 0) {
                activity.showAlertDialog(activity, "Please Select Bank", R.drawable.nperror);
                activity.findCachedView(R.id.bankList).requestFocus();
                return;
            }
            if (((EditText) activity.findCachedView(R.id.edt_npsettamt)).getText().toString().equals("")) {
                activity.showAlertDialog(activity, "Please Enter Settlement Amount", R.drawable.nperror);
                activity.findCachedView(R.id.edt_npsettamt).requestFocus();
                return;
            }
            if (((EditText) activity.findCachedView(R.id.edt_npaccountno)).getText().toString().equals("")) {
                activity.showAlertDialog(activity, "Please Enter Account No", R.drawable.nperror);
                activity.findCachedView(R.id.edt_npaccountno).requestFocus();
                return;
            }
            // Position 0 is the "Select" placeholder of the payment modes.
            if (((Spinner) activity.findCachedView(R.id.sp_nppaymentmode)).getSelectedItemPosition() == 0) {
                activity.showAlertDialog(activity, "Please Select Payment Mode", R.drawable.nperror);
                activity.findCachedView(R.id.sp_nppaymentmode).requestFocus();
                return;
            }
            // A submit always asks for the charge first, even after a settlement that failed in
            // mode "9".
            activity.setMode("8");
            final JSONObject request = new JSONObject();
            try {
                request.put("SSNID", AppSession.getSessionKey());
                request.put("ASKEY", AppSession.getAccessKey());
                request.put("Method", activity.mode);
                request.put("BKID", activity.getBankId());
                request.put("SAMT", activity.getAmount());
                request.put("TRMD", activity.getPaymentId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String cdata = activity.encodeBase64(request.toString());
            String query = "&Method=" + activity.mode + "&CData=" + cdata;

            // The payload carries mode "8", the charge lookup.
            activity.requestWithConfirm(query, cdata);
        } catch (Exception e) {
            // Any runtime failure in the checks or while building the request is logged, and the
            // submit ends with no message.
            e.printStackTrace();
        }
    }

    /**
     * Posts the charge lookup with the encoded payload as a text body, showing a progress dialog
     * until a reply or an error arrives.
     */
    private void requestWithConfirm(String query, String cdata) {
        showProgressDialog(NPAepsFundsettlemnt.this);
        ANRequest.PostRequestBuilder request = AndroidNetworking.post("https://api.recharge-service.example/NPWAPI/AEPS1Service.ashx?" + query);
        request.setPriority(Priority.MEDIUM);
        request.setContentType("application/text");
        request.addStringBody(cdata);
        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(final ANError error) {
                hideProgressDialog();
                // Network or HTTP errors hide the progress and show the library's error detail
                // after the "Anerror" prefix.
                showAlertDialog(NPAepsFundsettlemnt.this, "Anerror" + error.getErrorDetail(), R.drawable.nperror);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Replies not starting with "{" are dropped.
                    hideProgressDialog();
                    if (!response.startsWith("{")) {
                        return;
                    }
                    JSONObject reply = new JSONObject(response);
                    // A JSON reply without a Success key is ignored with no message.
                    if (!reply.has("Success")) {
                        return;
                    }
                    // getString turns a JSON null into the text "null", so both a null Success and
                    // a literal "null" Success skip the dialog and fall to the Error branch, as
                    // does any reply that arrives when the mode is no longer "8".
                    if (getMode().equals("8") && !reply.getString("Success").equals("null")) {
                        // trimIndent drops the blank first and last lines and removes the 12
                        // spaces shared by all the others. So the Charge line, indented 14, keeps
                        // 2 leading spaces, and the Transaction Mode line keeps none.
                        String confirmText = StringsKt.trimIndent("\n" +
                                "             Transaction Confirmation\n" +
                                "            Transaction Mode : " + getPaymentMode() + "\n" +
                                "            Bank Name : " + getBankName() + "\n" +
                                "             Amount : " + getAmount() + "\n" +
                                "              Charge : " + reply.getString("Success") + "\n" +
                                "            ");

                        final AwesomeInfoDialog builder = new AwesomeInfoDialog(NPAepsFundsettlemnt.this);
                        builder
                                .setTitle(R.string.app_name)
                                .setMessage(confirmText)
                                .setColoredCircle(R.color.dialogInfoBackgroundColor)
                                .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                                .setCancelable(true);
                        builder.setPositiveButtonText(getString(R.string.dialog_yes_button));
                        builder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                        builder.setPositiveButtonTextColor(R.color.white);
                        builder.setNegativeButtonText(getString(R.string.dialog_no_button));
                        builder.setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                        builder.setNegativeButtonTextColor(R.color.white);
                        // The positive button sends the settlement. The negative button, or
                        // dismissing the cancelable dialog, leaves mode at "8", so the next submit
                        // starts again with a charge lookup.
                        builder.setPositiveButtonClick(new ConfirmCallback(NPAepsFundsettlemnt.this));
                        builder.setNegativeButtonClick(new CancelCallback());
                        builder.show();
                    } else {
                        // optString yields "null" for a missing or null Error, so only a real
                        // message is shown.
                        if(!reply.optString("Error", "null").equals("null")){
                            showAlertDialog(NPAepsFundsettlemnt.this, reply.getString("Error"), R.drawable.nperror);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is rethrown unchecked.
                    throw rethrow(e);
                }
            }

            // Rethrows a checked exception without wrapping it.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // At the call site T is inferred as RuntimeException, so the compiler accepts the
                // throw; the cast is erased and the original JSONException propagates.
                throw (T) thrown;
            }
        });
    }

    /**
     * Posts the settlement itself in the same way as the charge lookup, but treats a non-null
     * Success as done only while the mode is "9".
     */
    private void requestSettlement(String query, String cdata) {
        showProgressDialog(NPAepsFundsettlemnt.this);
        ANRequest.PostRequestBuilder request = AndroidNetworking.post("https://api.recharge-service.example/NPWAPI/AEPS1Service.ashx?" + query);
        request.setPriority(Priority.MEDIUM);
        request.setContentType("application/text");
        request.addStringBody(cdata);
        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(final ANError error) {
                hideProgressDialog();
                showAlertDialog(NPAepsFundsettlemnt.this, "Anerror" + error.getErrorDetail(), R.drawable.nperror);
            }

            @Override
            public void onResponse(String response) {
                try {
                    hideProgressDialog();
                    if (!response.startsWith("{")) {
                        return;
                    }
                    JSONObject reply = new JSONObject(response);
                    if (!reply.has("Success")) {
                        return;
                    }
                    if (getMode().equals("9") && !reply.getString("Success").equals("null")) {
                        // Going back to "8" makes the next submit start with a charge lookup. The
                        // form fields are cleared, while the bank selection and the stored amount
                        // stay.
                        setMode("8");
                        ((EditText) findCachedView(R.id.edt_npsettamt)).setText("");
                        ((EditText) findCachedView(R.id.edt_npaccountno)).setText("");
                        Spinner spinner = (Spinner) findCachedView(R.id.sp_nppaymentmode);
                        // Position 0 is the "Select" placeholder, so the payment mode must be
                        // chosen again.
                        spinner.setSelection(0);
                    } else {
                        if(!reply.optString("Error", "null").equals("null")){
                            showAlertDialog(NPAepsFundsettlemnt.this, reply.getString("Error"), R.drawable.nperror);
                        }
                    }
                } catch (JSONException e) {
                    throw rethrow(e);
                }
            }

            // Rethrows a checked exception without wrapping it.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    /**
     * Fills the bank spinner from the bank-list reply. STCODE 0 means STMSG holds the banks,
     * either as an array or as a single object; any other code shows STMSG as an alert. JSON
     * errors are only logged and leave the spinner as it was.
     */
    private final void loadBankList(JSONObject object) {
        try {
            if (object.getInt("STCODE") == 0) {
                bankList = new ArrayList<>();

                Object message = object.get("STMSG");
                if (message instanceof JSONArray) {
                    JSONArray banks = object.getJSONArray("STMSG");
                    int i = 0;
                    // An empty array gives an empty list.
                    while (i < banks.length()) {
                        // The "Select" placeholder with id 0 is added once, before the first bank.
                        // So two banks give three items: Select, then both banks in reply order.
                        if (i == 0) {
                            ServiceOption bank = new ServiceOption();
                            bank.setId(0);
                            bank.setLabel("Select");
                            bankList.add(bank);
                        }
                        JSONObject detail = banks.getJSONObject(i);
                        ServiceOption bank = new ServiceOption();
                        bank.setId(detail.getInt("BKID"));
                        bank.setLabel(detail.getString("BKNM"));
                        bankList.add(bank);
                        i++;
                    }
                } else if (message instanceof JSONObject) {
                    JSONObject detail = object.getJSONObject("STMSG");
                    ServiceOption bank = new ServiceOption();
                    bank.setId(detail.getInt("BKID"));
                    bank.setLabel(detail.getString("BKNM"));
                    bankList.add(bank);
                }

                if (bankList != null) {
                    // The adapter is kept in a field because the bank selection listener reads its
                    // items.
                    bankAdapter = new ItemArrayAdapter(this, R.layout.np_listview_raw, bankList);
                    ((Spinner) findCachedView(R.id.sp_npbanklist)).setAdapter(bankAdapter);
                }
            } else {
                showAlertDialog(this, object.getString("STMSG"), R.drawable.nperror);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, opens the home page with a slide animation.
        super.onBackPressed();
        Intent homePage = new Intent(NPAepsFundsettlemnt.this, NPHomePage.class);
        startActivity(homePage);
        overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
    }

    /**
     * Sets up the screen, requests the bank list, fills the payment mode spinner and installs the
     * bank listener and the submit handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_npaepssettlement);
        // The action bar colour comes from the session; parseColor throws on text it cannot read
        // as a colour.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(AppSession.getColour()));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(colorDrawable);
        paymentIdMap = new HashMap<>();
        // The two arrays are paired by index, so the id array needs at least as many entries as
        // the mode array.
        String[] nppaymentmode = getResources().getStringArray(IdResources.np_paymentmode);
        String[] nppaymentID = getResources().getStringArray(IdResources.np_paymentid);
        ArrayList<String> paymentModes = new ArrayList<>(Arrays.asList(nppaymentmode));
        try {
            // The reply goes to loadBankList, which fills the bank spinner.
            sendSoapRequest("<REQTYPE>NPWAGABL</REQTYPE>", "NPWA_GetAgentBankList", "AppService.asmx", NPAepsFundsettlemnt.this, new JsonCallback() {
                @Override
                public void onJsonResponse(JSONObject jsonObject) {
                    loadBankList(jsonObject);
                }
            }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < nppaymentmode.length; i++) {
            // A repeated label keeps the id of its last occurrence.
            paymentIdMap.put(nppaymentmode[i], nppaymentID[i]);
        }
        // The spinner shows the labels themselves, so the text of its selected item is the key
        // used in paymentIdMap.
        StringFilterAdapter paymentModeAdapter = new StringFilterAdapter(this, R.layout.np_listview_raw, R.id.desc, paymentModes);
        Spinner spinner = (Spinner) findCachedView(R.id.sp_nppaymentmode);
        spinner.setAdapter(paymentModeAdapter);

        final NPAepsFundsettlemnt activity = NPAepsFundsettlemnt.this;
        ((Spinner) findCachedView(R.id.sp_npbanklist)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int pos, long id) {
                // Reads the bank from the adapter that loadBankList set, keeping its label for the
                // dialog and its id for the requests; choosing the placeholder sets the id to 0.
                ServiceOption selected = activity.getBankAdapter().getItem(pos);
                activity.setBankName(selected.getLabel());
                activity.setBankId(selected.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        findCachedView(R.id.btn_fundnpsettsumbit).setOnClickListener(view -> onSubmitClick(activity, view));
    }

    /**
     * Encodes the UTF-8 bytes with Base64.DEFAULT, which wraps long output and ends it with a
     * newline; for example, "{}" becomes "e30=" followed by a newline.
     */
    public final String encodeBase64(String encodeMe) {
        byte[] bytes = encodeMe.getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public final void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public final int getBankId() {
        return bankId;
    }

    public final void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public final String getBankName() {
        return bankName;
    }

    public final void setMode(String mode) {
        this.mode = mode;
    }

    public final String getMode() {
        return mode;
    }

    public final ItemArrayAdapter getBankAdapter() {
        return bankAdapter;
    }

    /**
     * Looks a view up once and caches it. A missing id returns null and is not cached, so it is
     * looked up again on the next call.
     */
    public View findCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    public final String getAmount() {
        return amount;
    }

    public final String getPaymentId() {
        return paymentId;
    }
    public final String getPaymentMode() {
        return paymentMode;
    }
}
