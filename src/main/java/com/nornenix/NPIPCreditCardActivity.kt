/*
 * Collects a credit card number, holder name, mobile number and amount, validates them and runs a
 * two-step SOAP exchange: a bill request whose reply is shown for confirmation, then a payment
 * request if the user taps the positive button. When no location is stored yet, the screen also
 * records a device location fix in AppSession. Both request bodies send that stored latitude and
 * longitude. Control runs from the submit button to amountvalue, then to requestPaymentInfo, then
 * to submitPayment from the dialog callback. Location flows from onCreate through the permission
 * check or onRequestPermissionsResult into startLocationUpdates, and later fixes arrive in
 * onLocationChanged.
 */
package com.nornenix

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog
import com.nornenix.callback.JsonCallback
import com.nornenix.model.AppSession
import org.json.JSONObject

/**
 * Implements LocationListener itself, so the same instance is passed to requestLocationUpdates and
 * to removeUpdates in onDestroy.
 */
class NPIPCreditCardActivity : MainActivity() ,LocationListener {


    private var submitButton: Button? = null
    /**
     * The four input fields are set by findViewById in onCreate, and every later use dereferences
     * them with !!, so nothing may read them before those lookups run.
     */
    var cardNumberEdit: EditText? = null
    var holderNameEdit: EditText? = null
    var mobileEdit: EditText? = null
    var amountEdit: EditText? = null

    /**
     * Both flags are refreshed on each startLocationUpdates call and only steer that method.
     */
    private var gpsEnabled = false
    private var networkEnabled = false
    private var lastLocation: Location? = null
    /**
     * These mirror the latest fix, but the request bodies read the AppSession slots, not these
     * fields.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    private var accuracy = 0.0
    private var locationManager: LocationManager? = null
    /**
     * Holds the amount parsed by the last amountvalue call and keeps its old value when the field
     * is empty; the empty-amount check runs before the amountValue > 0 test, so a stale value is
     * never acted on.
     */
    private var amountValue  = 0
    private val minDistance: Long = 10 // in meters
    /**
     * Passed with minDistance to both requestLocationUpdates calls as the minimum interval, 60000
     * ms or 60 s, and minimum movement, 10 m, between updates.
     */
    private val minTime: Long = 60000

    /**
     * Back always goes to NPHomePage with backpage set to home, and finish drops this screen from
     * the back stack before the transition animation is applied.
     */
    override fun onBackPressed() {
        val i = Intent(this, NPHomePage::class.java)
        i.putExtra("backpage", "home")
        startActivity(i)
        finish()
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }

