/*
 * Gives the services module's screens a shared base. sendSoapRequest wraps a request in a WAREQ
 * carrying the session keys, puts it inside a SOAP 1.2 envelope and posts it with
 * AndroidNetworking. The reply's JSON goes to a JsonCallback, and the dialog helpers cover the
 * wait and any failure. The progress field is the state that the request and the dialog helpers
 * share: the dialog opens before the post, and both listener paths close it before doing anything
 * else. The rest is a saver for Base64 images, an accuracy setter that writes through to
 * AppSession, and per-instance fields with getters and setters that screens fill and read.
 */
package com.nornenix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.nornenix.callback.JsonCallback;
import com.nornenix.model.AppSession;
import com.nornenix.model.TypeOption;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Base of the services module's screens. Adapters also make bare instances and call
 * sendSoapRequest and showAlertDialog on them with their own Context.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The one progress dialog this instance tracks. showProgressDialog replaces it and
     * hideProgressDialog sets it back to null.
     */
    private ProgressDialog progress;
    /**
     * Starts as an empty string rather than null, so a read before any set returns "".
     */
    private String statusMessage = "";
    private TypeOption apiClient;
    private String userName, walletId, referenceId, accountHolder, amount, pageTitle, transactionDate,
            mobileNumber, serviceName, aadhaarNumber, bankAccount, ifscCode;
    /** A field, not a property: NPAeps and NPAdharpay declare a bankName property of their own. */
    public String bankName;
    private String deviceName, merchantCode, reportType, callbackTag, pageType, latitude, responseCode, outletId;

    public MainActivity() {
    }

    /**
     * Posts the request to the session's server (AppSession.serverUrl + page) as a SOAP 1.2 envelope
     * whose body element is the action. The request goes in a WAREQ with the session key and
     * access key; the reply's JSON object reaches the callback on the main thread.
     */
    public void sendSoapRequest(String body, String soapAction, String page, final Context context, final JsonCallback callback) {
        // A body already wrapped in WAREQ is unwrapped, so the session fields do not end up inside
        // a second WAREQ. 7 is the length of "<WAREQ>" and 8 the length of "</WAREQ>", so
        // "<WAREQ><A>1</A></WAREQ>" leaves "<A>1</A>". Any other body is used as it stands.
        String fields = body.startsWith("<WAREQ>") ? body.substring(7, body.length() - 8) : body;
        // The session key and access key are read from AppSession on each call and placed before
        // the caller's fields.
        String request = "<WAREQ><SSNID>" + AppSession.getSessionKey() + "</SSNID><ASKEY>" + AppSession.getAccessKey()
                + "</ASKEY>" + fields + "</WAREQ>";
        // The whole request goes in as escaped text of the action element, not as nested XML. & is
        // replaced first so that the & of the later entities is not escaped a second time.
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
                + "<" + soapAction + " xmlns=\"http://tempuri.org/\">"
                + request.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</" + soapAction + "></soap12:Body></soap12:Envelope>";
        // Shown before the post; both the response path and the error path below hide it.
        showProgressDialog(context);
        // The request is tagged with the SOAP action name, so queued requests can be told apart by
        // action.
        AndroidNetworking.post(AppSession.getServerUrl() + page)
                .setContentType("application/soap+xml")
                .addByteBody(envelope.getBytes())
                .setTag(soapAction)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        hideProgressDialog();
                        try {
                            // The JSON is cut out of the SOAP reply from its first { to its last
                            // }, which drops the envelope around it. A reply with no braces makes
                            // substring throw, and that ends in the catch below just as a JSON
                            // parse error or an exception in the callback does.
                            callback.onJsonResponse(new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Every failure in this block, whether in parsing or inside the
                            // callback, gets the same generic alert.
                            showAlertDialog(context, "Something goes wrong", R.drawable.nperror);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        hideProgressDialog();
                        // The log names the action and the library's error code and detail; the
                        // user sees only the generic message.
                        Log.d("NP", soapAction + " failed: " + anError.getErrorCode() + " " + anError.getErrorDetail());
                        showAlertDialog(context, "Unable to reach the server. Please try again.", R.drawable.nperror);
                    }
                });
    }

    public void showProgressDialog(Context context) {
        // Closes a dialog still open from an earlier request, so this instance tracks at most one
        // progress dialog.
        hideProgressDialog();
        // Nothing is shown on an Activity that is finishing. A context that is not an Activity,
        // such as one an adapter passes, skips this check.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        progress = new ProgressDialog(context);
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        // Not cancelable, so the user cannot dismiss it; only hideProgressDialog closes it.
        progress.show();
    }

    /** Safe to call when no dialog is showing. */
    public void hideProgressDialog() {
        // dismiss can throw once the owning window is gone; the error is only printed.
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when dismiss failed, so the next show starts from null.
        progress = null;
    }

    public void showAlertDialog(Context context, String message, int iconRes) {
        // Same rule as showProgressDialog: no alert on a finishing Activity.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // The title is always the app name, and the single OK button only dismisses.
        new AlertDialog.Builder(context)
                .setIcon(iconRes)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    public boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Saves a Base64 image as <Pictures, or the data folder>/<app name>/<fileName>, where the
     * logo lists look for it.
     */
    public void saveBase64Image(String base64, String fileName, String ext) {
        // Falls back to the data directory when external storage is not mounted.
        File base = isExternalStorageMounted()
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : Environment.getDataDirectory();
        File dir = new File(base.getAbsoluteFile(), AppSession.getAppName());
        // The result of mkdirs is ignored. If the folder cannot be made, opening the stream below
        // throws and the catch prints it.
        dir.mkdirs();
        // The extension is added only when the name lacks it: "logo" with ".png" becomes logo.png,
        // and "logo.png" stays as it is.
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName.endsWith(ext) ? fileName : fileName + ext))) {
            // The file is opened before decoding, so invalid Base64 throws
            // IllegalArgumentException into the catch after an empty file has been created.
            out.write(Base64.decode(base64, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Keeps the location accuracy a screen read, where the module keeps it (AppSession.accuracy). */
    public void setAccuracy(String accuracy) {
        AppSession.setAccuracy(accuracy);
    }

    public String getStatusMessage() { return statusMessage; }
    public void setStatusMessage(String statusMessage) { this.statusMessage = statusMessage; }
    public TypeOption getApiClient() { return apiClient; }
    public void setApiClient(TypeOption apiClient) { this.apiClient = apiClient; }

    public String getUserName() { return userName; }
    public void setUserName(String value) { userName = value; }
    public String getWalletId() { return walletId; }
    public void setWalletId(String value) { walletId = value; }
    public String getReferenceId() { return referenceId; }
    public void setReferenceId(String value) { referenceId = value; }
    public String getAccountHolder() { return accountHolder; }
    public void setAccountHolder(String value) { accountHolder = value; }
    public String getAmount() { return amount; }
    public void setAmount(String value) { amount = value; }
    public String getPageTitle() { return pageTitle; }
    public void setPageTitle(String value) { pageTitle = value; }
    public String getTransactionDate() { return transactionDate; }
    public void setTransactionDate(String value) { transactionDate = value; }
    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(String value) { mobileNumber = value; }
    public String getServiceName() { return serviceName; }
    public void setServiceName(String value) { serviceName = value; }
    public String getAadhaarNumber() { return aadhaarNumber; }
    public void setAadhaarNumber(String value) { aadhaarNumber = value; }
    public String getBankAccount() { return bankAccount; }
    public void setBankAccount(String value) { bankAccount = value; }
    public String getIfscCode() { return ifscCode; }
    public void setIfscCode(String value) { ifscCode = value; }

    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String value) { deviceName = value; }
    public String getMerchantCode() { return merchantCode; }
    public void setMerchantCode(String value) { merchantCode = value; }
    public String getReportType() { return reportType; }
    public void setReportType(String value) { reportType = value; }
    public String getCallbackTag() { return callbackTag; }
    public void setCallbackTag(String value) { callbackTag = value; }
    public String getPageType() { return pageType; }
    public void setPageType(String value) { pageType = value; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String value) { latitude = value; }
    public String getResponseCode() { return responseCode; }
    public void setResponseCode(String value) { responseCode = value; }
    public String getOutletId() { return outletId; }
    public void setOutletId(String value) { outletId = value; }
}
