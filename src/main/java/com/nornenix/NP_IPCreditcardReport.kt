/*
 * Collects a date range, a mobile number and a status, requests a card payment transaction report
 * and opens a list screen with the entries returned. onCreate builds the status spinner from
 * parallel label and id arrays, shows today's date on both date labels and attaches the pickers
 * and the search button. Each picker updates its own day, month and year fields and the matching
 * label. onSearchClicked reads the labels into the request. parseTransactions turns the JSON reply
 * into ReportEntry objects, stores them in AppSession.transactions and replaces this screen with
 * NPCreditReportList.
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
import com.nornenix.model.ReportEntry
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

class NP_IPCreditcardReport : MainActivity() {
    private var statusSpinner: Spinner? = null
    private var fromDate: String? = null
    private var toDate: String? = null
    private var displayDate: String? = null
    private var selectedStatusId: String? = null
    /**
     * Label-to-id table for the status spinner, filled in onCreate and read in onSearchClicked.
     */
    private var statusIdMap: HashMap<String, String>? = null
    /**
     * Range ends as separate numbers. Months are kept 1 to 12 and converted to and from the 0 to
     * 11 form at each DatePickerDialog call.
     */
    private var toDay = 0
    private var toYear = 0
    private var fromYear = 0
    private var fromDay = 0
    private var fromMonth = 0
    private var toMonth = 0
    /**
     * parseTransactions appends entries here, and the same list object is then placed in
     * AppSession.
     */
    private val transactions = ArrayList<ReportEntry>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_npipcreditcard_report)
        val parsedColor: Int = Color.parseColor(AppSession.colour)
        val colorDrawable = ColorDrawable(parsedColor)
        val actionBar: androidx.appcompat.app.ActionBar? = supportActionBar
        // A theme without an action bar makes supportActionBar null, and the !! throws there.
        actionBar!!.setBackgroundDrawable(colorDrawable)

        val statusOptionList = ArrayList<String?>()
        statusIdMap = HashMap()
        statusSpinner = findViewById(R.id.npcredit_status)
        val ipcreditfromDate: TextView = findViewById(R.id.setnpcreditFromdate)
        val ipcredittoDate: TextView = findViewById(R.id.setnpcreditTodate)
        val search: Button = findViewById(R.id.btn_npcreditreport)
        val mobileno: EditText = findViewById(R.id.et_creditmobileno)
        statusSpinner?.visibility = View.VISIBLE
        val statusOptions: Array<String> = resources.getStringArray(R.array.np_statusOption)
        val statusIds: Array<String> = resources.getStringArray(R.array.np_statusID)
        statusOptionList.addAll(listOf(*statusOptions))
        // Index i of the label array pairs with index i of the id array, so both resources must
        // stay in the same order and length. Duplicate labels keep the later id.
        for (i in statusOptions.indices) {
            statusIdMap!!.put(statusOptions[i], statusIds[i])
        }
        val adapter = StringFilterAdapter(this, R.layout.np_listview_raw, R.id.desc, statusOptionList)
        statusSpinner!!.adapter = adapter
        val counter = Calendar.getInstance()
        fromYear = counter[Calendar.YEAR]
        // Calendar months start at 0, so month index 11 becomes 12 here.
        fromMonth = counter[Calendar.MONTH] + 1
        fromDay = counter[Calendar.DAY_OF_MONTH]
        toYear = fromYear
        toMonth = fromMonth
        toDay = fromDay
        // Day/month/year text without padding, so the ninth day of month 7 gives "9/7/" and then
        // the year.
        fromDate = "$fromDay/$fromMonth/$fromYear"
        toDate = "$toDay/$toMonth/$toYear"
        displayDate = "$fromDay/$fromMonth/$fromYear"
        ipcreditfromDate.text = displayDate
        ipcredittoDate.text = displayDate
        ipcreditfromDate.setOnClickListener { v: View -> showFromDatePicker(ipcreditfromDate, v) }
        ipcredittoDate.setOnClickListener { v: View -> showToDatePicker(ipcredittoDate, v) }
        search.setOnClickListener { v: View -> onSearchClicked(ipcreditfromDate, ipcredittoDate, mobileno, v) }
    }

    private fun showFromDatePicker(ipcreditfromDate: TextView, v: View) {
        val dialog = DatePickerDialog(
            this@NP_IPCreditcardReport,
            { _, year, monthOfYear, dayOfMonth ->
                fromDay = dayOfMonth
                // The dialog hands back a zero-based month, while the fields and label keep
                // one-based months. The arguments below pass fromMonth - 1 so the dialog reopens
                // on the previous choice.
                fromMonth = monthOfYear + 1
                fromYear = year
                ipcreditfromDate.text = "$fromDay/$fromMonth/$fromYear"
            },
            fromYear,
            fromMonth - 1,
            fromDay
        )
        dialog.show()
    }

    private fun showToDatePicker(ipcredittoDate: TextView, v: View) {
        val dialog = DatePickerDialog(
            this@NP_IPCreditcardReport,
            { _, year, monthOfYear, dayOfMonth ->
                toDay = dayOfMonth
                // Same conversion for the upper end of the range, kept apart from the from*
                // fields.
                toMonth = monthOfYear + 1
                toYear = year
                ipcredittoDate.text = "$toDay/$toMonth/$toYear"
            },
            toYear,
            toMonth - 1,
            toDay
        )
        dialog.show()
    }

    private fun onSearchClicked(ipcreditfromDate: TextView, ipcredittoDate: TextView, mobileno: EditText, v: View) {
        // Both dates are read from the labels before the status check, so fromDate and toDate are
        // updated even when the check below returns early.
        fromDate = ipcreditfromDate.text.toString()
        toDate = ipcredittoDate.text.toString()
        val selectedPosition = statusSpinner!!.selectedItemPosition
        // A negative position means no item is selected. The message is set on the spinner's first
        // child, which must be a TextView or the cast throws, and the method returns without
        // sending anything.
        if (selectedPosition < 0) {
            val errorText = statusSpinner!!.getChildAt(0) as TextView
            errorText.error = resources.getString(R.string.plsselectstatusoption)
            statusSpinner!!.requestFocus()
            return
        }
        val selectedStatus = statusSpinner!!.selectedItem.toString()
        // The selected item's text is the map key, so the adapter must hold the exact label
        // strings.
        selectedStatusId = statusIdMap!![selectedStatus]
        assert(selectedStatusId != null)

        // Element order here is type, from, to, mobile, status. The mobile text goes in as typed.
        val xml = ("<REQTYPE>NPWAIPCCBPTR</REQTYPE>"
                + "<FDT>" + fromDate + "</FDT>"
                + "<TDT>" + toDate + "</TDT>"
                + "<CMOBNO>" + mobileno.text + "</CMOBNO>"
                + "<ST>" + selectedStatusId + "</ST>")
        // parseTransactions handles the reply after the base callback runs.
        sendSoapRequest(xml, "NPWA_IPCCBPTransactionRep", "AppService.asmx", this, object : JsonCallback {
            override fun onJsonResponse(response: JSONObject) {
                super.onJsonResponse(response)
                parseTransactions(response)
            }
        })
    }

    private fun parseTransactions(response: JSONObject) {
        try {
            // Called before anything is parsed, so it also runs when a later step throws and the
            // catch below takes over.
            hideProgressDialog()
            val stcode = response.getInt("STCODE")
            // Zero is success, with records in STMSG. Any other code carries a text STMSG, which
            // is shown with the error icon.
            if (stcode == 0) {
                hideProgressDialog()
                // STMSG is an array for several records and a single object for one
                val stmsg = response.get("STMSG")
                if (stmsg is JSONArray) {
                    val transactionArray = response.getJSONArray("STMSG")
                    for (i in 0 until transactionArray.length()) {
                        val transaction = transactionArray.getJSONObject(i)
                        val report = ReportEntry()
                        // Each response key fills one ReportEntry field, with CCN going to cardNo
                        // and IFSC to cardType. A missing key throws JSONException, and entries
                        // already added stay in the list while navigation is skipped.
                        report.trnId = transaction.getString("TRNID")
                        report.trnDate = transaction.getString("TRNDATE")
                        report.mobileNo = transaction.getString("CMOBNO")
                        report.cardNo = transaction.getString("CCN")
                        report.amount = transaction.getString("AMT")
                        report.cardType = transaction.getString("IFSC")
                        report.bankRefNo = transaction.getString("BRNO")
                        report.bankName = transaction.getString("BKNM")
                        report.status = transaction.getString("STATUS")
                        report.statusMsg = transaction.getString("STATUSMSG")
                        transactions.add(report)
                    }
                } else {
                    val transaction = response.getJSONObject("STMSG")
                    val report = ReportEntry()
                    report.trnId = transaction.getString("TRNID")
                    report.trnDate = transaction.getString("TRNDATE")
                    report.mobileNo = transaction.getString("CMOBNO")
                    report.cardNo = transaction.getString("CCN")
                    report.amount = transaction.getString("AMT")
                    report.cardType = transaction.getString("IFSC")
                    report.bankRefNo = transaction.getString("BRNO")
                    report.bankName = transaction.getString("BKNM")
                    report.status = transaction.getString("STATUS")
                    report.statusMsg = transaction.getString("STATUSMSG")
                    transactions.add(report)
                }
                // An empty array leaves the list empty, so nothing opens and no alert is shown.
                // Otherwise the entries reach the list screen only through AppSession, and
                // finish() takes this screen off the stack.
                if (transactions.size > 0) {
                    hideProgressDialog()
                    AppSession.transactions = transactions
                    val intent = Intent(this@NP_IPCreditcardReport, NPCreditReportList::class.java)
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                }
            } else {
                val stmsg = response.getString("STMSG")
                showAlertDialog(this@NP_IPCreditcardReport, stmsg, R.drawable.nperror)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // After the default back handling, this starts NPReportList using the left/right animation
        // pair, the reverse of the forward one.
        super.onBackPressed()
        val intent = Intent(this@NP_IPCreditcardReport, NPReportList::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }
}
