/*
 * Shows a home screen whose grid of service tiles depends on rights codes sent by the server, plus
 * a news ticker, and closes the server session on exit. onCreate fills AppSession with connection
 * and display settings and asks the server for the menu. handleRightsResponse stores the returned
 * codes in AppSession.options before setupMenuGrid turns them into tiles through buildItemMap and
 * buildMenuItems, which match three parallel arrays of names, icons and codes by index. News is
 * fetched once per process, guarded by the companion flag, and its joined text is kept in the
 * companion so later instances can show it without another request.
 */
package com.nornenix

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.adapter.ServiceGridAdapter
import com.nornenix.model.AppSession
import com.nornenix.model.LookupEntry
import com.nornenix.model.TypeOption
import com.nornenix.callback.JsonCallback
import org.json.JSONArray
import org.json.JSONObject

class NPHomePage_test : MainActivity() {

    /**
     * Raw comma-separated rights string from the last successful menu response.
     */
    private var menuRights = ""

    lateinit var menuCode: Array<String>
    /**
     * Scratch array of icon ids, filled compactly in buildMenuItems alongside the matching names;
     * a slot left at zero marks it unused.
     */
    lateinit var drawableFetch: IntArray
    /**
     * Tiles shown in the grid; an empty list tells setupMenuGrid to rebuild it from
     * AppSession.options.
     */
    private var menuItems: ArrayList<TypeOption>? = null

    private var newsBuilder: StringBuilder? = null
    /**
     * Maps each menu code to its display name and icon, built by buildItemMap.
     */
    private var itemsByCode: HashMap<String, LookupEntry>? = null
    private var currentItem: LookupEntry? = null
    private var currentNews: String? = null
    private var newsView: TextView? = null


    /**
     * Keeps only the entries whose code appears in AppSession.options, packing them to the front
     * of the scratch arrays. For example, options ["121","901"] give names wallet and report at
     * slots 0 and 1, and the menu becomes wallet, report, then settings. Codes in the options that
     * are not among the thirteen known codes are ignored.
     */
    private fun buildMenuItems() {
        val menuNames = getMenuNames()
        val availableNames = arrayOfNulls<String>(menuNames.size)
        drawableFetch = IntArray(getMenuIcons().size)
        var size = 0

        for (index in menuNames.indices) {
            if (containsRight(AppSession.options, getMenuCodes()[index])) {
                val entry: LookupEntry = itemsByCode!![getMenuCodes()[index]]!!
                availableNames[size] = entry.name
                drawableFetch[size] = entry.id
                size++
            }
        }

        menuItems = ArrayList<TypeOption>()

        // Null names and zero icons mark the unfilled tail left by the compaction above, so only
        // the matched entries become tiles.
        for (i in 0..<menuNames.size) {
            if (availableNames[i] != null && drawableFetch[i] != 0) {
                apiClient = TypeOption()
                apiClient!!.label = availableNames[i]!!
                apiClient!!.id = drawableFetch[i]
                menuItems!!.add(apiClient!!)
            }
        }

        // The settings tile is appended last, whatever rights were granted.
        apiClient = TypeOption()
        apiClient!!.label = resources.getString(R.string.npsettings)
        apiClient!!.id = R.drawable.npsettings
        menuItems!!.add(apiClient!!)
    }

    /**
     * Pairs index i of the code array with index i of the name and icon arrays, so the three
     * arrays must keep the same length and order.
     */
    private fun buildItemMap() {
        itemsByCode = HashMap<String, LookupEntry>()
        val menuNames = getMenuNames()
        for (i in menuNames.indices) {
            currentItem = LookupEntry()
            currentItem!!.name = menuNames[i]
            currentItem!!.id = getMenuIcons()[i]
            itemsByCode!![getMenuCodes()[i]] = currentItem!!
        }
    }

    /**
     * Besides returning the names, this stores each localized string in an inherited property.
     */
    fun getMenuNames(): Array<String> {
        userName = resources.getString(R.string.utility)
        walletId = resources.getString(R.string.npotherutility)
        referenceId = resources.getString(R.string.wallet)
        accountHolder = resources.getString(R.string.txt_npipcreditcard)
        amount = resources.getString(R.string.aeps)
        pageTitle = resources.getString(R.string.aadharpay)
        transactionDate = resources.getString(R.string.miniatm)
        mobileNumber = resources.getString(R.string.cms)
        serviceName = resources.getString(R.string.paytmupi)
        aadhaarNumber = resources.getString(R.string.report)
        bankName = resources.getString(R.string.txt_npkyc)
        bankAccount = resources.getString(R.string.txt_npmybank)
        ifscCode = resources.getString(R.string.txt_npsettlemnet)

        return arrayOf(
            userName, walletId, referenceId, accountHolder,
            amount, pageTitle, transactionDate, mobileNumber,
            serviceName, aadhaarNumber, bankName, bankAccount,
            ifscCode
        )
    }

