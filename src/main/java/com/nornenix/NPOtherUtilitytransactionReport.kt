/*
 * Shows a screen for requesting a utility-bill transaction report: the user picks a status, a date
 * range and a service, then the screen sends a request and opens a result screen. At start the
 * service list comes from a local table through loadCachedServices, and the server is asked only
 * when that gives no rows. The reply is handled by parseServiceListResponse, which rewrites the
 * table and loads it again. The service picker is a dialog whose list OperatorSearchWatcher
 * filters with database queries and redraws through showServices, and onServiceSelected, the
 * SelectionListener callback, stores the chosen code. The report reply is parsed into reportList
 * and handed on through AppSession.serviceList, after which this screen finishes.
 */
package com.nornenix

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.adapter.LogoListAdapter
import com.nornenix.adapter.SelectionListener
import com.nornenix.adapter.StringFilterAdapter
import com.nornenix.callback.JsonCallback
import com.nornenix.model.AppSession
import com.nornenix.model.DetailRecord
import java.util.Calendar
import java.util.Objects
import org.json.JSONArray
import org.json.JSONObject

class NPOtherUtilitytransactionReport : MainActivity(), SelectionListener {
    private var operatorRecycler: RecyclerView? = null
    lateinit var othermAdapter: LogoListAdapter
    /**
     * Maps each status label shown in the spinner to its status id. It is filled by array index in
     * onCreate, and the report click reads it using the selected label text.
     */
    private lateinit var statusIdMap: HashMap<String?, String?>
    private var operatorDialog: Dialog? = null
    /**
     * Service code sent as SERCODE in the report request. It stays empty until onServiceSelected
     * runs, so a report asked for before a pick sends an empty code.
     */
    private var serCode: String = ""
    /**
     * The from and to date parts hold months counted from 1. DatePickerDialog counts months from
     * 0, so the code adds one when it stores a month and subtracts one when it opens a picker.
     */
    private var fromYear = 0
    private var toYear = 0
    private var fromMonth = 0
    private var toMonth = 0
    private var fromDay = 0
    private var toDay = 0
    private var fromDateText: String? = null
    private var toDateText: String? = null
    private var dateText: String? = null
    private lateinit var statusSpinner: Spinner
    /**
     * Starts at "-1". Each report click overwrites it with the id looked up for the selected
     * label.
     */
    private var statusId: String? = "-1"
    private val pageTypeExtra: String = ""
    /**
     * Services offered in the picker. It is replaced only by loadCachedServices, and only with a
     * non-empty list, so an empty read keeps the previous contents.
     */
    private var serviceList: List<DetailRecord?>? = null
    /**
     * Sent as OU in both requests. It is 0 for the utility report page name, 1 for any other page
     * name, and stays 0 when no page name extra is given.
     */
    private var operatingUnit: Int = 0
    /**
     * Collects parsed report rows. It is a field and is never cleared, so rows added by one reply
     * are still present when a later reply is parsed in the same activity instance.
     */
    private val reportList: ArrayList<DetailRecord?> = ArrayList<DetailRecord?>()
    /**
     * Built when the activity is constructed from AppSession values. The same helper serves the
     * startup load, the cache rewrite and the search watcher, and each query path closes it after
     * use.
     */
    val dbHelper = OperatorDbHelper(
        this@NPOtherUtilitytransactionReport, "NP" + AppSession.appName,
        null,
        AppSession.retryCount
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_npwallet_report)

        // AppSession.colour is parsed as a color string for the action bar. A value that
        // cannot be parsed throws here.
        val colorString2 = Color.parseColor(AppSession.colour)
        val colorDrawable5 = ColorDrawable(colorString2)

        supportActionBar!!.setBackgroundDrawable(colorDrawable5)
        statusIdMap = HashMap<String?, String?>()
        serviceList = ArrayList<DetailRecord?>()
        val intent = getIntent()
        // The page name extra chooses operatingUnit. That value must be set before the
        // service-list request body below is built.
        val isDMT = intent.hasExtra("pagenm")
        if (isDMT) {
            val pagetype1 = intent.getStringExtra("pagenm")!!
            if (pagetype1.equals(getResources().getString(R.string.utilityreport))) operatingUnit = 0
            else operatingUnit = 1
        }

