package com.nornenix;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.nornenix.adapter.StringFilterAdapter;
import com.nornenix.callback.JsonCallback;
import com.nornenix.model.AppSession;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for agent two-factor Aadhaar fingerprint authentication. It discovers an RD service,
 * captures a fingerprint, posts it Base64-encoded to the AEPS service, and may chain a second
 * request with method "11".
 */
public final class NPAepsFAAuthentication extends MainActivity {
    private Spinner serviceSpinner;

    public ProgressDialog progressDialog;
    private String selectedPackage = "";
    private final int RDSERVICE_REQUEST_CODE = 7006;
    private final int FINGERPRINTCAPTURE_REQUEST_CODE = 7000;
    private String NPFARDCI = "";
    private String aadhaarNo = "";
    private String mobileNo = "";
    private String authMethod = "";
    private ArrayList<String> devicelist = new ArrayList<>();

    private static final void onCreate$lambda$3(final NPAepsFAAuthentication this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The checks run in order, Aadhaar, then device, then mobile; the first failure shows its
        // alert and stops.
        if (this$0.aadhaarNo.length() == 0) {
            this$0.showAlertDialog(this$0, this$0.getResources().getString(R.string.plsenteraaharno), R.drawable.nperror);
            ((EditText) this$0.findViewCached(R.id.npet_uid)).requestFocus();
            return;
        }
        if (((Spinner) this$0.findViewCached(R.id.npserviceOption)).getSelectedItemPosition() == 0) {
            this$0.showAlertDialog(this$0, "Please Select Device Type", R.drawable.nperror);
            ((Spinner) this$0.findViewCached(R.id.npserviceOption)).requestFocus();
            return;
        }
        // The mobile number must be exactly 10 characters; content is not checked.
        if (this$0.mobileNo.length() == 0 || this$0.mobileNo.length() != 10) {
            this$0.showAlertDialog(this$0, this$0.getResources().getString(R.string.plsentermobileno), R.drawable.nperror);
            ((EditText) this$0.findViewCached(R.id.npet_uid)).requestFocus();
            return;
        }
        try {
            // The INFO intent is limited to the package of the selected device. Its result returns
            // under RDSERVICE_REQUEST_CODE and is handled by handleServiceInfo.
            Intent rdService = new Intent("in.gov.uidai.rdservice.fp.INFO");
            rdService.setPackage(this$0.selectedPackage);
            this$0.startActivityForResult(Intent.createChooser(rdService, "Select app for fingerprint capture"), this$0.RDSERVICE_REQUEST_CODE);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private final void handleFingerprintResult(Intent data) {
        Bundle getbackparameter = data.getExtras();
        if (getbackparameter != null) {
            String Response = "";
            String string = getbackparameter.getString("PID_DATA", "");
            Intrinsics.checkNotNullExpressionValue(string, "b.getString(\"PID_DATA\", \"\")");
            NPFARDCI = string;
            // An empty PID_DATA produces the "Empty data capture" alert and no request is sent.
            if (!Intrinsics.areEqual(string, "") && NPFARDCI.length() != 0) {
                try {
                    Response = "Please Confirm Authentication \n                AadhaarNo : " + aadhaarNo + "\n                MobileNo : " + this.mobileNo + "\n                 ";
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    showAlertDialog(this, getResources().getString(R.string.nperror_occured), R.drawable.nperror);
                }
                String NPFARDCtemp = NPFARDCI;
                // The PID XML is HTML-encoded and written back into NPFARDCI. So sendAuthRequest
                // and getPidData, including the chained request, always send the encoded form, not
                // the raw capture.
                NPFARDCI = TextUtils.htmlEncode(NPFARDCtemp);
                Intrinsics.checkNotNullExpressionValue(NPFARDCI, "htmlEncode(NPFARDCI)");
                AwesomeInfoDialog dialog_success = new AwesomeInfoDialog(this);
                dialog_success.setTitle(AppSession.getDeviceId());
                dialog_success.setMessage(Response);
                dialog_success.setColoredCircle(R.color.dialogInfoBackgroundColor);
                dialog_success.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                dialog_success.setCancelable(true);
                dialog_success.setPositiveButtonText(getString(R.string.dialog_ok_button));
                dialog_success.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                dialog_success.setPositiveButtonTextColor(R.color.white);
                // The request is sent only when the user confirms with the OK button. Dismissing
                // the dialog sends nothing.
                dialog_success.setPositiveButtonClick(() -> {
                    sendAuthRequest(this);
                });
                dialog_success.show();
            } else {
                showAlertDialog(this, "Empty data capture , please try again", R.drawable.nperror);
            }
        }
    }

    private static final void sendAuthRequest(final NPAepsFAAuthentication this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        JSONObject jgpl = new JSONObject();
        String jsonString;
        try {
            jgpl.put("SSNID", AppSession.getUserName());
            jgpl.put("ASKEY", AppSession.getBaseUrl());
            jgpl.put("Method", this$0.authMethod);
            jgpl.put("UID", this$0.aadhaarNo);
            jgpl.put("CNO", this$0.mobileNo);
            jgpl.put("BIN", 0);
            jgpl.put("BNM", "");
            jgpl.put("AMT", 0);
            jgpl.put("TMD", "31");
            jgpl.put("LAT", AppSession.getAppVersion());
            jgpl.put("LNG", AppSession.getApiKey());
            // The encoded PID is trimmed before it goes into the JSON, so surrounding whitespace
            // from the device is dropped.
            jgpl.put("RDCI", StringsKt.trim((CharSequence) this$0.NPFARDCI).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonString = jgpl.toString();
        Intrinsics.checkNotNullExpressionValue(jsonString, "jsonRequestDataObj.toString()");
        // Base64 flag 0 is DEFAULT, which wraps lines every 76 characters and appends a newline.
        // The result is posted unchanged as CData.
        String base64Encoded = this$0.encodeBase64(jsonString);
        // The method travels twice, in the query string and inside the JSON. Both are read from
        // authMethod at the same moment, so they always match.
        String AuthSstr = "&Method=" + this$0.authMethod;
        // encodeBase64 returns the encoded text for any non-null input; the check only satisfies
        // the non-null contract.
        Intrinsics.checkNotNull(base64Encoded);
        this$0.postRequest(AuthSstr, base64Encoded);
    }

    private final void handleServiceInfo(Intent data) {
        Bundle getbackparameter = data.getExtras();
        if (getbackparameter != null) {
            String str = getbackparameter.getString("RD_SERVICE_INFO", "");
            boolean isProperAppInstalled = false;
            if (str != null) {
                // An RD_SERVICE_INFO that contains "NOTREADY" goes to the device status alert at
                // the bottom. A null info returns silently, with no alert.
                if (!StringsKt.contains((CharSequence) str, (CharSequence) "NOTREADY", false)) {
                    str = getbackparameter.getString("RD_SERVICE_INFO", "");
                    // Despite its name, isProperAppInstalled is true only when the info string is
                    // empty. False is the case that goes on to capture; true falls through to the
                    // "other status" alert.
                    if (str != null && !Intrinsics.areEqual(str, "") && str.length() != 0) {
                        isProperAppInstalled = false;
                    } else {
                        isProperAppInstalled = true;
                    }
                    if (!isProperAppInstalled) {
                        try {
                            Intent cap = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                            cap.setPackage(this.selectedPackage);
                            // Content of the device's <additional_info> block, passed on as custom PID options
                            String dinfo = "";
                            try {
                                String deviceInfo = getbackparameter.getString("DEVICE_INFO", "");
                                Intrinsics.checkNotNullExpressionValue(deviceInfo, "b.getString(\"DEVICE_INFO\", \"\")");
                                if (StringsKt.contains((CharSequence) deviceInfo, (CharSequence) "<additional_info>", false)) {
                                    dinfo = deviceInfo;
                                    // Cuts out the text between <additional_info> and
                                    // </additional_info>. If the closing tag is missing, indexOf
                                    // returns -1 and the second substring throws. dinfo has
                                    // already been set at that point, so it keeps everything after
                                    // the opening tag, and the catch only logs.
                                    String substring = dinfo.substring(StringsKt.indexOf((CharSequence) dinfo, "<additional_info>", 0, false) + "<additional_info>".length());
                                    Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String).substring(startIndex)");
                                    dinfo = substring;
                                    dinfo = substring.substring(0, StringsKt.indexOf((CharSequence) substring, "</additional_info>", 0, false));
                                    Intrinsics.checkNotNullExpressionValue(dinfo, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Asks for one fingerprint (fCount=1) with a 20000 ms timeout. The
                            // extracted device info goes inside CustOpts, and with no
                            // additional_info block CustOpts is empty.
                            cap.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"20000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/><CustOpts>" + dinfo + "</CustOpts></PidOptions>");
                            // The chooser result comes back to onActivityResult under
                            // FINGERPRINTCAPTURE_REQUEST_CODE, where handleFingerprintResult takes
                            // it.
                            startActivityForResult(Intent.createChooser(cap, "Select app for fingerprint capture"), this.FINGERPRINTCAPTURE_REQUEST_CODE);
                            return;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            return;
                        }
                    }
                    showAlertDialog(this, getString(R.string.nprdservicestatusother), R.drawable.nperror);
                    return;
                }
                showAlertDialog(this, getString(R.string.nprdservicestatus), R.drawable.nperror);
                return;
            }
            return;
        }
        Toast.makeText(this, "b null ", Toast.LENGTH_LONG).show();
    }

    /**
     * Static entry used by the response lambda to reach the private postRequest.
     */
    public static final void postAuthRequest(NPAepsFAAuthentication nPAepsFAAuthentication, String str, String str2) {
        nPAepsFAAuthentication.postRequest(str, str2);
    }

    /**
     * Static entry used by the session-close callback to reach the private returnResultAndExit.
     */
    public static final void finishSession(NPAepsFAAuthentication nPAepsFAAuthentication) {
        nPAepsFAAuthentication.returnResultAndExit();
    }

    private final void postRequest(String AuthSstr, String CData) {
        String url = "https://api.rechargeservice.example/NPWAPIWH/AEPS1Service.ashx?" + AuthSstr;
        // This must run before the request starts. hideProgressDialog in both callbacks reads the
        // dialog, and getProgressDialog throws if it was never set.
        showProgressDialog(this);
        ANRequest.PostRequestBuilder req = AndroidNetworking.post(url);
        req.setPriority(Priority.MEDIUM);
        // The encoded JSON goes in the CData body parameter; only the method is carried in the
        // URL.
        req.addBodyParameter("CData", CData);
        req.setContentType("application/text");
        req.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                Intrinsics.checkNotNullParameter(error, "error");
                NPAepsFAAuthentication.this.hideProgressDialog();
                NPAepsFAAuthentication nPAepsFAAuthentication = NPAepsFAAuthentication.this;
                nPAepsFAAuthentication.showAlertDialog(nPAepsFAAuthentication, "Anerror" + error.getErrorDetail(), R.drawable.nperror);
            }

            @Override
            public void onResponse(String sRresponse) {
                try {
                    Closure dialogCallback;
                    Intrinsics.checkNotNullParameter(sRresponse, "sRresponse");
                    Closure dialogCallback2;
                    // Only a body starting with "{" is parsed as JSON. Anything else, such as
                    // plain text or HTML, is shown raw in an info dialog at the bottom.
                    if (StringsKt.startsWith(sRresponse, "{", false)) {
                        NPAepsFAAuthentication.this.hideProgressDialog();
                        JSONObject jsonObject = new JSONObject(sRresponse);
                        if (jsonObject.has("Success")) {
                            // The literal string "null" counts as no Success. With "null" the code
                            // falls on to the Error check.
                            if (!Intrinsics.areEqual(jsonObject.getString("Success"), "null")) {
                                AwesomeInfoDialog dialog_success = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                                dialog_success.setTitle(AppSession.getDeviceId());
                                dialog_success.setMessage(jsonObject.getString("Success"));
                                dialog_success.setColoredCircle(R.color.dialogSuccessBackgroundColor);
                                dialog_success.setDialogIconAndColor(R.drawable.ic_success, R.color.white);
                                dialog_success.setCancelable(true);
                                dialog_success.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                                dialog_success.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                                dialog_success.setPositiveButtonTextColor(R.color.white);
                                // The OK action depends on the method that just succeeded. After
                                // "11" it moves on to the page named by the "nextpagenm" extra.
                                // After any other method it re-sends the same PID with method
                                // "11".
                                dialogCallback = () -> {
                                    NPAepsFAAuthentication this$0 = NPAepsFAAuthentication.this;
                                    Intrinsics.checkNotNullParameter(this$0, "this$0");
                                    if (Intrinsics.areEqual(this$0.getAuthMethod(), "11")) {
                                        String packages = this$0.getIntent().getStringExtra("nextpagenm");
                                        // Throws if the "nextpagenm" extra is absent. If it names
                                        // neither the AEPS nor the Aadhaar Pay page, nothing
                                        // happens and the screen stays open.
                                        Intrinsics.checkNotNull(packages);
                                        if (packages.equals(this$0.getResources().getString(R.string.aeps))) {
                                            Intent i = new Intent(this$0, NPAeps.class);
                                            i.putExtra("pagenm", "Home");
                                            this$0.startActivity(i);
                                            this$0.overridePendingTransition(AnimResources.pull_in_right, AnimResources.push_out_left);
                                            this$0.finish();
                                            this$0.setLoading(true);
                                            return;
                                        }

                                        String packages2 = this$0.getIntent().getStringExtra("nextpagenm");
                                        Intrinsics.checkNotNull(packages2);
                                        if (packages2.equals(this$0.getResources().getString(R.string.aadharpay))) {
                                            Intent i2 = new Intent(this$0, NPAdharpay.class);
                                            i2.putExtra("pagenm", "Home");
                                            this$0.startActivity(i2);
                                            this$0.overridePendingTransition(AnimResources.pull_in_right, AnimResources.push_out_left);
                                            this$0.finish();
                                            this$0.setLoading(true);
                                            return;
                                        }

                                    } else {
                                        // The method must be switched before the JSON is built, so
                                        // that both the body and the query string carry "11". That
                                        // success then takes the navigation branch instead of
                                        // looping.
                                        this$0.setAuthMethod("11");
                                        JSONObject jgpl = new JSONObject();
                                        String jsonString;
                                        String base64Encoded;
                                        try {
                                            jgpl.put("SSNID", AppSession.getUserName());
                                            jgpl.put("ASKEY", AppSession.getBaseUrl());
                                            jgpl.put("Method", this$0.getAuthMethod());
                                            jgpl.put("UID", this$0.getAadhaarNo());
                                            jgpl.put("CNO", this$0.getMobileNo());
                                            jgpl.put("BIN", 0);
                                            jgpl.put("BNM", "");
                                            jgpl.put("AMT", 0);
                                            jgpl.put("TMD", "31");
                                            jgpl.put("LAT", AppSession.getAppVersion());
                                            jgpl.put("LNG", AppSession.getApiKey());
                                            jgpl.put("RDCI", StringsKt.trim((CharSequence) this$0.getPidData()).toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        jsonString = jgpl.toString();
                                        Intrinsics.checkNotNullExpressionValue(jsonString, "jsonRequestDataObj.toString()");
                                        base64Encoded = this$0.encodeBase64(jsonString);
                                        String AuthSstr = "&Method=" + this$0.getAuthMethod();
                                        Intrinsics.checkNotNull(base64Encoded);
                                        // This reuses postRequest through the static wrapper,
                                        // which shows a fresh progress dialog for the second
                                        // request.
                                        NPAepsFAAuthentication.postAuthRequest(this$0, AuthSstr, base64Encoded);
                                    }
                                };
                                dialog_success.setPositiveButtonClick(dialogCallback);
                                dialog_success.show();
                                return;
                            }
                            // When Success is "null" and there is no usable Error, the callback
                            // ends silently. The progress dialog was already hidden above.
                            if (!jsonObject.has("Error") || Intrinsics.areEqual(jsonObject.getString("Error"), "null")) {
                                return;
                            }
                            AwesomeInfoDialog dialog_error = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                            dialog_error.setTitle(AppSession.getDeviceId());
                            dialog_error.setMessage(jsonObject.getString("Error"));
                            dialog_error.setColoredCircle(R.color.dialogErrorBackgroundColor);
                            dialog_error.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white);
                            dialog_error.setCancelable(true);
                            dialog_error.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                            dialog_error.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor);
                            dialog_error.setPositiveButtonTextColor(R.color.white);
                            dialogCallback = () -> NPAepsFAAuthentication.this.setLoading(true);
                            dialog_error.setPositiveButtonClick(dialogCallback);
                            dialog_error.show();
                            return;
                        }

                        // This handles a JSON body with an Error key but no Success key.
                        if (jsonObject.has("Error")) {
                            if (Intrinsics.areEqual(jsonObject.getString("Error"), "null")) {
                                return;
                            }
                            AwesomeInfoDialog dialog_success2 = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                            dialog_success2.setTitle(AppSession.getDeviceId());
                            dialog_success2.setMessage(jsonObject.getString("Error"));
                            dialog_success2.setColoredCircle(R.color.dialogErrorBackgroundColor);
                            dialog_success2.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white);
                            dialog_success2.setCancelable(true);
                            dialog_success2.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                            dialog_success2.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor);
                            dialog_success2.setPositiveButtonTextColor(R.color.white);
                            dialogCallback = () -> NPAepsFAAuthentication.this.setLoading(true);
                            dialog_success2.setPositiveButtonClick(dialogCallback);
                            dialog_success2.show();
                            return;
                        }

                        String response1 = sRresponse;
                        // Braces are stripped so that an unrecognised JSON object is shown as bare
                        // key/value text.
                        response1 = StringsKt.replace(response1, "{", "", false);
                        response1 = StringsKt.replace(response1, "}", "", false);
                        AwesomeInfoDialog dialog = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                        dialog.setTitle(AppSession.getDeviceId());
                        dialog.setMessage(response1);
                        dialog.setColoredCircle(R.color.dialogInfoBackgroundColor);
                        dialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                        dialog.setCancelable(true);
                        dialog.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                        dialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                        dialog.setPositiveButtonTextColor(R.color.white);
                        dialogCallback = () -> NPAepsFAAuthentication.this.setLoading(true);
                        dialog.setPositiveButtonClick(dialogCallback);
                        dialog.show();
                        return;
                    }
                    NPAepsFAAuthentication.this.hideProgressDialog();
                    AwesomeInfoDialog dialog2 = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                    dialog2.setTitle(AppSession.getDeviceId());
                    dialog2.setMessage(sRresponse);
                    dialog2.setColoredCircle(R.color.dialogInfoBackgroundColor);
                    dialog2.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                    dialog2.setCancelable(true);
                    dialog2.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                    dialog2.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                    dialog2.setPositiveButtonTextColor(R.color.white);
                    dialogCallback2 = () -> NPAepsFAAuthentication.this.setLoading(true);
                    dialog2.setPositiveButtonClick(dialogCallback2);
                    dialog2.show();
                } catch (JSONException e) {
                    // A malformed body that starts with "{" is rethrown as a RuntimeException and
                    // is not shown as a dialog.
                    throw new RuntimeException(e);
                }
            }

        });
    }

