/*
 * Collects static helpers that screens and request classes call directly. buildSoapRequest wraps
 * request XML as escaped text in a SOAP 1.2 envelope. The dialog helpers share one static progress
 * dialog across the whole app, so each new show replaces whatever an earlier caller left open.
 * Other helpers check connectivity, permissions and e-mail form, compress a bitmap to Base64, play
 * a sound, and register in-process receivers through LocalBroadcastManager. Two instance methods
 * format the current time and turn a Volley error into message text.
 */
package com.norvalia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Shared helpers of the member app's screens and request classes: the SOAP envelope, the progress
 * and message dialogs, connectivity, permissions and in-app broadcasts.
 */
public class BasePage {

    /**
     * Static, so every screen shares this one dialog.
     */
    private static ProgressDialog progressDialog;

    /** A SOAP 1.2 envelope whose body element is the operation, with the request XML as its text. */
    public static String buildSoapRequest(String xml, String method) {
        // & is escaped first so that the & of the later entities stays as it is. "<A>1&2</A>"
        // becomes "&lt;A&gt;1&amp;2&lt;/A&gt;".
        String text = xml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
                + "<" + method + " xmlns=\"http://tempuri.org/\">" + text + "</" + method + ">"
                + "</soap12:Body></soap12:Envelope>";
    }

    public static void showProgressDialog(Context context) {
        // Closes any dialog an earlier caller left showing before the new one replaces the shared
        // field.
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** Safe to call when no dialog is showing. */
    public static void closeProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset even when dismiss failed.
        progressDialog = null;
    }

    public static void showMessage(Context context, String message, int iconRes) {
        // Unlike MainActivity's version, there is no finishing check here, so the caller must pass
        // a context whose window can still show a dialog.
        new AlertDialog.Builder(context)
                .setIcon(iconRes)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /** The bitmap compressed in the given format and quality, as Base64 text. */
    public static String encodeImage(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // Lossy formats such as JPEG use quality from 0 to 100; PNG ignores it.
        bitmap.compress(format, quality, bytes);
        // Base64.DEFAULT adds line breaks to long output.
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(String email) {
        // Pattern.matcher throws on a null email.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns false at the first permission not granted; an empty list returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void registerBroadcast(Context context, BroadcastReceiver receiver, String action) {
        // LocalBroadcastManager delivers only broadcasts sent inside this process; the same
        // receiver must later go to unregisterBroadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    public static void unregisterBroadcast(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /** Plays the notification sound for a successful operation. */
    public static void notifySuccess(Context context) {
        try {
            // Uses the device's default notification sound. A null ringtone means nothing plays,
            // and any exception is only printed.
            Ringtone tone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (tone != null) {
                tone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Now, as the chat rows store it. */
    public String getCurrentDateTime() {
        // Day, month and four-digit year, then 24-hour time, in the device's default time zone;
        // Locale.US keeps the digits ASCII.
        return new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
    }

    /** The text shown for a failed request: its error code and what went wrong. */
    public String getErrorMessage(Context context, String code, VolleyError error) {
        // No connection and timeout both get the check-internet text, and every other error, null
        // included, gets the generic text. Two spaces separate the code from the text.
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            return code + "  " + context.getString(R.string.checkinternet);
        }
        return code + "  " + context.getString(R.string.error_occured);
    }
}
