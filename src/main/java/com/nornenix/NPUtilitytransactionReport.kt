/*
 * Runs a report screen where the user picks a date range, a status and an operator, then requests
 * utility transactions from the server and opens NPSerreport with the results. At creation it
 * reads the operator list from a local table through OperatorDbHelper and keeps only rows whose UB
 * value is 1. If no such row exists, it fetches the service list from the server, rewrites the
 * table and reads it again. The operator dialog lists operatorList, and OperatorSearchWatcher
 * filters the same table by name. A pick arrives through onServiceSelected and sets serviceCode,
 * which the report request sends together with the dates, the status code and operatorType.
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

import org.json.JSONArray
import org.json.JSONObject

import java.util.Calendar
import java.util.HashMap
import java.util.Objects

class NPUtilitytransactionReport : MainActivity(), SelectionListener {

    /**
     * Created anew by each showOperatorDialog call; onServiceSelected dereferences it with !!, so
     * a selection before the dialog has ever opened would throw.
     */
    private var operatorDialog: Dialog?=null
    /**
     * Set to an empty list in onCreate and replaced by loadOperatorsFromDatabase only when at
     * least one UB == 1 row is read; otherwise it keeps its previous contents. The dialog and the
     * search watcher dereference it with !!.
     */
    private var  operatorList: ArrayList<DetailRecord>? = null
    lateinit var adapter: LogoListAdapter
    private var statusSpinner: Spinner? = null
    /**
     * Maps each status label shown in the spinner to its code; onCreate builds it by pairing
     * np_statusOption and np_statusID by index.
     */
    private var statusMap: HashMap<String, String>? = null
    /**
     * Replaced on each search by the code mapped from the selected spinner label.
     */
    private var statusCode: String? = "-1"
    /**
     * Stays empty until onServiceSelected runs and is sent as it stands in the SERCODE element of
     * the report request.
     */
    private var serviceCode:String = ""
    /**
     * Held as day/month/year without zero padding, so the 7th of the fourth month becomes 7/4/
     * followed by the year.
     */
    private var fromDate_g: String? = null
    private var toDate_g: String? = null
    /**
     * The from and to month fields are held 1 to 12, while Calendar and DatePickerDialog use 0 to
     * 11, hence the +1 and -1 wherever they meet.
     */
    private var fromDay: Int = 0
    private var fromYear: Int = 0
    private var fromMonth: Int = 0
    private var toDay: Int = 0
    private var toYear: Int = 0
    private var toMonth: Int = 0
    private var dateText: String? = null
    lateinit var selectOperatorText: TextView
    private var operatorRecycler: RecyclerView? =null
    /**
     * Taken from the "pagenm" extra and forwarded to NPSerreport as "page_type".
     */
    private var pageType2:String=""
    /**
     * Is 0 when pagenm equals the utilityreport string and 1 for any other pagenm; it stays 0 when
     * the extra is absent. It is sent as OU in both server requests.
     */
    private var operatorType:Int=0
    /**
     * Reused across searches and handed to AppSession.serviceList by reference, not as a copy.
     */
    private val transactionList: ArrayList<DetailRecord> = ArrayList()
    /**
     * Shared by the startup load, the server refresh and the search watcher; each of these closes
     * it in a finally block after its query.
     */
    val database = OperatorDbHelper(this,"NP"+AppSession.appName, null, AppSession.retryCount)
    /**
     * Rebinds the recycler with a fresh adapter. An empty list changes nothing, so the rows
     * already shown stay. It relies on operatorRecycler, which only showOperatorDialog assigns.
     */
    private fun showOperators(opData:ArrayList<DetailRecord>){
        if(opData.size>0){
            adapter = LogoListAdapter(this@NPUtilitytransactionReport, opData,"Report")
            operatorRecycler!!.layoutManager = LinearLayoutManager(this@NPUtilitytransactionReport)
            operatorRecycler!!.itemAnimator = DefaultItemAnimator()
            operatorRecycler!!.adapter = adapter }
    }
    /**
     * On STCODE 0, each STMSG entry becomes a DetailRecord whose fields take unrelated server keys
     * (AMT goes into bankName, TRNDATE into serviceName). A non-empty result is published and
     * NPSerreport is opened. Any other code shows STMSG as an error. The method always returns
     * null, and exceptions such as a missing key are printed and swallowed.
     */
    private fun handleReportResponse(rspdata:JSONObject):ArrayList<DetailRecord>?{
        try {
            if(rspdata.getInt("STCODE")==0){
                // Cleared so a second search does not append to the rows of the first.
                if(transactionList.size>0)transactionList.clear()
                // The server sends an array when there are several rows and a single object when
                // there is one, so both shapes are mapped the same way.
                if( rspdata.get("STMSG") is JSONArray){
                    val jarray= rspdata.getJSONArray("STMSG")
                    val jlen = jarray.length()
                    // For jlen 0 the range 0..-1 is empty and no record is added.
                    for(i in 0..(jlen-1)){
                        val jobject = jarray.getJSONObject(i)
                        val record: DetailRecord = DetailRecord()
                        record.serviceCode = jobject.getString("TRNNO")
                        record.serviceName = jobject.getString("TRNDATE")
                        record.accountNo = jobject.getString("SERID")
                        record.cardNo = jobject.getString("PROID")
                        record.ifsc = jobject.getString("SERNAME")
                        record.mobileNo = jobject.getString("SERTYPE")
                        record.refNo =jobject.getString("CUSTNO")
                        record.bankName = jobject.getString("AMT")
                        record.status = jobject.getString("OPRID")
                        record.remarks = jobject.getString("STTDSC")
                        record.extra = jobject.getString("STTMSG")
                        transactionList.add(record)
                    }}
                else {
                    val jobject = rspdata.getJSONObject("STMSG")
                    val record: DetailRecord = DetailRecord()
                    record.serviceCode = jobject.getString("TRNNO")
                    record.serviceName = jobject.getString("TRNDATE")
                    record.accountNo = jobject.getString("SERID")
                    record.cardNo = jobject.getString("PROID")
                    record.ifsc = jobject.getString("SERNAME")
                    record.mobileNo = jobject.getString("SERTYPE")
                    record.refNo =jobject.getString("CUSTNO")
                    record.bankName = jobject.getString("AMT")
                    record.status = jobject.getString("OPRID")
                    record.remarks = jobject.getString("STTDSC")
                    record.extra = jobject.getString("STTMSG")
                    transactionList.add(record)
                }
                // An empty array leads to no navigation and no message.
                if(transactionList.size>0) {
                    AppSession.serviceList = transactionList
                    val intent = Intent(this@NPUtilitytransactionReport, NPSerreport::class.java)
                    intent.putExtra("page_type", pageType2)
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    // finish removes this screen from the back stack after the report screen
                    // starts.
                    finish()
                }

            }else showAlertDialog(this@NPUtilitytransactionReport,rspdata.getString("STMSG"),R.drawable.nperror)
        }catch (e:Exception){e.printStackTrace()}
        return null}
    /**
     * Maps the service list (SERMODE into amount, SERCODE into trnId, UB into count) and, when it
     * is non-empty, replaces the table contents. In either case it returns whatever
     * loadOperatorsFromDatabase yields, which applies the UB == 1 filter. On a non-zero STCODE it
     * shows STMSG and returns null.
     */
    private fun parseOperatorResponse(rspdata:JSONObject):ArrayList<DetailRecord>?{
        val operatorData:ArrayList<DetailRecord> = ArrayList()
        try {
            if(rspdata.getInt("STCODE")==0){

                if( rspdata.get("STMSG") is JSONArray){
                    val jarray= rspdata.getJSONArray("STMSG")
                    val jlen = jarray.length()
                    for(i in 0..(jlen-1)){
                        val jobject = jarray.getJSONObject(i)
                        val oprt: DetailRecord = DetailRecord()
                        oprt.accountNo = jobject.getString("SERID")
                        oprt.status = jobject.getString("OPRID")
                        oprt.amount = jobject.getString("SERMODE")
                        oprt.ifsc = jobject.getString("SERNAME")
                        oprt.txnDate = jobject.getString("SERTYPE")
                        oprt.trnId = jobject.getString("SERCODE")
                        oprt.statusMsg = jobject.getString("REM")
                        oprt.count = jobject.getInt("UB")
                        operatorData.add(oprt)
                    }}
                else {
                    val jobject = rspdata.getJSONObject("STMSG")
                    val oprt: DetailRecord = DetailRecord()
                    oprt.accountNo = jobject.getString("SERID")
                    oprt.status = jobject.getString("OPRID")
                    oprt.amount = jobject.getString("SERMODE")
                    oprt.ifsc = jobject.getString("SERNAME")
                    oprt.txnDate = jobject.getString("SERTYPE")
                    oprt.trnId = jobject.getString("SERCODE")
                    oprt.statusMsg = jobject.getString("REM")
                    oprt.count = jobject.getInt("UB")
                    operatorData.add(oprt)
                }

                if(operatorData.size>0) {
                    // Clearing before the insert replaces the stored list instead of adding
                    // duplicates to it.
                    database.clearTable(database.getOperatorTableName())
                    database.insertOperators(database.getOperatorTableName(), operatorData)

                }
                return loadOperatorsFromDatabase()
            }else showAlertDialog(this@NPUtilitytransactionReport,rspdata.getString("STMSG"),R.drawable.nperror)
        }catch (e:Exception){e.printStackTrace()}
        return null}

    /**
     * Reads every row of the operator table and builds DetailRecords from the id, name, SMS code,
     * mode and UB columns. operatorList is overwritten only when at least one row has UB == 1, so
     * the return value may be the previous list, which is empty on first run. Both the cursor and
     * the database are closed afterwards.
     */
    private fun loadOperatorsFromDatabase():ArrayList<DetailRecord>?{
        var serviceId=""
        var serviceName = ""
        var smsCode = ""
        var cursor: Cursor? = null
        try {
            cursor = database.runRawQuery("Select * From " + database.getOperatorTableName())
            val data:ArrayList<DetailRecord> = ArrayList()
            // The guard is needed because moveToFirst and the do-while read the first row
            // unconditionally.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst()
                do {
                    serviceId = cursor.getString(cursor.getColumnIndex(database.serviceIdColumn))
                    serviceName = cursor.getString(cursor.getColumnIndex(database.serviceNameColumn))
                    smsCode = cursor.getString(cursor.getColumnIndex(database.smsCodeColumn))
                    val detailrecord= DetailRecord()
                    detailrecord.accountNo=serviceId
                    detailrecord.ifsc=serviceName
                    detailrecord.trnId=smsCode
                    detailrecord.amount=cursor.getString(cursor.getColumnIndex(database.serviceModeColumn))
                    detailrecord.count=cursor.getInt(cursor.getColumnIndex(database.ubServicesColumn))
                    // Only UB == 1 rows enter the list, here and in the search watcher.
                    if(detailrecord.count==1){
                        data.add(detailrecord)}

                } while (cursor.moveToNext())
                if(data.size>0)
                    operatorList=data
            }
    }catch (e:Exception){
            e.printStackTrace()
        }finally {

            cursor!!.close()
            database.close()
        }
        return operatorList
    }
    /**
     * Closes the dialog, stores the picked code for the SERCODE element and shows the picked name
     * on the selector text.
     */
    override fun onServiceSelected(sercode: String, sernm: String) {
        super.onServiceSelected(sercode, sernm)
        operatorDialog!!.dismiss()
        serviceCode = sercode
        selectOperatorText.text = sernm
    }
    /**
     * A nested rather than inner class, so it reaches the activity's database, operatorList and
     * showOperators through the context it is given.
     */
    class OperatorSearchWatcher(private val operatorSearch: EditText,
                                private val context: NPUtilitytransactionReport): TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

        /**
         * Two characters or fewer does nothing, except that zero restores the full list. From
         * three characters on, it queries the name column with a LIKE pattern, so typing pow
         * searches %pow%. Only UB == 1 matches are shown.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val text=s.toString()
            Log. d("text","$text")
            val textLength = text.length
            if(operatorSearch!=null) {
                if(textLength>=3){
                    var cursor: Cursor? = null
                    try {
                        // single quotes are doubled so the typed text stays inside the SQL literal
                        cursor = context.database.runRawQuery("Select * From " + context.database.getOperatorTableName()
                                + " Where " + context.database.serviceNameColumn + " like '%" + s.toString().replace("'", "''") + "%'")
                        var serviceId=""
                        var serviceName = ""
                        var smsCode = ""
                        val data:ArrayList<DetailRecord> = ArrayList()
                        // A query with no matching rows shows the error dialog, and that repeats
                        // on every further keystroke that still matches nothing.
                        if (cursor != null && cursor.getCount() > 0)
                        {
                            cursor.moveToFirst()
                            do {
                                serviceId = cursor.getString(cursor.getColumnIndex(context.database.serviceIdColumn))
                                serviceName = cursor.getString(cursor.getColumnIndex(context.database.serviceNameColumn))
                                smsCode = cursor.getString(cursor.getColumnIndex(context.database.smsCodeColumn))
                                val detailrecord= DetailRecord()
                                detailrecord.accountNo=serviceId
                                detailrecord.ifsc=serviceName
                                detailrecord.trnId=smsCode
                                detailrecord.amount=cursor.getString(cursor.getColumnIndex(context.database.serviceModeColumn))
                                detailrecord.count=cursor.getInt(cursor.getColumnIndex(context.database.ubServicesColumn))
                                // As in the startup load, only UB == 1 rows are offered.
                                if (detailrecord.count == 1) data.add(detailrecord)
                            } while (cursor.moveToNext())

                            // If rows matched but none has UB == 1, the previous list stays and no
                            // message is shown.
                            if(data.size>0){

                                    context.showOperators(data)

                            }}else {context.showAlertDialog(context,"Operator Not Found,Please try after sometime or Invalid Operator Character",R.drawable.nperror)}
                    }catch (e:Exception){
                        e.printStackTrace()
                    }finally {

                        cursor!!.close()
                        context.database.close()
                    } }
                else if(textLength==0){
                    // Restores the unfiltered list once the field is cleared.
                    context.showOperators(context.operatorList!!)
                }}
        }

        /**
         * Repeats the empty-text restore, so clearing the field rebinds the list from both
         * callbacks.
         */
        override fun afterTextChanged(s: Editable) {
            if(operatorSearch.text.toString()=="")
                try {
                    context.showOperators(context.operatorList!!)
                }catch (e:Exception){ e.printStackTrace() }
        }
    }
    /**
     * Builds the operator picker, attaches the search watcher and shows operatorList. It must run
     * before the watcher or showOperators touch operatorRecycler, since only this method sets it.
     * With an empty list, the search box is hidden and the no-operator text is shown instead.
     */
    fun showOperatorDialog(view: TextView){
        operatorDialog = Dialog(this, R.style.NPDialogSlideAnim)
        // Both branches set the same transparent background; requireNonNull throws if the dialog
        // has no window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Objects.requireNonNull<Window>(operatorDialog!!.window).setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } else {
            operatorDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        operatorDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        operatorDialog!!.setContentView(R.layout.select_opertor)
        operatorDialog!!.setCancelable(true)
        val operatorSearch: EditText = operatorDialog!!.findViewById(R.id.dialog_et_operator)
        operatorRecycler = operatorDialog!!.findViewById(R.id.dialog_operator)
        val operatorCount: TextView = operatorDialog!!.findViewById(R.id.dialog_et_nooperator)
        operatorSearch.addTextChangedListener(OperatorSearchWatcher(operatorSearch,this)) // *** Add Text Watcher to ET***
        // Keeps the soft keyboard hidden when the dialog opens.
        operatorDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        if(operatorList!!.size>0) {
            adapter = LogoListAdapter(this@NPUtilitytransactionReport, operatorList!!,"Report")
            operatorRecycler!!.layoutManager = LinearLayoutManager(this@NPUtilitytransactionReport)
            operatorRecycler!!.itemAnimator = DefaultItemAnimator()
            operatorRecycler!!.adapter = adapter
        }else{operatorSearch.visibility=View.GONE
            operatorCount.visibility=View.VISIBLE}
        operatorDialog!!.show()
    }
    /**
     * super finishes this activity, and NPReportList is then started with the reverse slide
     * animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this@NPUtilitytransactionReport,NPReportList::class.java))
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }
    /**
     * Sets up the action bar colour, the status spinner and both date fields (today by default).
     * It loads operators, fetching them from the server when none are stored, and wires the search
     * button to the report request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_npwallet_report)
        // The action bar colour is parsed from AppSession.colour; Color.parseColor throws
        // IllegalArgumentException if that string is not a colour.
        val colorDrawable = ColorDrawable(Color.parseColor(AppSession.colour))
        val actionBar = supportActionBar
        actionBar!!.setBackgroundDrawable(colorDrawable)
        var colorCodes = ArrayList<String>()
        statusMap = HashMap()
        operatorList = ArrayList()
        val intent = intent
        //**External Parameter**
        if(intent.hasExtra("pagenm")) {
            pageType2 = intent.getStringExtra("pagenm")!!
            if (pageType2 == resources.getString(R.string.utilityreport)) {
                operatorType = 0
            } else operatorType = 1 }
        statusSpinner =  findViewById(R.id.wallet_status)
        val fromDate = findViewById<TextView>(R.id.setwalletFromdate)
        val toDate = findViewById<TextView>(R.id.setwalletTodate)
        selectOperatorText = findViewById<TextView>(R.id.txt_oprlist)
        val search = findViewById<Button>(R.id.btn_walletreport)
        val mobileno = findViewById<EditText>(R.id.mobileno)

        // The operator row is shown and the mobile number field is hidden on this screen.
        findViewById<LinearLayout>(R.id.ll_opr).visibility = View.VISIBLE
        mobileno.visibility = View.GONE

        val statusList = resources.getStringArray(R.array.np_statusOption)
        val statusCodeArray = resources.getStringArray(R.array.np_statusID)
        val statusAdaper = ArrayList(statusList.asList())
    selectOperatorText.setOnClickListener { showOperatorDialog(selectOperatorText) }
        // np_statusID must be at least as long as np_statusOption, otherwise indexing
        // statusCodeArray throws.
        var i = 0
        val len = statusList.size
        while (i < len) {
            val stlistDis = statusList[i]
            val stlistCode = statusCodeArray[i]
            statusMap!![stlistDis] = stlistCode
            i++
        }
        val adaptr2 = StringFilterAdapter(this,R.layout.np_listview_raw, R.id.desc, statusAdaper)
        statusSpinner!!.adapter = adaptr2
        val calendar = Calendar
                .getInstance()
        fromYear = calendar.get(Calendar.YEAR)
        fromMonth = calendar.get(Calendar.MONTH)
        // Shifted to 1 to 12 for display and for the request strings.
        fromMonth = fromMonth + 1
        fromDay = calendar.get(Calendar.DAY_OF_MONTH)
        toYear = fromYear
        toMonth = fromMonth
        toDay = fromDay
        // Both ends of the range start at today's date.
        fromDate_g = "$fromDay/$fromMonth/$fromYear"
        toDate_g = "$toDay/$toMonth/$toYear"
        dateText = "$fromDay/$fromMonth/$fromYear"
        fromDate.text = dateText
        toDate.text = dateText

        fromDate.setOnClickListener {
            val mYear = fromYear
            // Converted back to 0-based because DatePickerDialog expects Calendar months.
            val mMonth = fromMonth - 1
            val mDay = fromDay

            // date picker dialog
            val datePickerDialog = DatePickerDialog(this@NPUtilitytransactionReport,
                    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                        fromDay = dayOfMonth
                        // The picker reports a 0-based month, so 1 is added before storing and
                        // display.
                        fromMonth = monthOfYear + 1
                        fromYear = year

                        // set day of month , month and year value in the text view
                        fromDate.text = "$fromDay/$fromMonth/$fromYear"
                    }, mYear, mMonth, mDay)
            datePickerDialog.show()
        }
        toDate.setOnClickListener {
            val mYear = toYear
            val mMonth = toMonth - 1
            val mDay = toDay

            // date picker dialog
            val datePickerDialog = DatePickerDialog(this@NPUtilitytransactionReport,
                    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                        toDay = dayOfMonth
                        // The same 0-based to 1-based shift as for the from date.
                        toMonth = monthOfYear + 1
                        toYear = year
                        // set day of month , month and year value in the text view
                        toDate.text = "$toDay/$toMonth/$toYear"
                    }, mYear, mMonth, mDay)
            datePickerDialog.show()
        }
        //**Load Database**
        try {
            // On first run the table is empty, so this returns the empty list from onCreate and
            // the service list is requested.
            val storedOperators = loadOperatorsFromDatabase()
            if(storedOperators!!.size<=0) {
                showAlertDialog(this@NPUtilitytransactionReport,"Operator Not Found,Please try after sometime or Invalid Operator Character",R.drawable.nperror)
                // The alert is shown before the request is sent. The callback stores the returned
                // list in the table and reloads operatorList from it.
                sendSoapRequest("<REQTYPE>NPWAGSL</REQTYPE><OU>$operatorType</OU>","NPWA_GetServiceList","AppService.asmx",this@NPUtilitytransactionReport,object:JsonCallback{
                    override fun onJsonResponse(jsonObject: JSONObject) {
                        parseOperatorResponse(jsonObject)
                        if(operatorList!=null) {}else showAlertDialog(this@NPUtilitytransactionReport,"Empty Data",R.drawable.nperror)
                    }
                })
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    // The position is below zero only when the spinner has no selection; the error is then set on
    // its first child view.
    search.setOnClickListener{ if(statusSpinner!!.selectedItemPosition < 0) {
            (statusSpinner!!.getChildAt(0) as TextView).error = resources.getString(R.string.plsselectstatusoption)
            statusSpinner!!.requestFocus()
        } else {
            val selStatus = statusSpinner!!.selectedItem.toString()
            // A label missing from statusMap gives null, which the string template sends as the
            // text "null".
            statusCode = statusMap!![selStatus]
            // The dates are read back from the TextViews, so the d/M/yyyy text the user sees is
            // exactly what is sent.
            fromDate_g = fromDate.text.toString()
            toDate_g = toDate.text.toString()
            val serMobno=mobileno.text.toString()
            // The request carries the range, the status code, the selected service code and
            // operatorType. The reply is handled by handleReportResponse.
            sendSoapRequest("<REQTYPE>NPWAUBTR</REQTYPE><FDT>$fromDate_g</FDT><TDT>$toDate_g</TDT><ST>$statusCode</ST><SERCODE>$serviceCode</SERCODE><OU>$operatorType</OU>","NPWA_UBTransactionRep","AppService.asmx",this@NPUtilitytransactionReport,object:JsonCallback{
                override fun onJsonResponse(jsonObject: JSONObject) {
                    super.onJsonResponse(jsonObject)
                    handleReportResponse(jsonObject)
                }
            })
        }
    }
    }


}
