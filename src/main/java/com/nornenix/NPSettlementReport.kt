/*
 * Drives a settlement report screen: the user picks a from date, a to date and a status, and a
 * successful reply is handed to a list screen. onCreate fills the status spinner from two string
 * arrays matched by position and starts both dates at today. The picker callbacks keep the day,
 * month and year fields and the date labels in step. Submit reads the dates back from the labels
 * and the status id from the map, then sends the request. parseReportList runs in the reply
 * callback, fills reportItems, publishes it through AppSession.operatorList, then opens the list
 * screen and finishes this one.
 */
package com.nornenix

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.nornenix.adapter.StringFilterAdapter
import com.nornenix.callback.JsonCallback
import com.nornenix.model.AppSession
import com.nornenix.model.WalletTransaction
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

class NPSettlementReport : MainActivity() {
    /**
     * Filled by parseReportList and handed to the list screen through AppSession.operatorList; the
     * shown code only ever appends to it.
     */
    private val reportItems = ArrayList<WalletTransaction>()

    /**
     * Months here are 1 to 12, while Calendar and DatePickerDialog count them from 0, which is why
     * month values get +1 when read and -1 when handed to a picker.
     */
    private var startYear = 0
    private var startMonth = 0
    private var startDay = 0
    private var endYear = 0
    private var endMonth = 0
    private var endDay = 0

    /**
     * Only used to put today's date on both labels when the screen opens.
     */
    private var dateText: String? = null

    private var statusSpinner: Spinner? = null
    /**
     * Maps each spinner label to its status id. It is built by position from np_statusOption and
     * np_statusID, so both arrays must list their entries in the same order; with duplicate labels
     * the later id wins.
     */
    private var statusIdByName: HashMap<String, String>? = null
    private var selectedStatusId: String? = null

    /**
     * Sent as day/month/year with no zero padding, so a single-digit day or month stays one
     * character.
     */
    private var fromDate: String? = null
    private var toDate: String? = null