        statusSpinner = findViewById<Spinner>(R.id.wallet_status)
        val fromdateText = findViewById<TextView>(R.id.setwalletFromdate)
        val todateText = findViewById<TextView>(R.id.setwalletTodate)
        txtSelectOpr = findViewById<TextView>(R.id.txt_oprlist)
        val getreport = findViewById<Button>(R.id.btn_walletreport)
        val mobileno = findViewById<EditText>(R.id.mobileno)
        val serList = findViewById<LinearLayout>(R.id.ll_opr)

        serList.setVisibility(View.VISIBLE)
        mobileno.setVisibility(View.GONE)

        val statusOption: Array<out String?> =
            getResources().getStringArray(IdResources.np_statusOption)
        val statusIds: Array<out String?> = getResources().getStringArray(IdResources.np_statusID)

        val statusDataAdapter = ArrayList<String?>(statusOption.toList())

        // Select List Click
        txtSelectOpr.setOnClickListener(View.OnClickListener { view: View? ->
            showOperatorDialog(txtSelectOpr)
        })
        for (i in statusOption.indices) {
            statusIdMap.put(statusOption[i], statusIds[i])
        }
        val statusAdapter =
            StringFilterAdapter(this, R.layout.np_listview_raw, R.id.desc, statusDataAdapter)
        statusSpinner.setAdapter(statusAdapter)

        // Calendar instance to get the current date
        val calendar = Calendar.getInstance()
        fromYear = calendar.get(Calendar.YEAR)
        // With the month counted from 1, the shared start date is written as day/month/year
        // without zero padding, for example 5/3/ followed by the year.
        fromMonth = calendar.get(Calendar.MONTH) + 1 // Note: Month is 0-based
        fromDay = calendar.get(Calendar.DAY_OF_MONTH)
        toYear = fromYear
        toMonth = fromMonth
        toDay = fromDay

        // Initialize date values
        fromDateText = "$fromDay/$fromMonth/$fromYear"
        toDateText = "$toDay/$toMonth/$toYear"
        dateText = "$fromDay/$fromMonth/$fromYear"
        fromdateText.setText(dateText)
        todateText.setText(dateText)

        // DatePickerDialog for From Date
        fromdateText.setOnClickListener(View.OnClickListener {
            // A new picker is built on every tap and seeded from the stored from-date fields. The
            // previous choice therefore shows as the starting value, with the month converted back
            // to the 0-based form.
            val datePickerDialog = DatePickerDialog(
                this@NPOtherUtilitytransactionReport, { view, year, month, dayOfMonth ->
                    fromDay = dayOfMonth
                    fromMonth = month + 1
                    fromYear = year
                    fromdateText.setText("$fromDay/$fromMonth/$fromYear")
                }, fromYear, fromMonth - 1, fromDay
            )
            datePickerDialog.show()
        })

        // DatePickerDialog for To Date
        todateText.setOnClickListener(View.OnClickListener {
            // Same as the from-date picker but for the to-date fields. Nothing checks that the
            // to-date is on or after the from-date.
            val datePickerDialog = DatePickerDialog(
                this@NPOtherUtilitytransactionReport, { view, year, month, dayOfMonth ->
                    toDay = dayOfMonth
                    toMonth = month + 1
                    toYear = year
                    todateText.setText("$toDay/$toMonth/$toYear")
                }, toYear, toMonth - 1, toDay
            )
            datePickerDialog.show()
        })