    private final void returnResultAndExit() {
        Intent returnIntent = new Intent();
        // The caller receives the status message and the session id as "Sertype".
        returnIntent.putExtra("msg", getStatusMessage());
        returnIntent.putExtra("Sertype", AppSession.getSessionId());
        setResult(RESULT_OK, returnIntent);
        finish();
        // finish() already ends the activity; super.onBackPressed follows it on this path.
        super.onBackPressed();
    }

    public final void setAuthMethod(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.authMethod = str;
    }

    public final void setSelectedPackage(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.selectedPackage = str;
    }

    public final void setProgressDialog(ProgressDialog progressDialog) {
        Intrinsics.checkNotNullParameter(progressDialog, "<set-?>");
        this.progressDialog = progressDialog;
    }

    /**
     * This is a no-op; the response dialogs pass true to it on OK without effect.
     */
    public final void setLoading(boolean b) {
    }

    @Override
    public void hideProgressDialog() {
        if (getProgressDialog().isShowing()) {
            getProgressDialog().dismiss();
        }
    }

    @Override
    public void showProgressDialog(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        try {
            // Each call creates a new dialog and replaces the stored reference. A dialog still
            // showing from an earlier call is no longer reachable through hideProgressDialog.
            setProgressDialog(new ProgressDialog(c));
            getProgressDialog().show();
            if (getProgressDialog().getWindow() != null) {
                ProgressDialog progressDialog = getProgressDialog();
                Window window = progressDialog.getWindow();
                Intrinsics.checkNotNull(window);
                // Colour 0 is fully transparent, so only the custom layout set below is visible.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            // setContentView is called after show(), once the dialog's window exists.
            getProgressDialog().setContentView(R.layout.npprogress_dialog);
            getProgressDialog().setIndeterminate(true);
            getProgressDialog().setCancelable(false);
            getProgressDialog().setCanceledOnTouchOutside(false);
        } catch (ClassCastException e) {
            e.printStackTrace();
            showAlertDialog(c, c.getResources().getString(R.string.nperror_occured), R.drawable.nperror);
        }
    }

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Found views are cached by id. Ids that are not found are never cached, so they are looked up
     * again on each call.
     */
    public View findViewCached(int id) {
        Map<Integer, View> map = this.viewCache;
        View view2 = map.get(Integer.valueOf(id));
        if (view2 == null) {
            View findViewById = findViewById(id);
            if (findViewById != null) {
                map.put(Integer.valueOf(id), findViewById);
                view2 = findViewById;
            } else {
                view2 = null;
            }
        }
        return view2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Any other result code, including cancel, shows the failure
        // alert for that request code.
        if (resultCode == -1) {
            if (requestCode == this.FINGERPRINTCAPTURE_REQUEST_CODE) {
                if (data != null) {
                    handleFingerprintResult(data);
                }
            } else if (requestCode == this.RDSERVICE_REQUEST_CODE && data != null) {
                handleServiceInfo(data);
            }
        } else {
            String str;
            int i;
            if (requestCode == this.FINGERPRINTCAPTURE_REQUEST_CODE) {
                i = R.drawable.nperror;
                str = "Fingerprint capture failed! , please try again";
            } else if (requestCode == this.RDSERVICE_REQUEST_CODE) {
                i = R.drawable.nperror;
                str = "Service Discovery Failed! , please try again";
            } else {
                i = R.drawable.nperror;
                str = "Something went wrong! , please try again";
            }
            showAlertDialog(this, str, i);
        }
    }

    @Override
    public void onBackPressed() {
        // With an active session, the SOAP session-close request runs first. Its response handler
        // then calls finishSession, which returns a result and ends the screen.
        if (AppSession.isEnabled() && !Intrinsics.areEqual(AppSession.getSessionId(), "")) {
            sendSoapRequest("<REQTYPE>NPWASC</REQTYPE>", "NPWA_SessionClose", "AppService.asmx", this, new JsonCallback() {
                @Override
                public void onJsonResponse(JSONObject jsonObject) {
                    Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
                    JsonCallback.DefaultImpls.onJsonResponse(this, jsonObject);
                    NPAepsFAAuthentication.finishSession(NPAepsFAAuthentication.this);
                }
            });
            return;
        }
        // Without a session, the home page is opened after the default back handling.
        super.onBackPressed();
        startActivity(new Intent(this, NPHomePage.class));
        overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.np_aepsfaauthentication);
        // The colour comes from a string in AppSession. Color.parseColor throws
        // IllegalArgumentException unless it reads as a colour such as "#RRGGBB".
        int color = Color.parseColor(AppSession.getWalletBalance());
        ColorDrawable cd = new ColorDrawable(color);
        ActionBar supportActionBar = getSupportActionBar();
        Intrinsics.checkNotNull(supportActionBar);
        supportActionBar.setBackgroundDrawable(cd);


        TextView mobile1 = (TextView) findViewById(R.id.npet_mobile);
        TextView aadhaar1 = (TextView) findViewById(R.id.npet_uid);
        Button confirm = (Button) findViewById(R.id.buttonConfirm);

        serviceSpinner = (Spinner) findViewById(R.id.npserviceOption);

        Intent intent = getIntent();


        // String.valueOf turns a missing extra into the text "null". Its length is 4, so the empty
        // check in the confirm handler does not catch it.
        aadhaarNo = String.valueOf(intent.getStringExtra("AANO"));
        mobileNo = String.valueOf(intent.getStringExtra("Mob"));
        authMethod = String.valueOf(intent.getStringExtra("Method"));
        // Method "10" and method "11" each show their own pending notice; any other value shows
        // none.
        if (Intrinsics.areEqual(authMethod, "10")) {
            showAlertDialog(this, "Agent 2FA Registration is pending", R.drawable.ic_dialog_info);
        }
        if (Intrinsics.areEqual(authMethod, "11")) {
            showAlertDialog(this, "Agent 2FA Authentication is pending", R.drawable.ic_dialog_info);
        }


        aadhaar1.setText(aadhaarNo);
        mobile1.setText(mobileNo);

        HashMap<String, String> packageMap = new HashMap<>();
        String[] servicetype = getResources().getStringArray(IdResources.NPRDserviceType);
        Intrinsics.checkNotNullExpressionValue(servicetype, "resources.getStringArray(R.array.NPRDserviceType)");
        String[] servicePackage = getResources().getStringArray(IdResources.NPRDservicePackage);
        Intrinsics.checkNotNullExpressionValue(servicePackage, "resources.getStringArray\u2026array.NPRDservicePackage)");

        // The device names feed the spinner in array order, so spinner position i matches
        // servicePackage[i].
        this.devicelist = new ArrayList<>(kotlin.collections.CollectionsKt.listOf(Arrays.copyOf(servicetype, servicetype.length)));

        int n = servicetype.length;
        // The two arrays are parallel. servicePackage needs at least as many entries as
        // servicetype, or this loop throws ArrayIndexOutOfBoundsException. Duplicate names keep
        // the last package.
        for (int i = 0; i < n; i++) {
            packageMap.put(servicetype[i], servicePackage[i]);
        }

        StringFilterAdapter adapter = new StringFilterAdapter(this, R.layout.np_listview_raw, R.id.desc, this.devicelist);
        Spinner spinner = this.serviceSpinner;
        Intrinsics.checkNotNull(spinner);
        spinner.setAdapter(adapter);

        int n2 = servicePackage.length;
        for (int i = 0; i < n2; i++) {
            if (getPreferences(0).getString(getString(R.string.np_selectedservies), "").equals(servicePackage[i].toString())) {
                Spinner spinner2 = this.serviceSpinner;
                Intrinsics.checkNotNull(spinner2);
                spinner2.setSelection(i);
            }

        }

        Spinner spinner3 = this.serviceSpinner;
        Intrinsics.checkNotNull(spinner3);
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int position, long id) {
                Intrinsics.checkNotNullParameter(selectedItemView, "selectedItemView");
                // Position 0 is the placeholder entry. It never sets a package, and the confirm
                // handler rejects it at 64.
                if (position > 0) {
                    Spinner spinner = NPAepsFAAuthentication.this.getServiceSpinner();
                    Intrinsics.checkNotNull(spinner);
                    String selectedService = spinner.getSelectedItem().toString();
                    String packageName = packageMap.get(selectedService);
                    Intrinsics.checkNotNull(packageName);
                    NPAepsFAAuthentication.this.setSelectedPackage(packageName);
                    // getPreferences is private to this activity. The chosen package is stored
                    // under the key np_selectedservies.
                    SharedPreferences preferences = NPAepsFAAuthentication.this.getPreferences(0);
                    if (preferences == null) {
                        return;
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(NPAepsFAAuthentication.this.getString(R.string.np_selectedservies), NPAepsFAAuthentication.this.getSelectedPackage());
                    editor.apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        confirm.setOnClickListener((v -> {
            onCreate$lambda$3(this, v);
        }));
    }

    public final String encodeBase64(String encodeMe) {
        Intrinsics.checkNotNullParameter(encodeMe, "encodeMe");
        // The string is encoded to UTF-8 bytes first, so non-ASCII text encodes the same on every
        // device.
        Charset charset = Charsets.UTF_8;
        byte[] bytes = encodeMe.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        String base64Encoded = Base64.encodeToString(bytes, 0);
        return base64Encoded;
    }

    public final String getAadhaarNo() {
        return aadhaarNo;
    }

    public final String getMobileNo() {
        return mobileNo;
    }

    public final String getAuthMethod() {
        return this.authMethod;
    }

    public final String getPidData() {
        return this.NPFARDCI;
    }

    public final String getSelectedPackage() {
        return this.selectedPackage;
    }

    /**
     * This throws if called before showProgressDialog has set the dialog.
     */
    public final ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            return progressDialog;
        }
        Intrinsics.throwUninitializedPropertyAccessException("NPpleaseWaitDialog");
        return null;
    }

    public final Spinner getServiceSpinner() {
        return this.serviceSpinner;
    }
}