    fun getMenuIcons(): IntArray {
        return intArrayOf(
            R.drawable.icnp_utilityservice,
            R.drawable.icnp_other,
            R.drawable.icnp_wallet,
            R.drawable.icnp_creditcard,
            R.drawable.icnp_aeps,
            R.drawable.np_adhar,
            R.drawable.icnp_atm,
            R.drawable.icnp_cms,
            R.drawable.icnp_paytmupi,
            R.drawable.icnp_report,
            R.drawable.icnp_kyc,
            R.drawable.icnp_bank,
            R.drawable.icnp_fund
        )
    }

    /**
     * The position of a code decides which name and icon it unlocks, not its numeric value: "181"
     * sits at the cms slot and "171" at the paytmupi slot.
     */
    fun getMenuCodes(): Array<String> {
        return arrayOf(
            "101",
            "111",
            "121",
            "131",
            "141",
            "151",
            "161",
            "181",
            "171",
            "901",
            "501",
            "502",
            "503"
        )
    }


    /**
     * Asks for confirmation. Choosing no only dismisses the dialog, while choosing yes sends the
     * session-close request and leaves only once that request answers.
     */
    public override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.app_name)
        builder.setMessage("Do you want to exit?")
        builder.setNegativeButton(android.R.string.no, null)
        builder.setPositiveButton(android.R.string.yes) { dialog, which ->
            dialog.dismiss()
            sendSoapRequest(
                "<REQTYPE>NPWASC</REQTYPE>",
                "NPWA_SessionClose",
                "AppService.asmx",
                this,
                object : JsonCallback {
                    override fun onJsonResponse(jsonObject: JSONObject) {
                        super.onJsonResponse(jsonObject)
                        finishWithResult()
                    }
                })
        }
        builder.create().show()
    }

    /**
     * STCODE 0 means success, and MRIGHTS then carries the granted codes. Any other code shows
     * STMSG, and a missing key or bad JSON ends in the generic alert.
     */
    private fun handleRightsResponse(jsonObject: JSONObject) {
        try {
            val status = jsonObject.getInt("STCODE")
            if (status == 0) {
                menuRights = jsonObject.getString("MRIGHTS")
                menuCode = menuRights.split(",").toTypedArray()
                apiClient = TypeOption()
                // Options must be stored before setupMenuGrid, because buildMenuItems reads them
                // to choose the tiles.
                AppSession.options = menuCode

                menuItems = ArrayList<TypeOption>()
                setupMenuGrid()

                // Clearing the flag once the menu is built lets the cached-options branch in
                // onCreate serve later loads.
                AppSession.setEnabled(false)
            } else {
                showAlertDialog(this, jsonObject.getString("STMSG"), R.drawable.nperror)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            this.showAlertDialog(this, "Something goes wrong", R.drawable.nperror)
        }
    }

    /**
     * STMSG may be an array of news objects or a single object. Each NEWS text is appended with
     * ".." and also added to newsList, so items "A" and "B" yield "A..B..".
     */
    private fun handleNewsResponse(jsonObject: JSONObject) {
        try {
            val status = jsonObject.getInt("STCODE")
            if (status == 0) {
                hideProgressDialog()
                val rawData = jsonObject.get("STMSG")
                if (rawData is JSONArray) {
                    val newsArray = jsonObject.getJSONArray("STMSG")
                    val counter = newsArray.length()
                    for (i in 0..<counter) {
                        val newsObj = newsArray.getJSONObject(i)
                        newsObj.getString("NEWSID")
                        currentNews = newsObj.getString("NEWS")
                        newsBuilder!!.append(currentNews).append("..")
                        newsList!!.add(currentNews!!)
                    }
                } else if (rawData is JSONObject) {
                    val newsObj = jsonObject.getJSONObject("STMSG")
                    newsObj.getString("NEWSID")
                    currentNews = newsObj.getString("NEWS")
                    newsBuilder!!.append(currentNews).append("..")
                    newsList!!.add(currentNews!!)
                }
                // The joined text goes into the companion so onCreate can redisplay it without
                // refetching.
                newsText = newsBuilder.toString()
                newsView!!.visibility = View.VISIBLE
                // Setting the view selected and single-line is what lets a TextView marquee
                // scroll.
                newsView!!.isSelected = true
                newsView!!.isSingleLine = true
                newsView!!.text = newsText
            } else {
                hideProgressDialog()
                newsView!!.visibility = View.GONE
                newsText = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            this.showAlertDialog(this, "Something goes wrong", R.drawable.nperror)
        }
    }

    private fun containsRight(options: Array<String>, targetValue: String): Boolean {
        return options.contains(targetValue)
    }

    /**
     * Uses a two-column grid, and lays out the tiles only after the list has been rebuilt if it
     * was empty.
     */
    private fun setupMenuGrid() {
        if (menuItems!!.size == 0) {
            buildItemMap()
            buildMenuItems()
        }
        val menuAdapter = menuItems?.let { ServiceGridAdapter(this, it) }
        val gridLayoutManager: GridLayoutManager? = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.other_recycler_view).setLayoutManager(gridLayoutManager)
        findViewById<RecyclerView>(R.id.other_recycler_view)
            .setItemAnimator(DefaultItemAnimator())
        findViewById<RecyclerView>(R.id.other_recycler_view).adapter = menuAdapter
    }

    /**
     * Returns statusMessage under "msg" with RESULT_OK to whichever activity started this one.
     */
    private fun finishWithResult() {
        val resultIntent = Intent()
        resultIntent.putExtra("msg", statusMessage)
        setResult(RESULT_OK, resultIntent)
        finish()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.np_home_page)

        intent

        // Configures the shared session used by sendSoapRequest, including the server address,
        // credentials, location values and theme colour.
        AppSession.setSessionKey("YOUR_USER_ID")
        AppSession.setAccessKey("2Fnuie3YaGeVXbTb7xARYRZU2IIGCOKYjOIxQVgLR5YMikVTAqOXONmDnxt7bUMsGvYczRDGAzREoBOrqFK7QUxIoAq6xXOkWpWCrbgvBTfHL=")
        AppSession.setAppName("NP")
        AppSession.setLatitude("23.022505")
        AppSession.setLongitude("72.571365")
        AppSession.setAccuracy("23.022505")
        AppSession.setServerUrl("http://192.168.1.8/NTAWLA/")
        AppSession.setServerUrl("https://api.recharge.example/NPWAPI/")
        AppSession.setColour("#0400a7")
        AppSession.setSessionId("901")
        AppSession.setEnabled(true)
        AppSession.setRetryCount(5)

        val walletContainer = findViewById<LinearLayout>(R.id.npllcontainer)
        walletContainer.setBackgroundColor(Color.parseColor(AppSession.getColour()))

        // When the flag is set, the menu comes from the server. Otherwise a grid is built straight
        // from previously stored options, and nothing is shown if there are none.
        if (AppSession.isEnabled()) {
            sendSoapRequest("<REQTYPE>NPWAGAM</REQTYPE>", "NPWA_GetAppMenu", "AppService.asmx", this,
                object : JsonCallback {
                    override fun onJsonResponse(jsonObject: JSONObject) {
                        super.onJsonResponse(jsonObject)
                        handleRightsResponse(jsonObject)
                    }
                })
        } else if (AppSession.options.size > 0) {
            menuItems = ArrayList<TypeOption>()
            setupMenuGrid()
        }

        newsView = findViewById<TextView?>(R.id.tv_npnewslist)
        // The flag is cleared right after sending, so only the first instance in a process
        // requests news, even before the response arrives.
        if (newsEnabled) {
            newsBuilder = StringBuilder()
            newsList = ArrayList<String>()
            sendSoapRequest("<REQTYPE>NPWAGNL</REQTYPE>", "NPWA_GetNewsList", "AppService.asmx", this,
                object : JsonCallback {
                    override fun onJsonResponse(jsonObject: JSONObject) {
                        super.onJsonResponse(jsonObject)
                        handleNewsResponse(jsonObject)
                    }
                })
            newsEnabled = false
        }

        // This shows whatever text is cached at creation time. On the first run the response
        // arrives later, and handleNewsResponse updates the view itself.
        if (newsText == "") {
            newsView!!.visibility = View.GONE
        } else {
            newsView!!.visibility = View.VISIBLE
            newsView!!.isSelected = true
            newsView!!.isSingleLine = true
            newsView!!.text = newsText
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * These values are shared by every instance for the life of the process, which is what lets
     * the news fetch happen once and its result be reused.
     */
    companion object {
        var newsEnabled = true
        var newsText = ""
        var newsList: ArrayList<String>? = null
    }
}
