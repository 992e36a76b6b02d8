/*
 * Shows a transaction report form with two date fields set through date dialogs, a status spinner,
 * a transaction-type spinner and an id field; the mobile and operator inputs are hidden. onCreate
 * fills both spinners from resource arrays, builds one label-to-id map shared by both, and sets
 * both dates to today. On the button press, onSearchClick reads the current field texts and the
 * ids of the selected labels, then sends them as an XML fragment through sendSoapRequest. The JSON
 * reply goes to parseTransactions. When the reply yields at least one entry, the list is handed
 * over through AppSession and NPAepsrptlist replaces this screen.
 */
package com.nornenix

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import com.nornenix.adapter.StringFilterAdapter
import com.nornenix.callback.JsonCallback
import com.nornenix.model.AppSession
import com.nornenix.model.PaymentDetails
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

class NPAEPSReport : MainActivity() {
    /**
     * Bound in onCreate and only hidden there; no other method in this class reads it.
     */
    lateinit var operatorText: TextView
    /**
     * The six date fields hold the month as 1 to 12. The picker callbacks add 1 to the zero-based
     * month they receive, and the dialogs subtract 1 again when they open.
     */
    private var fromDay = 0
    private var fromMonth = 0
    private var fromYear = 0
    private var toDay = 0
    private var toMonth = 0
    private var toYear = 0
    private var statusSpinner: Spinner? = null
    private var transactionTypeSpinner: Spinner? = null

    // Status and transaction-type labels both map to their ids here
    private var statusCodeMap: HashMap<String, String>? = null
    /**
     * Both defaults are replaced by the map lookups in onSearchClick before any request is sent.
     */
    private var statusCode: String? = "-1"
    private var transactionTypeCode: String? = "0"
    /**
     * onCreate sets this to today, but onSearchClick overwrites it with the from-date field's
     * text, and that text is what gets sent.
     */
    private var fromDate: String? = null
    private var toDate: String? = null
    /**
     * Holds the same text as the initial fromDate and is written into both date fields, so both
     * show today.
     */
    private var displayDate: String? = null
    /**
     * Filled by parseTransactions and passed to AppSession.setReports once it holds at least one
     * entry.
     */
    private val transactions: ArrayList<PaymentDetails> = ArrayList()

    /**
     * Tints the action bar with the colour string from AppSession. Color.parseColor throws
     * IllegalArgumentException on a string it cannot parse.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    this.setContentView(R.layout.np_aepsreport)
        var color = Color.parseColor(AppSession.getColour())
        var colorDrawable = ColorDrawable(color)

        val actionbar: ActionBar? = getSupportActionBar()
        actionbar!!.setBackgroundDrawable(colorDrawable)
        statusCodeMap = HashMap()
        val fromDateText = findViewById<TextView>(R.id.setwalletFromdate)
        val toDateText = findViewById<TextView>(R.id.setwalletTodate)
        operatorText = findViewById<TextView>(R.id.txt_oprlist)
        val button = findViewById<Button>(R.id.btn_walletreport)
        statusSpinner = findViewById<Spinner>(R.id.wallet_status)
        transactionTypeSpinner = findViewById<Spinner>(R.id.sp_trntype)
        val txtuid = findViewById<EditText>(R.id.txt_uid)
        val txtmob = findViewById<EditText>(R.id.mobileno)
        val operator_row = findViewById<LinearLayout>(R.id.ll_opr)
        // Hides the operator row and the mobile field. onSearchClick still reads the mobile
        // field's text for the CMOBNO tag.
        operator_row.setVisibility(View.GONE)
        txtmob.setVisibility(View.GONE)
        val array = resources.getStringArray(IdResources.np_statusOption)
        val strID = resources.getStringArray(IdResources.np_statusID)
        val arryList = ArrayList<String>(array.asList())


        val transArray = resources.getStringArray(IdResources.np_statusttOption)
        val transStrID = resources.getStringArray(IdResources.np_statusttID)
        val transarryList = ArrayList<String>(transArray.asList())
            operatorText.setVisibility(View.GONE)

        val length = array.size
        // Pairs labels with ids by index, so np_statusID needs at least as many entries as
        // np_statusOption, or strID[i] throws.
        for (i in 0..<length) {
            statusCodeMap!!.put(array[i], strID[i])
        }

        val statusAdapter = StringFilterAdapter(this, R.layout.np_listview_raw, R.id.desc, arryList)
        statusSpinner!!.setAdapter(statusAdapter)
        val length1 = transArray.size
        // Transaction-type labels go into the same map after the statuses. A label that appears in
        // both arrays therefore resolves to its transaction-type id.
        for (i in 0..<length1) {
            statusCodeMap!!.put(transArray[i], transStrID[i])
        }

        val transactionTypeAdapter = StringFilterAdapter(this, R.layout.np_listview_raw, R.id.desc, transarryList)
        transactionTypeSpinner!!.setAdapter(transactionTypeAdapter)
        // Both date ranges start at today
        val c = Calendar.getInstance()
        this.fromYear = c.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so a March reading of 2 is stored as 3.
        this.fromMonth = c.get(Calendar.MONTH) + 1
        this.fromDay = c.get(Calendar.DAY_OF_MONTH)
        this.toYear = this.fromYear
        this.toMonth = this.fromMonth
        this.toDay = this.fromDay
        // Uses day/month/year without zero padding: day 5 of month 3 becomes "5/3/" followed by
        // the year.
        this.fromDate = StringBuilder().append(this.fromDay).append("/").append(this.fromMonth).append(
            "/"
        ).append(this.fromYear).toString()
        this.toDate = StringBuilder().append(this.toDay).append("/").append(this.toMonth).append("/")
            .append(this.toYear).toString()
        this.displayDate = StringBuilder().append(this.fromDay).append("/").append(this.fromMonth).append(
            "/"
        ).append(this.fromYear).toString()
        fromDateText.text = this.displayDate
        toDateText.text = this.displayDate
        // Each listener passes its own TextView, so the picker callback can rewrite that field's
        // text.
        fromDateText.setOnClickListener { view -> this@NPAEPSReport.onFromDateClick(fromDateText, view) }
        toDateText.setOnClickListener { view -> this@NPAEPSReport.onToDateClick(toDateText, view) }
        button.setOnClickListener { view -> this@NPAEPSReport.onSearchClick(fromDateText, toDateText, txtmob, txtuid, view) }
    }

    /**
     * Opens the picker on the stored from date, turning the month back to the zero-based form that
     * DatePickerDialog expects.
     */
    private fun onFromDateClick(txt_fdate: TextView, v: View) {
        DatePickerDialog(
            this,
            { view, year, month, day -> this.onFromDateSet(txt_fdate, view, year, month, day) },
            this.fromYear,
            this.fromMonth - 1,
            this.fromDay
        ).show()
    }

