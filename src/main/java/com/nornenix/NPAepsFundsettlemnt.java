package com.nornenix;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settlement screen with a two-step flow. Mode "8" asks the server for the charge and shows a
 * confirmation dialog, and mode "9" sends the same payload to perform the settlement.
 */
public final class NPAepsFundsettlemnt extends MainActivity {
    private ArrayList<ServiceOption> bankList;
    private ItemArrayAdapter bankAdapter;
    private int bankId;
    private String bankName3 = "";
    private String paymentMode;
    private String paymentId;
    /**
     * Starts at "8" so the first submit only fetches the charge. ConfirmCallback switches it to
     * "9", and a successful settlement resets it to "8".
     */
    private String mode = "8";
    private HashMap<String, String> paymentIdMap;
    private String amount3;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * The paymentMode argument is sent as TRMD. The bankId parameter is ignored in favour of the
     * field. Both hold the same value when called from ConfirmCallback.
     */
    private void startSettlement(String settlementAmount, String paymentMode, int bankId) {
        JSONObject jsonRequestDataObj = new JSONObject();
        try {
            jsonRequestDataObj.put("SSNID", AppSession.getUserName());
            jsonRequestDataObj.put("ASKEY", AppSession.getBaseUrl());
            jsonRequestDataObj.put("Method", mode);
            // Reads the field rather than the parameter, so a bank picked after the dialog opened
            // would be the one sent.
            jsonRequestDataObj.put("BKID", this.bankId);
            jsonRequestDataObj.put("SAMT", settlementAmount);
            jsonRequestDataObj.put("TRMD", paymentMode);

        } catch (Exception e) {
            e.printStackTrace();
        }
        String cdata = jsonRequestDataObj.toString();
        cdata = encodeBase64(cdata);
        // The Base64 payload goes both in the query string and as the request body.
        String _query = "&Method=" + mode + "&CData=" + cdata;
        Intrinsics.checkNotNull(cdata);
        requestSettlement(_query, cdata);
    }

    // Lets the confirmation dialog callback start the settlement.
    public static final void confirmSettlement(NPAepsFundsettlemnt activity, String settlementAmount, String paymentId, int bankId) {
        activity.startSettlement(settlementAmount, paymentId, bankId);
    }

