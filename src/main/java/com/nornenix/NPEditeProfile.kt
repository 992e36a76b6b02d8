/*
 * Loads an agent's profile into an edit form and sends changes back to the server. On creation it
 * fetches the agent's details through a SOAP request, fills the form from the JSON reply and, when
 * the KYC status is "1", hides the KYC and update buttons and disables several fields and the
 * state spinner. The KYC button opens a dialog with four proof image slots; tapping one stores the
 * slot name in check and offers camera or gallery, and onActivityResult decodes the returned image
 * into that slot's view and its Base64 string field. The update button checks five required
 * fields, then builds one XML request from the form, the state ID of the spinner's choice and the
 * four Base64 strings, and UpdateInfo handles the reply. Back navigation closes the server session
 * first when one is open.
 */
package com.nornenix

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Criteria
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.nornenix.adapter.StringFilterAdapter
import com.nornenix.callback.JsonCallback
import com.nornenix.model.AppSession
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import java.util.HashMap
import org.json.JSONObject

class NPEditeProfile : MainActivity() {
    /**
     * Date last shown or picked for the date-of-birth field. month is kept 1-based: onCreate adds
     * 1 to Calendar.MONTH, the picker listener adds 1 to selectedMonth, and the dob click handler
     * subtracts 1 again when it opens DatePickerDialog. Picking the third month arrives as
     * selectedMonth 2, is stored as 3, and is passed back as 2 the next time the picker opens.
     */
    private var year = 0
    private var day = 0
    private var month = 0
    private var lastName: String? = null
    /**
     * Maps each state name shown in the spinner to the state ID sent to the server. onCreate fills
     * it from two resource arrays matched by index, and the update button uses it to turn the
     * selected name back into the STTID value.
     */
    private var spinner_review: HashMap<String?, String?>? = null
    /**
     * Image views of the KYC dialog that was opened last. The KYC button handler reassigns all
     * four on every tap, so onActivityResult draws into the views of the newest dialog.
     */
    private var ivProof_pancard: ImageView? = null
    private var ivProofAadhaarcardback: ImageView? = null
    private var ivProofAadhaarcard: ImageView? = null
    private var ivProofshop: ImageView? = null
    private var spinnerState: Spinner? = null
    private var bitmap_panCard: Bitmap? = null
    private var bitmap_aadhar: Bitmap? = null
    private var bitmap_aadharback: Bitmap? = null
    private var bitmap_shop: Bitmap? = null
    /**
     * Profile values filled by AgentInfo from the server reply. The update button overwrites most
     * of them from the form before it builds the request; city has no form field, so the update
     * sends back the value last received.
     */
    private var fname: String = ""
    private var agentname: String = ""
    private var address1: String = ""
    /**
     * Only the value "1" locks the form in AgentInfo; any other value leaves the KYC and update
     * buttons visible.
     */
    private var kycStatus: String = ""
    private var kycStatusMsg: String = ""
    private var email: String = ""
    private var panname: String = ""
    private  var pandob: String=""

    private var aadharnumber: String = ""
    private var pancardnumber: String = ""
    private var picode: String = ""
    private  var agentcode :String=""
    private var number: String = ""
    private var address: String = ""
    private var state: String = ""
    private var city: String = ""
    /**
     * Names the image slot the next picker or camera result belongs to: "pancard", "aadhar",
     * "aadharback" or "shop". It is set by a slot's click listener just before the chooser opens,
     * and onActivityResult compares it against each name to pick the target view and encoded
     * field.
     */
    private var check: String = ""
    /**
     * Base64 strings of the chosen proof images, one per slot, written by onActivityResult and
     * placed in the update request without escaping. Base64 output uses only letters, digits, '+',
     * '/', '=' and line breaks, none of which need XML escaping. A slot keeps its last value until
     * a new image for it is decoded.
     */
    private var encoded_panCard: String = ""
    private var encoded_aadhar: String = ""
    private var encoded_Aadhaarback: String = ""
    private var encoded_shop: String = ""
    /**
     * Request code for the capture intent started in imagepickerandcamera and matched in
     * onActivityResult; onRequestPermissionsResult also has a branch for it.
     */
    private val CAMERA_REQUEST = 100
    /** The file the camera saves its photo to, read back by [cameraPhoto]. */
    private var cameraFile: File? = null
    /**
     * Request code used by requestCameraPermission; a granted answer to it opens the gallery
     * through selectFile.
     */
    private val STORAGE_REQUEST = 200

    /**
     * Ends the screen with RESULT_OK and a result intent carrying getStatusMessage() under "msg"
     * and the session ID under "Sertype", so the calling activity can read both when this one
     * returns. It runs from the session-close reply in onBackPresseded, after the server has
     * answered.
     */
    private fun CloseSession() {
        val returnIntent: Intent = Intent()
        returnIntent.putExtra("msg", getStatusMessage())
        returnIntent.putExtra("Sertype", AppSession.getSessionId())
        setResult(RESULT_OK, returnIntent)
        finish()
        super.onBackPressed()


    }

    fun setCameraPermissions(permissions: Array<String>) {
        // Camera permissions are accepted but not kept.
    }
    /**
     * Holds a single permission name; requestCameraPermission asks for it, and the STORAGE_REQUEST
     * branch of onRequestPermissionsResult reads its one result.
     */
    lateinit var storagePermission: Array<String>

