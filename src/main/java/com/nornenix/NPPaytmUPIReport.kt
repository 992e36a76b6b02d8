/*
 * Runs a report screen for the transaction report named in the request: the user picks a from
 * date, a to date and a status, and submitting sends those values as a SOAP request. The JSON
 * reply is turned into SummaryRow items, which are stored in AppSession before the list screen
 * opens. The date fields are filled with today on creation, and each date picker writes its choice
 * back into its text view. At submit time only the text views' contents are read, not the day,
 * month and year fields.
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
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.nornenix.adapter.StringFilterAdapter
import com.nornenix.callback.JsonCallback
import com.nornenix.model.AppSession
import com.nornenix.model.SummaryRow
import org.json.JSONArray
import org.json.JSONObject
import java.util.Arrays
import java.util.Calendar

class NPPaytmUPIReport : MainActivity() {
    private var statusSpinner: Spinner? = null
    /**
     * Maps each status display name from both resource lists to the code sent in the ST tag. If a
     * name appears in both lists, the second list's code wins.
     */
    private var statusMap: HashMap<String, String>? = null

    private var statusCode: String? = "-1"
    private var toYear: Int = 0
    private var fromYear: Int = 0
    private var toMonth: Int = 0
    private var fromMonth: Int = 0
    private var toDay: Int = 0
    private var fromDay: Int = 0
    private var fromDate: String? = null
    private var toDate: String? = null
    private var dateText: String? = null
    lateinit var txtselectopr: TextView
    /**
     * Collects the parsed rows across responses, and the whole list is handed to AppSession.
     */
    private val items = ArrayList<SummaryRow>()

    /**
     * The picker opens on the stored from day, month and year. DatePickerDialog counts months from
     * zero, so the stored one-based month is passed as fromMonth - 1.
     */
    private fun onFromDateClick(setwalletFromdate: TextView, it: View?) {
        DatePickerDialog(this, { _, year, monthOfYear, dayOfMonth ->
            fromDay = dayOfMonth
            // Stores the month one-based, so a picker month of 0 (January) becomes 1 and shows as
            // "d/1/yyyy". Days and months are not zero-padded.
            fromMonth = monthOfYear + 1
            fromYear = year
            setwalletFromdate.text = "$fromDay/$fromMonth/$fromYear"
        }, fromYear, fromMonth - 1, fromDay).show()
    }

    private fun onToDateClick(setwalletTodate: TextView, it: View?) {
        DatePickerDialog(this, { _, year, monthOfYear, dayOfMonth ->
            toDay = dayOfMonth
            // Same one-based conversion as the from date, so reopening the picker lands on the
            // last chosen day.
            toMonth = monthOfYear + 1
            toYear = year
            setwalletTodate.text = "$toDay/$toMonth/$toYear"
        }, toYear, toMonth - 1, toDay).show()
    }

    private fun onSubmitClick(
        setwalletFromdate: TextView,
        setwalletTodate: TextView,
        mobileno: EditText,
        it: View?
    ) {
        // The spinner reports a negative position only when nothing is selected. In that case the
        // error is set on its first child view and submission stops.
        if (statusSpinner!!.selectedItemPosition < 0) {
            val selectedView = statusSpinner!!.getChildAt(0)
            (selectedView as TextView).error = resources.getString(R.string.plsselectstatusoption)
            statusSpinner!!.requestFocus()
            return
        }
        val statusName = statusSpinner!!.selectedItem.toString()
        // Resolves the displayed name back to its request code. The value is null if the name is
        // not a key in statusMap.
        statusCode = statusMap!![statusName]
        fromDate = setwalletFromdate.text.toString()
        toDate = setwalletTodate.text.toString()
        val mobileNumber = mobileno.text.toString()
        val ST = "NPWAPTUTR"
        // Builds the request body as tagged fields: request type, from date, to date, customer
        // mobile number and status code. The dates are the d/M/yyyy text shown in the fields.
        val request =
            "<REQTYPE>$ST</REQTYPE><FDT>$fromDate</FDT><TDT>$toDate</TDT><CMOBNO>$mobileNumber</CMOBNO><ST>$statusCode</ST>"
        sendSoapRequest(
            request,
            "NPWA_PayTMUPITransactionRep",
            "AppService.asmx",
            this,
            object : JsonCallback {
                override fun onJsonResponse(jsonObject: JSONObject) {
                    // Runs the interface's default handling before this screen parses the reply.
                    super.onJsonResponse(jsonObject)
                    parseTransactions(jsonObject)
                }
            })
    }

    /**
     * Handles a reply only when STCODE is 0, and then STMSG may be either an array of rows or a
     * single row object. Any other STCODE shows STMSG as an error dialog. A JSON exception or a
     * missing key is caught and printed. The return value is always null; the results go to items
     * and AppSession.
     */
    private fun parseTransactions(response: JSONObject): ArrayList<SummaryRow>? {
        try {
            if (response.getInt("STCODE") == 0) {
                val stmsgValue = response["STMSG"]
                if (stmsgValue is JSONArray) {
                    val list = response.getJSONArray("STMSG")
                    // Each STMSG entry maps into SummaryRow fields: TRNID to code, TRNDATE to
                    // name, CNM to type, CMOBNO to value, CEML to label, DISC to remarks and
                    // STATUS to extra.
                    for (i in 0..<list.length()) {
                        val row = list.getJSONObject(i)
                        val item = SummaryRow()
                        item.code = row.getString("TRNID")
                        item.name = row.getString("TRNDATE")
                        item.type = row.getString("CNM")
                        item.value = row.getString("CMOBNO")
                        item.label = row.getString("CEML")
                        item.remarks = row.getString("DISC")
                        item.extra = row.getString("STATUS")
                        items.add(item)
                    }
                } else {
                    // A single transaction comes back as an object rather than a one-element
                    // array, so it is read with the same field mapping.
                    val row: JSONObject =response.getJSONObject("STMSG")
                    val item = SummaryRow()
                    item.code = row.getString("TRNID")
                    item.name = row.getString("TRNDATE")
                    item.type = row.getString("CNM")
                    item.value = row.getString("CMOBNO")
                    item.label = row.getString("CEML")
                    item.remarks = row.getString("DISC")
                    item.extra = row.getString("STATUS")
                    items.add(item)
                }
                // An empty STMSG array adds nothing here, and the screen then stays open with no
                // message shown.
                if (items.size > 0) {
                    AppSession.setSummaries(items)
                    startActivity(Intent(this, NPUPIPaytm_rptlist::class.java))
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    // Finishing this screen removes it from the back stack once the list screen
                    // has started.
                    finish()
                }
            } else {
                showAlertDialog(
                    this,
                    response.getString("STMSG"),
                    R.drawable.nperror
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.np_paytmupi_report)

        val color = AppSession.colour
        // The action bar colour comes from AppSession.colour, which must hold a colour
        // string accepted by Color.parseColor or this throws.
        val walletcolor: Int = Color.parseColor(color)
        val colorDrawable = ColorDrawable(walletcolor)
        supportActionBar!!.setBackgroundDrawable(colorDrawable)
        // Must be created before the loops below fill it, since the submit handler dereferences it
        // with !!.
        statusMap = HashMap()
        statusSpinner = findViewById<Spinner>(R.id.wallet_status)
        val setwalletFromdate = findViewById<TextView>(R.id.setwalletFromdate)
        val setwalletTodate = findViewById<TextView>(R.id.setwalletTodate)
        txtselectopr = findViewById<TextView>(R.id.txt_oprlist)
        val btnWalletreport = findViewById<Button>(R.id.btn_walletreport)
        val mobileno = findViewById<EditText>(R.id.mobileno)
        val ll_opr = findViewById<LinearLayout>(R.id.ll_opr)
        // The operator row and the mobile number field are hidden on this screen. The mobile
        // field's text is still read and sent at submit.
        ll_opr.visibility = View.GONE
        mobileno.visibility= View.GONE
        val statusOptionArray: Array<String> = resources.getStringArray(R.array.np_statusOption)
        val statusOptionID: Array<String> = resources.getStringArray(R.array.np_statusID)
        val statusOptionList: ArrayList<String> = ArrayList(Arrays.asList(*statusOptionArray))

        val statusttOptionArray: Array<String> =
            resources.getStringArray(R.array.np_statusttOption)
        val statusttOptionID: Array<String> = resources.getStringArray(R.array.np_statusttID)
        val statusttOptionList: ArrayList<String> = ArrayList(Arrays.asList(*statusttOptionArray))

        txtselectopr.visibility = View.GONE

        // Both status lists map their display names to request codes
        for (i in statusOptionArray.indices) statusMap!![statusOptionArray[i]] = statusOptionID[i]
        val statusAdapter = StringFilterAdapter(
            this,
            R.layout.np_listview_raw,
            R.id.desc,
            statusOptionList
        )

        // Only the first status list is shown in the spinner; the second list only adds mappings.
        statusSpinner!!.adapter = statusAdapter

        for (i in statusttOptionArray.indices) statusMap!![statusttOptionArray[i]] =
            statusttOptionID[i]

        val calendar = Calendar.getInstance()
        fromYear = calendar[Calendar.YEAR]
        // Calendar months are zero-based, so one is added to match the one-based form the pickers
        // store.
        fromMonth = calendar[Calendar.MONTH] + 1
        fromDay = calendar[Calendar.DAY_OF_MONTH]
        toYear = fromYear
        toMonth = fromMonth
        toDay = fromDay

        fromDate = ("$fromDay/$fromMonth/$fromYear")
        toDate = ("$toDay/$toMonth/$toYear")

        dateText = ("$fromDay/$fromMonth/$fromYear")
        // Both fields start with the same date, so an untouched submit requests a single day.
        setwalletFromdate.setText(dateText)
        setwalletTodate.setText(dateText)

        setwalletFromdate.setOnClickListener { v -> onFromDateClick(setwalletFromdate, v) }
        setwalletTodate.setOnClickListener { view -> onToDateClick(setwalletTodate, view) }

        btnWalletreport.setOnClickListener { v ->
            onSubmitClick(
                setwalletFromdate,
                setwalletTodate,
                mobileno,
                v
            )
        }
    }

    override fun onBackPressed() {
        // The default back handling finishes this screen first, then the report list is opened
        // with a reverse slide animation.
        super.onBackPressed()
        startActivity(Intent(this, NPReportList::class.java))
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }
}
