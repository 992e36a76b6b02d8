/*
 * Shows a list of utility service types, or forwards straight to the utility service screen for
 * specific sessions. onCreate picks the cache table from the pagenm and otherpagenm extras, loads
 * that table through dbHelper and, when it is empty, asks the server. parseServiceTypes shows the
 * reply and rewrites the cache. showCategories opens NPUtilityService with a fixed sertype code
 * when AppSession.sessionId matches one of nine string resources, and otherwise fills the
 * RecyclerView. The search menu filters the same table with a LIKE query. Back closes an open
 * server session before returning a result.
 */
package com.nornenix

import android.annotation.SuppressLint
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.adapter.UtilityListAdapter
import com.nornenix.callback.JsonCallback
import com.nornenix.model.AppSession
import com.nornenix.model.DetailRecord
import org.json.JSONArray
import org.json.JSONObject

class NPUtilityCategory : MainActivity() {
    lateinit var adapter: UtilityListAdapter
    /**
     * Set in onCreate from the required pagenm extra, or replaced by otherpagenm. It is passed to
     * every UtilityListAdapter and NPUtilityService launch.
     */
    var pageName = ""
        private set
    /**
     * Holds the last list shown from cache or server. onCreateOptionsMenu offers search only when
     * it is non-empty, and an empty search submit shows it again.
     */
    var categoryList: ArrayList<DetailRecord>? = null
        private set
    /**
     * Holds a table name, not an id. It goes to every dbHelper call and is also placed directly
     * after FROM in the search SQL.
     */
    var serviceTypeId = ""
        private set
    /**
     * Built at field initialisation with this activity as context. The database name is "NP"
     * followed by AppSession.appName.
     */
    val dbHelper = OperatorDbHelper(this, "NP" + AppSession.appName, null, AppSession.retryCount)
    /**
     * Stays empty unless the caller passes otherpagenm.
     */
    private var otherPageName = ""

