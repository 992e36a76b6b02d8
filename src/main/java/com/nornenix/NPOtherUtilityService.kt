/*
 * Shows the services of one type, named by the "sertype" extra, as a logo list with a search box
 * and a session-aware back action. onCreate reads the local table through loadServicesByType
 * first. Only when that yields nothing does it send an NPWA_GetServiceList SOAP request;
 * parseServiceList stores the reply in the table and reads it back filtered by type. serviceType
 * and pageName are set in onCreate and later read by the search listener, showServices and
 * onBackPressed. serviceList keeps the full list that an emptied search restores, and one database
 * helper serves every read and write.
 */
package com.nornenix

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.adapter.LogoListAdapter
import com.nornenix.callback.JsonCallback
import com.nornenix.model.AppSession
import com.nornenix.model.DetailRecord
import org.json.JSONArray
import org.json.JSONObject

class NPOtherUtilityService : com.nornenix.MainActivity() {

    /**
     * Cache of looked-up views keyed by resource id; only non-null results are stored, so an id
     * not yet in the layout is looked up again on the next call.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private fun <T : View> findCachedView(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        // T is erased, so this cast does not check that the view really has the requested type.
        @Suppress("UNCHECKED_CAST")
        return view as T
    }

    /**
     * Reassigned by showServices and by every search that finds rows; being lateinit, it holds
     * nothing until one of them runs.
     */
    lateinit var adapter: LogoListAdapter
    /**
     * Full list for serviceType, set in onCreate either from the table or from the parsed reply.
     * It stays null until then, or when parsing fails. The menu is built only when it is
     * non-empty, and an emptied search shows it again.
     */
    var serviceList: ArrayList<DetailRecord>? = null
    /**
     * Created with the activity object, before onCreate, so AppSession.appName and
     * AppSession.retryCount are read at construction; the file name is "NP" followed by the app
     * name.
     */
    val database = OperatorDbHelper(this, "NP" + AppSession.appName, null, AppSession.retryCount)
    var serviceType = ""
        private set
    var pageName = ""
        private set
    override fun onBackPressed() {
        // With an open session, closing it on the server comes first and the result is returned to
        // the caller once it answers, which finishes the screen; otherwise the category screen is
        // started again with the same page name.
        if (AppSession.enabled && AppSession.sessionId != "") {
            val data = "<REQTYPE>NPWASC</REQTYPE>"
            sendSoapRequest(data, "NPWA_SessionClose", "AppService.asmx", this, object : JsonCallback {
                // Apart from the interface's own default handling, the reply content is not read;
                // any answer leads to setResultAndFinish.
                override fun onJsonResponse(json: JSONObject) {
                    super.onJsonResponse(json)
                    setResultAndFinish()
                }
            })
        } else {
            super.onBackPressed()
            val intent = Intent(this, com.nornenix.NPUtilityCategory::class.java)
            intent.putExtra("pagenm", pageName)
            startActivity(intent)
            overridePendingTransition(com.nornenix.R.anim.pull_in_left, com.nornenix.R.anim.push_out_right)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.nornenix.R.layout.np_utility_services)
        // AppSession.colour must be a colour string that Color.parseColor accepts, or this
        // throws before the layout is used.
        val walletColor = Color.parseColor(AppSession.colour)
        val walletBackground = ColorDrawable(walletColor)
        // supportActionBar is forced non-null, so this activity's theme must provide an action
        // bar.
        val actionbar = supportActionBar!!
        actionbar.setBackgroundDrawable(walletBackground)
        val i = intent
        // A missing extra becomes the text "null" through the template, so the type filter then
        // matches nothing.
        serviceType = "${i.getStringExtra("sertype")}"
        pageName = "${i.getStringExtra("pagenm")}"
        // requestPermissions does not wait for the user, so loading continues below whatever the
        // answer.
        call_perm()
        val img = findViewById<ImageView>(com.nornenix.R.id.img_bbps)
        img.visibility = View.GONE
        // The table is read twice: the first call only tests for rows of this type with UB 1, and
        // the second builds the list that is kept.
        if (loadServicesByType(this@NPOtherUtilityService, serviceType).size > 0) {
            serviceList = loadServicesByType(this@NPOtherUtilityService, serviceType)
            if (serviceList != null) {
                showServices(serviceList!!)
            }
        } else {
            // The request asks for the whole list without a type; filtering by serviceType happens
            // in parseServiceList after the rows are stored.
            val dataUrl = "<REQTYPE>NPWAGSL</REQTYPE><OU>1</OU>"
            sendSoapRequest(dataUrl, "NPWA_GetServiceList", "AppService.asmx", this@NPOtherUtilityService, object : JsonCallback {
                override fun onJsonResponse(json: JSONObject) {
                    // Runs in the callback, so serviceList stays null until the reply arrives.
                    serviceList = parseServiceList(json, serviceType)
                    if (serviceList != null) {
                        showServices(serviceList!!)
                    } else {
                        // null comes back when STCODE is not 0, in which case parseServiceList has
                        // already shown STMSG in its own dialog, or when reading the reply throws.
                        // An empty but non-null list instead reaches showServices and shows the
                        // not-found text.
                        showAlertDialog(this@NPOtherUtilityService, "Empty Data", R.drawable.nperror)
                    }
                }
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The search item is added only if serviceList already holds services at the moment the
        // menu is created.
        if (serviceList != null && serviceList!!.size > 0) {
            val inflater = menuInflater
            // Inflate menu to add items to action bar if it is present.
            inflater.inflate(com.nornenix.R.menu.np_search_category, menu)
            var item: MenuItem? = null
            if (menu != null) {
                item = menu.findItem(R.id.action_search)
            }
            val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
            // item is forced non-null, so the inflated menu must contain action_search.
            val searchView = item!!.actionView as SearchView
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(s: String): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Queries of one or two characters change nothing, and the list stays as it
                    // was.
                    if (newText.length >= 3) {
                        var cursorById: Cursor? = null
                        try {
                            // Each single quote in the query and in serviceType is doubled before
                            // going into the SQL literal. Typing O'Ne therefore searches like
                            // '%O''Ne%', limited to rows whose type column equals serviceType.
                            cursorById = database.runRawQuery("Select * From " + database.otherSerListTableName + " Where " + database.serviceNameColumn + " like '%" + newText.replace("'", "''") + "%'AND " + database.serviceTypeColumn + "='" + serviceType.replace("'", "''") + "'")
                            val list = ArrayList<DetailRecord>()
                            if (cursorById != null && cursorById.count > 0) {
                                cursorById.moveToFirst()
                                do {
                                    // Columns map onto DetailRecord as in loadServicesByType:
                                    // service id to accountNo, name to ifsc, SMS code to trnId,
                                    // mode to amount and UB to count. Unlike loadServicesByType,
                                    // rows are not filtered on UB here.
                                    val servicename = cursorById.getString(cursorById.getColumnIndex(database.serviceIdColumn))
                                    val operator = cursorById.getString(cursorById.getColumnIndex(database.serviceNameColumn))
                                    val ff = cursorById.getString(cursorById.getColumnIndex(database.smsCodeColumn))
                                    val detailrecord = DetailRecord()
                                    detailrecord.accountNo = servicename
                                    detailrecord.ifsc = operator
                                    detailrecord.trnId = ff
                                    detailrecord.amount = cursorById.getString(cursorById.getColumnIndex(database.serviceModeColumn))
                                    detailrecord.count = cursorById.getInt(cursorById.getColumnIndex(database.ubServicesColumn))
                                    list.add(detailrecord)
                                } while (cursorById.moveToNext())
                                if (list.size > 0) {
                                    findCachedView<TextView>(R.id.service_not_found).visibility = View.GONE

                                    // Only the adapter is replaced; serviceList is untouched, so
                                    // clearing the box can restore the full list.
                                    adapter = LogoListAdapter(this@NPOtherUtilityService, list, pageName)
                                    findCachedView<RecyclerView>(R.id.categorylistrv).layoutManager = LinearLayoutManager(this@NPOtherUtilityService)
                                    findCachedView<RecyclerView>(R.id.categorylistrv).itemAnimator = DefaultItemAnimator()
                                    findCachedView<RecyclerView>(R.id.categorylistrv).adapter = adapter
                                }
                            } else {
                                // Shown for every text change of three or more characters that
                                // matches no row.
                                showAlertDialog(this@NPOtherUtilityService, "Operator Not Found,Please try after sometime or Invalid Operator Character", R.drawable.nperror)
                            }
                        } catch (e: Exception) {
                            // A failed query is only logged, and the list on screen stays as it
                            // was.
                            e.printStackTrace()
                        } finally {
                            cursorById!!.close()
                            database.close()
                        }
                    } else if (newText == "") {
                        // Only an empty box restores the full list; deleting back to one or two
                        // characters leaves the last search result shown.
                        showServices(serviceList!!)
                    }
                    return true
                }
            })
        }
        // When serviceList is null or empty, nothing is inflated here and the result comes from
        // the superclass.
        return super.onCreateOptionsMenu(menu)
    }

