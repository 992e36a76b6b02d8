/*
 * Builds a bill-payment form at run time from the field list the server returns for one service,
 * then verifies and pays the bill through sendSoapRequest calls. onCreate reads the service extras
 * and calls fetchFieldList. Its reply reaches loadFieldDetails, which creates tagged text fields
 * and master-list spinners; each spinner fetches its own options into loadMasterOptions. Verify
 * runs validateFields and sends NPWAUBBV, and showBillDetails then opens the bill dialog or shows
 * a plain summary. Payment goes through collectAndValidateFields and NPWAUBP directly, or from the
 * dialog through showConfirmDialog, which can first save the chosen amounts with saveOptionAmount
 * and sendBillPayment. The methods share fieldList, fieldData, amountFieldTag and the tags "FIELD"
 * or "spinner" plus the field id, so the field list must be loaded before any collector or
 * validator runs.
 */
package com.nornenix

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.nornenix.adapter.AmountOptionAdapter
import com.nornenix.adapter.ListResultCallback
import com.nornenix.callback.JsonCallback
import com.nornenix.model.AppSession
import com.nornenix.model.KeyValuePair
import com.nornenix.model.ReceiptInfo

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure

import java.util.ArrayList

/**
 * Implements ListResultCallback through onResult, which recomputes the bill dialog's totals from a
 * list of selected amount strings.
 */
class NPUtilityDetails : MainActivity(), ListResultCallback{

    /**
     * Built when the activity object is constructed, before onCreate runs, with the activity as
     * context and the name "NP" plus the app name.
     */
    private val operatorDb: OperatorDbHelper = OperatorDbHelper(this, "NP" + AppSession.appName, null, AppSession.retryCount)

    /**
     * One ReceiptInfo per server field, in the order the server sent them. loadFieldDetails
     * replaces it on each successful reply. The collectors and validators index it with !!, so
     * calling them before the reply arrives throws inside their try blocks.
     */
    private var fieldList: ArrayList<ReceiptInfo>? = null
    /**
     * These point at the spinner whose list is being created or filled; see addMasterSpinner for
     * how each reply is matched to its own spinner.
     */
    private var masterList: MasterList? = null
    private var masterAdapter: MasterAdapter? = null
    /**
     * Field values joined as id|value pairs separated by "$". Fields 12 and 13 holding "ABC" and
     * "250" give "12|ABC$13|250". Rebuilt by validateFields, collectAndValidateFields and
     * collectFieldDataQuietly, and sent inside the DATA tag.
     */
    var fieldData: String? = null
        private set
    /**
     * Holds "FIELD" plus the id of the last field whose ISAF is 1. showBillDetails,
     * loadFieldDetails and buildConfirmationText find the amount EditText by this tag.
     */
    private var amountFieldTag = ""
    /**
     * Written by buildConfirmationText just before showConfirmDialog shows it as the dialog
     * message.
     */
    private var confirmationText = ""
    /**
     * The bill amount BAMT as received from verify. onResult starts from this value whenever the
     * selection changes.
     */
    private var amountText: String = ""
    /**
     * The last list passed to onResult. On confirm, a non-empty list sends the amounts through
     * saveOptionAmount instead of paying directly.
     */
    var selectedAmounts = ArrayList<String>()
        private set
    /**
     * Taken from the "pagenm" extra. It is compared with the otherutility string and handed back
     * to NPUtilityCategory on back press.
     */
    private var pageName: String = ""
    private var serviceName2 = ""
    /**
     * Sent as SID in the field-list, verify and payment requests. It stays empty when the "serid"
     * extra is absent.
     */
    var serviceId: String = ""
        private set
    /**
     * Rebuilt by each showBillDialog call from the AMTOPT entries, one KeyValuePair per option.
     */
    private var amountOptions: ArrayList<KeyValuePair>? = null

    /**
     * Assigned in loadFieldDetails only when a text field carries the amount flag. The ISVBE
     * branches and showBillDetails touch it afterwards.
     */
    lateinit var amountField: EditText
    /**
     * These four are assigned in showBillDialog. onResult reads totalAmountField and
     * ccfAmountField, so the dialog must be built before any selection is reported.
     */
    lateinit var billDialog: Dialog
    lateinit var totalAmountField: EditText
    lateinit var amountAfterCcfView: TextView
    lateinit var ccfAmountField: EditText

    /**
     * The extras are read before fetchFieldList, because the request embeds serviceId. The form
     * itself is built later, when the reply reaches loadFieldDetails.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.np_utility_details)

        // Tint the action bar with the configured theme color
        val colorString = AppSession.colour
        // parseColor throws IllegalArgumentException for a string it cannot read, such as a colour
        // without the leading "#".
        val colorInt = Color.parseColor(colorString)
        val colorDrawable = ColorDrawable(colorInt)
        // The activity's theme must supply an action bar; the !! throws otherwise.
        val actionBar = supportActionBar!!
        actionBar.setBackgroundDrawable(colorDrawable)
        val intent = intent
        if(intent.hasExtra("serid")){
            // hasExtra only checks the key, so the !! throws if the value under "serid" is null or
            // is not a string.
            serviceId = intent.getStringExtra("serid")!!
        }
        if(intent.hasExtra("pagenm")){
            // The template turns a null extra into the text "null" rather than failing.
            pageName = "${intent.getStringExtra("pagenm")}"
        }
        if(intent.hasExtra("sernm")){
            serviceName2 = intent.getStringExtra("sernm")!!
        }
        // Only the request is sent here; the text fields and spinners appear when the reply is
        // handled.
        fetchFieldList(serviceId)

        actionBar.setTitle(serviceName2)

        // The logo is hidden only when the page name equals the otherutility resource string.
        if(pageName == resources.getString(R.string.otherutility)){
            findViewById<ImageView>(R.id.bbpslogo).visibility= View.GONE
        }

        findViewById<android.widget.Button>(R.id.npverify_btn).setOnClickListener {
            onVerifyClick(
                it
            )
        }
        findViewById<android.widget.Button>(R.id.nprecharge_btn).setOnClickListener {
            onPayClick(
                it
            )
        }
    }

    /**
     * Pays without verifying: the amount field's typed value goes into DATA, together with the
     * location and accuracy values from AppSession.
     */
    private fun onPayClick(view: View) {
        try
        {
            // On failure the first empty mandatory field already has its error set and focus, so
            // this only returns.
            if (!collectAndValidateFields()) return

            if (fieldData!!.isEmpty()) {
                showAlertDialog(this, resources.getString(R.string.allfild), R.drawable.nperror)
                return
            }

            // The trim lambda strips leading and trailing characters up to and including the
            // space, which covers control characters, from the joined data before it is put in the
            // DATA tag.
            val soapRequest = "<REQTYPE>NPWAUBP</REQTYPE><SID>${serviceId}</SID><DATA>${fieldData!!.trim { it <= ' ' }}</DATA><LAT>${AppSession.latitude}</LAT><LONG>${AppSession.longitude}</LONG><GA>${AppSession.accuracy}</GA>"
            // handlePaymentResponse handles the reply; on success it clears the form through
            // collectFieldDataQuietly.
            sendSoapRequest(soapRequest,"NPWA_UBBillPayment","AppService.asmx",this,object : JsonCallback {
                override fun onJsonResponse(objectJson: JSONObject) {
                    super.onJsonResponse(objectJson)
                    handlePaymentResponse(objectJson)
                }
            })
        }
        catch (ex: Exception)
        {
            // Failures while building or sending are only printed; the user sees no message from
            // this path.
            ex.printStackTrace()
        }
    }

