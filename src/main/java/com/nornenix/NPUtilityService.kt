/*
 * Shows the services of one type, named by the "sertype" extra, as a list, reading them from a
 * local operator table and calling the remote service-list method only when that table yields no
 * listable records. A remote reply is written into the table and then read back through
 * loadServicesFromDb, so both paths list the same filtered rows. currentServices keeps the full
 * list that the search box falls back to. The search box is added only when that list is
 * non-empty, and it runs a LIKE query on the same table. Back either closes the remote session and
 * returns a result, or reopens the category screen.
 */
package com.nornenix

import android.Manifest
import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.adapter.LogoListAdapter
import com.nornenix.callback.JsonCallback
import com.nornenix.model.AppSession
import com.nornenix.model.DetailRecord
import org.json.JSONArray
import org.json.JSONObject

class NPUtilityService : MainActivity(){

    lateinit var serviceAdapter : LogoListAdapter
    /**
     * Stays null until a load succeeds, and stays null when parseServices returns null;
     * onCreateOptionsMenu and an empty search both read it.
     */
    var currentServices : ArrayList<DetailRecord>? = null
    var serviceType : String = ""
        private set
    var pageName : String = ""
        private set
    /**
     * The helper is built with this activity as its context during construction, before onCreate
     * runs.
     */
    private val serviceDatabase = OperatorDbHelper(this, "NP" + AppSession.appName, null, AppSession.retryCount)

    public fun getDatabase(): OperatorDbHelper {
        return serviceDatabase
    }

    public override fun onBackPressed() {
        // A session counts as open only when AppSession is enabled and sessionId is non-empty; in
        // that case this activity does not leave until the close request has answered.
        if(AppSession.enabled && AppSession.sessionId != "") {

            val serviceRequest = "<REQTYPE>NPWASC</REQTYPE>"
            sendSoapRequest(serviceRequest,"NPWA_SessionClose","AppService.asmx", this,object :
                JsonCallback{
                override fun onJsonResponse(jsonObject: JSONObject) {
                    super.onJsonResponse(jsonObject)
                    // The result is set and the activity finished only inside the response
                    // callback, so leaving waits on the server reply.
                    returnResult()
                }
            })
        }else {
            super.onBackPressed()
            // The category screen gets back the same "sertype" and "pagenm" values, so it can
            // rebuild the state the user came from.
            val backIntent = Intent(this, NPUtilityCategory::class.java)
            backIntent.putExtra("sertype", serviceType)
            backIntent.putExtra("pagenm", pageName)
            startActivity(backIntent)
            overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.np_utility_services)
        // The colour is parsed as a colour string for the action bar; Color.parseColor throws
        // IllegalArgumentException on a value it cannot read.
        val balColor = Color.parseColor(AppSession.colour)
        val colorDrawable = ColorDrawable(balColor)
        supportActionBar!!.setBackgroundDrawable(colorDrawable)
        val getIntent = intent
        // A string template turns a missing extra into the text "null", so serviceType is never
        // null but can hold that word.
        serviceType = "${getIntent.getStringExtra("sertype")}"
        pageName = "${getIntent.getStringExtra("pagenm")}"

        val PERMISSIONS = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // hasPermissions is declared to return Any, so its Boolean result is cast back here.
        val hasPermission = hasPermissions(this, PERMISSIONS) as Boolean

        if (!hasPermission) {
            // The request does not block, and the list below loads whether or not the user grants
            // storage access.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1)
        }

        findViewById<ImageView>(R.id.img_bbps).visibility = View.VISIBLE

        // The table is read once to test for listable rows and once more to fill currentServices.
        if(loadServicesFromDb(this,serviceType).size > 0){
            currentServices = loadServicesFromDb(this,serviceType)
            currentServices?.let { displayServices(it) }
        } else {
            val services = "<REQTYPE>NPWAGSL</REQTYPE><OU>0</OU>"
            sendSoapRequest(
                services,
                "NPWA_GetServiceList",
                "AppService.asmx",
                this,
                object : JsonCallback {
                    override fun onJsonResponse(jsonObject: JSONObject) {
                        // parseServices returns null both on a non-zero STCODE, after showing the
                        // server's own message, and on any exception; in both cases this branch
                        // adds the "Empty Data" alert.
                        currentServices = parseServices(jsonObject,serviceType)
                        if (currentServices != null) {
                            currentServices?.let { displayServices(it) }
                        } else {
                            showAlertDialog(this@NPUtilityService,"Empty Data",R.drawable.nperror)
                        }
                    }
                }
            )
        }
    }