    // STMSG holds either a single record or an array of records
    private fun parseReportList(response: JSONObject) {
        // STCODE 0 means success. Any other code makes STMSG an error text. A missing key throws
        // JSONException, which is caught and printed, so the screen does not navigate, and records
        // already added stay in reportItems.
        try {
            if (response.getInt("STCODE") == 0) {
                if (response.get("STMSG") is JSONArray) {
                    val msgArray = response.getJSONArray("STMSG")
                    for (i in 0 until msgArray.length()) {
                        val item = msgArray.getJSONObject(i)
                        WalletTransaction().apply {
                            transactionId = item.getString("STLID")
                            date = item.getString("TRNDATE")
                            mobileNo = item.getString("ACNO")
                            amount = item.getString("AMT")
                            bankName = item.getString("BKNM")
                            status = item.getString("STATUS")
                            message = item.getString("STATUSMSG")
                            transactionMode = item.getString("TRNMODE")
                            charge = item.getString("CHG")
                            ifsc = item.getString("IFSC")
                            bankRef = item.getString("BRNO")
                        }.also { reportItems.add(it) }
                    }
                } else {
                    val msgObject = response.getJSONObject("STMSG")
                    WalletTransaction().apply {
                        transactionId = msgObject.getString("STLID")
                        date = msgObject.getString("TRNDATE")
                        mobileNo = msgObject.getString("ACNO")
                        amount = msgObject.getString("AMT")
                        bankName = msgObject.getString("BKNM")
                        status = msgObject.getString("STATUS")
                        message = msgObject.getString("STATUSMSG")
                        transactionMode = msgObject.getString("TRNMODE")
                        charge = msgObject.getString("CHG")
                        ifsc = msgObject.getString("IFSC")
                        bankRef = msgObject.getString("BRNO")
                    }.also { reportItems.add(it) }
                }
                // With an empty STMSG array nothing is added, so the user stays on this screen and
                // sees no message.
                if (reportItems.size > 0) {
                    AppSession.operatorList = reportItems
                    val intent = Intent(this, NPSettlementrptlist::class.java)
                    startActivity(intent)
                    overridePendingTransition(AnimResources.pull_in_right, AnimResources.push_out_left)
                    // finish() takes this screen off the back stack, so leaving the list screen
                    // does not land back here.
                    finish()
                }
            } else {
                val errorMsg = response.getString("STMSG")
                showAlertDialog(this@NPSettlementReport, errorMsg, R.drawable.nperror)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, NPReportList is opened explicitly and given the reverse
        // slide animation.
        val intent = Intent(this, NPReportList::class.java)
        startActivity(intent)
        overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_npwallet_report)
        // Parses AppSession.colour as a colour string, so it must hold a value
        // Color.parseColor accepts, for example "#RRGGBB", or this throws.
        val bgDrawable = ColorDrawable(Color.parseColor(AppSession.colour))
        supportActionBar!!.setBackgroundDrawable(bgDrawable)
        val ledgerList = ArrayList<String>()
        statusIdByName = HashMap()
        statusSpinner = findViewById(R.id.wallet_status)
        val fromDateView = findViewById<TextView>(R.id.setwalletFromdate)
        val toDateView = findViewById<TextView>(R.id.setwalletTodate)
        val submitButton = findViewById<Button>(R.id.btn_walletreport)
        val mobileInput = findViewById<EditText>(R.id.mobileno)
        // This screen uses the status spinner and hides the mobile number input in the same
        // layout.
        statusSpinner?.visibility = View.VISIBLE
        mobileInput.visibility = View.GONE

        val labels = resources.getStringArray(IdResources.np_statusOption)
        val ids = resources.getStringArray(IdResources.np_statusID)
        ledgerList.addAll(labels.toList())
        // Label i maps to id i. If the id array is shorter than the label array, ids[i] throws and
        // onCreate fails.
        for (i in labels.indices) {
            statusIdByName!![labels[i]] = ids[i]
        }

        val statusAdapter = StringFilterAdapter(this, R.layout.np_listview_raw, R.id.desc, ledgerList)
        statusSpinner!!.adapter = statusAdapter

        // Both ends of the range start at today's date, so submitting without touching the pickers
        // asks for a single-day report.
        val calendar = Calendar.getInstance()
        startYear = calendar[Calendar.YEAR]
        startMonth = calendar[Calendar.MONTH] + 1
        startDay = calendar[Calendar.DAY_OF_MONTH]
        endYear = startYear
        endMonth = startMonth
        endDay = startDay
        fromDate = "$startDay/$startMonth/$startYear"
        toDate = "$endDay/$endMonth/$endYear"
        dateText = "$startDay/$startMonth/$startYear"
        fromDateView.text = dateText
        toDateView.text = dateText

        fromDateView.setOnClickListener {
            val fromPicker = DatePickerDialog(this, { _, year, monthOfYear, dayOfMonth ->
                startDay = dayOfMonth
                // DatePickerDialog gives 0-based months, so monthOfYear 2 becomes startMonth 3.
                // The dialog opens on startMonth - 1 so it shows the date already picked.
                startMonth = monthOfYear + 1
                startYear = year
                fromDateView.text = "$startDay/$startMonth/$startYear"
            }, startYear, startMonth - 1, startDay)
            fromPicker.show()
        }

        toDateView.setOnClickListener {
            val toPicker = DatePickerDialog(this, { _, year, monthOfYear, dayOfMonth ->
                endDay = dayOfMonth
                endMonth = monthOfYear + 1
                endYear = year
                toDateView.text = "$endDay/$endMonth/$endYear"
            }, endYear, endMonth - 1, endDay)
            toPicker.show()
        }

        submitButton.setOnClickListener {
            // The dates are read back from the labels, so the request carries exactly what the
            // user sees.
            fromDate = fromDateView.text.toString()
            toDate = toDateView.text.toString()

            val selectedIndex = statusSpinner!!.selectedItemPosition
            // selectedItemPosition is -1 when nothing is selected. The error is then put on the
            // spinner's first child view and the submit is stopped.
            if (selectedIndex < 0) {
                val selectedView = statusSpinner!!.getChildAt(0) as TextView
                selectedView.error = resources.getString(R.string.plsselectstatusoption)
                statusSpinner!!.requestFocus()
                return@setOnClickListener
            }

            val selectedLabel = statusSpinner!!.selectedItem.toString()
            // The id is looked up by the displayed label, so it depends on the map built in
            // onCreate.
            selectedStatusId = statusIdByName!![selectedLabel]
            assert(selectedStatusId != null)

            // The body is XML fragments joined as strings: REQTYPE, then FDT and TDT with the
            // d/M/yyyy texts, then ST with the status id.
            val detailBody = ("<REQTYPE>NPWAAEPSFSR</REQTYPE><FDT>" + fromDate +
                    "</FDT><TDT>" + toDate + "</TDT><ST>" + selectedStatusId + "</ST>")
            // The reply arrives through JsonCallback, and parseReportList decides what to show or
            // where to go.
            sendSoapRequest(detailBody, "NPWA_AEPSFundSettlementRep", "AppService.asmx", this, object : JsonCallback {
                override fun onJsonResponse(jsonObject: JSONObject) {
                    super.onJsonResponse(jsonObject)
                    parseReportList(jsonObject)
                }
            })
        }
    }
}