        // Fetch the service list from the server when nothing is cached
        try {
            val cachedData = loadCachedServices()
            if (cachedData!!.size > 0) {
            } else {
                // Request Body Created
                val body = "<REQTYPE>NPWAGSL</REQTYPE><OU>" + operatingUnit + "</OU>"

                // The return value of parseServiceListResponse is not used. The picker gets its
                // data from the side effect of that method, which rewrites the table and refreshes
                // serviceList.
                sendSoapRequest(
                    body,
                    "NPWA_GetServiceList",
                    "AppService.asmx",
                    this@NPOtherUtilitytransactionReport,
                    object : JsonCallback {
                        override fun onJsonResponse(responseObject: JSONObject) {
                            parseServiceListResponse(responseObject)

                            if (serviceList == null) {
                                showAlertDialog(
                                    this@NPOtherUtilitytransactionReport, "Empty Data",
                                    R.drawable.nperror
                                )
                            }
                        }
                    }
                )

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Get Report Button Click
        getreport.setOnClickListener(View.OnClickListener {
            // Spinner reports -1 when nothing is selected. In that case the error text goes on the
            // first child view, which is assumed to be a TextView.
            if (statusSpinner.getSelectedItemPosition() < 0) {
                (statusSpinner.getChildAt(0) as TextView).setError(
                    getResources().getString(R.string.plsselectstatusoption)
                )
                statusSpinner.requestFocus()
                return@OnClickListener
            }
            val selectStatus = statusSpinner.getSelectedItem().toString()
            // The status id is looked up by the displayed label, so a label missing from
            // statusIdMap gives null.
            statusId = statusIdMap.get(selectStatus)

            // The dates are read back from the TextViews rather than the numeric fields, so the
            // request uses exactly the day/month/year text shown on screen.
            fromDateText = fromdateText.getText().toString()
            toDateText = todateText.getText().toString()
            mobileno.getText().toString()


            // The request body is built by string concatenation: dates as FDT and TDT, status id
            // as ST, the chosen service as SERCODE and the operating unit as OU.
            val body =
                ("<REQTYPE>NPWAUBTR</REQTYPE><FDT>" + fromDateText + "</FDT><TDT>" + toDateText + "</TDT><ST>" + statusId + "</ST>" +
                        "<SERCODE>" + serCode + "</SERCODE><OU>" + operatingUnit + "</OU>")

            sendSoapRequest(
                body,
                "NPWA_UBTransactionRep",
                "AppService.asmx",
                this@NPOtherUtilitytransactionReport,
                object : JsonCallback {
                    override fun onJsonResponse(responseObject: JSONObject) {
                        super.onJsonResponse(responseObject)
                        parseReportResponse(responseObject)
                    }
                }
            )
        })
    }

    @Override
    override fun onBackPressed() {
        // Returning goes to NPReportList with the slide-left animation pair, the reverse of the
        // pair used when opening the result screen.
        super.onBackPressed()
        startActivity(Intent(this@NPOtherUtilitytransactionReport, NPReportList::class.java))
        overridePendingTransition(
            AnimResources.pull_in_left,
            AnimResources.push_out_right
        )
    }

    override fun onServiceSelected(serCode: String, serName: String) {
        super.onServiceSelected(serCode, serName)
        // operatorDialog must already exist, so this callback is only valid after
        // showOperatorDialog has run. The stored code is then used by the next report request.
        operatorDialog!!.dismiss()
        this.serCode = serCode
        txtSelectOpr.setText(serName)
    }

    fun showOperatorDialog(txtSelectOpr1: TextView?) {
        // A new dialog is created each time the picker opens, and operatorRecycler is set again
        // from it. showServices and the search watcher therefore always work on the most recently
        // opened dialog.
        operatorDialog = Dialog(this@NPOtherUtilitytransactionReport, R.style.NPDialogSlideAnim)
        // Both branches make the dialog window background transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) Objects.requireNonNull<Window>(
            operatorDialog!!
                .getWindow()
        ).setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        else operatorDialog!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The title feature must be requested before setContentView adds the layout. Android
        // rejects window feature requests made after content has been added.
        operatorDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        operatorDialog!!.setContentView(R.layout.select_opertor)

        operatorDialog!!.setCancelable(true)

        val operator = operatorDialog!!.findViewById<EditText>(R.id.dialog_et_operator)
        operatorRecycler = operatorDialog!!.findViewById<RecyclerView?>(R.id.dialog_operator)
        val nofound = operatorDialog!!.findViewById<TextView>(R.id.dialog_et_nooperator)

        operator.addTextChangedListener(
            OperatorSearchWatcher(
                operator,
                this@NPOtherUtilitytransactionReport
            )
        )
        operatorDialog!!.getWindow()!!
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // With no services loaded, the search field is hidden and a not-found message is shown in
        // place of the list.
        if (serviceList!!.size > 0) {
            val services = serviceList as ArrayList<DetailRecord>
            othermAdapter = LogoListAdapter(
                this@NPOtherUtilitytransactionReport,
                services,
                "Report"
            )
            operatorRecycler!!.setLayoutManager(LinearLayoutManager(this@NPOtherUtilitytransactionReport))
            operatorRecycler!!.setItemAnimator(DefaultItemAnimator())
            operatorRecycler!!.setAdapter(othermAdapter)
        } else {
            operator.setVisibility(View.GONE)
            nofound.setVisibility(View.VISIBLE)
        }

        operatorDialog!!.show()
    }