    /**
     * Range is suppressed because getColumnIndex can return -1, and lint flags passing that to
     * getString.
     */
    @SuppressLint("Range")
    private fun loadCategoriesFromDb(): ArrayList<DetailRecord> {
        // Reads the serviceTypeId table, putting serviceTypeIdColumn into mobileNo and
        // serviceNameOtherColumn into customerName. It returns an empty list when the cursor is
        // null or has no rows.
        val cursor = dbHelper.selectAllRows(serviceTypeId)
        val categories = ArrayList<DetailRecord>()
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst()
            do {
                val typeId = cursor.getString(cursor.getColumnIndex(dbHelper.serviceTypeIdColumn))
                val typeName = cursor.getString(cursor.getColumnIndex(dbHelper.serviceNameOtherColumn))
                val model = DetailRecord()
                model.mobileNo = typeId
                model.customerName = typeName
                categories.add(model)
            } while (cursor.moveToNext())
        }
        return categories
    }

    private fun returnResultAndFinish() {
        // The caller receives RESULT_OK with the current AppSession.sessionId under the key
        // Sertype.
        val intent = Intent()
        intent.putExtra("Sertype", AppSession.sessionId)
        setResult(RESULT_OK, intent)
        finish()
        super.onBackPressed()
    }

    /**
     * Follows the same reply shape as the other parsers: STCODE 0 with STMSG as an array or a
     * single object, otherwise STMSG is an error text. Any JSON failure is caught and only
     * printed.
     */
    private fun parseServiceTypes(response: JSONObject) {
        val serviceTypes = ArrayList<DetailRecord>()
        try {
            if (response.getInt("STCODE") == 0) {
                if (response.get("STMSG") is JSONArray) {
                    val msgArray = response.getJSONArray("STMSG")
                    for (i in 0 until msgArray.length()) {
                        val msgObject = msgArray.getJSONObject(i)
                        DetailRecord().apply {
                            mobileNo = msgObject.getString("SERTYPEID")
                            customerName = msgObject.getString("SERTYPENAME")
                        }.also { serviceTypes.add(it) }
                    }
                } else {
                    val msgObject = response.getJSONObject("STMSG")
                    DetailRecord().apply {
                        mobileNo = msgObject.getString("SERTYPEID")
                        customerName = msgObject.getString("SERTYPENAME")
                    }.also { serviceTypes.add(it) }
                }
                // The cache is written only when at least one type came back. The table is cleared
                // before the insert, so it holds exactly the last fetched list. This runs even
                // when showCategories has already called finish(), because finish() does not stop
                // the current method.
                if (serviceTypes.size > 0) {
                    categoryList = serviceTypes
                    showCategories(serviceTypes)
                    // Refresh the local cache with the fetched service types
                    dbHelper.clearTable(serviceTypeId)
                    dbHelper.insertServiceTypes(serviceTypeId, serviceTypes)
                }
            } else {
                val errorMsg = response.getString("STMSG")
                showAlertDialog(this@NPUtilityCategory, errorMsg, R.drawable.nperror)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An empty list does nothing here, so the not-found label keeps whatever state the layout
     * gives it. In the forwarding branches the list contents are not used, only its size.
     */
    private fun showCategories(categories: ArrayList<DetailRecord>) {
        if (categories.size > 0) {
            findViewById<TextView>(R.id.service_not_found).visibility = View.GONE

            // The branches are checked in order and the first match wins. Each one starts
            // NPUtilityService with its own fixed sertype code and the current pageName, then
            // finishes, so the list is never shown.
            when {
                AppSession.sessionId.equals(resources.getString(R.string.npelectricityserviceid)) -> {
                    val intent = Intent(this, NPUtilityService::class.java)
                    intent.putExtra("sertype", "15")
                    intent.putExtra("pagenm", pageName)
                    startActivity(intent)
                    overridePendingTransition(AnimResources.pull_in_right, AnimResources.push_out_left)
                    finish()
                }

                AppSession.sessionId.equals(resources.getString(R.string.nplandserviceid)) -> {
                    val intent = Intent(this, NPUtilityService::class.java)
                    intent.putExtra("sertype", "16")
                    intent.putExtra("pagenm", pageName)
                    startActivity(intent)
                    overridePendingTransition(AnimResources.pull_in_right, AnimResources.push_out_left)
                    finish()
                }

                AppSession.sessionId.equals(resources.getString(R.string.npgasserviceid)) -> {
                    val intent = Intent(this, NPUtilityService::class.java)
                    intent.putExtra("sertype", "13")
                    intent.putExtra("pagenm", pageName)
                    startActivity(intent)
                    overridePendingTransition(AnimResources.pull_in_right, AnimResources.push_out_left)
                    finish()
                }

                AppSession.sessionId.equals(resources.getString(R.string.npinsuranceid)) -> {
                    val intent = Intent(this, NPUtilityService::class.java)
                    intent.putExtra("sertype", "19")
                    intent.putExtra("pagenm", pageName)
                    startActivity(intent)
                    overridePendingTransition(AnimResources.pull_in_right, AnimResources.push_out_left)
                    finish()
                }

                AppSession.sessionId.equals(resources.getString(R.string.npwaterid)) -> {
                    val intent = Intent(this, NPUtilityService::class.java)
                    intent.putExtra("sertype", "18")
                    intent.putExtra("pagenm", pageName)
                    startActivity(intent)
                    overridePendingTransition(AnimResources.pull_in_right, AnimResources.push_out_left)
                    finish()
                }

                AppSession.sessionId.equals(resources.getString(R.string.nploanser)) -> {
                    val intent = Intent(this, NPUtilityService::class.java)
                    intent.putExtra("sertype", "49")
                    intent.putExtra("pagenm", pageName)
                    startActivity(intent)
                    overridePendingTransition(AnimResources.pull_in_right, AnimResources.push_out_left)
                    finish()
                }

                AppSession.sessionId.equals(resources.getString(R.string.nppostpaid)) -> {
                    val intent = Intent(this, NPUtilityService::class.java)
                    intent.putExtra("sertype", "12")
                    intent.putExtra("pagenm", pageName)
                    startActivity(intent)
                    overridePendingTransition(AnimResources.pull_in_right, AnimResources.push_out_left)
                    finish()
                }

                AppSession.sessionId.equals(resources.getString(R.string.npfastag)) -> {
                    val intent = Intent(this, NPUtilityService::class.java)
                    intent.putExtra("sertype", "37")
                    intent.putExtra("pagenm", pageName)
                    startActivity(intent)
                    overridePendingTransition(AnimResources.pull_in_right, AnimResources.push_out_left)
                    finish()
                }

                AppSession.sessionId.equals(resources.getString(R.string.nplpggas)) -> {
                    val intent = Intent(this, NPUtilityService::class.java)
                    intent.putExtra("sertype", "39")
                    intent.putExtra("pagenm", pageName)
                    startActivity(intent)
                    overridePendingTransition(AnimResources.pull_in_right, AnimResources.push_out_left)
                    finish()
                }

                else -> {
                    // Inside apply, a bare adapter means RecyclerView.adapter, so the activity's
                    // field must be named through this@NPUtilityCategory.
                    adapter = UtilityListAdapter(this, categories, pageName)
                    findViewById<RecyclerView>(R.id.categorylistrv).apply {
                        setLayoutManager(LinearLayoutManager(this@NPUtilityCategory))
                        itemAnimator = DefaultItemAnimator()
                        adapter = this@NPUtilityCategory.adapter
                    }
                }
            }
        }
    }

    /**
     * With no open session, it falls back to the default back handling and then opens NPHomePage
     * with the reverse animation.
     */
    override fun onBackPressed() {
        // When a session is open, it is closed on the server first; the result is returned to the
        // caller, and the screen finished, only after that reply arrives.
        if (AppSession.enabled && AppSession.sessionId != "") {
            sendSoapRequest("<REQTYPE>NPWASC</REQTYPE>",
                "NPWA_SessionClose", "AppService.asmx", this, object : JsonCallback {
                    override fun onJsonResponse(jsonObject: JSONObject) {
                        super.onJsonResponse(jsonObject)
                        returnResultAndFinish()
                    }
                })
        } else {
            super.onBackPressed()
            val intent = Intent(this, NPHomePage::class.java)
            startActivity(intent)
            overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.np_utility_services)
        // Color.parseColor throws if AppSession.colour is not a colour string it accepts.
        val bgDrawable = ColorDrawable(Color.parseColor(AppSession.colour))
        supportActionBar!!.setBackgroundDrawable(bgDrawable)
        val intent = getIntent()
        // The !! throws if the caller did not pass pagenm.
        pageName = intent.getStringExtra("pagenm")!!
        if (intent.hasExtra("otherpagenm")) {
            otherPageName = intent.getStringExtra("otherpagenm")!!
        }
        // Use cached service types when present, otherwise fetch them from the server
        if (pageName == resources.getString(R.string.otherutility)) {
            // The other-utility page uses a table of its own and asks the server with OU set to 1,
            // so its cache is kept apart from the default list.
            serviceTypeId = dbHelper.otherSerTypeTableName
            if (loadCategoriesFromDb().size > 0) {
                val cachedCategories = loadCategoriesFromDb()
                categoryList = cachedCategories
                showCategories(cachedCategories)
            } else {
                sendSoapRequest("<REQTYPE>NPWAGSTL</REQTYPE><OU>1</OU>",
                    "NPWA_GetServiceTypeList", "AppService.asmx", this, object : JsonCallback {
                        override fun onJsonResponse(jsonObject: JSONObject) {
                            super.onJsonResponse(jsonObject)
                            parseServiceTypes(jsonObject)
                        }
                    })
            }
        }
        // Runs regardless of the first block. Afterwards pageName equals the other-utility string,
        // so the default block below is skipped.
        if (otherPageName == getResources().getString(R.string.otherutility)) {
            pageName = otherPageName
            serviceTypeId = dbHelper.otherSerTypeTableName
            if (loadCategoriesFromDb().size > 0) {
                val cachedCategories = loadCategoriesFromDb()
                categoryList = cachedCategories
                showCategories(cachedCategories)
            } else {
                sendSoapRequest("<REQTYPE>NPWAGSTL</REQTYPE><OU>1</OU>",
                    "NPWA_GetServiceTypeList", "AppService.asmx", this, object : JsonCallback {
                        override fun onJsonResponse(jsonObject: JSONObject) {
                            super.onJsonResponse(jsonObject)
                            parseServiceTypes(jsonObject)
                        }
                    })
            }
        }
        // Any other page uses the default service type table.
        if (pageName != resources.getString(R.string.otherutility)) {
            // serviceTypeId is still empty only when neither block above chose the other-utility
            // table, so the default table is used, and the request is sent without OU.
            if (serviceTypeId == "") {
                serviceTypeId = dbHelper.serTypeTableName
            }
            if (loadCategoriesFromDb().size > 0) {
                val cachedCategories = loadCategoriesFromDb()
                categoryList = cachedCategories
                showCategories(cachedCategories)
            } else {
                sendSoapRequest("<REQTYPE>NPWAGSTL</REQTYPE>", "NPWA_GetServiceTypeList", "AppService.asmx", this, object : JsonCallback {
                    override fun onJsonResponse(jsonObject: JSONObject) {
                        super.onJsonResponse(jsonObject)
                        parseServiceTypes(jsonObject)
                    }
                })
            }
        }
    }

    /**
     * The search action is added only when categoryList already holds rows at the time the
     * framework builds the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val categories = categoryList
        if (categories != null && categories.size > 0) {
            menuInflater.inflate(MenuResources.np_search_category, menu)
            val findItem = menu?.findItem(R.id.action_search)
            val searchView = findItem?.actionView as SearchView
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning false on each keystroke means filtering happens only on submit.
                override fun onQueryTextChange(newText: String): Boolean = false

                override fun onQueryTextSubmit(query: String): Boolean {
                    // A query of one or two characters does nothing. An empty query shows the full
                    // categoryList again, and that path may forward to NPUtilityService like any
                    // other showCategories call.
                    if (query.length >= 3) {
                        var cursor: Cursor? = null
                        try {
                            // Escape quotes so the search text stays inside the LIKE literal
                            val safeQuery = query.replace("'", "''")
                            // For example, the query ab'c becomes ab''c, giving "... like
                            // '%ab''c%'", which matches any name containing ab'c.
                            val sql =
                                "Select * From $serviceTypeId Where " +
                                dbHelper.serviceNameOtherColumn + " like '%$safeQuery%'"
                            cursor = dbHelper.runRawQuery(sql)
                            val filteredCategories = ArrayList<DetailRecord>()
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst()
                                do {
                                    val typeId = cursor.getString(
                                        cursor.getColumnIndex(dbHelper.serviceTypeIdColumn))
                                    val typeName = cursor.getString(
                                        cursor.getColumnIndex(dbHelper.serviceNameOtherColumn))
                                    val model = DetailRecord()
                                    model.mobileNo = typeId
                                    model.customerName = typeName
                                    filteredCategories.add(model)
                                } while (cursor.moveToNext())
                                // When the cursor has rows, the list is rebuilt with a new adapter
                                // holding only the matches.
                                if (filteredCategories.size > 0) {
                                    findViewById<TextView>(R.id.service_not_found).visibility = View.GONE
                                    adapter = UtilityListAdapter(this@NPUtilityCategory, filteredCategories, pageName)
                                    findViewById<RecyclerView>(R.id.categorylistrv).apply {
                                        setLayoutManager(LinearLayoutManager(this@NPUtilityCategory))
                                        itemAnimator = DefaultItemAnimator()
                                        adapter = this@NPUtilityCategory.adapter
                                    }
                                }
                            } else {
                                // No matching rows leaves the current list as it is and shows an
                                // alert.
                                showAlertDialog(
                                    this@NPUtilityCategory,
                                    "Service Type Not Found,Please try after sometime or Invalid Operator Character",
                                    R.drawable.nperror
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            // Both the cursor and the database helper are closed in finally once
                            // each search finishes.
                            cursor!!.close()
                            dbHelper.close()
                        }
                    } else if (query == "") {
                        showCategories(categoryList!!)
                    }
                    // Returning true tells SearchView the submit was handled, so it takes no
                    // default action of its own.
                    return true
                }
            })
        }
        return super.onCreateOptionsMenu(menu)
    }
}