    /**
     * Returns the stored records when any are listable for serviceId. Otherwise it parses the
     * reply, replaces the table's contents with the parsed records, and returns a fresh filtered
     * read. It returns null on an error status or on any parse exception.
     */
    private fun parseServices(jsonObject: JSONObject, serviceId : String) : ArrayList<DetailRecord>? {
        var opt: ArrayList<DetailRecord> = loadServicesFromDb(this, serviceId)

        if (opt.size > 0) {
            opt = loadServicesFromDb(this, serviceId)
        }else {
            opt = ArrayList<DetailRecord>()
            try {
                if (jsonObject.getInt("STCODE") == 0) {
                    // STMSG holds either an array of service objects or one object; both branches
                    // map the same keys.
                    if (jsonObject["STMSG"] is JSONArray) {
                        val jsonArray = jsonObject.getJSONArray("STMSG")
                        val len = jsonArray.length()
                        for (i in 0 until len) {
                            val messageObject = jsonArray.getJSONObject(i)
                            val serviceRecord = DetailRecord()
                            // The reply keys go into DetailRecord fields with unrelated names:
                            // SERID to accountNo, OPRID to status, SERMODE to amount, SERNAME to
                            // ifsc, SERTYPE to txnDate, SERCODE to trnId, REM to statusMsg and UB
                            // to count. The load and search paths read the same fields back from
                            // the table.
                            serviceRecord.accountNo = messageObject.getString("SERID")
                            serviceRecord.status = messageObject.getString("OPRID")
                            serviceRecord.amount = messageObject.getString("SERMODE")
                            serviceRecord.ifsc = messageObject.getString("SERNAME")
                            serviceRecord.txnDate = messageObject.getString("SERTYPE")
                            serviceRecord.trnId = messageObject.getString("SERCODE")
                            serviceRecord.statusMsg = messageObject.getString("REM")
                            serviceRecord.count = messageObject.getInt("UB")
                            opt.add(serviceRecord)
                        }
                    } else {
                        val messageObject = jsonObject.getJSONObject("STMSG")
                        val serviceRecord = DetailRecord()
                        serviceRecord.accountNo = messageObject.getString("SERID")
                        serviceRecord.status = messageObject.getString("OPRID")
                        serviceRecord.amount = messageObject.getString("SERMODE")
                        serviceRecord.ifsc = messageObject.getString("SERNAME")
                        serviceRecord.txnDate = messageObject.getString("SERTYPE")
                        serviceRecord.trnId = messageObject.getString("SERCODE")
                        serviceRecord.statusMsg = messageObject.getString("REM")
                        serviceRecord.count = messageObject.getInt("UB")
                        opt.add(serviceRecord)
                    }
                    // The table is cleared only when at least one record was parsed, so an empty
                    // STMSG array leaves the stored rows untouched.
                    if (opt.size > 0) {
                        serviceDatabase.clearTable(serviceDatabase.operatorTableName)
                        serviceDatabase.insertOperators(serviceDatabase.operatorTableName, opt)
                    }
                    // The reread applies the service-type and count filters. For example, a reply
                    // with two records of this type, one with UB 1 and one with UB 0, stores both
                    // rows but returns a list of one.
                    opt = loadServicesFromDb(this,serviceId)
                } else {
                    showAlertDialog(this@NPUtilityService,jsonObject.getString("STMSG"),R.drawable.nperror)
                    return null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
        return opt
    }

    /**
     * A fresh adapter is built on every call. An empty list only shows the not-found text and
     * leaves whatever adapter the RecyclerView already had.
     */
    private fun displayServices(serviceList: ArrayList<DetailRecord>) {
        if(serviceList.size > 0){
            findViewById<TextView>(R.id.service_not_found).visibility = View.GONE
            serviceAdapter = LogoListAdapter(this,serviceList,pageName)
            findViewById<RecyclerView>(R.id.categorylistrv).layoutManager =
                LinearLayoutManager(this@NPUtilityService)
            findViewById<RecyclerView>(R.id.categorylistrv).itemAnimator = DefaultItemAnimator()
            findViewById<RecyclerView>(R.id.categorylistrv).adapter = serviceAdapter
        }else{
            findViewById<TextView>(R.id.service_not_found).visibility = View.VISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if(currentServices!=null && currentServices!!.size>0) {
            menuInflater.inflate(MenuResources.np_search_category, menu)
            val item = menu?.findItem(R.id.action_search)
            val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
            // The cast throws if the inflated menu has no action_search item or its action view is
            // not this SearchView type.
            val searchView = item?.actionView as SearchView
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

                override fun onQueryTextSubmit(query: String): Boolean {
                    // Submitted queries of one or two characters do nothing. An empty query
                    // restores the full list, and three or more characters run the search.
                    if (query.length >= 3) {
                        var cursor: Cursor? = null
                        try {
                            // quotes are doubled so the search text and service type stay inside their SQL literals
                            val selectQuery =
                                "Select * From " + getDatabase().operatorTableName + " Where " + getDatabase().serviceNameColumn + " like " + "'%" + query.replace("'", "''") + "%'" + "AND " + getDatabase().serviceTypeColumn + "=" + "'" + serviceType.replace("'", "''") + "'"

                            // Unlike loadServicesFromDb, this loop keeps rows whatever their
                            // count, so a search can show services the main list hides.
                            cursor = getDatabase().runRawQuery(selectQuery)
                            val serviceList = ArrayList<DetailRecord>()
                            if (cursor != null && cursor.count > 0) {
                                cursor.moveToFirst()
                                do {
                                    val serviceId =
                                        cursor.getString(cursor.getColumnIndex(getDatabase().serviceIdColumn))
                                    val serviceName =
                                        cursor.getString(cursor.getColumnIndex(getDatabase().serviceNameColumn))
                                    val smsCode =
                                        cursor.getString(cursor.getColumnIndex(getDatabase().smsCodeColumn))
                                    val serviceRecord = DetailRecord()
                                    serviceRecord.accountNo = serviceId
                                    serviceRecord.ifsc = serviceName
                                    serviceRecord.trnId = smsCode
                                    serviceRecord.amount = cursor.getString(cursor.getColumnIndex(getDatabase().serviceModeColumn))
                                    serviceRecord.count = cursor.getInt(cursor.getColumnIndex(getDatabase().ubServicesColumn))
                                    serviceList.add(serviceRecord)
                                } while (cursor.moveToNext())
                                // currentServices is left as it was, so an empty query can still
                                // restore the full list afterwards.
                                if (serviceList.size > 0) {
                                    findViewById<TextView>(R.id.service_not_found).visibility =
                                        View.GONE
                                    serviceAdapter =
                                        LogoListAdapter(this@NPUtilityService, serviceList,pageName)
                                    findViewById<RecyclerView>(R.id.categorylistrv).layoutManager =
                                        LinearLayoutManager(this@NPUtilityService)
                                    findViewById<RecyclerView>(R.id.categorylistrv).itemAnimator =
                                        DefaultItemAnimator()
                                    findViewById<RecyclerView>(R.id.categorylistrv).adapter =
                                        serviceAdapter
                                }
                            } else {
                                // When no row matches, only the alert is shown and the list on
                                // screen stays as it was.
                                showAlertDialog(
                                    this@NPUtilityService,"Operator Not Found,Please try after sometime or Invalid Operator Character",
                                    R.drawable.nperror
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            cursor?.close()
                            // Both the cursor and the database helper are closed after each
                            // search, whether it succeeded or threw.
                            getDatabase().close()
                        }
                    } else if (query == "") {
                        displayServices(currentServices!!)
                    }
                    // Returning true marks the submit as handled by this listener.
                    return true
                }

                override fun onQueryTextChange(query: String): Boolean {
                    // Typing alone never filters; the list changes only when a query is submitted.
                    return false
                }

            })
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Reads every row of the given service type but keeps only those whose count column is 1,
     * copying the same five columns the search path reads. The context argument is not used.
     */
    fun loadServicesFromDb(context: Context, servicetype: String): ArrayList<DetailRecord> {
        val cursor = serviceDatabase.queryByColumn(serviceDatabase.operatorTableName, serviceDatabase.serviceTypeColumn, "" + servicetype)
        val serviceList = ArrayList<DetailRecord>()
        if (cursor != null && cursor.count > 0) {
            // moveToFirst before the do-while is valid only because the count check above ensures
            // at least one row.
            cursor.moveToFirst()
            do {
                val serviceId = cursor.getString(cursor.getColumnIndex(serviceDatabase.serviceIdColumn))
                val serviceName = cursor.getString(cursor.getColumnIndex(serviceDatabase.serviceNameColumn))
                val smsCode = cursor.getString(cursor.getColumnIndex(serviceDatabase.smsCodeColumn))
                val serviceRecord = DetailRecord()
                serviceRecord.accountNo = serviceId
                serviceRecord.ifsc = serviceName
                serviceRecord.trnId = smsCode
                serviceRecord.amount = cursor.getString(cursor.getColumnIndex(serviceDatabase.serviceModeColumn))
                serviceRecord.count = cursor.getInt(cursor.getColumnIndex(serviceDatabase.ubServicesColumn))
                // only records whose count is 1 are listed
                if (serviceRecord.count == 1) {
                    serviceList.add(serviceRecord)
                }
            } while (cursor.moveToNext())
        }
        return serviceList
    }

    private fun returnResult(){
        val returnIntent = Intent();
        // statusMessage is inherited from MainActivity, and the session id travels under the
        // "Sertype" key.
        returnIntent.putExtra("msg", statusMessage)
        returnIntent.putExtra("Sertype", AppSession.sessionId)
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
        super.onBackPressed();
    }

    /**
     * Below Lollipop it returns true without checking. Otherwise it returns false at the first
     * permission that is not granted, so every permission listed must be granted for true.
     */
    private fun hasPermissions(context: NPUtilityService, PERMISSIONS: Array<String>): Any {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (permission in PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }
}