    /**
     * Swaps in a new adapter built from the given list and leaves the recycler unchanged when the
     * list is empty. operatorRecycler must already be set by showOperatorDialog.
     */
    private fun showServices(services: ArrayList<DetailRecord?>?) {
        if (services!!.size > 0) {
            othermAdapter = LogoListAdapter(
                this@NPOtherUtilitytransactionReport,
                services as ArrayList<DetailRecord>,
                "Report"
            )
            operatorRecycler!!.setLayoutManager(LinearLayoutManager(this@NPOtherUtilitytransactionReport))
            operatorRecycler!!.setItemAnimator(DefaultItemAnimator())
            operatorRecycler!!.setAdapter(othermAdapter)
        }
    }

    /**
     * STCODE 0 means success, and STMSG then holds either an array of rows or a single row object.
     * Any other code means STMSG holds the message text to show. The method always returns null;
     * its results are reportList and the navigation to NPOtherSerreport.
     */
    private fun parseReportResponse(responseObject: JSONObject): ArrayList<DetailRecord?>? {
        try {
            // Check the 'STCODE' status value
            val responseCode = responseObject.getInt("STCODE")

            if (responseCode == 0) {
                val resdata = responseObject.get("STMSG")

                if (resdata is JSONArray) {
                    val trlist = responseObject.getJSONArray("STMSG")
                    val listlen = trlist.length()

                    // Iterate through the JSON array
                    for (i in 0..<listlen) {
                        val wobj = trlist.getJSONObject(i)
                        val dreport = DetailRecord()

                        // Reply keys are stored in DetailRecord fields whose names differ from the
                        // keys: TRNNO in serviceCode, TRNDATE in serviceName, CUSTNO in refNo, AMT
                        // in bankName, and so on. The result screen must read them with the same
                        // mapping.
                        dreport.serviceCode = wobj.getString("TRNNO")
                        dreport.serviceName = wobj.getString("TRNDATE")
                        dreport.accountNo = wobj.getString("SERID")
                        dreport.cardNo = wobj.getString("PROID")
                        dreport.ifsc = wobj.getString("SERNAME")
                        dreport.mobileNo = wobj.getString("SERTYPE")
                        dreport.refNo = wobj.getString("CUSTNO")
                        dreport.bankName = wobj.getString("AMT")
                        dreport.status = wobj.getString("OPRID")
                        dreport.remarks = wobj.getString("STTDSC")
                        dreport.extra = wobj.getString("STTMSG")
                        this.reportList.add(dreport)
                    }
                } else {
                    // A single row comes as a JSON object rather than a one-element array and uses
                    // the same key mapping.
                    val wobj = responseObject.getJSONObject("STMSG")
                    val dreport = DetailRecord()

                    dreport.serviceCode = wobj.getString("TRNNO")
                    dreport.serviceName = wobj.getString("TRNDATE")
                    dreport.accountNo = wobj.getString("SERID")
                    dreport.cardNo = wobj.getString("PROID")
                    dreport.ifsc = wobj.getString("SERNAME")
                    dreport.mobileNo = wobj.getString("SERTYPE")
                    dreport.refNo = wobj.getString("CUSTNO")
                    dreport.bankName = wobj.getString("AMT")
                    dreport.status = wobj.getString("OPRID")
                    dreport.remarks = wobj.getString("STTDSC")
                    dreport.extra = wobj.getString("STTMSG")
                    this.reportList.add(dreport)
                }

                // If report list is not empty, show report
                if (!this.reportList.isEmpty()) {
                    // The rows reach the next screen through AppSession.serviceList, not as an
                    // intent extra. This screen then finishes, so back navigation does not return
                    // to it.
                    AppSession.serviceList = this.reportList
                    val serReport =
                        Intent(this@NPOtherUtilitytransactionReport, NPOtherSerreport::class.java)
                    serReport.putExtra("page_type", pageTypeExtra)
                    startActivity(serReport)
                    overridePendingTransition(
                        AnimResources.pull_in_right,
                        AnimResources.push_out_left
                    )
                    this.finish()
                }
            } else {
                // Show the error message sent with a non-zero STCODE
                showAlertDialog(
                    this@NPOtherUtilitytransactionReport,
                    responseObject.getString("STMSG"), R.drawable.nperror
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Parses the service-list reply, and on STCODE 0 stores it in the local table. It returns what
     * loadCachedServices reads back, or null when the code is non-zero or parsing throws.
     */
    private fun parseServiceListResponse(responseObject: JSONObject): ArrayList<DetailRecord?>? {
        var slist = ArrayList<DetailRecord?>()

        try {
            val reponseCode = responseObject.getInt("STCODE")

            if (reponseCode == 0) {
                val resdata = responseObject.get("STMSG")
                if (resdata is JSONArray) {
                    val wlist = responseObject.getJSONArray("STMSG")
                    val listlen = wlist.length()

                    for (i in 0..<listlen) {
                        val wobj = wlist.getJSONObject(i)
                        val walledata = DetailRecord()
                        // Keys are stored in mismatched fields: SERID in accountNo, OPRID in
                        // status, SERMODE in amount, SERNAME in ifsc, SERTYPE in txnDate, SERCODE
                        // in trnId and REM in statusMsg. UB is read as an int into count, which
                        // later decides whether a service is offered.
                        walledata.accountNo = wobj.getString("SERID")
                        walledata.status = wobj.getString("OPRID")
                        walledata.amount = wobj.getString("SERMODE")
                        walledata.ifsc = wobj.getString("SERNAME")
                        walledata.txnDate = wobj.getString("SERTYPE")
                        walledata.trnId = wobj.getString("SERCODE")
                        walledata.statusMsg = wobj.getString("REM")
                        walledata.count = wobj.getInt("UB")
                        slist.add(walledata)
                    }
                } else {
                    val wobj = responseObject.getJSONObject("STMSG")
                    val walledata = DetailRecord()
                    walledata.accountNo = wobj.getString("SERID")
                    walledata.status = wobj.getString("OPRID")
                    walledata.amount = wobj.getString("SERMODE")
                    walledata.ifsc = wobj.getString("SERNAME")
                    walledata.txnDate = wobj.getString("SERTYPE")
                    walledata.trnId = wobj.getString("SERCODE")
                    walledata.statusMsg = wobj.getString("REM")
                    walledata.count = wobj.getInt("UB")
                    slist.add(walledata)
                }

                // Replace the cached service table with the received list
                if (slist.size > 0) {
                    dbHelper.clearTable(dbHelper.otherSerListTableName)
                    dbHelper.insertOperators(dbHelper.otherSerListTableName, slist)
                }

                // Reading back from the table makes the picker follow the same UB filter as the
                // startup load.
                return this.loadCachedServices()
            } else {
                showAlertDialog(
                    this@NPOtherUtilitytransactionReport,
                    responseObject.getString("STMSG"),
                    R.drawable.nperror
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }



        return null
    }

    /**
     * Assigned in onCreate. The click handler and onServiceSelected both depend on that
     * assignment.
     */
    lateinit var txtSelectOpr: TextView

    // Loads the cached services that are marked for utility bills (count == 1)
    private fun loadCachedServices(): ArrayList<DetailRecord?>? {
        var slist: ArrayList<DetailRecord?>? = null
        var cursor: Cursor? = null

        try {
            val selectQuery: String =
                "Select * From " + dbHelper.otherSerListTableName

            cursor = dbHelper.runRawQuery(selectQuery)
            slist = ArrayList<DetailRecord?>()

            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()

                do {
                    val serCode =
                        cursor.getString(cursor.getColumnIndex(dbHelper.serviceIdColumn))
                    val serName =
                        cursor.getString(cursor.getColumnIndex(dbHelper.serviceNameColumn))
                    val ifsc = cursor.getString(cursor.getColumnIndex(dbHelper.smsCodeColumn))

                    val detailRecord = DetailRecord()

                    detailRecord.accountNo = serCode
                    detailRecord.ifsc = serName
                    detailRecord.trnId = ifsc
                    detailRecord.amount =
                        cursor.getString(cursor.getColumnIndex(dbHelper.serviceModeColumn))
                    detailRecord.count =
                        cursor.getInt(cursor.getColumnIndex(dbHelper.ubServicesColumn))

                    if (detailRecord.count == 1) slist.add(detailRecord)
                } while (cursor.moveToNext())

                if (slist.size > 0) {
                    this@NPOtherUtilitytransactionReport.serviceList = slist
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Both the cursor and the helper are closed after every read, whether or not it
            // succeeded.
            cursor!!.close()
            dbHelper.close()
        }

        return this@NPOtherUtilitytransactionReport.serviceList as ArrayList<DetailRecord?>?
    }

    /**
     * Filters the picker as the user types. Three or more characters trigger a LIKE query on the
     * service name, empty text restores the full list, and one or two characters do nothing.
     */
    internal class OperatorSearchWatcher(
        private val operator: EditText,
        private val report: NPOtherUtilitytransactionReport
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val value = s.toString()
            Log.d("text", "" + value)

            val len = value.length

            if (operator != null) {
                if (value.length >= 3) {
                    var cursor: Cursor? = null
                    try {
                        // Quotes are doubled so the typed text stays inside the SQL literal
                        val selectQuery: String =
                            ("Select * From " + report.dbHelper.otherSerListTableName + " Where " + report.dbHelper.serviceNameColumn + " like '%" + value.replace("'", "''") + "%'")

                        cursor = report.dbHelper.runRawQuery(selectQuery)
                        val slist = ArrayList<DetailRecord?>()

                        if (cursor != null && cursor.count > 0) {
                            cursor.moveToFirst()

                            do {
                                val serCode =
                                    cursor.getString(cursor.getColumnIndex(report.dbHelper.serviceIdColumn))
                                val serName =
                                    cursor.getString(cursor.getColumnIndex(report.dbHelper.serviceNameColumn))
                                val ifsc =
                                    cursor.getString(cursor.getColumnIndex(report.dbHelper.smsCodeColumn))

                                val detailRecord = DetailRecord()

                                detailRecord.accountNo = serCode
                                detailRecord.ifsc = serName
                                detailRecord.trnId = ifsc
                                detailRecord.amount =
                                    cursor.getString(cursor.getColumnIndex(report.dbHelper.serviceModeColumn))
                                detailRecord.count =
                                    cursor.getInt(cursor.getColumnIndex(report.dbHelper.ubServicesColumn))

                                // As in the startup load, only UB == 1 rows are offered.
                                if (detailRecord.count == 1) slist.add(detailRecord)
                            } while (cursor.moveToNext())

                            // When rows match but none has UB equal to 1, the list on screen is
                            // left unchanged. The not-found alert is shown only when the query
                            // returns no rows at all.
                            if (slist.size > 0) {
                                report.showServices(slist)
                            }
                        } else {
                            report.showAlertDialog(
                                report, "Operator Not Found," +
                                        "Please try after sometime or Invalid Operator Character",
                                R.drawable.nperror
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        cursor!!.close()
                        report.dbHelper.close()
                    }
                } else if (len == 0) {
                    // Clearing the field restores the full list here, and afterTextChanged does
                    // the same again for the same edit.
                    report.showServices(report.serviceList as ArrayList<DetailRecord?>?)
                }
            }
        }

        override fun afterTextChanged(s: Editable) {
            // This runs after every edit but acts only when the field is empty. Any exception from
            // the cast or from showServices is caught and printed.
            if (operator.text.toString() == "") {
                try {
                    report.showServices(report.serviceList as ArrayList<DetailRecord?>?)
                } catch (E: Exception) {
                    E.printStackTrace()
                }
            }
        }
    }
}