    /**
     * Validates the form and sends the charge-lookup request. The amount, mode and payment id are
     * captured first so the confirm step can reuse them without rereading the views.
     */
    private static final void onSubmitClick(final NPAepsFundsettlemnt this$0, View view) {
        this$0.amount3 = ((EditText) this$0.findCachedView(R.id.edt_npsettamt)).getText().toString();
        Spinner spinner = (Spinner) this$0.findCachedView(R.id.sp_nppaymentmode);
        Intrinsics.checkNotNull(spinner);
        this$0.paymentMode = spinner.getSelectedItem().toString();
        Map<String, String> map = this$0.paymentIdMap;
        Intrinsics.checkNotNull(map);
        // Maps the spinner's display label to its id. If the label has no entry, paymentId is null
        // and ConfirmCallback's null check will throw.
        this$0.paymentId = map.get(this$0.paymentMode);
        try {
            // A bank id of 0 means the "Select" placeholder that loadBankList puts first.
            if (this$0.getBankId() == 0) {
                this$0.showAlertDialog(this$0, "Please Select Bank", R.drawable.nperror);
                ((AutoCompleteTextView) this$0.findCachedView(R.id.bankList)).requestFocus();
                return;
            }
            if (Intrinsics.areEqual(((EditText) this$0.findCachedView(R.id.edt_npsettamt)).getText().toString(), "")) {
                this$0.showAlertDialog(this$0, "Please Enter Settlement Amount", R.drawable.nperror);
                ((EditText) this$0.findCachedView(R.id.edt_npsettamt)).requestFocus();
                return;
            }
            if (Intrinsics.areEqual(((EditText) this$0.findCachedView(R.id.edt_npaccountno)).getText().toString(), "")) {
                this$0.showAlertDialog(this$0, "Please Enter Account No", R.drawable.nperror);
                ((EditText) this$0.findCachedView(R.id.edt_npaccountno)).requestFocus();
                return;
            }
            // Position 0 is the "Select" placeholder of the payment modes.
            if (((Spinner) this$0.findCachedView(R.id.sp_nppaymentmode)).getSelectedItemPosition() == 0) {
                this$0.showAlertDialog(this$0, "Please Select Payment Mode", R.drawable.nperror);
                ((Spinner) this$0.findCachedView(R.id.sp_nppaymentmode)).requestFocus();
                return;
            }
            // A submit always asks for the charge first, even after a settlement that failed in
            // mode "9".
            this$0.setMode("8");
            final JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("SSNID", AppSession.getUserName());
                jSONObject.put("ASKEY", AppSession.getBaseUrl());
                jSONObject.put("Method", this$0.mode);
                jSONObject.put("BKID", this$0.getBankId());
                jSONObject.put("SAMT", this$0.getAmount2());
                jSONObject.put("TRMD", this$0.getPaymentId());
            } catch (Exception e10) {
                e10.printStackTrace();
            }
            String cdata = jSONObject.toString();
            String cdata1 = this$0.encodeBase64(cdata);
            String str = "&Method=" + this$0.mode + "&CData=" + cdata1;
            Intrinsics.checkNotNull(cdata1);

            // The payload carries mode "8", the charge lookup.
            this$0.requestWithConfirm(str, cdata1);
        } catch (Exception e11) {
            e11.printStackTrace();
        }
    }

    /**
     * Posts the charge lookup. On a charge reply in mode "8", it shows a yes/no dialog whose yes
     * button triggers the actual settlement.
     */
    private void requestWithConfirm(String _query, String cdata) {
        showProgressDialog(NPAepsFundsettlemnt.this);
        ANRequest.PostRequestBuilder request = AndroidNetworking.post("https://api.recharge-service.example/NPWAPI/AEPS1Service.ashx?" + _query);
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
            public void onResponse(String sRresponse) {
                try {
                    // Replies not starting with "{" are dropped.
                    hideProgressDialog();
                    if (!StringsKt.startsWith(sRresponse, "{", false)) {
                        return;
                    }
                    JSONObject jObject = new JSONObject(sRresponse);
                    if (!jObject.has("Success")) {
                        return;
                    }
                    // A literal "null" string in Success means no charge was returned, so any
                    // Error text is shown instead.
                    if (getMode().equals("8") && !(Intrinsics.areEqual(jObject.getString("Success"), "null"))) {
                        String msgss = StringsKt.trimIndent("\n" +
                                "             Transaction Confirmation\n" +
                                "            Transaction Mode : " + getPaymentMode() + "\n" +
                                "            Bank Name : " + getBankName2() + "\n" +
                                "             Amount : " + getAmount2() + "\n" +
                                "              Charge : " + jObject.getString("Success") + "\n" +
                                "            ");

                        final AwesomeInfoDialog builder = new AwesomeInfoDialog(NPAepsFundsettlemnt.this);
                        builder
                                .setTitle(R.string.app_name)
                                .setMessage(msgss)
                                .setColoredCircle(R.color.dialogInfoBackgroundColor)
                                .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                                .setCancelable(true);
                        builder.setPositiveButtonText(getString(R.string.dialog_yes_button));
                        builder.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                        builder.setPositiveButtonTextColor(R.color.white);
                        builder.setNegativeButtonText(getString(R.string.dialog_no_button));
                        builder.setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                        builder.setNegativeButtonTextColor(R.color.white);
                        builder.setPositiveButtonClick(new ConfirmCallback(NPAepsFundsettlemnt.this));
                        builder.setNegativeButtonClick(new CancelCallback());
                        builder.show();
                    } else {
                        if(!Intrinsics.areEqual(jObject.optString("Error", "null"), "null")){
                            showAlertDialog(NPAepsFundsettlemnt.this, jObject.getString("Error"), R.drawable.nperror);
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
                throw (T) thrown;
            }
        });
    }

    /**
     * Posts the settlement itself, in mode "9". On success it returns to mode "8" and clears the
     * form for the next entry.
     */
    private void requestSettlement(String _query, String cdata) {
        showProgressDialog(NPAepsFundsettlemnt.this);
        ANRequest.PostRequestBuilder request = AndroidNetworking.post("https://api.recharge-service.example/NPWAPI/AEPS1Service.ashx?" + _query);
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
            public void onResponse(String sRresponse) {
                try {
                    hideProgressDialog();
                    if (!StringsKt.startsWith(sRresponse, "{", false)) {
                        return;
                    }
                    JSONObject jObject = new JSONObject(sRresponse);
                    if (!jObject.has("Success")) {
                        return;
                    }
                    // If the mode is still "8" here, a success reply is treated as a failure and
                    // only the Error text is checked.
                    if (getMode().equals("9") && !(Intrinsics.areEqual(jObject.getString("Success"), "null"))) {
                        setMode("8");
                        ((EditText) findCachedView(R.id.edt_npsettamt)).setText("");
                        ((EditText) findCachedView(R.id.edt_npaccountno)).setText("");
                        Spinner spinner = (Spinner) findCachedView(R.id.sp_nppaymentmode);
                        spinner.setSelection(0);
                    } else {
                        if(!Intrinsics.areEqual(jObject.optString("Error", "null"), "null")){
                            showAlertDialog(NPAepsFundsettlemnt.this, jObject.getString("Error"), R.drawable.nperror);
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
     * Fills the bank spinner from STMSG, which may be an array or a single object. Only the array
     * form gets the id-0 "Select" entry.
     */
    private final void loadBankList(JSONObject object) {
        try {
            if (object.getInt("STCODE") == 0) {
                bankList = new ArrayList<>();

                Object obj = object.get("STMSG");
                if (obj instanceof JSONArray) {
                    JSONArray jsonArrayEarningList = object.getJSONArray("STMSG");
                    int i = 0;
                    // An empty array gives an empty list.
                    while (i < jsonArrayEarningList.length()) {
                        if (i == 0) {
                            ServiceOption bank = new ServiceOption();
                            bank.setId(0);
                            bank.setLabel("Select");
                            Intrinsics.checkNotNull(bankList);
                            bankList.add(bank);
                        }
                        JSONObject detail = jsonArrayEarningList.getJSONObject(i);
                        ServiceOption bank = new ServiceOption();
                        bank.setId(detail.getInt("BKID"));
                        String string = detail.getString("BKNM");
                        bank.setLabel(string);
                        Intrinsics.checkNotNull(bankList);
                        bankList.add(bank);
                        i++;
                    }
                } else if (obj instanceof JSONObject) {
                    JSONObject detail = object.getJSONObject("STMSG");
                    ServiceOption bank = new ServiceOption();
                    bank.setId(detail.getInt("BKID"));
                    String string = detail.getString("BKNM");
                    bank.setLabel(string);
                    Intrinsics.checkNotNull(bankList);
                    bankList.add(bank);
                }

                // Always true once STCODE is 0, because the list was just created. The spinner
                // gets an adapter even if STMSG was neither an array nor an object.
                if (bankList != null) {
                    Intrinsics.checkNotNull(bankList);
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
        super.onBackPressed();
        Intent aepsreport = new Intent(NPAepsFundsettlemnt.this, NPHomePage.class);
        startActivity(aepsreport);
        overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_npaepssettlement);
        // The session value is parsed as a colour string. A malformed value throws and aborts
        // onCreate.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(AppSession.getWalletBalance()));
        ActionBar actionBar = getSupportActionBar();
        Intrinsics.checkNotNull(actionBar);
        actionBar.setBackgroundDrawable(colorDrawable);
        paymentIdMap = new HashMap<>();
        String[] nppaymentmode = getResources().getStringArray(com.nornenix.IdResources.np_paymentmode);//get values from string file in stringarray
        String[] nppaymentID = getResources().getStringArray(com.nornenix.IdResources.np_paymentid);//get values from string file in stringarray
        ArrayList<String> npmode_al = new ArrayList<String>(Arrays.asList(nppaymentmode));
        try {
            // Bank loading is asynchronous. Until the reply arrives the bank spinner has no
            // adapter and bankId stays 0, so submit is refused.
            sendSoapRequest("<REQTYPE>NPWAGABL</REQTYPE>", "NPWA_GetAgentBankList", "AppService.asmx", (com.nornenix.NPAepsFundsettlemnt.this), new JsonCallback() {
                @Override
                public void onJsonResponse(JSONObject jsonObject) {
                    loadBankList(jsonObject);
                }
            }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pairs the labels and ids by index. The id array must be at least as long as the mode
        // array, or this throws.
        for (int i = 0; i < nppaymentmode.length; i++) {
            Intrinsics.checkNotNull(paymentIdMap);
            paymentIdMap.put(nppaymentmode[i], nppaymentID[i]);
        }
        StringFilterAdapter ad = new StringFilterAdapter(this, R.layout.np_listview_raw, R.id.desc, npmode_al);
        Spinner spinner = (Spinner) findCachedView(R.id.sp_nppaymentmode);
        Intrinsics.checkNotNull(spinner);
        spinner.setAdapter(ad);

        final NPAepsFundsettlemnt activity = NPAepsFundsettlemnt.this;
        ((Spinner) findCachedView(R.id.sp_npbanklist)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int pos, long id) {
                // Selection fires with position 0 once an adapter is set, which resets bankId to
                // the placeholder 0.
                ItemArrayAdapter adapter = activity.getBankAdapter();
                Intrinsics.checkNotNull(adapter);
                ServiceOption selected = adapter.getItem(pos);
                Intrinsics.checkNotNull(selected);
                activity.setBankName3(selected.getLabel());
                activity.setBankId(selected.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        ((Button) findCachedView(R.id.btn_fundnpsettsumbit)).setOnClickListener(view -> onSubmitClick(activity, view));
    }

    public final String encodeBase64(String encodeMe) {
        byte[] bytes = encodeMe.getBytes(Charsets.UTF_8);
        String toReturn = Base64.encodeToString(bytes, Base64.DEFAULT);
        return toReturn;
    }

    public final void setBankId(int i) {
        bankId = i;
    }

    public final int getBankId() {
        return bankId;
    }

    public final void setBankName3(String str) {
        bankName3 = str;
    }

    public final String getBankName2() {
        return bankName3;
    }

    public final void setMode(String str) {
        mode = str;
    }

    public final String getMode() {
        return mode;
    }

    public final ItemArrayAdapter getBankAdapter() {
        return bankAdapter;
    }

    /**
     * Caches non-null lookups by id. A missing view is not cached and is looked up again on every
     * call.
     */
    public View findCachedView(int i) {
        Map<Integer, View> map = viewCache;
        View view = map.get(i);
        if (view == null) {
            view = findViewById(i);
            if (view != null) {
                map.put(i, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    public final String getAmount2() {
        return amount3;
    }

    public final String getPaymentId() {
        return paymentId;
    }
    public final String getPaymentMode() {
        return paymentMode;
    }
}