    /**
     * Holds STMSG from a successful bill request, shown in the confirmation dialog.
     */
    var cardInfo = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_npip_credit_card)
        val colorCode: String = AppSession.getColour()
        // AppSession.getColour must return a colour string that Color.parseColor accepts,
        // such as "#RRGGBB". Otherwise parseColor throws and the screen fails to open.
        val colorDrawable = ColorDrawable(Color.parseColor(colorCode))
        // supportActionBar!! throws if the activity theme provides no action bar.
        supportActionBar!!.setBackgroundDrawable(colorDrawable)

        submitButton = findViewById(R.id.npcreditsubmit_btn)
        cardNumberEdit = findViewById(R.id.np_etcreditcardno)
        mobileEdit = findViewById(R.id.np_etmobno)
        holderNameEdit = findViewById(R.id.np_etcredithname)
        amountEdit = findViewById(R.id.np_etamount)

        val appversion = AppSession.getLatitude()
        val gps_latitude = appversion

        // Location updates start only when both the latitude slot (read with getLatitude) and
        // the longitude slot (read with getLongitude) are empty. Once a fix has been stored in either
        // slot, later launches skip the permission check and reuse the stored values.
        if (gps_latitude.isEmpty()) {

            val apikey = AppSession.getLongitude()
            val gps_longtitude = apikey
            if (gps_longtitude.isEmpty()) {
                val permissions = arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                // The check returns Any, so the cast to Boolean is needed. If permission is
                // missing, the request is made with code 1, and onRequestPermissionsResult starts
                // the updates once it is granted.
                if (!(checkLocationPermissions(permissions) as Boolean)) {
                    ActivityCompat.requestPermissions(this, permissions, 1)
                } else {

                    startLocationUpdates()
                }
            }
        }

        // A tap only runs validation; the network request starts from amountvalue once every check
        // passes.
        submitButton!!.setOnClickListener {


            amountvalue()


        }
    }

    /**
     * With GPS off, only the settings dialog appears and neither provider is requested, even if
     * the network provider is on. With GPS on, network updates are requested first when that
     * provider is enabled, and its last known fix, if any, is stored at once. GPS updates follow
     * only if lastLocation is still null, so a cached network fix means only network updates run.
     * Any exception, such as a SecurityException when permission is absent, is printed and
     * otherwise ignored.
     */
    fun startLocationUpdates() {
        try {
            locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            gpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            networkEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            // isDistance simply mirrors networkEnabled.
            var isDistance = false

            if (networkEnabled) {
                isDistance = true
            }

            if (!gpsEnabled)  { showGpsSettingsDialog() }
            else {
                if (isDistance) {
                    locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance.toFloat(), this)
                    Log.d("Network", "Network")
                    if ((locationManager != null)) {
                        // getLastKnownLocation returns null when the provider has no cached fix;
                        // then nothing is stored until onLocationChanged delivers one.
                        lastLocation = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                        if ((lastLocation != null)
                        ) {
                            latitude = lastLocation!!.latitude
                            longitude = lastLocation!!.longitude
                            accuracy = lastLocation!!.accuracy.toDouble()
                            // The fix is stored across three AppSession slots: longitude in the
                            // longitude slot, latitude in the latitude slot and accuracy in the
                            // accuracy slot. The request bodies read LAT and LNG back from these
                            // same slots, so the pairing must stay in step with requestPaymentInfo
                            // and submitPayment.
                            AppSession.setLongitude(longitude.toString())
                            AppSession.setLatitude(latitude.toString())
                            AppSession.setAccuracy(accuracy.toString())
                        }
                    }
                }

                if (gpsEnabled) {
                    if ((lastLocation == null)) {
                        locationManager!!.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            minTime, minDistance.toFloat(), this
                        )
                        Log.d("GPS Enabled", "GPS Enabled")
                        if ((locationManager != null)) {
                            // Reached only when no network fix was found, for example with the
                            // network provider off or without a cached network fix.
                            lastLocation = locationManager!!.getLastKnownLocation(
                                LocationManager.GPS_PROVIDER
                            )
                            if ((lastLocation != null)
                            ) {
                                latitude = lastLocation!!.latitude
                                longitude = lastLocation!!.longitude
                                accuracy = lastLocation!!.accuracy.toDouble()
                                AppSession.setLongitude(longitude.toString())
                                AppSession.setLatitude(latitude.toString())
                                AppSession.setAccuracy(accuracy.toString())
                            }
                        }
                    }}}
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Returns false at the first permission not granted, so true needs both; below Lollipop it
     * returns true without checking. The Boolean is typed as Any, hence the cast in onCreate.
     */
    private fun checkLocationPermissions(permissions: Array<String>): Any {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }}} else return true

        return true
    }

    /**
     * Sends the bill request built from the current field text. On STCODE 0, STMSG becomes
     * cardInfo and is shown with the entered values, and only the positive button leads to
     * submitPayment. Any other STCODE shows STMSG as an error. getInt and getString throw a
     * JSONException if the key is absent.
     */
    private fun requestPaymentInfo() {

        // The field text is HTML-encoded, so characters like < or & cannot break the tags. LAT and
        // LNG are empty if no fix was ever stored.
        sendSoapRequest(
            "<REQTYPE>NPWAIPCCBR</REQTYPE><CCN>" + TextUtils.htmlEncode(cardNumberEdit!!.getText()
                .toString()) + "</CCN>" + "<CCNM>" + TextUtils.htmlEncode(holderNameEdit!!.getText()
                .toString()) + "</CCNM>" + "<CMOBNO>" + TextUtils.htmlEncode(mobileEdit!!.getText()
                .toString()) + "</CMOBNO>" + "<AMT>" + TextUtils.htmlEncode(amountEdit!!.getText()
                .toString()) + "</AMT><LAT>" + AppSession.getLatitude() +"</LAT><LNG>" + AppSession.getLongitude() + "</LNG>"
            , "NPWA_IPCCBillRequest",
            "AppService.asmx",
            this,
            object : JsonCallback {
                override fun onJsonResponse(jsonObject: JSONObject) {
                    super.onJsonResponse(jsonObject)
                    // For example, STCODE 0 opens the confirmation dialog, while 1 or -1 both take
                    // the error branch; the progress dialog is hidden in either branch.
                    if (jsonObject.getInt("STCODE") == 0) {
                        hideProgressDialog()
                        cardInfo = jsonObject.getString("STMSG")

                        AwesomeInfoDialog(this@NPIPCreditCardActivity).setTitle(AppSession.getAppName())
                            .setMessage(
                                "Card Info : $cardInfo\nCard No : ${cardNumberEdit!!.text}\nName : ${holderNameEdit!!.text}\nMobile No : ${mobileEdit!!.text}\nAmount : ${amountEdit!!.text}"
                            )
                            .setColoredCircle(R.color.dialogInfoBackgroundColor)
                            .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                            .setCancelable(true)
                            .setPositiveButtonText(getString(R.string.dialog_yes_button))
                            .setNegativeButtonText(getString(R.string.dialog_no_button))
                            .setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                            .setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                            .setPositiveButtonTextColor(R.color.white)
                            .setNegativeButtonTextColor(R.color.white)
                            .setPositiveButtonClick {
                                // submitPayment reads the fields again at tap time, so it sends
                                // whatever they hold then, not a copy taken at the bill request.
                                submitPayment()
                            }
                            .setNegativeButtonClick {

                            }
                            .show()
                    } else {
                        hideProgressDialog()
                        showAlertDialog(
                            this@NPIPCreditCardActivity,
                            jsonObject.getString("STMSG"),
                            R.drawable.nperror
                        )
                    }
                }
            }
        )
    }

    /**
     * Uses the same tags and encoding as requestPaymentInfo, with REQTYPE NPWAIPCCBP and method
     * NPWA_IPCCBillPayment, so a field added to one body needs adding to the other.
     */
    private fun submitPayment() {
        sendSoapRequest(
            "<REQTYPE>NPWAIPCCBP</REQTYPE><CCN>" + TextUtils.htmlEncode(cardNumberEdit!!.getText()
                .toString()) + "</CCN>" + "<CCNM>" + TextUtils.htmlEncode(holderNameEdit!!.getText()
                .toString()) + "</CCNM>" + "<CMOBNO>" + TextUtils.htmlEncode(mobileEdit!!.getText()
                .toString()) + "</CMOBNO>" + "<AMT>" + TextUtils.htmlEncode(amountEdit!!.getText()
                .toString()) + "</AMT><LAT>" + AppSession.getLatitude() +"</LAT><LNG>" + AppSession.getLongitude() + "</LNG>"
            , "NPWA_IPCCBillPayment",
            "AppService.asmx",
            this,
            object : JsonCallback {
                override fun onJsonResponse(jsonObject: JSONObject) {
                    super.onJsonResponse(jsonObject)
                    if (jsonObject.getInt("STCODE") == 0) {
                        hideProgressDialog()
                        showAlertDialog(
                            this@NPIPCreditCardActivity,
                            jsonObject.getString("STMSG"),
                            R.drawable.npsuccess
                        )
                        // Fields are cleared only on success, so a failed payment keeps the
                        // entries for another try. amountValue is not reset, but the next
                        // validation stops at the empty-amount check first.
                        cardNumberEdit!!.setText("")
                        holderNameEdit!!.setText("")
                        amountEdit!!.setText("")
                        mobileEdit!!.setText("")
                    } else {
                        hideProgressDialog()
                        showAlertDialog(
                            this@NPIPCreditCardActivity,
                            jsonObject.getString("STMSG"),
                            R.drawable.nperror
                        )
                    }
                }
            }
        )
    }