    /**
     * validateFields puts "1" in place of each amount-flagged text field's value, so the bill can
     * be fetched before any amount is known.
     */
    private fun onVerifyClick(view: View) {
        try
        {
            if (!validateFields()) return

            // Validate the field data string
            val dataStr = fieldData
            // The check is a safe call; after a successful validateFields, fieldData holds the
            // joined string.
            if (dataStr?.isEmpty() == true) {
                showAlertDialog(this, resources.getString(R.string.allfild), R.drawable.nperror)
                return
            }

            val soapRequest = "<REQTYPE>NPWAUBBV</REQTYPE><SID>${serviceId}</SID><DATA>$fieldData</DATA><LAT>23.033863</LAT><LONG>72.585022</LONG><GA>${AppSession.accuracy}</GA>"
            // showBillDetails handles the reply and decides between the bill dialog and the
            // summary dialog.
            sendSoapRequest(soapRequest,"NPWA_UBBillVerify","AppService.asmx",this,object : JsonCallback {
                override fun onJsonResponse(objectJson: JSONObject) {
                    super.onJsonResponse(objectJson)
                    showBillDetails(objectJson)
                }
            })
        }
        catch (ex: Exception)
        {
            ex.printStackTrace()
        }
    }

    /** Full-width layout params; a height of 0 means wrap content. */
    private fun createFieldLayoutParams(heightPx: Int): LinearLayout.LayoutParams {
        // Both callers in this class pass 0, so they get full width with wrap-content height.
        return if (heightPx != 0) {
            dpToPx(heightPx.toFloat(), this)
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                heightPx
            )
        } else {
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }
    /**
     * applyDimension scales by the screen density and toInt truncates, so 35dp at density 2.75
     * gives 96.25, which becomes 96 pixels.
     */
    private fun dpToPx(dp: Float, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

    /**
     * Handles the NPWAUBSOA reply. Payment is sent only after the server accepts the saved option
     * amounts.
     */
    private fun sendBillPayment(objectJson: JSONObject) {

        try {
            // getInt throws JSONException if STCODE is missing or not numeric; the catch below
            // then shows "Data Parsing Error".
            val stCode = objectJson.getInt("STCODE")

            when (stCode) {
                0 -> {
                    // fieldData still holds verify's "1" in the amount field; the form now holds
                    // the chosen total, so it is read again.
                    if (!collectAndValidateFields()) return
                    // This is the same payment request as onPayClick's, and handlePaymentResponse
                    // handles the reply in both cases.
                    val soapRequest = "<REQTYPE>NPWAUBP</REQTYPE><SID>${serviceId}</SID><DATA>${fieldData!!.trim { it <= ' ' }}</DATA><LAT>${AppSession.latitude}</LAT><LONG>${AppSession.longitude}</LONG><GA>${AppSession.accuracy}</GA>"
                    sendSoapRequest(soapRequest,"NPWA_UBBillPayment","AppService.asmx",this,object : JsonCallback {
                        override fun onJsonResponse(objectJson: JSONObject) {
                            super.onJsonResponse(objectJson)
                            handlePaymentResponse(objectJson)
                        }
                    })
                }

                else -> showAlertDialog(this, objectJson.getString("STMSG"), R.drawable.nperror)
            }
        }
        catch (ex: Exception)
        {
            ex.printStackTrace()
            showAlertDialog(this, "Data Parsing Error", R.drawable.nperror)
        }

    }

    /**
     * reqId is the REQID from the verify reply, handed down through showBillDialog and
     * showConfirmDialog. The reply goes to sendBillPayment, which pays.
     */
    private fun saveOptionAmount(amounts: String,reqId: String) {
        try
        {
            // With amounts "100,50", AMTLST carries exactly that comma-joined string.
            val soapRequest = "<REQTYPE>NPWAUBSOA</REQTYPE><REQID>$reqId</REQID><AMTLST>$amounts</AMTLST>"
            sendSoapRequest(soapRequest,"NPWA_UBSaveOptionAmount","AppService.asmx",this,object : JsonCallback {
                override fun onJsonResponse(objectJson: JSONObject) {
                    super.onJsonResponse(objectJson)
                    sendBillPayment(objectJson)
                }
            })
        }

        catch (ex: Exception)
        {
            ex.printStackTrace()
        }

    }

    /**
     * Fills one spinner's list from the NPWAUGML reply. STMSG is either an array of DF/VF objects
     * or a single object when there is one entry. Either way a "--- Select ---" placeholder with
     * an empty value goes in at index 0, and the real entries follow from index 1.
     */
    private fun loadMasterOptions(objectJson: JSONObject) {
        try {
            when (objectJson.getInt("STCODE")) {
                0 -> {
                    val stMsg = objectJson.get("STMSG")
                    val list = ArrayList<MDgs>()
                    if (stMsg is JSONArray) {
                        val jsonArray = objectJson.getJSONArray("STMSG")
                        var a = 0
                        // The body runs once before the length check. An empty array therefore
                        // reaches getJSONObject(0), throws, and ends in the catch with "Exception
                        // Generate".
                        while (true) {
                            if (a == 0) {
                                val mDgs = MDgs()
                                mDgs.setDes("--- Select ---")
                                mDgs.setVal("")
                                masterList!!.addItem(0, mDgs)
                            }
                            val mDgs = MDgs()
                            val jsonObject = jsonArray.getJSONObject(a)
                            mDgs.setDes(jsonObject.getString("DF"))
                            mDgs.setVal(jsonObject.getString("VF"))
                            // Entries shift up by one behind the placeholder, so three server
                            // entries give a four-item list.
                            masterList?.addItem(a + 1, mDgs)
                            if (++a >= jsonArray.length()) break
                        }
                    } else if (stMsg is JSONObject) {
                        val jsonObject2 = objectJson.getJSONObject("STMSG")
                        val mDgs2 = MDgs()
                        mDgs2.setDes("--- Select ---")
                        mDgs2.setVal("")
                        masterList?.addItem(0, mDgs2)
                        val mDgs3 = MDgs()
                        mDgs3.setDes(jsonObject2.getString("DF"))
                        mDgs3.setVal(jsonObject2.getString("VF"))
                        masterList?.addItem(1, mDgs3)
                    }
                    val adapter = masterAdapter
                    if (adapter != null) {
                        // MasterAdapter was built without an object list, so ArrayAdapter keeps
                        // its own list and counts rows from it, while rows are drawn from
                        // masterData. addAll copies the items in so that the row count matches
                        // masterData, for example 4 rows for the placeholder plus three entries.
                        adapter.addAll(masterList?.items!!)
                    }
                    masterAdapter?.notifyDataSetChanged()
                }

                else -> {
                    val mDgs = MDgs()
                    mDgs.setDes("--- Select ---")
                    mDgs.setVal("")
                    // On a non-zero STCODE only the placeholder is put in the list, and STMSG is
                    // shown.
                    masterList?.addItem(0, mDgs)
                    showAlertDialog(
                        this,
                        objectJson.getString("STMSG"),
                        R.drawable.nperror
                    )
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // JSON errors and list index errors in the parsing above both end here.
            showAlertDialog(this, "Exception Generate", R.drawable.nperror)
        }

    }

    // ── Bill details / payment flow ───────────────────────────────────────────

    private fun showBillDetails(objectJson: JSONObject) {
        // Shows the verified bill either in the bill dialog or as a plain summary

        try {
            // A zero STCODE leads to one of three cases. If STMSG has BILLRESP and AMTOPT, the
            // bill dialog opens. If it has BILLRESP alone, its keys are listed and BAMT is copied
            // into the amount field. If it has no BILLRESP, STMSG's own keys are listed. After any
            // of them the pay button and amount field become visible.
            when (objectJson.getInt("STCODE")) {
                0 -> {
                    val stMsg = objectJson.getJSONObject("STMSG")
                    if (stMsg.has("BILLRESP")) {
                        val billResp = stMsg.getJSONObject("BILLRESP")
                        if (stMsg.has("AMTOPT")) {
                            var amtOpt: Any = JSONArray()
                            // AMTOPT arrives as a single object for one option or as an array for
                            // several; showBillDialog branches on which of the two it gets.
                            amtOpt = if ((stMsg.get("AMTOPT") is JSONObject)) {
                                stMsg.getJSONObject("AMTOPT")
                            } else {
                                stMsg.getJSONArray("AMTOPT")
                            }
                            // REQID is passed on so that the confirm step can send it with the
                            // saved option amounts.
                            val reqId = stMsg.getString("REQID")
                            showBillDialog(billResp, amtOpt, reqId, stMsg)
                        } else {
                            val msg = StringBuilder()
                            val keys: Iterator<String> = billResp.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                val value = billResp.getString(key)
                                // Hyphens in keys become spaces, so "Bill-Date" with value "01" is
                                // listed as "Bill Date : 01".
                                msg.append(key.replace("-", " "))
                                    .append(" : ").append(value).append("\n")
                            }
                            val tableLayout =
                                this.findViewById<LinearLayout>(R.id.detail_container)
                            // If no view carries amountFieldTag, the cast fails and the catch
                            // shows "Data Parsing Error" instead of the summary.
                            val amountFld = tableLayout.findViewWithTag<View>(amountFieldTag) as EditText
                            amountFld.setText(billResp.getString("BAMT"))
                            val dialog = AwesomeInfoDialog(this@NPUtilityDetails)
                            dialog.setTitle(AppSession.appName)
                            dialog.setMessage(msg.toString())
                            dialog.setColoredCircle(R.color.dialogInfoBackgroundColor)
                            dialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                            dialog.setCancelable(true)
                            dialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                            dialog.setPositiveButtonClick(object : Closure {
                                override fun exec() {
                                }
                            }
                            )
                            dialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                            dialog.setPositiveButtonTextColor(R.color.white)
                            // The summary dialog only informs; the pay button shown below is what
                            // continues the flow.
                            dialog.show()
                        }
                    } else {
                        val msg = StringBuilder()
                        val keys: Iterator<String> = stMsg.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            val value = stMsg.getString(key)
                            msg.append(key.replace("-", " ")).append(" : ").append(value)
                                .append("\n")
                        }
                        val tableLayout = findViewById<LinearLayout>(R.id.detail_container)
                        val amountFld = tableLayout.findViewWithTag<View>(amountFieldTag) as EditText
                        amountFld.setText(objectJson.getString("BAMT"))
                        val dialog = AwesomeInfoDialog(this@NPUtilityDetails)
                        dialog.setTitle(AppSession.appName)
                        dialog.setMessage(msg.toString())
                        dialog.setColoredCircle(R.color.dialogInfoBackgroundColor)
                        dialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        dialog.setCancelable(true)
                        dialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                        dialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                        dialog.setPositiveButtonTextColor(R.color.white)
                        dialog.show()
                    }
                    // Both buttons are revealed only after a successful verify, so an ISVBE 1 form
                    // cannot pay before it has a bill.
                    this.findViewById<android.widget.Button>(R.id.nprecharge_btn).visibility =
                        View.VISIBLE
                    amountField.visibility = View.VISIBLE
                }

                else -> showAlertDialog(this, objectJson.getString("STMSG"), R.drawable.nperror)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            showAlertDialog(this, "Data Parsing Error", R.drawable.nperror)
        }

    }

    /**
     * Handles the NPWAUBP reply from every payment path. Success shows STMSG with the success icon
     * and resets the form; failure shows STMSG with the error icon and keeps the entered values.
     */
    private fun handlePaymentResponse(objectJson: JSONObject) {
        try
        {
            when (objectJson.getInt("STCODE")) {
                0 -> {
                    showAlertDialog(
                        this,
                        objectJson.getString("STMSG"),
                        R.drawable.npsuccess
                    )
                    // This runs after the alert is shown. It clears the mandatory inputs and
                    // rebuilds fieldData from the cleared form.
                    collectFieldDataQuietly()
                }
                else -> {
                    showAlertDialog(
                        this,
                        objectJson.getString("STMSG"),
                        R.drawable.nperror
                    )
                }
            }
        }
        catch (ex: Exception){
            ex.printStackTrace()
            showAlertDialog(this, "Data Parsing Error", R.drawable.nperror)
        }
    }

    /** Shows the bill with its amount options, CCF amount and a pay button. */
    private fun showBillDialog(
        billJsonObject: JSONObject,
        amountOptionObj: Any,
        s: String,
        objectJson: JSONObject
    ) {
        // Each call makes a new dialog and rebinds the lateinit views below, so onResult and the
        // text watcher always act on the latest dialog.
        billDialog = Dialog(this, R.style.NPDialogSlideAnim)
        billDialog.requestWindowFeature(1)
        billDialog.setContentView(R.layout.np_billavnue_layout)
        billDialog.setCancelable(true)
        val billername = billDialog.findViewById<TextView>(R.id.billername)
        val customername = billDialog.findViewById<TextView>(R.id.customername)
        val dateb = billDialog.findViewById<TextView>(R.id.billdate)
        val periosbill = billDialog.findViewById<TextView>(R.id.billperiod)
        val billnnumber = billDialog.findViewById<TextView>(R.id.billnumber)
        val billdue = billDialog.findViewById<TextView>(R.id.duedate)
        // totalAmountField starts at BAMT. onResult later replaces it, and buildConfirmationText
        // copies it into the form's amount field.
        totalAmountField = billDialog.findViewById<EditText>(R.id.tvtotalamount)
        val chekbox = billDialog.findViewById<RecyclerView>(R.id.rvchekbox)
        amountAfterCcfView = billDialog.findViewById<TextView>(R.id.tvamountafterccf)
        ccfAmountField = billDialog.findViewById<EditText>(R.id.etamountccf)
        val button4 = billDialog.findViewById<android.widget.Button>(R.id.button4)
        try
        {
            billername.setText(billJsonObject.getString("Biller-Name"))
            customername.setText(billJsonObject.getString("Customer-Name"))
            dateb.setText(billJsonObject.getString("Bill-Date"))
            periosbill.setText(billJsonObject.getString("Bill-Period"))
            billnnumber.setText(billJsonObject.getString("Bill-Number"))
            billdue.setText(billJsonObject.getString("DueDate"))
            totalAmountField.setText(billJsonObject.getString("BAMT"))
            // The raw BAMT string is kept separately, because totalAmountField is overwritten once
            // options are selected.
            amountText = billJsonObject.getString("BAMT")
            amountOptions = ArrayList()
            // objectJson here is the STMSG object that showBillDetails passes in, so AMTOPT is
            // read again from it; amountOptionObj only decides which branch runs.
            if (objectJson.has("AMTOPT")) {
                if (amountOptionObj is JSONArray) {
                    var amtopt = JSONArray()
                    amtopt = objectJson.getJSONArray("AMTOPT")
                    // An empty AMTOPT array creates no adapter, so the option list stays empty.
                    if (amtopt.length() > 0) {
                        val size = amtopt.length()
                        // Each option becomes a KeyValuePair whose key is AMTNM and whose value is
                        // AMTVAL.
                        for (i in 0..<size) {
                            val jsonObject = amtopt.getJSONObject(i)
                            val mDgs = KeyValuePair()
                            mDgs.key = (jsonObject.getString("AMTNM"))
                            mDgs.value = (jsonObject.getString("AMTVAL"))
                            amountOptions!!.add(mDgs)
                        }
                        val adapter = AmountOptionAdapter(
                            this@NPUtilityDetails,
                            amountOptions!!,
                            R.layout.npbillavenue_row
                        )
                        chekbox.setLayoutManager(LinearLayoutManager(this@NPUtilityDetails))
                        chekbox.setItemAnimator(DefaultItemAnimator())
                        chekbox.setAdapter(adapter)
                    }
                } else if (amountOptionObj is JSONObject) {
                    var amtopt = JSONObject()
                    amtopt = objectJson.getJSONObject("AMTOPT")
                    val mDgs = KeyValuePair()
                    mDgs.key = (amtopt.getString("AMTNM"))
                    mDgs.value = (amtopt.getString("AMTVAL"))
                    amountOptions!!.add(mDgs)
                    val adapter = AmountOptionAdapter(
                        this@NPUtilityDetails,
                        amountOptions!!,
                        R.layout.npbillavenue_row
                    )
                    chekbox.setLayoutManager(LinearLayoutManager(this@NPUtilityDetails))
                    chekbox.setItemAnimator(DefaultItemAnimator())
                    chekbox.setAdapter(adapter)
                }
            }
            // The watcher fires on each edit of the CCF field and redraws the after-CCF figure
            // from the current total.
            ccfAmountField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    val amount: Double
                    // An empty CCF means the total alone. Otherwise CCF is added, so 10 plus 250
                    // shows "260.0". Text that is not yet a number, such as a lone ".", adds nothing.
                    amount = if (ccfAmountField.getText().toString().length == 0) {
                        totalAmountField.getText().toString().toDouble()
                    } else {
                        (ccfAmountField.getText().toString().toDoubleOrNull() ?: 0.0) + totalAmountField.getText()
                            .toString().toDouble()
                    }

                    // Concatenating with "" gives Double's text form, so 260 appears as "260.0".
                    amountAfterCcfView.setText("" + amount)
                }

                override fun afterTextChanged(s: Editable) {
                }
            }
            )
            // The initial after-CCF value equals the bill amount, for example "250.0" for BAMT
            // "250". A non-numeric BAMT throws here, outside the JSONException catch.
            val amount = totalAmountField.getText().toString().toDouble()
            amountAfterCcfView.setText("" + amount)
            // The REQID received as s goes with the click, so the confirm step can save option
            // amounts against it.
            button4.setOnClickListener(View.OnClickListener { v: View ->
                this.showConfirmDialog(s, v)
            }
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The dialog opens after the try block, even when a missing key left some fields unfilled.
        billDialog.show()
    }

    /** Called by the [ListResultCallback] when the bill dialog's checkbox list changes. */
    override fun onResult(selectedStrings: ArrayList<String>) {
        // Compute the amount after applying the selected amount options

        val amount = amountText.toDouble()
        // The total resets to the bill amount first. With nothing selected it stays at BAMT.
        totalAmountField.setText("" + amount)
        if (selectedStrings.isNotEmpty()) {
            val size = selectedStrings.size
            // Each pass writes a longer prefix sum and only the last one remains. The final total
            // is therefore the sum of all selected options alone, without BAMT added to it.
            for (i in 0..<size) {
                // The selected options are summed into the total, so "100" and "50" show "150.0".
                val amount2 = selectedStrings.subList(0, i + 1).sumOf { it.toDouble() }
                totalAmountField.setText("" + amount2)
                // A non-numeric CCF such as "." counts as 0.0, so the after-CCF figure then equals
                // the new total.
                if (ccfAmountField.getText().toString().length > 0) {
                    val ccf =
                        (ccfAmountField.getText().toString().toDoubleOrNull() ?: 0.0) + totalAmountField.getText()
                            .toString().toDouble()
                    amountAfterCcfView.setText("" + ccf)
                } else if (ccfAmountField.getText().toString().length == 0) {
                    val ccf = 0 + totalAmountField.getText().toString().toDouble()
                    amountAfterCcfView.setText("" + ccf)
                }
            }
        } else if (ccfAmountField.getText().toString().length == 0) {
            val ccf = 0 + totalAmountField.getText().toString().toDouble()
            amountAfterCcfView.setText("" + ccf)
        } else {
            val ccf = (ccfAmountField.getText().toString().toDoubleOrNull() ?: 0.0) + totalAmountField.getText()
                .toString().toDouble()
            amountAfterCcfView.setText("" + ccf)
        }
        // The caller's list object is kept, not a copy, and showConfirmDialog reads it when the
        // user confirms.
        selectedAmounts = selectedStrings
    }

    private fun loadFieldDetails(objectJson: JSONObject) { // Parses the field-list response and renders input fields

        try {
            // STMSG holds the field definitions, as an array or as one object for a single field.
            // ISVBE then decides which buttons start out visible.
            when (objectJson.getInt("STCODE")) {
                0 -> {
                    // A fresh list is made on each successful reply, while views are only ever
                    // appended to detail_container.
                    fieldList = ArrayList()
                    var amountExists = false
                    if (objectJson.get("STMSG") is JSONArray) {
                        val jsonArray = objectJson.getJSONArray("STMSG")
                        var a = 0
                        val size = jsonArray.length()
                        while (a < size) {
                            val jsonObject = jsonArray.getJSONObject(a)
                            // ReceiptInfo's fields are reused: text holds FLDID, code holds
                            // FLDNAME, bankName holds FLDTYPE, index holds MAXLEN, count holds
                            // ISPF, position holds ISAF, and isEnabled holds whether ISMND is 1.
                            val h = ReceiptInfo()
                            h.text = jsonObject.getString("FLDID")
                            h.code = jsonObject.getString("FLDNAME")
                            h.bankName = (jsonObject.getString("FLDTYPE"))
                            h.index = (jsonObject.getInt("MAXLEN"))
                            h.count = (jsonObject.getInt("ISPF"))
                            h.position = (jsonObject.getInt("ISAF"))
                            h.isEnabled = (jsonObject.getInt("ISMND") == 1)
                            fieldList!!.add(h)

                            if (jsonObject.getString("FLDNAME") == "Customer Name") {
                                val customerName = "FIELD" + jsonObject.getString("FLDID")

                            }
                            if (jsonObject.getInt("ISAF") == 1) {
                                // Only the last field with ISAF == 1 sets the tag. A later master
                                // or choice field leaves amountExists as it is.
                                amountFieldTag = "FIELD" + jsonObject.getString("FLDID")
                                amountExists = true
                            }
                            val ftyp = jsonObject.getString("FLDTYPE")
                            // FLDTYPE "master" or "choice" in any letter case becomes a spinner;
                            // any other type becomes a text field.
                            if (ftyp.equals("master", ignoreCase = true) || ftyp.equals(
                                    "choice",
                                    ignoreCase = true
                                )
                            ) {
                                val addCode = jsonObject.getString("FLDNAME")
                                val addText = jsonObject.getString("FLDID")
                                // Text fields and spinners are added in server order into the same
                                // container, so the form follows the order of the field list.
                                addMasterSpinner(addCode, addText)
                                // A spinner that is itself the amount field clears the flag: it
                                // has no text field to bind. amountField then stays unassigned, and
                                // touching it in the ISVBE branches throws
                                // UninitializedPropertyAccessException, which the catch swallows.
                                if (jsonObject.getInt("ISAF") == 1) amountExists = false
                            } else {
                                val addCode = jsonObject.getString("FLDNAME")
                                val addText = jsonObject.getString("FLDID")
                                // In this branch a Numeric field gets TYPE_CLASS_NUMBER without
                                // the decimal flag, even when it is the amount field.
                                val isNumeric =
                                    jsonObject.getString("FLDTYPE").equals("Numeric", ignoreCase = true)
                                addInputField(
                                    addCode,
                                    addText,
                                    if (isNumeric) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT,
                                    jsonObject.getInt("MAXLEN")
                                )
                            }
                            a++
                        }
                    } else {
                        // A single-object STMSG describes exactly one field, so that field alone
                        // decides amountExists.
                        val jsonObject2 = objectJson.getJSONObject("STMSG")
                        val h2 = ReceiptInfo()
                        h2.text = jsonObject2.getString("FLDID")
                        h2.code = jsonObject2.getString("FLDNAME")
                        h2.bankName = (jsonObject2.getString("FLDTYPE"))
                        h2.index = (jsonObject2.getInt("MAXLEN"))
                        h2.count = (jsonObject2.getInt("ISPF"))
                        h2.position = (jsonObject2.getInt("ISAF"))
                        h2.isEnabled = (jsonObject2.getInt("ISMND") == 1)
                        fieldList!!.add(h2)
                        if (jsonObject2.getInt("ISAF") == 1) {
                            amountFieldTag = "FIELD" + jsonObject2.getString("FLDID")
                            amountExists = true
                        }
                        val ftyp2 = jsonObject2.getString("FLDTYPE")
                        if (ftyp2.equals("master", ignoreCase = true) || ftyp2.equals(
                                "choice",
                                ignoreCase = true
                            )
                        ) {
                            val addCode2 = jsonObject2.getString("FLDNAME")
                            val addText2 = jsonObject2.getString("FLDID")
                            addMasterSpinner(addCode2, addText2)
                            // With one field only, a spinner leaves no amount text field, so the
                            // flag is cleared whatever ISAF said.
                            amountExists = false
                        } else {
                            val addCode2 = jsonObject2.getString("FLDNAME")
                            val addText2 = jsonObject2.getString("FLDID")
                            val isNumeric2 =
                                jsonObject2.getString("FLDTYPE").equals("Numeric", ignoreCase = true)
                            // Here amountExists means this very field is the amount field. A
                            // numeric amount field then also accepts a decimal point, for example
                            // "250.50".
                            val inputType = if ((isNumeric2 && amountExists)) {
                                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                            } else if (isNumeric2) {
                                InputType.TYPE_CLASS_NUMBER
                            } else {
                                InputType.TYPE_CLASS_TEXT
                            }
                            addInputField(
                                addCode2, addText2, inputType, jsonObject2.getInt("MAXLEN")
                            )
                        }
                    }
                    val layParent = findViewById<LinearLayout>(R.id.detail_container)
                    // The tag lookup is cast to EditText only when a text amount field was
                    // recorded.
                    if (amountExists) {
                        amountField = layParent.findViewWithTag<View>(amountFieldTag) as EditText
                    }
                    // ISVBE 1 shows only verify and hides the amount until a bill arrives. ISVBE 2
                    // shows only pay and the amount field. Any other value shows pay and leaves
                    // verify as the layout set it.
                    if (objectJson.getInt("ISVBE") == 1) {
                        findViewById<Button>(R.id.npverify_btn).visibility = View.VISIBLE
                        findViewById<Button>(R.id.nprecharge_btn).visibility = View.GONE
                        amountField.visibility = View.GONE
                    } else if (objectJson.getInt("ISVBE") == 2) {
                        findViewById<Button>(R.id.npverify_btn).visibility = View.GONE
                        findViewById<Button>(R.id.nprecharge_btn).visibility = View.VISIBLE
                        amountField.visibility = View.VISIBLE
                    } else {
                        findViewById<Button>(R.id.nprecharge_btn).visibility = View.VISIBLE
                    }
                }

                else -> {
                    // On a non-zero STCODE the form is cleared and both buttons are hidden, so
                    // nothing can be submitted for this service.
                    val layParent2 = findViewById<LinearLayout>(R.id.detail_container)
                    if (layParent2.childCount > 0) {
                        layParent2.removeAllViews()
                    }
                    showAlertDialog(
                        this,
                        objectJson.getString("STMSG"),
                        R.drawable.nperror
                    )
                    findViewById<Button>(R.id.npverify_btn).visibility = View.GONE
                    findViewById<Button>(R.id.nprecharge_btn).visibility = View.GONE
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun addInputField(code: String, text: String, inputType: Int, maxLength: Int) {
        // Creates an EditText (TextInputEditText) and appends it to the form container

        try
        {
            // The same margin dimension serves as the field's inner padding and as the wrapper's
            // top spacing.
            val padding = this.resources.getDimensionPixelOffset(R.dimen.npactivity_horizontal_margin)
            val linearLayout = LinearLayout(this)
            // Passing 0 gives full width and wrap-content height.
            val linearLayoutParam = this.createFieldLayoutParams(0)
            val textField: EditText = TextInputEditText(this)
            // The tag is "FIELD" plus the field id, which is what every lookup asks for.
            textField.tag = "FIELD" + text
            // The inputType comes from loadFieldDetails, for example TYPE_CLASS_NUMBER for a
            // Numeric field, which brings up a numeric keyboard.
            textField.inputType = inputType
            textField.textSize = 14f
            // MAXLEN caps the length of the text, whether typed or set by code. A MAXLEN of 0
            // accepts no characters.
            textField.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            textField.setHint(code)
            textField.setHintTextColor(getResources().getColor(R.color.npblack))
            textField.maxLines = 1
            textField.setPadding(padding, padding, padding, padding)
            textField.setLayoutParams(linearLayoutParam)
            // The two-argument getDrawable exists from API 21, and older devices use the
            // one-argument form.
            textField.setBackground(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getResources().getDrawable(R.drawable.np_edittext_background, null)
            else getResources().getDrawable(R.drawable.np_edittext_background))
            textField.setPadding(padding, padding, padding, padding)
            textField.setLayoutParams(linearLayoutParam)
            linearLayout.setPadding(0, padding, 0, 0)
            linearLayout.addView(textField)
            // Each field sits in its own LinearLayout wrapper. findViewWithTag searches
            // descendants, so lookups by tag from detail_container still find it.
            this.findViewById<LinearLayout>(R.id.detail_container).addView(linearLayout)
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }

    }

    private fun addMasterSpinner(labelText: String, fieldId: String) {
        try
        { // Creates a labelled spinner and populates it from the Master List web service
            // masterList and masterAdapter are single fields, so every master or choice field
            // replaces them; each reply is put back on its own spinner's list and adapter below,
            // and the validators read each spinner's own selected item.
            masterList = MasterList()
            // The label goes in before the spinner, since there is no hint text on a spinner.
            val viewLabel = TextView(this)
            viewLabel.text = labelText
            val params: LinearLayout.LayoutParams = createFieldLayoutParams(0)
            viewLabel.setLayoutParams(params)
            this.findViewById<LinearLayout>(R.id.detail_container).addView(viewLabel, params)
            val spinner = Spinner(this)
            // The "spinner" prefix keeps spinner tags apart from the "FIELD" tags of text fields
            // with the same id.
            spinner.tag = "spinner" + fieldId
            // The adapter's masterData is the same ArrayList as masterList.items, so
            // loadMasterOptions' inserts show up in the rows it draws.
            masterAdapter = MasterAdapter(
                this@NPUtilityDetails,
                R.layout.np_listview_raw,
                masterList!!.items
            )
            spinner.setAdapter(masterAdapter)
            spinner.setBackground(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getResources().getDrawable(R.drawable.npwhite_background_border, null)
            else getResources().getDrawable(R.drawable.npwhite_background_border))
            // A fixed 35dp height, converted to pixels, unlike the wrap-content text fields.
            val heightPx = dpToPx(35f, this)
            val spinlaypar =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPx)
            spinner.setLayoutParams(spinlaypar)
            findViewById<LinearLayout>(R.id.detail_container).addView(spinner)
            try
            {
                val soapRequest = "<REQTYPE>NPWAUGML</REQTYPE><FID>$fieldId</FID>"
                // The closure captures these vals at send time, so the callback can reinstate this
                // spinner's pair even if later spinners have replaced the fields.
                val list = masterList
                val adapter = masterAdapter
                sendSoapRequest(soapRequest,"NPWA_UBGetMasterList","AppService.asmx",this,object : JsonCallback {
                    override fun onJsonResponse(objectJson: JSONObject) {
                        masterList = list
                        masterAdapter = adapter
                        loadMasterOptions(objectJson)
                    }
                })
            }
            catch (e: Exception){
                e.printStackTrace()
            }

        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }

    }

    /** Description/value pair shown in a master-list spinner. */
    class MDgs {
        /**
         * Both start null. loadMasterOptions sets the description from DF and the value from VF;
         * the value is what goes into fieldData and into the confirmation text.
         */
        private var DES: String? = null
        private var VAL: String? = null

        fun getDes(): String? {
            return DES
        }

        fun getVal(): String? {
            return VAL
        }

        fun setDes(des: String?) {
            DES = des
        }

        fun setVal(`val`: String?) {
            VAL = `val`
        }
    }



    private fun collectFieldDataQuietly() {
        // Clears the filled fields and rebuilds the field data string
        try {
            // The same traversal as collectAndValidateFields, but it clears values instead of
            // checking them and sets no error marks.
            val tableLayout = findViewById<LinearLayout>(R.id.detail_container)
            val size = fieldList!!.size
            var a = 0
            val stringBuilder = StringBuilder()
            while (true) {
                // The exit test sits at the top, so an empty field list skips the body and falls
                // through to the substring below.
                if (a >= size) break
                val h = fieldList!![a]
                val ftype = h.bankName
                if (ftype.equals("master", ignoreCase = true) || ftype.equals(
                        "choice",
                        ignoreCase = true
                    )
                ) {
                    val spinner = tableLayout.findViewWithTag<Spinner>("spinner" + h.text)
                    // Only mandatory spinners go back to the placeholder at position 0, and only
                    // mandatory text fields are emptied; optional ones keep their values.
                    if (h.isEnabled && spinner.getSelectedItemPosition() > 0) {
                        spinner.setSelection(0)
                    }
                    stringBuilder.append(h.text)
                    stringBuilder.append("|")
                    // The value read here comes after the reset, so a mandatory spinner
                    // contributes the placeholder's value.
                    stringBuilder.append((spinner.selectedItem as MDgs).getVal())
                } else {
                    val field = tableLayout.findViewWithTag<EditText>("FIELD" + h.text)
                    if (fieldList!![a].isEnabled && field.getText().toString().length > 0) {
                        field.setText("")
                    }
                    stringBuilder.append(fieldList!![a].text)
                    stringBuilder.append("|")
                    stringBuilder.append(field.getText().toString())
                }
                a++
                stringBuilder.append("$")
            }
            // The trailing "$" is dropped. With an empty field list the end index is -1, substring
            // throws, and the catch shows the alert.
            fieldData = stringBuilder.toString().substring(
                0, stringBuilder.length - 1
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
            showAlertDialog(this, "Error Occured - Get Field Data", R.drawable.nperror)
        }
    }


    private fun fetchFieldList(serId: String) {
        // Requests and loads the field list for the currently selected service

        try {
            // The SID alone selects which field definitions the server returns.
            val soapRequest = "<REQTYPE>NPWAUGFL</REQTYPE><SID>$serId</SID>"
            sendSoapRequest(
                soapRequest,
                "NPWA_UBGetFieldList",
                "AppService.asmx",
                this,
                object : JsonCallback {
                    override fun onJsonResponse(objectJson: JSONObject) {
                        // No super call is made before loadFieldDetails, unlike the verify and
                        // payment callbacks.
                        loadFieldDetails(objectJson)
                    }
                })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun validateFields(): Boolean { // Checks that mandatory fields are filled in before allowing the API call
        // Used before verify. It checks ISPF for text fields, through count, and any selection for
        // spinners, then builds fieldData with "1" for amount-flagged text fields. Fields 12
        // holding "ABC" and 13 flagged as amount give "12|ABC$13|1".
        val stringBuilder = StringBuilder()
        var boolean = false
        try {
            val tableLayout = findViewById<LinearLayout>(R.id.detail_container)
            val size = fieldList!!.size
            var a = 0
            while (a < size) {
                val h = fieldList!![a]
                // For spinner rows this lookup finds nothing, and field is used only in the
                // text-field branches.
                val field = tableLayout.findViewWithTag<EditText>("FIELD" + h.text)
                if (!h.bankName.equals("master", ignoreCase = true) && !h.bankName.equals(
                        "choice",
                        ignoreCase = true
                    )
                ) {
                    // count holds ISPF, so here a text field is required when ISPF is 1, not when
                    // ISMND is.
                    if (fieldList!![a].count == 1 && field.getText().toString().length <= 0) {
                        field.error = "Enter " + h.code
                        field.requestFocus()
                        return false
                    }
                } else {
                    val spinner = tableLayout.findViewWithTag<Spinner>("spinner" + h.text)
                    h.count
                    // getSelectedItemPosition is negative only when nothing is selected, for
                    // example before any items are in the adapter. The placeholder at position 0
                    // passes this check.
                    if (h.isEnabled && spinner.getSelectedItemPosition() < 0) {
                        // The error goes on the spinner's first child view, which must be a
                        // TextView for the cast to succeed.
                        val errorText = spinner.getChildAt(0) as TextView
                        errorText.error = "Please Select " + h.code
                        spinner.requestFocus()
                        return false
                    }
                }
                if (!h.bankName.equals("master", ignoreCase = true) && !h.bankName.equals(
                        "choice",
                        ignoreCase = true
                    )
                ) {
                    // position holds ISAF, so an amount field always sends "1" here, whatever has
                    // been typed.
                    if (h.position == 1) {
                        stringBuilder.append(fieldList!![a].text)
                        stringBuilder.append("|")
                        stringBuilder.append("1")
                    } else {
                        stringBuilder.append(fieldList!![a].text)
                        stringBuilder.append("|")
                        stringBuilder.append(field.getText().toString())
                    }
                } else {
                    val spinner = tableLayout.findViewWithTag<Spinner>("spinner" + h.text)
                    stringBuilder.append(h.text)
                    stringBuilder.append("|")
                    stringBuilder.append((spinner.selectedItem as MDgs).getVal())
                }
                a++
                stringBuilder.append("$")
            }
            // This sets fieldData only when every field passed; an early return leaves the
            // previous value in place.
            fieldData = stringBuilder.toString().substring(
                0, stringBuilder.length - 1
            )
            // Reached only when the loop finished and the substring succeeded; any exception
            // leaves this false.
            boolean = true
        } catch (ex: Exception) {
            ex.printStackTrace()
            showAlertDialog(this, "Error Occured - Get Field Data", R.drawable.nperror)
        }
        return boolean
    }

    private fun collectAndValidateFields(): Boolean { // Collects all filled fields into the pipe-delimited fieldData string
        // Used before payment. Mandatory fields follow ISMND for both kinds, and the amount
        // field's real text is sent. Fields 12 holding "ABC" and 13 holding "250" give
        // "12|ABC$13|250".
        val stringBuilder = StringBuilder()
        var boolean: Boolean
        try {
            boolean = true
            val tableLayout = findViewById<LinearLayout>(R.id.detail_container)
            val size = fieldList!!.size
            var a = 0
            while (a < size) {
                val h = fieldList!![a]
                val ftype = h.bankName
                if (ftype.equals("master", ignoreCase = true) || ftype.equals(
                        "choice",
                        ignoreCase = true
                    )
                ) {
                    val spinner = tableLayout.findViewWithTag<Spinner>("spinner" + fieldList!![a].text)
                    // Position 0 is the placeholder that loadMasterOptions inserts, so a mandatory
                    // spinner still on it is rejected.
                    if (h.isEnabled && spinner.getSelectedItemPosition() == 0) {
                        val errorText = spinner.getChildAt(0) as TextView
                        errorText.error = "Message"
                        spinner.requestFocus()
                        return false
                    }

                    stringBuilder.append(h.text)
                    stringBuilder.append("|")
                    stringBuilder.append((spinner.selectedItem as MDgs).getVal())
                } else {
                    val field = tableLayout.findViewWithTag<EditText>("FIELD" + h.text)
                    // isEnabled holds ISMND here, unlike validateFields, which uses ISPF for text
                    // fields.
                    if (fieldList!![a].isEnabled && field.getText().toString().length == 0) {
                        field.error = "Enter " + h.code
                        field.requestFocus()
                        return false
                    }
                    stringBuilder.append(fieldList!![a].text)
                    stringBuilder.append("|")
                    stringBuilder.append(field.getText().toString())
                }
                a++
                stringBuilder.append("$")
            }
            fieldData = stringBuilder.toString().substring(
                0, stringBuilder.length - 1
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
            showAlertDialog(this, "Error Occured - Get Field Data", R.drawable.nperror)
            // Any failure, such as a field whose tagged view is missing, makes the method report
            // false after the alert.
            boolean = false
        }
        return boolean
    }

    private fun showConfirmDialog(reqId: String,v:View) { // Shows a yes/no confirmation dialog summarizing the bill before payment
        // This runs first so that the amount field holds the dialog total before
        // collectAndValidateFields reads it on "Yes".
        buildConfirmationText()
        val dialog = AwesomeInfoDialog(this@NPUtilityDetails)
        dialog.setTitle(AppSession.appName)
        dialog.setMessage(confirmationText)
        dialog.setColoredCircle(R.color.dialogInfoBackgroundColor)
        dialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
        dialog.setCancelable(true)
        dialog.setPositiveButtonText(resources.getString(R.string.dialog_yes_button))
        dialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
        dialog.setPositiveButtonTextColor(R.color.white)
        dialog.setNegativeButtonText(resources.getString(R.string.dialog_no_button))
        dialog.setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
        dialog.setNegativeButtonTextColor(R.color.white)
        dialog.setPositiveButtonClick(object : Closure {
            override fun exec() {
                // With options selected, payment waits for the NPWAUBSOA reply in sendBillPayment.
                // Otherwise it is sent at once from here.
                if (selectedAmounts.isNotEmpty()) {
                    val stringBuilder = StringBuilder()
                    var a = 0
                    val size = selectedAmounts.size
                    while (a < size) {
                        // Commas go between items but not after the last one, so ["100","50"]
                        // becomes "100,50".
                        stringBuilder.append(if (a == selectedAmounts.size - 1) selectedAmounts[a] else selectedAmounts[a] + ",")
                        a++
                    }
                    saveOptionAmount(stringBuilder.toString(), reqId)
                } else {
                    try
                    {
                        // return here leaves exec, so the dialog's click ends without sending
                        // anything.
                        if (!collectAndValidateFields()) return


                        // Validate the field data string
                        if (fieldData!!.isEmpty()) {
                            showAlertDialog(
                                this@NPUtilityDetails,
                                resources.getString(R.string.allfild),
                                R.drawable.nperror
                            )
                            return
                        }
                        // This is the same NPWAUBP request as onPayClick builds, written with
                        // string concatenation instead of a template.
                        val soapRequest = ("<REQTYPE>NPWAUBP</REQTYPE><SID>$serviceId</SID><DATA>" + fieldData!!.trim { it <= ' ' } + "</DATA><LAT>" + AppSession.latitude + "</LAT><LONG>" + AppSession.longitude + "</LONG><GA>" + AppSession.accuracy + "</GA>")
                        sendSoapRequest(soapRequest,
                            "NPWA_UBBillPayment",
                            "AppService.asmx",
                            this@NPUtilityDetails,
                            object : JsonCallback {
                                override fun onJsonResponse(objectJson: JSONObject) {
                                    super.onJsonResponse(objectJson)
                                    handlePaymentResponse(objectJson)
                                }
                            })
                    }
                    catch (ex: Exception)
                    {
                        ex.printStackTrace()
                    }
                }
            }
        })
        dialog.setNegativeButtonClick(object : Closure {
            override fun exec() {
                // User tapped "No"
            }
        })
        dialog.show()
    }

    /** Copies the total into the amount field and builds the confirmation summary of all fields. */
    fun buildConfirmationText() {
        // Overwriting the amount field here is how the dialog's total reaches the payment DATA in
        // collectAndValidateFields.
        val stringBuilder = StringBuilder()
        try {
            val layParent = findViewById<LinearLayout>(R.id.detail_container)
            // Input filters also apply to this setText, so a MAXLEN shorter than the total's text
            // cuts it off. For example "150.0" with MAXLEN 3 becomes "150".
            val edtText = layParent.findViewWithTag<View>(amountFieldTag) as EditText
            edtText.setText("" + totalAmountField.getText().toString())
            stringBuilder.append("Please conform bill payment details").append("\n")
            var a = 0
            val size = fieldList!!.size
            while (a < size) {
                val h = fieldList!![a]
                val ftype = h.bankName
                if (ftype.equals("master", ignoreCase = true) || ftype.equals(
                        "choice",
                        ignoreCase = true
                    )
                ) {
                    val spinner = layParent.findViewWithTag<Spinner>("spinner" + h.text)
                    // Spinners are listed with their stored value rather than the description
                    // shown to the user.
                    stringBuilder.append(h.code).append(":")
                        .append((spinner.selectedItem as MDgs).getVal())
                } else {
                    val field = layParent.findViewWithTag<View>("FIELD" + h.text) as EditText
                    stringBuilder.append(h.code).append(":").append(field.getText().toString())
                }
                a++
                stringBuilder.append("\n")
                // This is rewritten on every pass without the last newline; the value after the
                // final pass is the one shown. With an empty field list it keeps its earlier text.
                confirmationText = stringBuilder.toString().substring(
                    0, stringBuilder.length - 1
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            showAlertDialog(this, "Error Occured - Get Field Data", R.drawable.nperror)
        }
    }

    /**
     * After the default back handling, NPUtilityCategory is started with the same pagenm extra
     * this screen received.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, NPUtilityCategory::class.java)
        intent.putExtra("pagenm", pageName)
        startActivity(intent)
    }

    /** Holds the entries of a master-list spinner. */
    class MasterList {
        /**
         * Index 0 holds the placeholder once loaded; the adapter reads the rows it draws from this
         * same ArrayList.
         */
        val items: ArrayList<MDgs> = ArrayList()
        /**
         * Inserts at the index and shifts later items. The index must lie between 0 and the
         * current size, or add throws IndexOutOfBoundsException.
         */
        fun addItem(index: Int, item: MDgs) = items.add(index, item)
        fun getItem(index: Int): MDgs = items[index]
    }

    /** Spinner adapter that renders master-list entries. */
    class MasterAdapter(
        con: Context,
        private var layoutRes: Int,
        private var masterData: ArrayList<MDgs>
    ) : ArrayAdapter<MDgs>(
        con, layoutRes
    ) {

        /**
         * Made fresh for each row and not stored on the view, so it only names the row's title
         * view.
         */
        inner class ViewHolder {
            lateinit var titleView: TextView
        }


        /**
         * The closed spinner and its dropdown both use the same row layout through getRowView.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View = getRowView(position, convertView, parent)


        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = getRowView(position, convertView, parent)


        /** Shared row-inflation logic used by both [getView] and [getDropDownView]. */
        fun getRowView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Each call inflates a new row; convertView is not reused.
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Passing the parent with false applies the parent's layout params without attaching
            // the row.
            val rowView = inflater.inflate(layoutRes, parent, false)
            val holder = ViewHolder()
            holder.titleView = rowView.findViewById<TextView>(R.id.desc)
            // position comes from ArrayAdapter's own count, so masterData must be at least as long
            // as that count, which the addAll in loadMasterOptions keeps in step.
            val item = masterData[position]
            holder.titleView.text = item.getDes()
            return rowView
        }
    }
}