    /**
     * Stores the picked date and writes it into the field in the same day/month/year form as
     * onCreate. That field text is what onSearchClick later sends.
     */
    private fun onFromDateSet(txt_fdate: TextView, view: DatePicker, year: Int, month: Int, day: Int) {
        this.fromDay = day
        this.fromMonth = month + 1
        this.fromYear = year
        txt_fdate.text = StringBuilder().append(this.fromDay).append("/").append(this.fromMonth).append(
            "/"
        ).append(this.fromYear)
    }

    /**
     * Counterpart of onFromDateClick, working on the to-date fields.
     */
    private fun onToDateClick(txt_todate: TextView, v: View?) {
        DatePickerDialog(
            this,
            { view, year, month, day -> this.onToDateSet(txt_todate, view, year, month, day) },
            this.toYear,
            this.toMonth - 1,
            this.toDay
        ).show()
    }

    /**
     * Counterpart of onFromDateSet; stores the picked to date and rewrites its field.
     */
    private fun onToDateSet(txt_todate: TextView, view: DatePicker, year: Int, month: Int, day: Int) {
        this.toDay = day
        this.toMonth = month + 1
        this.toYear = year
        txt_todate.text = StringBuilder().append(this.toDay).append("/").append(this.toMonth).append(
            "/"
        ).append(this.toYear)
    }

    /**
     * Builds the request from what the screen shows at the moment of the press, not from the
     * stored date numbers.
     */
    private fun onSearchClick(
        txt_fDate: TextView,
        txt_tDate: TextView,
        txt_clientmob: EditText,
        txt_uid: EditText,
        v: View
    ) {
        // A position below zero means no item is selected. The error is set on the spinner's first
        // child view, which is cast to TextView, and the search stops there.
        if (this.statusSpinner!!.getSelectedItemPosition() < 0) {
            val spinnerError = statusSpinner!!.getChildAt(0) as TextView
            spinnerError.error = resources.getString(R.string.plsselectstatusoption)
            statusSpinner!!.requestFocus()
            return
        }
        val statusValue: String = statusSpinner!!.getSelectedItem().toString()
        // Maps the shown label back to its id. A label missing from the map yields null, which the
        // string concatenation below would send as the text null.
        statusCode = statusCodeMap!!.get(statusValue)

        fromDate = txt_fDate.getText().toString()
        toDate = txt_tDate.getText().toString()
        val str_mob = txt_clientmob.getText().toString()
        val str_uid = txt_uid.getText().toString()
        val trnstValue: String = transactionTypeSpinner!!.getSelectedItem().toString()
        transactionTypeCode = statusCodeMap!!.get(trnstValue)
        // The tags carry, in order, the from date, to date, id field, mobile field,
        // transaction-type id and status id. The method name and service file name are passed as
        // separate arguments.
        sendSoapRequest("<REQTYPE>NPWAAEPSTR</REQTYPE><FDT>"+ fromDate
                +"</FDT><TDT>" + toDate + "</TDT><UIDVID>" + str_uid + "</UIDVID><CMOBNO>" + str_mob + "</CMOBNO><TT>"
                + transactionTypeCode + "</TT><ST>" + statusCode + "</ST>",
            "NPWA_AEPSTransactionRep", "AppService.asmx",this,object : JsonCallback {
                    // parseTransactions either navigates or shows an error itself, and its return
                    // value is not used here.
                    override fun onJsonResponse(response: JSONObject) {
                        super.onJsonResponse(response)
                        this@NPAEPSReport.parseTransactions(response)
                    }
                })
    }