// Validates the form fields and requests the bill details when they are valid
fun amountvalue(){
    // A non-empty amount that is not a whole number in Int range, such as "12.5", counts as 0 and
    // gets the correct-amount message.
    if (amountEdit!!.getText().toString().length != 0) {
        amountValue = amountEdit!!.getText().toString().toIntOrNull() ?: 0
    }
    // Checks run top to bottom and only the first failure is shown. Example: card "4111" has 4
    // characters and fails the length-15 check before the name is looked at.
    if ((cardNumberEdit!!.getText().toString().length == 0)) {
        showAlertDialog(
            this,
            resources.getString(R.string.npplsentercradno),
            R.drawable.nperror
        )
    } else if (cardNumberEdit!!.getText().toString().length < 15) {
        showAlertDialog(
            this,
            resources.getString(R.string.npplsentercradnolength),
            R.drawable.nperror
        )

    } else if ((holderNameEdit!!.getText().toString().length == 0)) {

        showAlertDialog(
            this,
            resources.getString(R.string.np_plsentercradholdername),
            R.drawable.nperror
        )
    } else if (holderNameEdit!!.getText().toString().length < 3) {
        // A 1- or 2-character name such as "Al" gets the same message as an empty one.
        showAlertDialog(
            this,
            resources.getString(R.string.np_plsentercradholdername),
            R.drawable.nperror
        )
    } else if ((mobileEdit!!.getText().toString().length == 0)) {
        // The mobile number is only checked for being empty, with no length or format rule.
        showAlertDialog(
            this,
            resources.getString(R.string.plsentermobileno),
            R.drawable.nperror
        )

    } else if ((amountEdit!!.getText().toString().length == 0)) {

        showAlertDialog(
            this,
            resources.getString(R.string.nppls_amt),
            R.drawable.nperror
        )
    } else if (amountValue > 0) {

        // Reached only with every field filled and the amount parsed above zero; "0" or "-5" fall
        // to the else branch.
        requestPaymentInfo()
    } else {

        showAlertDialog(
            this,
            resources.getString(R.string.np_plsentercrectamnt),
            R.drawable.nperror
        )

    }
}

    /**
     * The Settings button opens the system location settings. This class does not check GPS again
     * when the user returns, so updates start only on a later startLocationUpdates call, such as
     * from a new onCreate.
     */
    fun showGpsSettingsDialog(){

        val alertDialogBuilder = AlertDialog.Builder(this)

        // Setting Dialog Title
        alertDialogBuilder.setTitle("GPS settings")

        // Setting Dialog Message
        alertDialogBuilder.setMessage("GPS is not enabled. Do you want to go to settings menu?")

        // On pressing Settings button
        alertDialogBuilder.setPositiveButton("Settings") { dialog, which ->
            val intent =
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(intent)
        }

        // on pressing cancel button
        alertDialogBuilder.setNegativeButton("Cancel") { dialog, which -> dialog.cancel() }

        // Showing Alert Message
        alertDialogBuilder.show()
    }

    /**
     * Request code 1 matches the request in onCreate, and every requested permission must be
     * granted. If only part is granted or the prompt is dismissed with empty results, no updates
     * start and LAT and LNG stay empty.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            startLocationUpdates()
        }
    }

    override fun onDestroy() {
        // The updates requested in startLocationUpdates end with the screen.
        locationManager?.removeUpdates(this)
        super.onDestroy()
    }

    override fun onFlushComplete(requestCode: Int) {
        super.onFlushComplete(requestCode)
    }

    /**
     * Called by the providers registered in startLocationUpdates, paced by the minTime and
     * minDistance given there. Each fix overwrites the previously stored values.
     */
    override fun onLocationChanged(location: Location) {
        latitude = location.altitude
        latitude = location.latitude
        longitude = location.longitude
        accuracy = location.accuracy.toDouble()
        // The new fix goes to the same three session slots as in startLocationUpdates.
        AppSession.setLongitude(longitude.toString())
        AppSession.setLatitude(latitude.toString())
        AppSession.setAccuracy(accuracy.toString())}

    /**
     * This and the remaining overrides only call the default implementations and add no behaviour.
     */
    override fun onLocationChanged(locations: List<Location>) {
        super.onLocationChanged(locations)
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
        super.onPointerCaptureChanged(hasCapture)
    }

    override fun onProviderDisabled(provider: String) {
        super.onProviderDisabled(provider)
    }

    override fun onProviderEnabled(provider: String) {
        super.onProviderEnabled(provider)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        super.onStatusChanged(provider, status, extras)
    }
}