    private fun showServices(serviceListData: ArrayList<DetailRecord>) {
        // An empty list keeps whatever adapter was set before and only shows the not-found text.
        if (serviceListData.size > 0) {
            findCachedView<TextView>(R.id.service_not_found).visibility = View.GONE
            // A new adapter, layout manager and animator are set on every call.
            adapter = LogoListAdapter(this@NPOtherUtilityService, serviceListData, pageName)
            findCachedView<RecyclerView>(R.id.categorylistrv).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this@NPOtherUtilityService)
            findCachedView<RecyclerView>(R.id.categorylistrv).itemAnimator = DefaultItemAnimator()
            findCachedView<RecyclerView>(R.id.categorylistrv).adapter = adapter
        } else {
            findCachedView<TextView>(R.id.service_not_found).visibility = View.VISIBLE
        }
    }

    /**
     * Asks for both storage permissions in one request, with request code 1, when either one is
     * missing; the return value is the Boolean from checkPermissions.
     */
    private fun call_perm(): Any {
        val permissions = arrayOf<String>(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        )
        val p = checkPermissions(this@NPOtherUtilityService, permissions)
        if (!p) {
            ActivityCompat.requestPermissions(this@NPOtherUtilityService, permissions, 1)
        }
        return p
    }

    private fun checkPermissions(activity: NPOtherUtilityService, permissions: Array<String>): Boolean {
        var allSuccess = true
        // Below API 21 the loop is skipped, and true is returned without checking.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            for (i in permissions.indices) {
                // One denied permission is enough to make the result false; the loop still goes
                // through the rest.
                if (androidx.core.content.ContextCompat.checkSelfPermission(this@NPOtherUtilityService, permissions[i]) != PackageManager.PERMISSION_GRANTED)
                    allSuccess = false
            }
        }
        return allSuccess
    }

    /**
     * Returns the stored rows of serType with UB 1, or null when STCODE is not 0 or the reply
     * cannot be read.
     */
    private fun parseServiceList(json: JSONObject, serType: String): ArrayList<DetailRecord>? {

        val list = ArrayList<DetailRecord>()

        // Rows already stored for this type take precedence: the reply is then not parsed and the
        // table is not rewritten.
        if (loadServicesByType(this@NPOtherUtilityService, serType).size > 0) {
            return loadServicesByType(this@NPOtherUtilityService, serType)
        }
        try {
            // A missing or non-numeric STCODE throws JSONException, which the catch below turns
            // into a null result.
            val stcode = json.getInt("STCODE")
            if (stcode == 0) {
                // STMSG holds either a list of services or a single service
                val isJsonArray = json.get("STMSG")
                if (isJsonArray is JSONArray) {
                    val jsonArray = json.getJSONArray("STMSG")
                    // Each element must have all eight keys, because getString or getInt throws on
                    // a missing one. The table is cleared only after the loop, so a bad element
                    // leaves the table as it was.
                    for (i in 0 until jsonArray.length()) {
                        val temp = jsonArray.getJSONObject(i)
                        val servicename = temp.getString("SERID")
                        val servicecode = temp.getString("OPRID")
                        val servicelogo = temp.getString("SERMODE")
                        val displayname = temp.getString("SERNAME");
                        val sertype = temp.getString("SERTYPE");
                        val SmsCode = temp.getString("SERCODE");
                        val Ssmsformat = temp.getString("REM");
                        val sermode = temp.getInt("UB");
                        val detailRecord = DetailRecord()
                        detailRecord.accountNo = servicename
                        detailRecord.status = servicecode
                        detailRecord.amount = servicelogo
                        detailRecord.ifsc = displayname
                        detailRecord.txnDate = sertype
                        detailRecord.trnId = SmsCode
                        detailRecord.statusMsg = Ssmsformat
                        detailRecord.count = sermode
                        list.add(detailRecord)
                    }
                } else {
                    // Same field mapping as for the array, applied to a single object.
                    val temp = json.getJSONObject("STMSG")
                    val servicename = temp.getString("SERID")
                    val servicecode = temp.getString("OPRID")
                    val servicelogo = temp.getString("SERMODE")
                    val displayname = temp.getString("SERNAME");
                    val sertype = temp.getString("SERTYPE");
                    val SmsCode = temp.getString("SERCODE");
                    val Ssmsformat = temp.getString("REM");
                    val sermode = temp.getInt("UB");
                    val detailRecord = DetailRecord()
                    detailRecord.accountNo = servicename
                    detailRecord.status = servicecode
                    detailRecord.amount = servicelogo
                    detailRecord.ifsc = displayname
                    detailRecord.txnDate = sertype
                    detailRecord.trnId = SmsCode
                    detailRecord.statusMsg = Ssmsformat
                    detailRecord.count = sermode
                    list.add(detailRecord)
                }
                // The whole table is cleared, not just rows of serType, and then filled with every
                // parsed service of all types. An empty STMSG array skips this and yields an empty
                // list rather than null.
                if (list.size > 0) {
                    database.clearTable(database.otherSerListTableName)
                    database.insertOperators(database.otherSerListTableName, list)
                }
                // Reading back through loadServicesByType applies the type and UB filters to what
                // was stored. For example, three parsed services, two of serType with UB 1 and 0
                // and one of another type, give a list of one.
                return loadServicesByType(this@NPOtherUtilityService, serType)
            } else {
                // On a non-zero STCODE, STMSG is read as text and shown as the error.
                showAlertDialog(this@NPOtherUtilityService, json.getString("STMSG"), R.drawable.nperror)
                return null
            }
        } catch (v: Exception) {
            v.printStackTrace()
        }

        return null
    }

    /**
     * The result carries statusMessage and the session id, then the activity finishes.
     */
    private fun setResultAndFinish() {
        val i = Intent()
        i.putExtra("msg", statusMessage)
        // The session id is returned under the key "Sertype".
        i.putExtra("Sertype", AppSession.sessionId)
        setResult(Activity.RESULT_OK, i)
        finish()
        super.onBackPressed()
    }

    /**
     * Reads rows of the given type from the table and keeps only those whose UB column is 1. It
     * never returns null; an empty table or no match gives an empty list.
     */
    fun loadServicesByType(context: Context, servicetype: String): ArrayList<DetailRecord> {
        var cur: Cursor? = null
        cur = database.queryByColumn(database.otherSerListTableName, database.serviceTypeColumn, "" + servicetype)
        val list = java.util.ArrayList<DetailRecord>()
        // The cursor is moved to the first row before the do-while, which reads that row and then
        // advances until moveToNext returns false.
        if (cur != null && cur.count > 0) {
            cur.moveToFirst()
            do {
                val servicename = cur.getString(cur.getColumnIndex(database.serviceIdColumn))
                val operator = cur.getString(cur.getColumnIndex(database.serviceNameColumn))
                val ff = cur.getString(cur.getColumnIndex(database.smsCodeColumn))

                val serviceModeColumn = cur.getString(cur.getColumnIndex(database.serviceModeColumn))
                val ubServicesColumn = cur.getInt(cur.getColumnIndex(database.ubServicesColumn))

                val detailrecord = DetailRecord()
                detailrecord.accountNo = servicename
                detailrecord.ifsc = operator
                detailrecord.trnId = ff
                detailrecord.amount = serviceModeColumn
                detailrecord.count = ubServicesColumn
                // only services flagged with UB == 1 are listed
                if (detailrecord.count==1) {
                    // For rows with UB values 1, 0 and 1, the list ends up holding the first and
                    // third.
                    list.add(detailrecord)
                }
            } while (cur.moveToNext())
        }
        return list
    }

}
