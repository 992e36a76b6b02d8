/*
 * Lets the user pick a date range, a status and a mobile number, sends them as a report request
 * and opens a list screen with the wallet transactions that come back. onCreate fills the status
 * spinner from two parallel string arrays, sets both date labels to today and wires the two date
 * pickers and the search button. Each picker keeps its day, month and year fields in step with its
 * label text, and onSearchClicked reads the labels, not the fields, into the request. The JSON
 * reply goes to parseTransactions, which builds WalletTransaction objects, hands them on through
 * AppSession.operatorList and finishes this screen.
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

class NPWalletReport : MainActivity() {
    private var statusSpinner: Spinner? = null
    /**
     * Picker state for both ends of the range. Months are stored one-based (1 to 12), while
     * Calendar and DatePickerDialog both use 0 to 11.
     */
    private var toDay = 0
    private var toYear = 0
    private var fromYear = 0
    private var fromDay = 0
    private var fromMonth = 0
    private var toMonth = 0
    private var fromDate: String? = null
    private var toDate: String? = null
    private var displayDate: String? = null
    private var selectedStatusId: String? = null
    /**
     * parseTransactions appends parsed rows here and then passes this same list object to
     * AppSession.
     */
    private val transactions = ArrayList<WalletTransaction>()
    /**
     * Maps each spinner label to the status id sent in the ST element. onCreate fills it.
     */
    private var statusIdMap: HashMap<String, String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_npwallet_report)
        // Color.parseColor throws IllegalArgumentException if AppSession.colour is not a
        // "#RRGGBB" or "#AARRGGBB" string, so onCreate fails before the layout is usable.
        val parsedColor: Int = Color.parseColor(AppSession.colour)
        val colorDrawable = ColorDrawable(parsedColor)
        val actionBar: androidx.appcompat.app.ActionBar? = supportActionBar
        // supportActionBar is null when the theme has no action bar, and the !! then throws before
        // the rest of the screen is set up.
        actionBar!!.setBackgroundDrawable(colorDrawable)

        val statusOptionList = ArrayList<String>()
        statusIdMap = HashMap()
        statusSpinner = findViewById(R.id.wallet_status)
        val walletfromDate: TextView = findViewById(R.id.setwalletFromdate)
        val wallettoDate: TextView = findViewById(R.id.setwalletTodate)
        val search: Button = findViewById(R.id.btn_walletreport)
        val mobileno: EditText = findViewById(R.id.mobileno)
        val statusOptions: Array<String> = resources.getStringArray(R.array.np_statusOption)
        val statusIds: Array<String> = resources.getStringArray(R.array.np_statusID)
        statusOptionList.addAll(listOf(*statusOptions))
        // Pairs labels and ids by index, so R.array.np_statusOption and R.array.np_statusID must
        // list entries in the same order. A shorter id array throws
        // ArrayIndexOutOfBoundsException, and a repeated label keeps the id of its last
        // occurrence.
        for (i in statusOptions.indices) {
            statusIdMap!!.put(statusOptions[i], statusIds[i])
        }
        val adapter = StringFilterAdapter(this, R.layout.np_listview_raw, R.id.desc, statusOptionList)
        statusSpinner!!.adapter = adapter
        val counter = Calendar.getInstance()
        fromYear = counter[Calendar.YEAR]
        // Calendar.MONTH is zero-based, so March reads as 2 and is stored as 3. The picker calls
        // below subtract the 1 again.
        fromMonth = counter[Calendar.MONTH] + 1
        fromDay = counter[Calendar.DAY_OF_MONTH]
        toYear = fromYear
        toMonth = fromMonth
        toDay = fromDay
        // Dates are written day/month/year without zero padding, so day 5 of month 3 starts as
        // "5/3/".
        fromDate = "$fromDay/$fromMonth/$fromYear"
        toDate = "$toDay/$toMonth/$toYear"
        displayDate = "$fromDay/$fromMonth/$fromYear"
        walletfromDate.text = displayDate
        wallettoDate.text = displayDate
        walletfromDate.setOnClickListener { showFromDatePicker(walletfromDate, it) }
        wallettoDate.setOnClickListener { showToDatePicker(wallettoDate, it) }
        search.setOnClickListener { onSearchClicked(walletfromDate, wallettoDate, mobileno, it) }
    }

    private fun showFromDatePicker(walletfromDate: TextView, it: View) {
        val dialog = DatePickerDialog(
            this@NPWalletReport,
            { _, year, month, dayOfMonth ->
                fromDay = dayOfMonth
                // DatePickerDialog reports a zero-based month, so the +1 keeps the stored month
                // and the label one-based. The constructor arguments below undo it with fromMonth
                // - 1, so the dialog opens on the last chosen from date.
                fromMonth = month + 1
                fromYear = year
                walletfromDate.text = "$fromDay/$fromMonth/$fromYear"
            },
            fromYear,
            fromMonth - 1,
            fromDay
        )
        dialog.show()
    }

    private fun showToDatePicker(wallettoDate: TextView, it: View) {
        // Mirrors showFromDatePicker for the to* fields, so each end of the range is picked on its
        // own.
        val dialog = DatePickerDialog(
            this@NPWalletReport,
            { _, year, month, dayOfMonth ->
                toDay = dayOfMonth
                toMonth = month + 1
                toYear = year
                wallettoDate.text = "$toDay/$toMonth/$toYear"
            },
            toYear,
            toMonth - 1,
            toDay
        )
        dialog.show()
    }

    private fun onSearchClicked(walletfromDate: TextView, wallettoDate: TextView, mobileno: EditText, it: View) {
        // Spinner returns INVALID_POSITION (-1) when nothing is selected. In that case the error
        // goes on its first child, which must be a TextView for the cast to succeed, and no
        // request is sent.
        val selectedPosition = statusSpinner!!.selectedItemPosition
        if (selectedPosition < 0) {
            val errorText = statusSpinner!!.getChildAt(0) as TextView
            errorText.error = resources.getString(R.string.plsselectstatusoption)
            statusSpinner!!.requestFocus()
            return
        }
        val selectedStatus = statusSpinner!!.selectedItem.toString()
        // The lookup uses the selected item's text, so the adapter's items must be the same
        // strings used as map keys.
        selectedStatusId = statusIdMap!![selectedStatus]
        assert(selectedStatusId != null)
        // The request takes the label text rather than the date fields. The pickers write both, so
        // they agree.
        fromDate = walletfromDate.text.toString()
        toDate = wallettoDate.text.toString()
        val mobileNo = mobileno.text.toString()
        // Builds the request body as concatenated XML elements in the order type, from, to,
        // status, mobile, with each value inserted as entered.
        val xml =
            ("<REQTYPE>NPWAEPPWTR</REQTYPE>"
                    + "<FDT>" + fromDate + "</FDT>"
                    + "<TDT>" + toDate + "</TDT>"
                    + "<ST>" + selectedStatusId + "</ST>"
                    + "<CMOBNO>" + mobileNo + "</CMOBNO>")
        // The reply arrives through JsonCallback. parseTransactions runs after the base
        // onJsonResponse.
        sendSoapRequest(xml, "NPWA_EPPWTransactionRep", "AppService.asmx", this, object : JsonCallback {
            override fun onJsonResponse(response: JSONObject) {
                super.onJsonResponse(response)
                parseTransactions(response)
            }
        })
    }

    private fun parseTransactions(response: JSONObject) {
        try {
            // STCODE 0 means STMSG carries records. Any other code means STMSG is text shown in an
            // alert. A missing key or wrong type throws JSONException, which is caught below and
            // leaves the screen as it was, with only a stack trace.
            val stcode = response.getInt("STCODE")
            if (stcode == 0) {
                // STMSG is an array for several records and a single object for one
                val stmsg = response.get("STMSG")
                if (stmsg is JSONArray) {
                    val transactionArray = response.getJSONArray("STMSG")
                    // Each element must carry all seven keys. A missing key in, say, the third
                    // element stops parsing with the first two rows already added to transactions.
                    for (i in 0 until transactionArray.length()) {
                        val transaction = transactionArray.getJSONObject(i)
                        val report = WalletTransaction()
                        report.transactionId = transaction.getString("TRNID")
                        report.date = transaction.getString("TRNDATE")
                        report.mobileNo = transaction.getString("CMOBNO")
                        report.amount = transaction.getString("AMT")
                        report.bankRef = transaction.getString("BRNO")
                        report.status = transaction.getString("STATUS")
                        report.message = transaction.getString("STATUSMSG")
                        transactions.add(report)
                    }
                } else {
                    val transaction = response.getJSONObject("STMSG")
                    val report = WalletTransaction()
                    report.transactionId = transaction.getString("TRNID")
                    report.date = transaction.getString("TRNDATE")
                    report.mobileNo = transaction.getString("CMOBNO")
                    report.amount = transaction.getString("AMT")
                    report.bankRef = transaction.getString("BRNO")
                    report.status = transaction.getString("STATUS")
                    report.message = transaction.getString("STATUSMSG")
                    transactions.add(report)
                }
                // An empty STMSG array adds nothing, so no list opens and no message appears.
                // Otherwise the rows are published through AppSession, where the list screen can
                // read them, and finish() removes this screen.
                if (transactions.size > 0) {
                    AppSession.operatorList = transactions
                    val intent = Intent(this@NPWalletReport, NPWalletrptlist::class.java)
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                }
            } else {
                val stmsg = response.getString("STMSG")
                showAlertDialog(this@NPWalletReport, stmsg, R.drawable.nperror)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // After the default back handling, this opens NPReportList explicitly with the mirror of
        // the forward transition.
        super.onBackPressed()
        val intent = Intent(this@NPWalletReport, NPReportList::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }
}