    /**
     * Asks for all six permissions in one request whenever hasPermissions finds any of them not
     * granted. Request code 1 matches no branch in onRequestPermissionsResult, so the answer only
     * leads to logLocation there.
     */
    fun requestStoragePermissions() {
         val  permissions= arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
             Manifest.permission.READ_EXTERNAL_STORAGE,
             Manifest.permission.READ_MEDIA_IMAGES,
             Manifest.permission.CAMERA,
             Manifest.permission.READ_MEDIA_AUDIO,
             Manifest.permission.READ_MEDIA_VIDEO
        )
        val hasPermission =  hasPermissions(this, permissions)
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this, permissions, 1)
        }
    }

    /**
     * Same check and request as requestStoragePermissions, with the list in another order. The
     * image slot listeners call it and then open the chooser at once, without waiting for the
     * answer.
     */
    private fun requestMediaPermissions() {
        val  permissions= arrayOf(
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO
        )
        val hasPermission =  hasPermissions(this, permissions)
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this, permissions, 1)
        }
    }

    /**
     * Opens the system picker over the shared image collection with request code 1, the code that
     * the first block of onActivityResult handles; the picked item comes back as a URI in
     * data.data.
     */
    private fun selectFile() {

        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(pickIntent, 1)

    }

    /**
     * Requests whatever storagePermission holds, under STORAGE_REQUEST. The gallery option calls
     * it when hasImagePermission is false, and a grant then opens the picker from
     * onRequestPermissionsResult, so the user does not have to tap Gallery again.
     */
    private fun requestCameraPermission() {
        requestPermissions(storagePermission, STORAGE_REQUEST)

    }

         /**
          * Sends the fixed agent-info request, which carries no parameters, and hands the JSON
          * reply to AgentInfo. onCreate calls it only after spinnerState and its adapter are set,
          * which AgentInfo relies on when it selects the state.
          */
         private fun getAgentInfo() {
            val context: Context = this@NPEditeProfile
            val xmlString = "<WAREQ><REQTYPE>NPWAGAI</REQTYPE></WAREQ>"
            try {
                sendSoapRequest(xmlString,"NPWA_GetAgentInfo", "AppService.asmx", context,object : JsonCallback {
                    override fun onJsonResponse(response:JSONObject) {
                        super.onJsonResponse(response)
                        AgentInfo(response)

                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    /**
     * A reply whose STCODE is "0" carries the profile as an object under STMSG; any other code
     * carries an error text under STMSG, shown with the error icon. Each getString throws
     * JSONException when its key is absent, and the single catch at the end then skips everything
     * after that key. A reply missing PANNO therefore leaves pancardnumber and every later field,
     * the whole form and the KYC lock as they were, and a reply with no STCODE shows nothing.
     */
    private  fun AgentInfo (json: JSONObject){
        try{
            if (json.getString("STCODE") == "0") {
                val jsonObject = json.getJSONObject("STMSG")
                fname = jsonObject.getString("FRNM")
                agentcode =jsonObject.getString("AGTCD")
                agentname = jsonObject.getString("AGTNM")
                number = jsonObject.getString("MOBNO")
                address = jsonObject.getString("ADD")
                state = jsonObject.getString("STTID")
                city = jsonObject.getString("CITY")
                picode = jsonObject.getString("PINCD")
                pancardnumber = jsonObject.getString("PANNO")
                aadharnumber = jsonObject.getString("ADRNO")
                // The STATUS value is read and dropped, but the key is still required: a missing
                // STATUS throws like the others and stops the method here.
                jsonObject.getString("STATUS")
                kycStatus = jsonObject.getString("KYCST")
                kycStatusMsg = jsonObject.getString("KYCSTMSG")
                email=jsonObject.getString("EMLID")
                panname=jsonObject.getString("PANNM")
                pandob=jsonObject.getString("PANDOB")

                // The form is filled from the values just read. The date-of-birth view is a
                // TextView set the same way as the EditTexts, and the agent code and mobile number
                // fields are shown but not read back by the update button.
                val   edtfname =findViewById<EditText>(R.id.npeditpro_fname)
                edtfname.setText(fname)
                val   edtagentname =findViewById<EditText>(R.id.npeditpro_agentname)
                edtagentname.setText(agentname)
                val   edtagentcode =findViewById<EditText>(R.id.npeditpro_agentcode)
                edtagentcode.setText(agentcode)

                val   edtaddress1  =findViewById<EditText>(R.id.npeditpro_address1)
                edtaddress1.setText(address)

                val   edtagentnumb  =findViewById<EditText>(R.id.npet_walletmobile)
                edtagentnumb.setText(number)


                val   edtpancardnumber  =findViewById<EditText>(R.id.edt_nppancard)
                edtpancardnumber.setText(pancardnumber)

                val   edtadharnumber  =findViewById<EditText>(R.id.edt_npaadharno)
                edtadharnumber.setText(aadharnumber)

                val   edtpanpincod  =findViewById<EditText>(R.id.edt_nppincode)
                edtpanpincod.setText(picode)

                val   edtemailid   =findViewById<EditText>(R.id.npedt_emailiD)
                edtemailid.setText(email)
                val   edtpancardname   =findViewById<EditText>(R.id.npedt_pancardname)
                edtpancardname.setText(panname)

                val   dobpan   =findViewById<TextView>(R.id.npedt_dobpan)
                dobpan.setText(pandob)

                // Status "1" shows the status message with the success icon and locks the form:
                // both buttons are removed from the layout with GONE, and the listed fields and
                // the state spinner are disabled. With both buttons gone, neither the proof dialog
                // nor the update request can be reached again on this screen.
                if (kycStatus == "1") {

                    if (kycStatus != "") {
                        showAlertDialog(this@NPEditeProfile, kycStatusMsg, R.drawable.npsuccess)
                    }
                    val    btnkyc  =findViewById<Button>(R.id.npbtn_kyc)
                    btnkyc.visibility = View.GONE
                    val    btnupdate  =findViewById<Button>(R.id.btn_npeditpro)
                    btnupdate.visibility = View.GONE
                    val   edtst_fname    =findViewById<EditText>(R.id.npeditpro_fname)
                    edtst_fname.isEnabled = false
                    val   edtst_agentname    =findViewById<EditText>(R.id.npeditpro_agentname)
                    edtst_agentname.isEnabled = false
                    val   edtst_agentcode    =findViewById<EditText>(R.id.npeditpro_agentcode)
                    edtst_agentcode.isEnabled = false
                    val   edtst_address1    =findViewById<EditText>(R.id.npeditpro_address1)
                    edtst_address1.isEnabled = false
                    val   edtst_mobilenumber    =findViewById<EditText>(R.id.npet_walletmobile)
                    edtst_mobilenumber.isEnabled= false
                    val   edtst_pancardnumber=findViewById<EditText>(R.id.edt_nppancard)
                    edtst_pancardnumber.isEnabled= false
                    val   edtst_adharnumber    =findViewById<EditText>(R.id.edt_npaadharno)
                    edtst_adharnumber.isEnabled = false
                    val   edtst_pancode    =findViewById<EditText>(R.id.edt_nppincode)
                    edtst_pancode.isEnabled = false
                    spinnerState!!.isEnabled = false
                } else {
                    // Any other status shows its message with the error icon unless the status is
                    // empty, and makes both buttons visible, so a profile without a KYC status can
                    // still be edited and submitted.
                    if (kycStatus != "") {
                        showAlertDialog(this@NPEditeProfile, kycStatusMsg, R.drawable.nperror)
                    }
                    val    btnkyc  =findViewById<Button>(R.id.npbtn_kyc)
                    btnkyc.visibility = View.VISIBLE
                    val    btnupdate  =findViewById<Button>(R.id.btn_npeditpro)
                    btnupdate.visibility = View.VISIBLE

                }

                // STTID is used as a position in the spinner, whose list holds npstateOption in
                // resource order: "0" selects the first entry and "5" the sixth. A value that is
                // not an integer throws NumberFormatException, caught below after the form is
                // already filled and the lock applied.
                spinnerState!!.setSelection(state.toInt())
            } else {
                showAlertDialog(this@NPEditeProfile, json.getString("STMSG"), R.drawable.nperror)
            }
        }
        catch (e:Exception){
            e.printStackTrace()
        }

    }
    /**
     * Writes the size straight into the view's existing layout params, so the numbers are pixels,
     * not dp, and the view must already have layout params, as views inflated from a layout do.
     * FIT_XY then stretches the bitmap to fill both sides without keeping its aspect ratio, so a
     * 400 by 400 photo in a 200 by 150 slot is squeezed more in height than in width.
     */
    private fun resizeImageView(width: Int, height: Int, imageView: ImageView) {
        imageView.layoutParams.height = height
        imageView.layoutParams.width = width
        imageView.scaleType = ImageView.ScaleType.FIT_XY
    }

         /**
          * Handles the update reply. STCODE "0" hides the progress dialog and shows STMSG in a
          * dialog that back and outside taps cannot close, so the user must press OK. Any other
          * code hides the progress dialog and shows STMSG as an error. If STCODE is missing,
          * nothing is hidden or shown and the exception is only printed.
          */
         private fun UpdateInfo(json: JSONObject ) {
            try {
                if (json.getString("STCODE") == "0") {
                    hideProgressDialog()
                    val alertDialog =
                        androidx.appcompat.app.AlertDialog.Builder(this@NPEditeProfile) //alert is bulider class in android to show dialog box
                    alertDialog.setTitle(R.string.app_name) // set the title of the dialog
                    alertDialog.setMessage(json.getString("STMSG")) // set the message of the dialog
                    alertDialog.setPositiveButton(
                        "OK",
                        { _, _ ->
                            finish()
                            val homepage = Intent(this@NPEditeProfile, NPHomePage::class.java)
                             homepage.putExtra("backpage", "home")
                            startActivity(homepage)
                            overridePendingTransition(AnimResources.pull_in_right, AnimResources.push_out_left)})
                    alertDialog.setCancelable(false)
                    alertDialog.show() //to show the dialog box

                } else {
                    hideProgressDialog()
                    showAlertDialog(
                        this@NPEditeProfile, json.getString("STMSG"),
                        R.drawable.nperror
                    )
                }
            } catch (e: Exception) {

                e.printStackTrace()
            }
        }

      /**
       * With session handling enabled and a non-empty session ID, back sends the session-close
       * request and leaves the screen open until its reply arrives, when CloseSession returns
       * RESULT_OK to the caller. Otherwise the default back handling runs and NPHomePage is
       * started with the pull_in_left and push_out_right animations.
       */
      private  fun onBackPresseded()
        {
            if (AppSession.isEnabled() && AppSession.getSessionId() != ""){

                sendSoapRequest("<REQTYPE>NPWASC</REQTYPE>", "NPWA_SessionClose", "AppService.asmx", this@NPEditeProfile, object : JsonCallback {
                        override fun onJsonResponse(json: JSONObject) {
                            super.onJsonResponse(json)
                            CloseSession()
                        }
                    })
            }
            else {
                   super.onBackPressed()
                   startActivity(Intent(this@NPEditeProfile, NPHomePage::class.java))
                overridePendingTransition(
                    AnimResources.pull_in_left,
                    AnimResources.push_out_right
                )
            }

        }


    /**
     * Builds the screen in a fixed order: colour, spinner data, permissions, adapter, then the
     * profile request, so that AgentInfo finds the spinner ready. The click listeners for the KYC
     * button, the date field and the update button are set afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_npediteprofile)

        // The action bar takes its colour from the session's colour string. Color.parseColor
        // expects forms such as "#RRGGBB" and throws IllegalArgumentException for text it cannot
        // read, and supportActionBar!! throws when the theme has no action bar; either one stops
        // onCreate here.
        val colord = Color.parseColor(AppSession.getColour())
        val color = ColorDrawable(colord)
        supportActionBar!!.setBackgroundDrawable(color)
        // npstateOption holds the names shown in the spinner and npstateID the IDs sent to the
        // server, matched by index, so name a maps to ID a. The ID array must be at least as long
        // as the name array or the loop throws ArrayIndexOutOfBoundsException, and a repeated name
        // keeps only the ID of its last occurrence.
        val spinner_Stateoptions = getResources().getStringArray(IdResources.npstateOption)
        val spinner_template= getResources().getStringArray(IdResources.npstateID)
        //cretae a new spinner list items
        spinner_review = HashMap()
        spinnerState = findViewById<Spinner>(R.id.sp_npState)
        // The spinner list copies the names in resource order, which is why AgentInfo can select a
        // state by its numeric position.
        val spinnerList = java.util.ArrayList(listOf(*spinner_Stateoptions))
        for (a in spinner_Stateoptions.indices) {
            spinner_review!![spinner_Stateoptions[a]] = spinner_template[a]
        }

        //request camera permission and storage permission
        val  permissions= arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO
        )
        // Permissions are requested once at start-up when any of the six is missing. The answer
        // comes back with code 1, which only leads to logLocation in onRequestPermissionsResult.
        val hasPermission =  hasPermissions(this, permissions)
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this, permissions, 1)
        }
        // The adapter gets the row layout, the desc text view and the names. It is attached before
        // getAgentInfo so that the selection made from the reply has items to choose from.
        val spinneradapter_State = StringFilterAdapter( this, R.layout.np_listview_raw, R.id.desc, spinnerList )
        spinnerState!!.setAdapter(spinneradapter_State)
        getAgentInfo()

      // Each tap builds a new proof dialog and points the four ImageView fields at its views, so
      // the views of any earlier dialog stop receiving results. The Base64 strings stay in the
      // encoded fields across dialogs and are sent only by the update button.
      val btnkyc= findViewById<Button>(R.id.npbtn_kyc)
        btnkyc.setOnClickListener {
                val dialog = Dialog(this, R.style.NPDialogAnimation)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.np_kycupadte)
                ivProof_pancard = dialog.findViewById<ImageView>(R.id.proof_nppancard_image)
                ivProofAadhaarcardback =
                    dialog.findViewById<ImageView>(R.id.proof_npaadhaarcardback_image)
                ivProofAadhaarcard =
                    dialog.findViewById<ImageView>(R.id.proof_npaadhaarcard_image)
                ivProofshop = dialog.findViewById<ImageView>(R.id.proof_npshop2_image)
                val btnSubmit: Button = dialog.findViewById<Button>(R.id.btn_sumbit)
                val  permissions= arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO
                )
                // The permission check runs again on every tap, so while any of the six is missing
                // a new request is sent each time the dialog opens.
                val hasPermission =  hasPermissions(this, permissions)
                if (!hasPermission) {
                    ActivityCompat.requestPermissions(this, permissions, 1)
                }
                setCameraPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                // storagePermission is set here, so the gallery path that needs it only works
                // after this button has been tapped once. It is the permission that
                // hasImagePermission checks from Android 13 on, the storage one before.
                storagePermission = arrayOf(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.WRITE_EXTERNAL_STORAGE)

                if (bitmap_panCard !== null) {
                    requestStoragePermissions()
                    ivProof_pancard!!.setImageBitmap(bitmap_panCard)
                    resizeImageView(350, 200, ivProof_pancard!!)
                }
                if (bitmap_aadharback !== null) {
                    requestStoragePermissions()
                    ivProofAadhaarcardback!!.setImageBitmap(bitmap_aadharback)
                    resizeImageView(350, 200, ivProofAadhaarcardback!!)
                }
                if (bitmap_aadhar !== null) {
                    requestStoragePermissions()
                    ivProofAadhaarcard!!.setImageBitmap(bitmap_aadhar)
                    resizeImageView(350, 200, ivProofAadhaarcard!!)
                }
                if (bitmap_shop !== null) {
                    requestStoragePermissions()
                    ivProofshop!!.setImageBitmap(bitmap_shop)
                    resizeImageView(350, 200, ivProofshop!!)
                }
                // Submit only closes the dialog. The picked images already sit in the encoded
                // fields, and nothing goes to the server until the update button on the main form
                // is pressed.
                btnSubmit.setOnClickListener { dialog.dismiss() }
                // Each slot's listener records its slot in check before it opens the chooser.
                // onActivityResult reads check to choose the target view and field, so only the
                // slot tapped last gets the next result.
                ivProof_pancard!!.setOnClickListener {
                    requestMediaPermissions()
                    check = "pancard"
                    imagepickerandcamera()
                }
                ivProofAadhaarcard!!.setOnClickListener {
                    requestMediaPermissions()
                    check = "aadhar"
                    imagepickerandcamera()
                }
                ivProofAadhaarcardback!!.setOnClickListener {
                    requestMediaPermissions()
                    check = "aadharback"
                    imagepickerandcamera()
                }
                ivProofshop!!.setOnClickListener {
                    requestMediaPermissions()
                    check = "shop"
                    imagepickerandcamera()
                }
                dialog.show()


        }
        // The date starts as today with a 1-based month. Only the picker changes it; the date text
        // that AgentInfo puts in the field is never parsed, so the picker opens at today until the
        // user picks a date.
        val calendar= Calendar.getInstance()
        year = calendar[Calendar.YEAR]
        month = calendar[Calendar.MONTH] + 1
        day = calendar[Calendar.DAY_OF_MONTH]
        val datePickerListener =
            DatePickerDialog.OnDateSetListener { view, selectedYear, selectedMonth, selectedDay ->
                day = selectedDay
                // The text is written as day/month/year without zero padding: day 5 in the third
                // month gives "5/3/" followed by the year.
                month = selectedMonth + 1
                year = selectedYear
                val edt_dobpan = findViewById<TextView>(R.id.npedt_dobpan)
                edt_dobpan.setText("$day/$month/$year")
            }
        val startDate = "$day/$month/$year"
        val endDate = "$day/$month/$year"
        val dob = findViewById<TextView>(R.id.npedt_dobpan)
        // month - 1 turns the 1-based month kept here back into the 0-based month that
        // DatePickerDialog expects.
        dob.setOnClickListener {
            DatePickerDialog(
                this, datePickerListener, year, month - 1, day
            ).show()

        }
        // The update reads the editable values from the form at tap time, overwriting what
        // AgentInfo stored, and only then validates them.
        val btnUpdate = findViewById<Button>(R.id.btn_npeditpro)
        btnUpdate.setOnClickListener {

            val npeditproFname = findViewById<EditText>(R.id.npeditpro_fname)
            fname = npeditproFname.text.toString()
            val npeditproAgentname =  findViewById<EditText>(R.id.npeditpro_agentname)
            agentname = npeditproAgentname.text.toString()
            val npeditproLname = findViewById<EditText>(R.id.npeditpro_lname)
            lastName = npeditproLname.text.toString()
            val npeditproAddress1 = findViewById<EditText>(R.id.npeditpro_address1)
            address1 = npeditproAddress1.text.toString()

            val npletAadharno =findViewById<EditText>(R.id.edt_npaadharno)
            aadharnumber = npletAadharno.text.toString()
            val npletPancard = findViewById<EditText>(R.id.edt_nppancard)
            pancardnumber = npletPancard.text.toString()
            val npletPincode = findViewById<EditText>(R.id.edt_nppincode)
            picode = npletPincode.text.toString()
            val npemailid = findViewById<EditText>(R.id.npedt_emailiD)
            email= npemailid.text.toString()
            val pannamee= findViewById<EditText>(R.id.npedt_pancardname)
             panname= pannamee.text.toString()
            val dobpan= findViewById<TextView>(R.id.npedt_dobpan)
            pandob = dobpan.text.toString()



            // Required fields are checked in this order: fname, address, email, panname and date
            // of birth. The first empty one shows its own message and stops the update. Only the
            // empty string fails, so a single space passes, and the other fields may be left
            // empty.
            if (fname != "") {
                if (address1 != "") {
                    if (email != "") {
                        if (panname != "") {
                            if (pandob != "") {

                                // The selected spinner name is turned back into its ID through
                                // spinner_review. The map and the list are built from the same
                                // names, so each selectable name has an entry.
                                val spinnerss=findViewById<Spinner>(R.id.sp_npState)
                                val itemOne = spinnerss.selectedItem.toString()
                                val states_id = spinner_review!![itemOne]
                                // city is not read from the form; the value received in AgentInfo
                                // is sent back. states_id comes from the resource array and is
                                // inserted without escaping.
                                try {
                                    // Text values are XML-escaped before being placed in the request.
                                    val xmlString_Submit_BasicInfo =
                                        "<WAREQ><REQTYPE>NPWAUAI</REQTYPE><AGTNM>" + TextUtils.htmlEncode(agentname) + "</AGTNM><ADD>" + TextUtils.htmlEncode(address1) + "</ADD><STTID>" + states_id + "" +
                                                "</STTID><CITY>" + TextUtils.htmlEncode(city) + "" +
                                                "</CITY><PINCD>" + TextUtils.htmlEncode(picode) + "" +
                                                "</PINCD><PANNO>" + TextUtils.htmlEncode(pancardnumber) + "" +
                                                "</PANNO><ADRNO>" + TextUtils.htmlEncode(aadharnumber) + "" +
                                                "</ADRNO><PANIF>" + encoded_panCard + "" +
                                                "</PANIF><ADRFRTIF>" + encoded_aadhar + "" +
                                                "</ADRFRTIF><ADRBCKIF>" + encoded_Aadhaarback + "" +
                                                "</ADRBCKIF><SHPIF>" + encoded_shop + "</SHPIF><EMLID>" + TextUtils.htmlEncode(email) + "</EMLID><PANNM>"+TextUtils.htmlEncode(panname)+"</PANNM><PANDOB>"+TextUtils.htmlEncode(pandob)+"</PANDOB></WAREQ>"
                                    // The request carries the whole profile and all four image
                                    // strings on every update; a slot with no picked image sends
                                    // the field's initial value. The reply goes to UpdateInfo.
                                    try {
                                        sendSoapRequest(xmlString_Submit_BasicInfo,"NPWA_UpdateAgentInfo", "AppService.asmx", this@NPEditeProfile,object : JsonCallback {
                                                    override fun onJsonResponse(json:JSONObject) {
                                                        super.onJsonResponse(json)
                                                        UpdateInfo(json)
                                                    }
                                                })
                                    } catch (e: java.lang.Exception) {
                                        e.printStackTrace()
                                    }


                                }catch (e:java.lang.Exception){
                                    e.printStackTrace()
                                }
                            }else{
                                showAlertDialog(
                                    this@NPEditeProfile,
                                    getResources().getString(R.string.plsenterdobpancard),
                                    R.drawable.nperror
                                )
                                val edt_address1 = findViewById<EditText>(R.id.npeditpro_address1)
                                edt_address1.requestFocus()

                            }
                        }else{
                            showAlertDialog(
                                this@NPEditeProfile,
                                getResources().getString(R.string.plsenterpancardnm),
                                R.drawable.nperror
                            )
                            val edt_address1 = findViewById<EditText>(R.id.npeditpro_address1)
                            edt_address1.requestFocus()

                        }
                    }else{
                        showAlertDialog(
                            this@NPEditeProfile,
                            getResources().getString(R.string.plsenteremaild),
                            R.drawable.nperror
                        )
                        val edt_address1 = findViewById<EditText>(R.id.npeditpro_address1)
                        edt_address1.requestFocus()

                    }
                } else {
                    showAlertDialog(
                        this@NPEditeProfile,
                        getResources().getString(R.string.plsenteradres),
                        R.drawable.nperror
                    )
                    val edt_address1 = findViewById<EditText>(R.id.npeditpro_address1)
                    edt_address1.requestFocus()
                }

            } else {
                showAlertDialog(
                    this@NPEditeProfile,
                    getResources().getString(R.string.plsenterfname),
                    R.drawable.nperror
                )
                val edt_fname = findViewById<EditText>(R.id.npeditpro_fname)
                edt_fname.requestFocus()

            }

        }





    }



    /**
     * Shows a two-item chooser whose item index drives the when below: 0 is Camera and 1 is
     * Gallery, so reordering option changes which branch each item runs. Each branch ends by
     * starting an activity or asking for a permission, and the answer comes back through
     * onActivityResult or onRequestPermissionsResult, routed by check.
     */
    private fun imagepickerandcamera() {
        val option = arrayOf<CharSequence>("Camera", "Gallery")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Pick Image From")
        builder.setItems(
            option
        ) { dialog, which ->
            when (which) {
                // The camera needs its permission first; once granted, Camera is picked again.
                0 -> if (!hasPermissions(this, arrayOf(Manifest.permission.CAMERA))) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
                } else {

                    // The camera saves the photo at full size to this file, through the app's
                    // file provider.
                    val imagepath = File(
                        getExternalFilesDir(
                            Environment.DIRECTORY_PICTURES
                        ), "${System.currentTimeMillis()}.jpg")
                    val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // cameraFile is set before the capture starts so that cameraPhoto can read the
                    // file when the result comes back. The name is the current time in
                    // milliseconds plus .jpg, so each capture gets a new file in the app's
                    // Pictures folder.
                    cameraFile = imagepath
                    // getUriForFile needs a FileProvider declared with the authority
                    // "<package>.fileprovider" whose paths cover this folder; otherwise it throws
                    // IllegalArgumentException, which nothing here catches.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileprovider", imagepath))
                    startActivityForResult(cameraIntent, CAMERA_REQUEST)


                }
                1 -> {
                    // Gallery access checks only READ_MEDIA_IMAGES; when it is not granted, the
                    // request asks for storagePermission, which is set in the KYC button handler
                    // and must be set before this runs or the lateinit throws.
                    val result= hasImagePermission()

                    if(!result){
                        requestCameraPermission()
                    }
                    else{
                        selectFile()
                    }

                }
            }
        }
        builder.create().show()
    }
    /**
     * Returns false at the first permission in the array that is not granted and true when every
     * one is granted, so the order only affects how soon it stops. Below Lollipop it returns true
     * without checking. The profileHome argument is not used; the check always runs against this
     * activity.
     */
    private fun hasPermissions(profileHome: NPEditeProfile, permissions: Array<String>): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(this,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED) return false
            }
        }
        return true
    }
    private fun hasImagePermission():Boolean
    {
        var permission_intent=false
        permission_intent = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_MEDIA_IMAGES
        ) == PackageManager.PERMISSION_GRANTED
        return permission_intent
    }

    /**
     * Runs only when both fine and coarse location are granted. It asks for the best provider that
     * matches coarse accuracy at no cost, disabled ones included because enabledOnly is false, and
     * reads that provider's last known location without asking for a new fix. When a location
     * exists, only its accuracy, as text, is passed to setAccuracy; a null location passes
     * nothing.
     */
    private fun logLocation() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            val criteria = Criteria()
            criteria.accuracy = Criteria.ACCURACY_COARSE
            criteria.isCostAllowed = false
            val provider = locationManager.getBestProvider(criteria, false)
            val location = locationManager.getLastKnownLocation(provider!!)
            if (location != null) {
                val lat = "" + location.latitude
                val lon = "" + location.longitude
                val accuracy = "" + location.accuracy
                setAccuracy(accuracy)
            }
        }
    }



    /**
     * Every permission answer, whatever its code, first goes through logLocation, so the location
     * accuracy is refreshed as a side effect of the camera and storage prompts. The when then
     * reacts only to CAMERA_REQUEST and STORAGE_REQUEST; answers with code 1, the code every broad
     * permission request here uses, stop after logLocation.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        logLocation()
        when (requestCode) {
            // This branch reads results 0 and 1, so it expects a request made for at least two
            // permissions, camera first; when both are granted it opens the gallery picker.
            CAMERA_REQUEST -> {
                if (grantResults.size > 0) {
                    val cameraAvailable =
                        grantResults[0] == PackageManager.PERMISSION_GRANTED
                    val externalStorageAvailable =
                        grantResults[1] == PackageManager.PERMISSION_GRANTED
                    if (cameraAvailable && externalStorageAvailable) {
                        selectFile()
                    } else {
                        Toast.makeText(
                            this,
                            "Please Enable Camera and Storage Permissions",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
            // storagePermission has one entry, so the answer has one result, at index 0. An empty
            // result array, which the system delivers when the request is cancelled, falls through
            // without a toast.
            STORAGE_REQUEST -> {
                if (grantResults.size > 0) {
                    val writeStorageAccepted =
                        grantResults[0] == PackageManager.PERMISSION_GRANTED
                    if (writeStorageAccepted) {
                        selectFile()
                    } else {
                        Toast.makeText(this, "Please Enable Storage Permissions", Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }
        }
    }

    /** The photo that the camera saved to [cameraFile], or else the thumbnail it returned under "data". */
    private fun cameraPhoto(data: Intent?): Bitmap? =
        if ((cameraFile?.length() ?: 0) > 0) BitmapFactory.decodeFile(cameraFile!!.path)
        else data!!.extras!!["data"] as Bitmap?

    override fun onActivityResult(requestCode: Int, resultcode: Int, data: Intent?) {
        //compressed image picker
        super.onActivityResult(requestCode, resultcode, data)
        // Request code 1 is the gallery picker from selectFile. The four branches below repeat the
        // same steps for their own slot: load the URI, check the file name's extension, decode it,
        // show it at 200 by 150 and keep a Base64 copy in the slot's field.
        if (requestCode == 1 && resultcode == RESULT_OK) {
            if (check.equals("pancard")) {
                try {
                    val photoUri = data!!.data

                    Picasso.get().load(photoUri!!).into(ivProof_pancard)
                    val name= getFileName(photoUri!!,this@NPEditeProfile)

                    // The extension test uses the display name from getFileName. endsWith is
                    // case-sensitive, so a picked "scan.JPG" is rejected, and so is a name with no
                    // extension.
                    if (name.toString().endsWith(".jpg")||name.toString().endsWith(".jpeg")||name.toString().endsWith(".png")) {
                        try {
                            // The stream is decoded at full resolution. BitmapFactory.decodeStream
                            // returns null for data it cannot decode, and the compress call just
                            // after then throws NullPointerException, which the outer catch
                            // prints.
                            val imageStream= contentResolver.openInputStream(photoUri)
                            val selectedImage= BitmapFactory.decodeStream(imageStream)
                            val baos = ByteArrayOutputStream()
                            selectedImage.compress(Bitmap.CompressFormat.JPEG, 0, baos)
                            ivProof_pancard!!.setImageBitmap(selectedImage)
                            // Gallery picks are shown at 200 by 150 pixels; the crop and camera
                            // paths below keep the view's current size.
                            resizeImageView(200, 150, ivProof_pancard!!)
                            encoded_panCard = if(photoUri.toString().endsWith(".png"))
                            {
                                encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.PNG,40)!!
                            }
                            else
                            {
                                encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.PNG,40)!!
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }

                    }else   {
                        showAlertDialog(this@NPEditeProfile,"Support Only Image Formats(JPG,PNG)",R.drawable.nperror)
                    }
                }
                catch (e:Exception){
                    e.printStackTrace()
                }


            }
            // Same steps as the pancard branch, drawing into the front image view and writing
            // encoded_aadhar.
            if (check.equals("aadhar")) {
                try {
                    val photoUri = data!!.data

                    Picasso.get().load(photoUri!!).into(ivProofAadhaarcard)
                    val name=getFileName(photoUri!!,this@NPEditeProfile)

                    if (name.toString().endsWith(".jpg")||name.toString().endsWith(".jpeg")||name.toString().endsWith(".png")) {
                        try {
                            val imageStream = contentResolver.openInputStream(photoUri)
                            val selectedImage = BitmapFactory.decodeStream(imageStream)
                            val baos = ByteArrayOutputStream()
                            selectedImage.compress(Bitmap.CompressFormat.JPEG, 0, baos)
                            ivProofAadhaarcard!!.setImageBitmap(selectedImage)
                            resizeImageView(200, 150, ivProofAadhaarcard!!)
                            // The format follows the URI string, not the display name. A content
                            // URI that ends in a numeric ID matches neither test, so the image is
                            // encoded as JPEG at quality 40 even when the picked file is a .png.
                            // For PNG the quality is ignored, since PNG compression is lossless.
                            encoded_aadhar = if(photoUri.toString().endsWith(".png"))
                            {
                                encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.PNG,40)!!
                            }
                            else
                            {
                                encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.JPEG,40)!!
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    }else   {
                        showAlertDialog(this@NPEditeProfile,"Support Only Image Formats(JPG,PNG)",R.drawable.nperror)
                    }

                }
                catch (e:Exception){
                    e.printStackTrace()
                }
            }
            // Same steps again, for the back image view and encoded_Aadhaarback.
            if (check.equals("aadharback")) {
                try {
                    val photoUri = data!!.data

                    Picasso.get().load(photoUri!!).into(ivProofAadhaarcardback)
                    val name=getFileName(photoUri!!,this@NPEditeProfile)

                    if (name.toString().endsWith(".jpg")||name.toString().endsWith(".jpeg")||name.toString().endsWith(".png")) {
                        try {
                            val imageStream = contentResolver.openInputStream(photoUri)
                            val selectedImage = BitmapFactory.decodeStream(imageStream)
                            val baos = ByteArrayOutputStream()
                            selectedImage.compress(Bitmap.CompressFormat.JPEG, 0, baos)
                            ivProofAadhaarcardback!!.setImageBitmap(selectedImage)
                            resizeImageView(200, 150, ivProofAadhaarcardback!!)
                            encoded_Aadhaarback = if(photoUri.toString().endsWith(".png"))
                            {
                                encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.PNG,40)!!
                            }
                            else
                            {
                                encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.JPEG,40)!!
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    }else   {
                        showAlertDialog(this@NPEditeProfile,"Support Only Image Formats(JPG,PNG)",R.drawable.nperror)
                    }

                }
                catch (e:Exception){
                    e.printStackTrace()
                }
            }
            // Same steps again, for the shop image view and encoded_shop.
            if (check.equals("shop")) {
                try {
                    val photoUri = data!!.data

                    Picasso.get().load(photoUri!!).into(ivProofshop)
                    val name=getFileName(photoUri!!,this@NPEditeProfile)

                    if (name.toString().endsWith(".jpg")||name.toString().endsWith(".jpeg")||name.toString().endsWith(".png")) {
                        try {
                            val imageStream =  contentResolver.openInputStream(photoUri)
                            val selectedImage = BitmapFactory.decodeStream(imageStream)
                            val baos = ByteArrayOutputStream()
                            selectedImage.compress(Bitmap.CompressFormat.JPEG, 0, baos)
                            ivProofshop!!.setImageBitmap(selectedImage)
                            resizeImageView(200, 150, ivProofshop!!)
                            encoded_shop = if(photoUri.toString().endsWith(".png"))
                            {
                                encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.PNG,40)!!
                            }
                            else
                            {
                                encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.JPEG,40)!!
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    }else   {
                        showAlertDialog(this@NPEditeProfile,"Support Only Image Formats(JPG,PNG)",R.drawable.nperror)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
        // Result of the image crop screen
        if (requestCode == 203) {
            // getActivityResult reads the crop result out of data. A null result makes result.uri
            // throw inside each branch's try, where it is caught. Only RESULT_OK results are used,
            // and check again picks the slot.
            val result = CropImage.getActivityResult(data)
            if (resultcode == RESULT_OK) {
                if (check.equals("pancard")) {
                    try {
                        val resultUri = result.uri
                        // The extension is tested on the cropped image's own URI string, and the
                        // same ending decides between PNG and JPEG encoding.
                        if (resultUri.toString().endsWith(".jpg") || resultUri.toString().endsWith(".jpeg") || resultUri.toString().endsWith(".png")) {
                            try {
                                // The cropped image is decoded and shown as is, then encoded once
                                // more at quality 40 for the slot's field.
                                val selectedImage = BitmapFactory.decodeStream(contentResolver.openInputStream(resultUri))
                                val baos = ByteArrayOutputStream()
                                selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                                ivProof_pancard!!.setImageBitmap(selectedImage)
                                encoded_panCard = if(resultUri.toString().endsWith(".png"))
                                {
                                    encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.PNG,40)!!
                                }
                                else
                                {
                                    encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.JPEG,40)!!
                                }
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                            }
                        } else {
                            showAlertDialog(this@NPEditeProfile,"Support Only Image Formats(JPG,PNG)",R.drawable.nperror)
                        }
                    } catch (e: Exception) {
                    }
                }
                if (check.equals("aadhar")) {
                    try {
                        val resultUri = result.uri
                        if (resultUri.toString().endsWith(".jpg") || resultUri.toString().endsWith(".jpeg") || resultUri.toString().endsWith(".png")) {
                            try {
                                val selectedImage = BitmapFactory.decodeStream(contentResolver.openInputStream(resultUri))
                                val baos = ByteArrayOutputStream()
                                selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                                ivProofAadhaarcard!!.setImageBitmap(selectedImage)
                                encoded_aadhar = if(resultUri.toString().endsWith(".png"))
                                {
                                    encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.PNG,40)!!
                                }
                                else
                                {
                                    encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.JPEG,40)!!
                                }
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                            }
                        } else {
                            showAlertDialog(this@NPEditeProfile,"Support Only Image Formats(JPG,PNG)",R.drawable.nperror)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (check.equals("aadharback")) {
                    try {
                        val resultUri = result.uri
                        if (resultUri.toString().endsWith(".jpg") || resultUri.toString().endsWith(".jpeg") || resultUri.toString().endsWith(".png")) {
                            try {
                                val selectedImage = BitmapFactory.decodeStream(contentResolver.openInputStream(resultUri))
                                val baos = ByteArrayOutputStream()
                                selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                                ivProofAadhaarcardback!!.setImageBitmap(selectedImage)
                                encoded_Aadhaarback = if(resultUri.toString().endsWith(".png"))
                                {
                                    encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.PNG,40)!!
                                }
                                else
                                {
                                    encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.JPEG,40)!!
                                }
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                            }
                        } else {
                            showAlertDialog(this@NPEditeProfile,"Support Only Image Formats(JPG,PNG)",R.drawable.nperror)
                        }
                    } catch (e: Exception) {
                    }
                }
                if (check.equals("shop")) {
                    try {
                        val resultUri = result.uri
                        if (resultUri.toString().endsWith(".jpg") || resultUri.toString().endsWith(".jpeg") || resultUri.toString().endsWith(".png")) {
                            try {
                                val selectedImage = BitmapFactory.decodeStream(contentResolver.openInputStream(resultUri))
                                val baos = ByteArrayOutputStream()
                                selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                                ivProofshop!!.setImageBitmap(selectedImage)
                                encoded_shop = if(resultUri.toString().endsWith(".png"))
                                {
                                    encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.PNG,40)!!
                                }
                                else
                                {
                                    encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.JPEG,40)!!
                                }
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                            }
                        } else {
                            showAlertDialog(this@NPEditeProfile,"Support Only Image Formats(JPG,PNG)",R.drawable.nperror)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
        // Capture results are handled whatever the result code. When the camera wrote no file,
        // cameraPhoto falls back to the intent's thumbnail, and a missing intent or extras bundle
        // throws; the catch then leaves the slot's previous image and string in place.
        if(requestCode == CAMERA_REQUEST){
            if (check.equals("pancard")) {
                try {
                    // cameraPhoto reads the photo from the camera's output file, or else the thumbnail
                    // under "data", where a null extras bundle throws
                    // and is caught by the outer handler.
                    val bitmapphoto = cameraPhoto(data)
                    // A .temp folder under the app cache. mkdir returns false when the folder
                    // already exists, which is ignored because the folder can still be used.
                    val dcimDirectory = File(cacheDir, ".temp")
                    dcimDirectory.mkdir()
                    var outFile: File? = null
                    try {
                        // The photo is written to a temp file in app cache so that it can go
                        // through the same URI, decode and encode path as a picked file; each
                        // capture leaves a new file behind.
                        outFile = File.createTempFile("topup", ".jpg", dcimDirectory)
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                    }
                    var outSteram: FileOutputStream? = null
                    val bos = ByteArrayOutputStream()
                    // The captured bitmap is encoded as JPEG at quality 100 into memory and
                    // written to the temp file, then read back through its URI below.
                    bitmapphoto!!.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                    val bitmapData = bos.toByteArray()
                    try {
                        outSteram = FileOutputStream(outFile)
                    } catch (e2: FileNotFoundException) {
                        e2.printStackTrace()
                    }
                    try {
                        outSteram!!.write(bitmapData)
                    } catch (e3: IOException) {
                        e3.printStackTrace()
                    }
                    try {
                        outSteram!!.flush()
                    } catch (e4: IOException) {
                        e4.printStackTrace()
                    }
                    try {
                        outSteram!!.close()
                    } catch (e5: IOException) {
                        e5.printStackTrace()
                    }
                    val photoUri = Uri.fromFile(outFile)
                    if (photoUri.toString().endsWith(".jpg") || photoUri.toString().endsWith(".jpeg") || photoUri.toString().endsWith(".png")) {
                        val image_stream: InputStream?
                        try {
                            image_stream =  contentResolver.openInputStream(photoUri)
                            val selectedImage = BitmapFactory.decodeStream(image_stream)
                            val baos = ByteArrayOutputStream()
                            selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                            // The bitmap shown is the one decoded from the temp file, and the
                            // string sent is a second JPEG encoding of it at quality 40, so the
                            // photo goes through quality 100 and then 40.
                            ivProof_pancard!!.setImageBitmap(selectedImage)
                            encoded_panCard = if(photoUri.toString().endsWith(".png"))
                            {
                                encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.PNG,40)!!
                            }
                            else
                            {
                                encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.JPEG,40)!!
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    } else {
                        showAlertDialog(
                            this@NPEditeProfile,
                            "Support Only Image Formats(JPG,PNG)",
                            R.drawable.nperror
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

                // Same capture steps for the front image slot; here a failure anywhere in the
                // block is caught without printing.
                if (check.equals("aadhar")) {
                    try {
                        val bitmapphoto = cameraPhoto(data)
                        val dcimDirectory = File(cacheDir, ".temp")
                        dcimDirectory.mkdir()
                        var outFile: File? = null
                        try {
                            outFile = File.createTempFile("topup", ".jpg", dcimDirectory)
                        } catch (e1: IOException) {
                            e1.printStackTrace()
                        }
                        var outSteram: FileOutputStream? = null
                        val bos = ByteArrayOutputStream()
                        bitmapphoto!!.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                        val bitmapData = bos.toByteArray()
                        try {
                            outSteram = FileOutputStream(outFile)
                        } catch (e2: FileNotFoundException) {
                            e2.printStackTrace()
                        }
                        try {
                            outSteram!!.write(bitmapData)
                        } catch (e3: IOException) {
                            e3.printStackTrace()
                        }
                        try {
                            outSteram!!.flush()
                        } catch (e4: IOException) {
                            e4.printStackTrace()
                        }
                        try {
                            outSteram!!.close()
                        } catch (e5: IOException) {
                            e5.printStackTrace()
                        }
                        val photoUri = Uri.fromFile(outFile)
                        if (photoUri.toString().endsWith(".jpg") || photoUri.toString().endsWith(".jpeg") || photoUri.toString().endsWith(".png")) {
                            val image_stream: InputStream?
                            try {
                                image_stream = contentResolver.openInputStream(photoUri)
                                val selectedImage = BitmapFactory.decodeStream(image_stream)
                                val baos = ByteArrayOutputStream()
                                selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                                ivProofAadhaarcard!!.setImageBitmap(selectedImage)
                                encoded_aadhar = if(photoUri.toString().endsWith(".png"))
                                {
                                    encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.PNG,40)!!
                                }
                                else
                                {
                                    encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.JPEG,40)!!
                                }
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                            }
                        } else {
                            showAlertDialog(
                                this@NPEditeProfile,
                                "Support Only Image Formats(JPG,PNG)",
                                R.drawable.nperror
                            )
                        }
                    } catch (e: Exception) {
                    }
                }
            // Same capture steps for the back image slot, with failures printed.
            if (check.equals("aadharback")) {
                try {
                    val bitmapphoto = cameraPhoto(data)
                    val dcimDirectory = File(cacheDir, ".temp")
                    dcimDirectory.mkdir()
                    var outFile: File? = null
                    try {
                        outFile = File.createTempFile("topup", ".jpg", dcimDirectory)
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                    }
                    var outSteram: FileOutputStream? = null
                    val bos = ByteArrayOutputStream()
                    bitmapphoto!!.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                    val bitmapData = bos.toByteArray()
                    try {
                        outSteram = FileOutputStream(outFile)
                    } catch (e2: FileNotFoundException) {
                        e2.printStackTrace()
                    }
                    try {
                        outSteram!!.write(bitmapData)
                    } catch (e3: IOException) {
                        e3.printStackTrace()
                    }
                    try {
                        outSteram!!.flush()
                    } catch (e4: IOException) {
                        e4.printStackTrace()
                    }
                    try {
                        outSteram!!.close()
                    } catch (e5: IOException) {
                        e5.printStackTrace()
                    }
                    val photoUri = Uri.fromFile(outFile)
                    if (photoUri.toString().endsWith(".jpg") || photoUri.toString().endsWith(".jpeg") || photoUri.toString().endsWith(".png")) {
                        val image_stream: InputStream?
                        try {
                            image_stream =  contentResolver.openInputStream(photoUri)
                            val selectedImage = BitmapFactory.decodeStream(image_stream)
                            val baos = ByteArrayOutputStream()
                            selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                            ivProofAadhaarcardback!!.setImageBitmap(selectedImage)
                            encoded_Aadhaarback = if(photoUri.toString().endsWith(".png"))
                            {
                                encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.PNG,40)!!
                            }
                            else
                            {
                                encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.JPEG,40)!!
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    } else {
                        showAlertDialog(
                            this@NPEditeProfile,
                            "Support Only Image Formats(JPG,PNG)",
                            R.drawable.nperror
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Same capture steps for the shop slot; failures are caught without printing.
            if (check.equals("shop")) {
                try {
                    val bitmapphoto = cameraPhoto(data)
                    val dcimDirectory = File(cacheDir, ".temp")
                    dcimDirectory.mkdir()
                    var outFile: File? = null
                    try {
                        outFile = File.createTempFile("topup", ".jpg", dcimDirectory)
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                    }
                    var outSteram: FileOutputStream? = null
                    val bos = ByteArrayOutputStream()
                    bitmapphoto!!.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                    val bitmapData = bos.toByteArray()
                    try {
                        outSteram = FileOutputStream(outFile)
                    } catch (e2: FileNotFoundException) {
                        e2.printStackTrace()
                    }
                    try {
                        outSteram!!.write(bitmapData)
                    } catch (e3: IOException) {
                        e3.printStackTrace()
                    }
                    try {
                        outSteram!!.flush()
                    } catch (e4: IOException) {
                        e4.printStackTrace()
                    }
                    try {
                        outSteram!!.close()
                    } catch (e5: IOException) {
                        e5.printStackTrace()
                    }
                    val photoUri = Uri.fromFile(outFile)
                    if (photoUri.toString().endsWith(".jpg") || photoUri.toString().endsWith(".jpeg") || photoUri.toString().endsWith(".png")) {
                        val image_stream: InputStream?
                        try {
                            image_stream =  contentResolver.openInputStream(photoUri)
                            val selectedImage = BitmapFactory.decodeStream(image_stream)
                            val baos = ByteArrayOutputStream()
                            selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                            ivProofshop!!.setImageBitmap(selectedImage)
                            encoded_shop = if(photoUri.toString().endsWith(".png"))
                            {
                                encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.PNG,40)!!
                            }
                            else
                            {
                                encodeBitmapToBase64(selectedImage,Bitmap.CompressFormat.JPEG,40)!!
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    } else {
                        showAlertDialog(
                            this@NPEditeProfile,
                            "Support Only Image Formats(JPG,PNG)",
                            R.drawable.nperror
                        )
                    }
                } catch (e: Exception) {
                }
            }

        }

    }
    /**
     * Compresses the bitmap once more in the given format and quality and returns the bytes as
     * Base64. A null format throws at the !!. encodeToString returns a String, so the nullable
     * return type only makes callers add !!.
     */
    fun encodeBitmapToBase64(image: Bitmap, compressFormat: Bitmap.CompressFormat?, quality: Int): String? {
        val byteArrayOutputStream = ByteArrayOutputStream()
        image.compress(compressFormat!!, quality, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        // Base64.DEFAULT breaks the output into lines of 76 characters, with a newline after each
        // and one at the end. A 30,000-byte JPEG becomes 40,000 characters, 4 for every 3 bytes,
        // plus 527 newlines, all sent inside the XML tag.
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }
    @SuppressLint("Range")
    fun getFileName(uri: Uri, context: Context): String? {
        var result: String? = null
        // For content URIs, the display name column of the first row is used. getColumnIndex
        // returns -1 when that column is absent, and getString(-1) then throws, which the caller's
        // outer catch absorbs.
        if (uri.scheme == "content") {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                cursor!!.close()
            }
        }
        // Other schemes, and a content query with no row, fall back to the URI path after its
        // first slash: "/storage/emulated/0/a.jpg" becomes "storage/emulated/0/a.jpg", which keeps
        // the extension that the callers test. A URI with no path throws at the !!.
        if (result == null) {
            result = uri.path
            val cut: Int = result!!.indexOf('/')
            if (cut != -1) {
                result = result!!.substring(cut + 1)
            }
        }
        return result
    }

    override fun onBackPressed() {
        // onBackPresseded closes the session, and CloseSession then finishes the screen, or it
        // finishes it at once and opens the home page.
        onBackPresseded()
    }
}