    /**
     * Always returns null; the work is done through side effects: filling transactions, opening
     * the list screen or showing an alert.
     */
    private fun parseTransactions(jsonObject: JSONObject): ArrayList<PaymentDetails>? {
        try {
            // STCODE 0 means success; any other value shows STMSG as an error message. A missing
            // key or wrong type throws JSONException, which the catch below only logs.
            val statuscode: Int = jsonObject.getInt("STCODE")
            if (statuscode == 0) {
                // STMSG holds an array of transactions, or a single object when there is only one
                if (jsonObject.get("STMSG") is JSONArray) {
                    val array: JSONArray = jsonObject.getJSONArray("STMSG")
                    val length: Int = array.length()

                    for (i in 0 until length) {
                        val ob: JSONObject = array.getJSONObject(i)
                        val trans = PaymentDetails()

                        // Copies twelve string fields of each entry into a PaymentDetails.
                        // getString throws on an absent key, which ends parsing, while entries
                        // already added stay in transactions.
                        trans.operator = ob.getString("TRNID")
                        trans.amount = ob.getString("TRNDATE")
                        trans.date = ob.getString("TRNTYP")
                        trans.mobileNo = ob.getString("UIDVID")
                        trans.code = ob.getString("CMOBNO")
                        trans.name = ob.getString("BKNM")
                        trans.bankRef = ob.getString("AMT")
                        trans.status = ob.getString("BRNO")
                        trans.recordId = ob.getString("STATUS")
                        trans.type = ob.getString("FRNM")
                        trans.cardNo = ob.getString("CCF")
                        trans.message = ob.getString("ABL")
                        transactions.add(trans)

                    }
                } else {
                    val ob: JSONObject = jsonObject.getJSONObject("STMSG")
                    val trans = PaymentDetails()

                    trans.operator = ob.getString("TRNID")
                    trans.amount = ob.getString("TRNDATE")
                    trans.date = ob.getString("TRNTYP")
                    trans.mobileNo = ob.getString("UIDVID")
                    trans.code = ob.getString("CMOBNO")
                    trans.name = ob.getString("BKNM")
                    trans.bankRef = ob.getString("AMT")
                    trans.status = ob.getString("BRNO")
                    trans.recordId = ob.getString("STATUS")
                    trans.type = ob.getString("FRNM")
                    trans.cardNo = ob.getString("CCF")
                    trans.message = ob.getString("ABL")
                    transactions.add(trans)
                }
                // An empty STMSG array adds nothing, so no screen opens and the form stays as it
                // is.
                if(transactions.size > 0){
                    val reportintent = Intent(this@NPAEPSReport, NPAepsrptlist::class.java)
                    // The list travels through AppSession rather than the intent; only page_type
                    // goes into the extras.
                    AppSession.setReports(transactions)
                    reportintent.putExtra("page_type", "aeps")
                    startActivity(reportintent)
                    overridePendingTransition(
                        AnimResources.pull_in_right,
                        AnimResources.push_out_left
                    )
                    // Closes this form once the list screen has been launched.
                    finish()
                }
            }
            else {
                showAlertDialog(this@NPAEPSReport, jsonObject.getString("STMSG"), R.drawable.nperror)
            }
        } catch (e: Exception) {
            // Any failure during parsing is printed to the log, and nothing is shown to the user.
            e.printStackTrace()
        }
        return null
    }

    /**
     * super.onBackPressed() finishes this activity. The report list screen is then started
     * explicitly with a reverse slide animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, NPReportList::class.java)
        startActivity(intent)
        overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right)
    }
}
