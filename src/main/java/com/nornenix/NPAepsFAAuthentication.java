/*
 * Runs a fingerprint-based agent authentication from the Aadhaar and mobile numbers passed in the
 * launching intent and a device app chosen in a spinner. The confirm click validates input and
 * starts a device-info request at the chosen package, and onActivityResult routes that reply to
 * handleServiceInfo, which starts the capture. The capture result goes to handleFingerprintResult,
 * whose confirm dialog calls sendAuthRequest to build, Base64-encode and post a JSON payload
 * through postRequest. On a Success reply with any method other than "11", the method is switched
 * to "11" and the same request is sent again; with "11", the next screen is opened. The request
 * fields, pidData, selectedPackage and the progress dialog are shared instance state across these
 * asynchronous steps.
 */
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
import android.widget.AdapterView;
import android.widget.Button;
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
import kotlin.text.StringsKt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class NPAepsFAAuthentication extends MainActivity {
    /**
     * Position 0 counts as no choice: onConfirmClick rejects it and the selection listener ignores
     * it.
     */
    private Spinner serviceSpinner;

    /**
     * Replaced by a new dialog on each showProgressDialog call; getProgressDialog throws while it
     * is still null.
     */
    public ProgressDialog progressDialog;
    /**
     * In this file it is written only from the spinner listener, so it stays empty until an item
     * after position 0 is selected.
     */
    private String selectedPackage = "";
    /**
     * The two request codes tell onActivityResult which launched activity a result belongs to.
     */
    private final int RDSERVICE_REQUEST_CODE = 7006;
    private final int FINGERPRINTCAPTURE_REQUEST_CODE = 7000;
    /**
     * Holds the raw PID XML from the capture result, then its HTML-encoded form, which is what
     * every later request (including the chained one) sends.
     */
    private String pidData = "";
    private String aadhaarNo = "";
    private String mobileNo = "";
    /**
     * Starts as the intent's "Method" extra, is sent both in the JSON body and in the URL query,
     * and is overwritten with "11" after a successful first request.
     */
    private String authMethod = "";
    /**
     * Display names in the same order as the package array, so a spinner position also indexes the
     * package array in onCreate.
     */
    private ArrayList<String> devicelist = new ArrayList<>();

    /**
     * The checks run in order, and only the first failure is reported. They read the fields filled
     * from the intent in onCreate, not the current text of the views. A missing "AANO" extra
     * becomes the string "null", which passes the empty check.
     */
    private static final void onConfirmClick(final NPAepsFAAuthentication activity, View view) {
        if (activity.aadhaarNo.length() == 0) {
            activity.showAlertDialog(activity, activity.getResources().getString(R.string.plsenteraaharno), R.drawable.nperror);
            activity.findViewCached(R.id.npet_uid).requestFocus();
            return;
        }
        if (((Spinner) activity.findViewCached(R.id.npserviceOption)).getSelectedItemPosition() == 0) {
            activity.showAlertDialog(activity, "Please Select Device Type", R.drawable.nperror);
            activity.findViewCached(R.id.npserviceOption).requestFocus();
            return;
        }
        // The length must be exactly 10, so a 9-character value fails; the zero-length test is
        // already covered by that. A missing "Mob" extra becomes "null" (4 characters) and fails
        // here.
        if (activity.mobileNo.length() == 0 || activity.mobileNo.length() != 10) {
            activity.showAlertDialog(activity, activity.getResources().getString(R.string.plsentermobileno), R.drawable.nperror);
            activity.findViewCached(R.id.npet_uid).requestFocus();
            return;
        }
        try {
            // The reply arrives in onActivityResult under RDSERVICE_REQUEST_CODE. The chooser only
            // offers apps matching the package set on the intent. Any exception while starting it
            // is only printed, so the user gets no alert.
            Intent rdService = new Intent("in.gov.uidai.rdservice.fp.INFO");
            rdService.setPackage(activity.selectedPackage);
            activity.startActivityForResult(Intent.createChooser(rdService, "Select app for fingerprint capture"), activity.RDSERVICE_REQUEST_CODE);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Does nothing when the result has no extras. An empty PID_DATA shows an alert. Otherwise a
     * confirm dialog is shown, and its OK button alone triggers the server request.
     */
    private final void handleFingerprintResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            String confirmText = "";
            pidData = extras.getString("PID_DATA", "");
            if (!pidData.equals("") && pidData.length() != 0) {
                try {
                    // Only the user's confirmation text; the values actually sent are read from
                    // the fields again in sendAuthRequest.
                    confirmText = "Please Confirm Authentication \n                AadhaarNo : " + aadhaarNo + "\n                MobileNo : " + this.mobileNo + "\n                 ";
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    showAlertDialog(this, getResources().getString(R.string.nperror_occured), R.drawable.nperror);
                }
                // The PID XML is HTML-encoded and written back into pidData. So sendAuthRequest,
                // for the chained request too, always sends the encoded form, not the raw capture.
                pidData = TextUtils.htmlEncode(pidData);
                AwesomeInfoDialog successDialog = new AwesomeInfoDialog(this);
                successDialog.setTitle(AppSession.getAppName());
                successDialog.setMessage(confirmText);
                successDialog.setColoredCircle(R.color.dialogInfoBackgroundColor);
                successDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                successDialog.setCancelable(true);
                successDialog.setPositiveButtonText(getString(R.string.dialog_ok_button));
                successDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                successDialog.setPositiveButtonTextColor(R.color.white);
                successDialog.setPositiveButtonClick(() -> {
                    sendAuthRequest(this);
                });
                successDialog.show();
            } else {
                showAlertDialog(this, "Empty data capture , please try again", R.drawable.nperror);
            }
        }
    }

    /**
     * Reads every value from the activity fields and AppSession at call time, so the chained
     * second call sends the same data with only Method changed. If a put throws, the exception is
     * only printed and the partly filled object is still encoded and posted.
     */
    private static final void sendAuthRequest(final NPAepsFAAuthentication activity) {
        JSONObject request = new JSONObject();
        String jsonString;
        try {
            request.put("SSNID", AppSession.getSessionKey());
            request.put("ASKEY", AppSession.getAccessKey());
            request.put("Method", activity.authMethod);
            request.put("UID", activity.aadhaarNo);
            request.put("CNO", activity.mobileNo);
            // These fields are sent with the same fixed values on every request from this screen.
            request.put("BIN", 0);
            request.put("BNM", "");
            request.put("AMT", 0);
            request.put("TMD", "31");
            request.put("LAT", AppSession.getLatitude());
            request.put("LNG", AppSession.getLongitude());
            // Leading and trailing whitespace is trimmed from the already HTML-encoded PID before
            // it is sent.
            request.put("RDCI", StringsKt.trim(activity.pidData).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonString = request.toString();
        // Base64.DEFAULT wraps lines every 76 characters and appends a newline.
        // The result is posted unchanged as CData.
        String base64Encoded = activity.encodeBase64(jsonString);
        // postRequest appends this after "?", so with method "10" the URL ends in "?&Method=10".
        String methodQuery = "&Method=" + activity.authMethod;
        activity.postRequest(methodQuery, base64Encoded);
    }

    /**
     * The RD_SERVICE_INFO extra decides the outcome. Text containing "NOTREADY" shows the
     * nprdservicestatus alert. Other non-empty text leaves isProperAppInstalled false and starts
     * the capture. An empty value sets the flag true and shows the nprdservicestatusother alert.
     * With no extras at all, only a toast appears.
     */
    private final void handleServiceInfo(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            String serviceInfo = extras.getString("RD_SERVICE_INFO", "");
            boolean isProperAppInstalled = false;
            if (serviceInfo != null) {
                if (!serviceInfo.contains("NOTREADY")) {
                    serviceInfo = extras.getString("RD_SERVICE_INFO", "");
                    if (serviceInfo != null && !serviceInfo.equals("") && serviceInfo.length() != 0) {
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
                                String deviceInfo = extras.getString("DEVICE_INFO", "");
                                if (deviceInfo.contains("<additional_info>")) {
                                    dinfo = deviceInfo;
                                    String substring = dinfo.substring(dinfo.indexOf("<additional_info>") + "<additional_info>".length());
                                    dinfo = substring;
                                    dinfo = substring.substring(0, substring.indexOf("</additional_info>"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The options XML is fixed apart from CustOpts, which carries the
                            // extracted block, or nothing when there was none.
                            cap.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"20000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/><CustOpts>" + dinfo + "</CustOpts></PidOptions>");
                            // The capture reply comes back under FINGERPRINTCAPTURE_REQUEST_CODE
                            // and is handled by handleFingerprintResult.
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
     * Static entry used by the session-close callback in onBackPressed to return a result and
     * close the screen.
     */
    public static final void finishSession(NPAepsFAAuthentication activity) {
        activity.returnResultAndExit();
    }

    /**
     * Shows the progress dialog before sending; every response or error path that is reached hides
     * it before showing a dialog. The body is a single form parameter, CData, holding the Base64
     * payload.
     */
    private final void postRequest(String methodQuery, String cData) {
        String url = "https://api.rechargeservice.example/NPWAPIWH/AEPS1Service.ashx?" + methodQuery;
        showProgressDialog(this);
        ANRequest.PostRequestBuilder req = AndroidNetworking.post(url);
        req.setPriority(Priority.MEDIUM);
        req.addBodyParameter("CData", cData);
        req.setContentType("application/text");
        req.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                NPAepsFAAuthentication.this.hideProgressDialog();
                showAlertDialog(NPAepsFAAuthentication.this, "Anerror" + error.getErrorDetail(), R.drawable.nperror);
            }

            @Override
            public void onResponse(String response) {
                try {
                    Closure dialogCallback;
                    Closure dialogCallback2;
                    // Only text beginning with "{" is parsed as JSON. Invalid text such as "{abc"
                    // makes the JSONObject constructor throw, which is rethrown as a
                    // RuntimeException after the progress dialog was already hidden.
                    if (response.startsWith("{")) {
                        NPAepsFAAuthentication.this.hideProgressDialog();
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("Success")) {
                            // The check is against the literal text "null", so a Success value of
                            // "null" falls through to the Error handling below.
                            if (!jsonObject.getString("Success").equals("null")) {
                                AwesomeInfoDialog successDialog = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                                successDialog.setTitle(AppSession.getAppName());
                                successDialog.setMessage(jsonObject.getString("Success"));
                                successDialog.setColoredCircle(R.color.dialogSuccessBackgroundColor);
                                successDialog.setDialogIconAndColor(R.drawable.ic_success, R.color.white);
                                successDialog.setCancelable(true);
                                successDialog.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                                successDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                                successDialog.setPositiveButtonTextColor(R.color.white);
                                // Runs only when the user taps OK on the success dialog. With
                                // method "10", the first reply leads to the else branch, which
                                // resends with "11"; the second successful reply then takes the
                                // navigation branch.
                                dialogCallback = () -> {
                                    NPAepsFAAuthentication activity = NPAepsFAAuthentication.this;
                                    if (activity.getAuthMethod().equals("11")) {
                                        // The "nextpagenm" extra must be present: a null value
                                        // would throw on equals. When it matches neither page
                                        // name, tapping OK does nothing.
                                        String nextPage = activity.getIntent().getStringExtra("nextpagenm");
                                        if (nextPage.equals(activity.getResources().getString(R.string.aeps))) {
                                            Intent intent = new Intent(activity, NPAeps.class);
                                            intent.putExtra("pagenm", "Home");
                                            activity.startActivity(intent);
                                            activity.overridePendingTransition(AnimResources.pull_in_right, AnimResources.push_out_left);
                                            // Closing this screen after starting the next one
                                            // removes it from the back stack.
                                            activity.finish();
                                            activity.setLoading(true);
                                            return;
                                        }

                                        String nextPage2 = activity.getIntent().getStringExtra("nextpagenm");
                                        if (nextPage2.equals(activity.getResources().getString(R.string.aadharpay))) {
                                            Intent intent = new Intent(activity, NPAdharpay.class);
                                            intent.putExtra("pagenm", "Home");
                                            activity.startActivity(intent);
                                            activity.overridePendingTransition(AnimResources.pull_in_right, AnimResources.push_out_left);
                                            activity.finish();
                                            activity.setLoading(true);
                                            return;
                                        }

                                    } else {
                                        activity.setAuthMethod("11");
                                        // The same request as the first one, now with method "11";
                                        // postRequest shows a fresh progress dialog for it.
                                        sendAuthRequest(activity);
                                    }
                                };
                                successDialog.setPositiveButtonClick(dialogCallback);
                                successDialog.show();
                                return;
                            }
                            // Success was present but "null". With no usable Error either, the
                            // method returns with no dialog, and the progress dialog is already
                            // hidden.
                            if (!jsonObject.has("Error") || jsonObject.getString("Error").equals("null")) {
                                return;
                            }
                            AwesomeInfoDialog errorDialog = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                            errorDialog.setTitle(AppSession.getAppName());
                            errorDialog.setMessage(jsonObject.getString("Error"));
                            errorDialog.setColoredCircle(R.color.dialogErrorBackgroundColor);
                            errorDialog.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white);
                            errorDialog.setCancelable(true);
                            errorDialog.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                            errorDialog.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor);
                            errorDialog.setPositiveButtonTextColor(R.color.white);
                            dialogCallback = () -> NPAepsFAAuthentication.this.setLoading(true);
                            errorDialog.setPositiveButtonClick(dialogCallback);
                            errorDialog.show();
                            return;
                        }

                        // Handles JSON without a Success key; an Error of "null" ends the handling
                        // silently.
                        if (jsonObject.has("Error")) {
                            if (jsonObject.getString("Error").equals("null")) {
                                return;
                            }
                            AwesomeInfoDialog errorDialog = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                            errorDialog.setTitle(AppSession.getAppName());
                            errorDialog.setMessage(jsonObject.getString("Error"));
                            errorDialog.setColoredCircle(R.color.dialogErrorBackgroundColor);
                            errorDialog.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white);
                            errorDialog.setCancelable(true);
                            errorDialog.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                            errorDialog.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor);
                            errorDialog.setPositiveButtonTextColor(R.color.white);
                            dialogCallback = () -> NPAepsFAAuthentication.this.setLoading(true);
                            errorDialog.setPositiveButtonClick(dialogCallback);
                            errorDialog.show();
                            return;
                        }

                        // JSON with neither key is shown with its braces removed, so
                        // {"Status":"x"} is shown as "Status":"x".
                        String braceless = response;
                        braceless = braceless.replace("{", "");
                        braceless = braceless.replace("}", "");
                        AwesomeInfoDialog infoDialog = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                        infoDialog.setTitle(AppSession.getAppName());
                        infoDialog.setMessage(braceless);
                        infoDialog.setColoredCircle(R.color.dialogInfoBackgroundColor);
                        infoDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                        infoDialog.setCancelable(true);
                        infoDialog.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                        infoDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                        infoDialog.setPositiveButtonTextColor(R.color.white);
                        dialogCallback = () -> NPAepsFAAuthentication.this.setLoading(true);
                        infoDialog.setPositiveButtonClick(dialogCallback);
                        infoDialog.show();
                        return;
                    }
                    // Non-JSON text is shown as it arrived.
                    NPAepsFAAuthentication.this.hideProgressDialog();
                    AwesomeInfoDialog infoDialog = new AwesomeInfoDialog(NPAepsFAAuthentication.this);
                    infoDialog.setTitle(AppSession.getAppName());
                    infoDialog.setMessage(response);
                    infoDialog.setColoredCircle(R.color.dialogInfoBackgroundColor);
                    infoDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                    infoDialog.setCancelable(true);
                    infoDialog.setPositiveButtonText(NPAepsFAAuthentication.this.getString(R.string.dialog_ok_button));
                    infoDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                    infoDialog.setPositiveButtonTextColor(R.color.white);
                    dialogCallback2 = () -> NPAepsFAAuthentication.this.setLoading(true);
                    infoDialog.setPositiveButtonClick(dialogCallback2);
                    infoDialog.show();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

        });
    }

    /**
     * The extras carry the inherited status message and the session id back to the caller with
     * RESULT_OK. super.onBackPressed calls the parent's back handling, not this class's override,
     * so the session-close request is not sent a second time.
     */
    private final void returnResultAndExit() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("msg", getStatusMessage());
        returnIntent.putExtra("Sertype", AppSession.getSessionId());
        setResult(RESULT_OK, returnIntent);
        finish();
        super.onBackPressed();
    }

    public final void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }

    public final void setSelectedPackage(String selectedPackage) {
        this.selectedPackage = selectedPackage;
    }

    public final void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public final void setLoading(boolean b) {
    }

    /**
     * getProgressDialog throws while no dialog exists; in this file this method is only called
     * from postRequest's listener, after showProgressDialog has run.
     */
    @Override
    public void hideProgressDialog() {
        if (getProgressDialog().isShowing()) {
            getProgressDialog().dismiss();
        }
    }

    /**
     * Each call creates a new dialog and replaces the field without dismissing any earlier one.
     * The chained request reaches here only after the first dialog was hidden on its response.
     */
    @Override
    public void showProgressDialog(Context c) {
        try {
            setProgressDialog(new ProgressDialog(c));
            getProgressDialog().show();
            if (getProgressDialog().getWindow() != null) {
                // A transparent background, so only the custom layout set below is visible.
                getProgressDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Called after show(), so this layout replaces the default one the dialog installs
            // when it is first shown.
            getProgressDialog().setContentView(R.layout.npprogress_dialog);
            getProgressDialog().setIndeterminate(true);
            // The dialog cannot be dismissed by back or by touching outside; only
            // hideProgressDialog closes it.
            getProgressDialog().setCancelable(false);
            getProgressDialog().setCanceledOnTouchOutside(false);
        } catch (ClassCastException e) {
            e.printStackTrace();
            showAlertDialog(c, c.getResources().getString(R.string.nperror_occured), R.drawable.nperror);
        }
    }

    /**
     * Keyed by view resource id; only views that were found are stored, so a missing id is looked
     * up again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public View findViewCached(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code but RESULT_OK, including cancel, shows the failure alert for that request
        // code.
        if (resultCode == RESULT_OK) {
            // A RESULT_OK result with null data, or with an unknown request code, is ignored
            // without any message.
            if (requestCode == this.FINGERPRINTCAPTURE_REQUEST_CODE) {
                if (data != null) {
                    handleFingerprintResult(data);
                }
            } else if (requestCode == this.RDSERVICE_REQUEST_CODE && data != null) {
                handleServiceInfo(data);
            }
        } else {
            String message;
            int icon;
            if (requestCode == this.FINGERPRINTCAPTURE_REQUEST_CODE) {
                icon = R.drawable.nperror;
                message = "Fingerprint capture failed! , please try again";
            } else if (requestCode == this.RDSERVICE_REQUEST_CODE) {
                icon = R.drawable.nperror;
                message = "Service Discovery Failed! , please try again";
            } else {
                icon = R.drawable.nperror;
                message = "Something went wrong! , please try again";
            }
            showAlertDialog(this, message, icon);
        }
    }

    @Override
    public void onBackPressed() {
        // With an active session, the SOAP session-close request runs first. Its response handler
        // then calls finishSession, which returns a result and ends the screen.
        if (AppSession.isEnabled() && !"".equals(AppSession.getSessionId())) {
            sendSoapRequest("<REQTYPE>NPWASC</REQTYPE>", "NPWA_SessionClose", "AppService.asmx", this, new JsonCallback() {
                @Override
                public void onJsonResponse(JSONObject jsonObject) {
                    NPAepsFAAuthentication.finishSession(NPAepsFAAuthentication.this);
                }
            });
            return;
        }
        // Without a session, the parent's back handling runs first and the home screen is then
        // started.
        super.onBackPressed();
        startActivity(new Intent(this, NPHomePage.class));
        overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.np_aepsfaauthentication);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
        // AppSession must hold a valid value before this screen opens.
        int color = Color.parseColor(AppSession.getColour());
        ColorDrawable cd = new ColorDrawable(color);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setBackgroundDrawable(cd);


        TextView mobileView = findViewById(R.id.npet_mobile);
        TextView aadhaarView = findViewById(R.id.npet_uid);
        Button confirm = findViewById(R.id.buttonConfirm);

        serviceSpinner = findViewById(R.id.npserviceOption);

        Intent intent = getIntent();


        // String.valueOf turns a missing extra into the four-character text "null" instead of a
        // null field.
        aadhaarNo = String.valueOf(intent.getStringExtra("AANO"));
        mobileNo = String.valueOf(intent.getStringExtra("Mob"));
        authMethod = String.valueOf(intent.getStringExtra("Method"));
        // Only informs the user; the method value stays as given and is sent unchanged on the
        // first request.
        if (authMethod.equals("10")) {
            showAlertDialog(this, "Agent 2FA Registration is pending", R.drawable.ic_dialog_info);
        }
        if (authMethod.equals("11")) {
            showAlertDialog(this, "Agent 2FA Authentication is pending", R.drawable.ic_dialog_info);
        }


        aadhaarView.setText(aadhaarNo);
        mobileView.setText(mobileNo);

        HashMap<String, String> packageMap = new HashMap<>();
        String[] servicetype = getResources().getStringArray(IdResources.NPRDserviceType);
        String[] servicePackage = getResources().getStringArray(IdResources.NPRDservicePackage);

        this.devicelist = new ArrayList<>(Arrays.asList(servicetype));

        // Pairs names and packages by index. The package array must be at least as long as the
        // name array, or this loop throws; if a name is repeated, the last package wins.
        for (int i = 0; i < servicetype.length; i++) {
            packageMap.put(servicetype[i], servicePackage[i]);
        }

        StringFilterAdapter adapter = new StringFilterAdapter(this, R.layout.np_listview_raw, R.id.desc, this.devicelist);
        serviceSpinner.setAdapter(adapter);

        // Restores the previously saved package by selecting the spinner position with the same
        // index in the package array, which depends on both arrays keeping the same order. If
        // several entries match, the last one wins.
        for (int i = 0; i < servicePackage.length; i++) {
            if (getPreferences(MODE_PRIVATE).getString(getString(R.string.np_selectedservies), "").equals(servicePackage[i])) {
                serviceSpinner.setSelection(i);
            }

        }

        // Selections after position 0 map the shown name back to its package, store it in the
        // field and save it under the same preference key that onCreate reads.
        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int position, long id) {
                Intrinsics.checkNotNullParameter(selectedItemView, "selectedItemView");
                if (position > 0) {
                    String selectedService = serviceSpinner.getSelectedItem().toString();
                    String packageName = packageMap.get(selectedService);
                    // Throws a NullPointerException if the selected name has no entry in
                    // packageMap.
                    Intrinsics.checkNotNull(packageName);
                    NPAepsFAAuthentication.this.setSelectedPackage(packageName);
                    // getPreferences is private to this activity, so the saved device choice is
                    // only restored on this screen.
                    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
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
        confirm.setOnClickListener(v -> onConfirmClick(this, v));
    }

    /**
     * The JSON is UTF-8 encoded before Base64, so non-ASCII characters survive. For "{}" the
     * result is "e30=" followed by a newline.
     */
    public final String encodeBase64(String encodeMe) {
        byte[] bytes = encodeMe.getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public final String getAuthMethod() {
        return this.authMethod;
    }

    public final String getSelectedPackage() {
        return this.selectedPackage;
    }

    /**
     * Throws UninitializedPropertyAccessException with the given name when no dialog has been
     * created yet, so the final return is never reached.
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
