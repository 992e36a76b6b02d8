/*
 * Builds a home screen that either shows a two-column grid of service tiles, filtered by the
 * rights the server returns, or forwards straight to a service screen chosen by the launch extras.
 * onCreate copies the launch extras into AppSession and returns to the caller with a message when
 * a required value is empty. It then paints the container in the given colour and either requests
 * the menu or reuses the AppSession.options it already holds. handleMenuResponse stores the
 * comma-separated rights in AppSession.options, may start another activity, and then fills the
 * grid through setupMenu, which pairs three parallel getter arrays by index. News is fetched once
 * per process into NewsCache, and onResume and onBackPressed can both end the screen through
 * exitWithResult, which returns statusMessage in the "msg" extra.
 */
package com.nornenix

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.adapter.ServiceGridAdapter
import com.nornenix.callback.JsonCallback
import com.nornenix.model.AppSession
import com.nornenix.model.LookupEntry
import com.nornenix.model.TypeOption
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import org.json.JSONArray
import org.json.JSONObject

class NPHomePage : MainActivity() {

    /**
     * Maps each menuMapKeys code to a LookupEntry that holds the label and drawable found at the
     * same index; buildMenuMap fills it.
     */
    private var menuMap: HashMap<String, LookupEntry>? = null

    private var currentEntry: LookupEntry? = null

    /**
     * Set only in handleMenuResponse from the MRIGHTS string, so reading it before a successful
     * menu response throws UninitializedPropertyAccessException.
     */
    lateinit var menuCode: Array<String>
    /**
     * Holds the drawable ids of the permitted entries, packed from index 0 and sized to
     * drawableIds, so any slot left unfilled stays 0.
     */
    lateinit var drawableFetch: IntArray

    /**
     * Null until onCreate or handleMenuResponse assigns an empty list; setupMenu dereferences it
     * with !!, so both callers must assign it first.
     */
    private var menuItems: ArrayList<TypeOption>? = null

    private var rights = ""
    /**
     * Rebuilds the tiles only when the list is empty, and both callers pass a fresh empty list, so
     * in practice each call rebuilds the map and tiles from the current AppSession.options before
     * attaching a new adapter.
     */
    private fun setupMenu() {
        if (menuItems!!.size == 0) {
            buildMenuMap()
            buildMenuItems()
        }
        val i_: ServiceGridAdapter? = menuItems?.let { ServiceGridAdapter(this, it) }
        // The grid has two columns; the same RecyclerView is looked up again for each property
        // set.
        findViewById<RecyclerView>(R.id.other_recycler_view).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.other_recycler_view).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.other_recycler_view).adapter = i_
    }

    /**
     * Works in two passes. The first walks every menu index in menuMapKeys order and packs the
     * permitted label and drawable pairs contiguously, using idx as the next free slot. The second
     * copies the filled slots into TypeOption tiles. For example, with options ["141","901"],
     * indices 4 and 9 match, labels[0] becomes the AEPS label and labels[1] the Reports label, and
     * idx ends at 2. Tile order therefore follows menuMapKeys, not the order of the rights.
     */
    private fun buildMenuItems() {
        val menuKeys = menuNames
        val labels = arrayOfNulls<String>(menuKeys.size)
        drawableFetch = IntArray(drawableIds.size)
        var idx = 0
        for (i in menuKeys.indices) {
            // Each menu index is checked once, so a code repeated in the rights still yields one
            // tile; a code with no menu entry is ignored.
            if(containsRight(AppSession.options, menuMapKeys[i])){
                val e_: LookupEntry? = menuMap?.get(menuMapKeys[i])
                // The !! holds because buildMenuMap has just added an entry for every key in
                // menuMapKeys.
                labels[idx] = e_!!.name
                drawableFetch[idx] = e_.id
                idx++
            }
        }
        menuItems = ArrayList()
        for (i in menuKeys.indices) {
            // A 0 drawable id is the IntArray default and marks a slot that the first pass never
            // filled; labels and drawableFetch both have 13 slots, so the same index is valid in
            // each.
            if (labels[i] != null && drawableFetch[i] != 0) {
                // apiClient is replaced by a new TypeOption for each tile, so tiles already added
                // are not changed by later assignments.
                apiClient = TypeOption()
                apiClient!!.label = labels[i]!!
                apiClient!!.id = drawableFetch[i]
                menuItems!!.add(apiClient!!)
            }
        }
        // The settings tile is appended after the permitted ones whatever the rights say, so a
        // built grid always has at least this one tile.
        apiClient = TypeOption()
        apiClient!!.label = resources.getString(R.string.npsettings)
        apiClient!!.id =R.drawable.npsettings
        menuItems!!.add(apiClient!!)
    }

    /**
     * Sends statusMessage back in the "msg" extra with RESULT_OK. Calling super.onBackPressed goes
     * past this class's override, so no exit dialog appears on this path.
     */
    private fun exitWithResult() {
        val intent = Intent()
        intent.putExtra("msg", statusMessage)
        setResult(Activity.RESULT_OK, intent)
        finish()
        super.onBackPressed()
    }

    /**
     * Treats STCODE 0 as success. A null response throws inside the try block, so it ends in the
     * generic error dialog rather than a crash.
     */
    private fun handleMenuResponse(response: JSONObject?) {
        try {
            val responseCode: Int = response!!.getInt("STCODE")
            if (responseCode == 0) {
                rights = response.getString("MRIGHTS")
                // Splits on bare commas with no trimming, for example "141,901" gives
                // ["141","901"], but "141, 901" gives " 901", which matches no key. An empty
                // MRIGHTS gives [""].
                menuCode = rights.split(",").toTypedArray()
                apiClient = TypeOption()
                // containsRight and the cached-menu branch in onCreate both read the rights from
                // here.
                AppSession.options = menuCode
                 // The electricity check is a separate if statement, so the else-if chain that
                 // starts at the next check is evaluated as well. Each matching service id opens
                 // its screen with pagenm "Home" and finishes this activity.
                 if (AppSession.sessionId==resources.getString(R.string.npelectricityserviceid)) {
                    val intent = Intent(this@NPHomePage, NPUtilityCategory::class.java)
                    intent.putExtra("pagenm", "Home")
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                }
                if (AppSession.sessionId==resources.getString(R.string.billpaysertype)) {
                    val intent = Intent(this@NPHomePage, NPUtilityCategory::class.java)
                    intent.putExtra("pagenm", "Home")
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                } else if (AppSession.sessionId==resources.getString(R.string.nplandserviceid)) {
                    val intent = Intent(this@NPHomePage, NPUtilityCategory::class.java)
                    intent.putExtra("pagenm", "Home")
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                } else if (AppSession.sessionId==resources.getString(R.string.npgasserviceid)) {
                    val intent = Intent(this@NPHomePage, NPUtilityCategory::class.java)
                    intent.putExtra("pagenm", "Home")
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                } else if (AppSession.sessionId==resources.getString(R.string.npinsuranceid)) {
                    val intent = Intent(this@NPHomePage, NPUtilityCategory::class.java)
                    intent.putExtra("pagenm", "Home")
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                }
                else if (AppSession.sessionId==resources.getString(R.string.nploanser)) {
                    val intent = Intent(this@NPHomePage, NPUtilityCategory::class.java)
                    intent.putExtra("pagenm", "Home")
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                }
                else if (AppSession.sessionId==resources.getString(R.string.npwaterid)) {
                    val intent = Intent(this@NPHomePage, NPUtilityCategory::class.java)
                    intent.putExtra("pagenm", "Home")
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                }
                else if (AppSession.sessionId== resources.getString(R.string.nppostpaid)) {
                    val intent = Intent(this@NPHomePage, NPUtilityCategory::class.java)
                    intent.putExtra("pagenm", "Home")
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                }
                else if (AppSession.sessionId==resources.getString(R.string.npaeps)) {
                    // AEPS asks the server for the agent's two-factor status first and leaves the
                    // navigation and finish() to onAepsStatus; the label passed tells it which
                    // screen to open.
                    sendSoapRequest(
                        "<REQTYPE>NPWAA2FAS</REQTYPE><OU>0</OU>",
                        "NPWA_AEPSAgent2FAStatus",
                        "AppService.asmx",
                        this,
                        object : JsonCallback { //AepsStatus
                            override fun onJsonResponse(jsonObject: JSONObject) {
                                onAepsStatus(jsonObject, resources.getString(R.string.aeps))
                            }
                        })

                }
                else if (AppSession.sessionId==resources.getString(R.string.npaadharsertpe)) {

                    // Aadhaar Pay uses the same status request as AEPS but passes its own label,
                    // so case 0 in onAepsStatus opens NPAdharpay instead.
                    sendSoapRequest("<REQTYPE>NPWAA2FAS</REQTYPE><OU>0</OU>",
                        "NPWA_AEPSAgent2FAStatus",
                        "AppService.asmx",
                        this,object : JsonCallback {
                                override fun onJsonResponse(jsonObject: JSONObject) {
                                    onAepsStatus(jsonObject, resources.getString(R.string.aadharpay))
                                }
                            })
                }
                else if (AppSession.sessionId==resources.getString(R.string.npkyc)) {
                    // Both KYC ids, here and further down the chain, open NPEditeProfile.
                    val intent = Intent(this@NPHomePage, NPEditeProfile::class.java)
                    intent.putExtra("pagenm", "Home")
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                }
                else if (AppSession.sessionId==resources.getString(R.string.npfastag)) {
                    val intent = Intent(this@NPHomePage, NPUtilityCategory::class.java)
                    intent.putExtra("pagenm", "Home")
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                }
                else if (AppSession.sessionId==resources.getString(R.string.nplpggas)) {
                    val intent = Intent(this@NPHomePage, NPUtilityCategory::class.java)
                    intent.putExtra("pagenm", "Home")
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                }
                else if (AppSession.sessionId==resources.getString(R.string.otherutilitysertype)) {
                    // The other-utility service opens the same category screen as the others but
                    // adds an otherpagenm extra so it can tell itself apart.
                    val intent = Intent(this@NPHomePage, NPUtilityCategory::class.java)
                    intent.putExtra("pagenm", "Home")
                    intent.putExtra("otherpagenm", resources.getString(R.string.otherutility))
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                }
                else if (AppSession.sessionId==resources.getString(R.string.settingsertype)) {
                    val intent = Intent(this@NPHomePage, NPSettingsList::class.java)
                    intent.putExtra("pagenm", "Home")
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                }
                else if (AppSession.sessionId==resources.getString(R.string.txt_npkyc)) {
                    val intent = Intent(this@NPHomePage, NPEditeProfile::class.java)
                    intent.putExtra("pagenm", "Home")
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                }
               else if (AppSession.sessionId==resources.getString(R.string.reportsertype)) {
                    val intent = Intent(this@NPHomePage, NPReportList::class.java)
                    intent.putExtra("pagenm", "Home")
                    startActivity(intent)
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    finish()
                }
                // Runs for every successful response, even after one of the branches above has
                // called finish(), and rebuilds the grid from the rights just stored.
                menuItems = ArrayList()
                setupMenu()




            } else {
                // A non-zero STCODE shows the server's STMSG text as the error.
                showAlertDialog(
                    this@NPHomePage,
                    response.getString("STMSG"),
                    R.drawable.nperror
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Any failure, such as a missing key or a non-numeric STCODE, ends here with a generic
            // message.
            showAlertDialog(this@NPHomePage, "Something goes wrong", R.drawable.nperror)
        }
    }



    /**
     * Pairs menuNames[i] and drawableIds[i] under the key menuMapKeys[i], so the three getters
     * must keep the same length and order; for example, index 4 ties "141" to the AEPS label and
     * icnp_aeps. A new LookupEntry is made for each index, so map entries never share an object.
     */
    private fun buildMenuMap() {
        menuMap = HashMap()
        val menuKeys = menuNames
        for (i in menuKeys.indices) {
            currentEntry = LookupEntry()
            currentEntry!!.name = menuKeys[i]
            currentEntry!!.id = drawableIds!![i]
            menuMap!![menuMapKeys!![i]] = currentEntry!!
        }
    }

    private var newsText: String? = null
    /**
     * Created in onCreate just before the news request is sent; the !! uses in onNewsResult rely
     * on that.
     */
    private var newsBuilder: StringBuilder? = null
    /**
     * STMSG can be a JSON array of news items or a single object, and both forms append NEWS plus
     * a ".." separator. For example, items "A" and "B" produce "A..B..". Each item is also added
     * to NewsCache.newsList.
     */
    private fun onNewsResult(response: JSONObject?) {
        try {
            val responseCode: Int = response!!.getInt("STCODE")
            if (responseCode == 0) {
                hideProgressDialog()
                val stMsg: Any = response.get("STMSG")
                if (stMsg is JSONArray) {
                    val jsonArr = response.getJSONArray("STMSG")!!
                    val len = jsonArr.length()
                    for (i in 0 until len) {
                        val jsonObj = jsonArr.getJSONObject(i)
                        jsonObj.getString("NEWSID")
                        newsText = jsonObj.getString("NEWS")
                        newsBuilder!!.append(newsText)
                        newsBuilder!!.append("..")
                        NewsCache.newsList!!.add(newsText!!)
                    }
                } else if (stMsg is JSONObject) {
                    val jsonObj = response.getJSONObject("STMSG")!!

                    jsonObj.getString("NEWSID")
                    newsText = jsonObj.getString("NEWS")
                    newsBuilder!!.append(newsText)
                    newsBuilder!!.append("..")
                    NewsCache.newsList!!.add(newsText!!)
                }
                // The joined text replaces the cached text and is shown at once, so the next
                // onCreate in this process can show it without fetching again.
                NewsCache.newsText = newsBuilder.toString()
                newsView!!.visibility = View.VISIBLE
                newsView!!.text = NewsCache.newsText
                newsView!!.isSelected = true
                newsView!!.isSingleLine = true
            } else {
                // On a non-zero STCODE the strip is hidden and the cache cleared, so later screens
                // in this process stay without news.
                hideProgressDialog()
                newsView!!.visibility = View.GONE
                NewsCache.newsText = ""
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            showAlertDialog(this@NPHomePage, "Something goes wrong", R.drawable.nperror)
        }
    }

    /**
     * Reads the agent's two-factor status from TFAS. Status 0 opens the AEPS or Aadhaar Pay screen
     * named by pageName. Statuses 1 and 2 open NPAepsFAAuthentication with Method "10" or "11" and
     * pass the Aadhaar number, mobile number and pageName as nextpagenm. Any other status, or an
     * unknown pageName with status 0, returns without navigating or finishing.
     */
    private fun onAepsStatus(response: JSONObject, pageName: String) {
        try {


            val responseCode: Int = response.getInt("STCODE")
            if (responseCode == 0) {
                val aepsAgent2FAStatus: Int = response.getInt("TFAS")
                val aadharNumber: String = response.getString("AANO")
                val mobileNumber: String = response.getString("AMNO")
                when (aepsAgent2FAStatus) {
                    0 -> if (pageName == resources.getString(R.string.aeps)) {
                        val intent = Intent(this@NPHomePage, NPAeps::class.java)
                        intent.putExtra("pagenm", "Home")
                        startActivity(intent)
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    } else if (pageName == resources.getString(R.string.aadharpay)) {
                        val intent = Intent(this@NPHomePage, NPAdharpay::class.java)
                        intent.putExtra("pagenm", "Home")
                        startActivity(intent)
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    } else {
                        return
                    }
                    1 -> {
                        val intent = Intent(this@NPHomePage, NPAepsFAAuthentication::class.java)
                        intent.putExtra("pagenm", "Home")
                        intent.putExtra("nextpagenm", pageName)
                        intent.putExtra("AANO", aadharNumber)
                        intent.putExtra("Mob", mobileNumber)
                        intent.putExtra("Method", "10")
                        startActivity(intent)
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    }
                    2 -> {
                        val intent = Intent(this@NPHomePage, NPAepsFAAuthentication::class.java)
                        intent.putExtra("pagenm", "Home")
                        intent.putExtra("nextpagenm", pageName)
                        intent.putExtra("AANO", aadharNumber)
                        intent.putExtra("Mob", mobileNumber)
                        intent.putExtra("Method", "11")
                        startActivity(intent)
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                    }
                    else -> return
                }
                // Reached only after one of the branches has started an activity, because every
                // other path has already returned.
                finish()
            } else {
                showAlertDialog(
                    this@NPHomePage,
                    response.getString("STMSG"),
                    R.drawable.nperror
                )
            }
        } catch (ex: java.lang.Exception) {
            // Errors here are only printed and no dialog is shown, so the user stays on the home
            // screen.
            ex.printStackTrace()
        }
    }

    /**
     * Compares strings exactly and case-sensitively, so a key matches only when a right is the
     * same text with no extra spaces.
     */
    private fun containsRight(list: Array<String>, name: String): Boolean {
        val arrList = list.toMutableList()
        return arrList.contains(name)
    }

    /**
     * A process-wide object, so the cached news outlives this activity and is shared by every
     * later instance.
     */
    object NewsCache {
        /**
         * Cleared after the first news request, so only the first onCreate in a process fetches
         * news.
         */
        var enabled = true
        var newsText: String = ""
        var newsList: ArrayList<String>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.np_home_page)
        val intent = intent
        // With extras, the session is loaded from the intent and checked; without them, this is
        // treated as a return and the session stored earlier is reused.
        if (intent.hasExtra("sesionkey")) {
            if (intent == null) {
                statusMessage = "Please provide parameter"
                onBackPressed()
            } else {
                // getStringExtra returns null for a missing extra, and the template turns that into
                // the text "null". So a missing extra never becomes "" and passes the empty checks
                // below.
                AppSession.sessionKey = "${intent.getStringExtra("sesionkey")}"
                AppSession.accessKey = "${intent.getStringExtra("accesskey")}"
                AppSession.appName = "${intent.getStringExtra("app_name")}"
                AppSession.latitude = "${intent.getStringExtra("Latitude")}"
                AppSession.longitude = "${intent.getStringExtra("Longitude")}"
                AppSession.accuracy = "${intent.getStringExtra("Accuracy")}"
                AppSession.serverUrl = "${intent.getStringExtra("URL")}"
                AppSession.colour = "${intent.getStringExtra("Colour")}"
                AppSession.sessionId = "${intent.getStringExtra("Sertype")}"
                if (intent.hasExtra("ATstatus")) {
                    // The value is false when ATstatus is absent, and it picks one of the menu
                    // branches below.
                    AppSession.enabled = intent.getBooleanExtra("ATstatus",false)
                }
                else{
                    AppSession.enabled = false
                }
                AppSession.retryCount = 6
            }

            // The first empty value, in this order, decides the message, and URL is not checked
            // here.
            val errMsg: String? = if (AppSession.sessionKey == "") {
                "Please provide sessionId"
            } else if (AppSession.accessKey == "") {
                "Please provide accessKey"
            } else if (AppSession.appName == "") {
                "Please provide app name"
            } else if (AppSession.latitude == "") {
                "Please provide latitude"
            } else if (AppSession.longitude == "") {
                "Please provide longitude"
            } else if (AppSession.accuracy == "") {
                "Please provide geo location"
            } else if (AppSession.colour == "") {
                "Please provide Colour"
            } else if (AppSession.sessionId == "") {
                "Please select service"
            } else {
                null
            }
            if (errMsg != null) {
                // The message goes back to the caller; the page cannot run without the value.
                statusMessage = errMsg
                exitWithResult()
                return
            }
        }else{
            // This message is preset so that any later exit without its own message, such as a
            // failed colour check, reports it.
            statusMessage="User exit from services"
            // A first launch without the extras has no stored session to run with.
            if (AppSession.sessionKey == "" || AppSession.colour == "") {
                exitWithResult()
                return
            }
        }
        // Color.parseColor throws IllegalArgumentException when the string is not a valid colour;
        // the checks above have returned before an empty one gets here.
        findViewById<LinearLayout>(R.id.npllcontainer).setBackgroundColor(Color.parseColor(AppSession.colour))

        // An enabled session with a service fetches the menu, and so does a session that is not
        // enabled. An enabled session with no service reuses the rights already in
        // AppSession.options and skips the request.
        if (AppSession.enabled && AppSession.sessionId!="") {
            sendSoapRequest("<REQTYPE>NPWAGAM</REQTYPE>", "NPWA_GetAppMenu", "AppService.asmx", this, object
            : JsonCallback {
                override fun onJsonResponse(jsonObject: JSONObject) {
                    super.onJsonResponse(jsonObject)
                    handleMenuResponse(jsonObject)
                }
            })
        }
        else if(AppSession.enabled){
            // With no stored rights the grid is never built, so the screen shows no tiles.
            if(AppSession.options.isNotEmpty()){
                menuItems = ArrayList()
                setupMenu()
            }
        }
        else {
            sendSoapRequest("<REQTYPE>NPWAGAM</REQTYPE>", "NPWA_GetAppMenu", "AppService.asmx", this, object

            : JsonCallback {
                override fun onJsonResponse(jsonObject: JSONObject) {
                    super.onJsonResponse(jsonObject)
                    handleMenuResponse(jsonObject)
                }
            })
        }

        // onNewsResult writes to newsView, so it is looked up here, before the news request is
        // sent.
        newsView = findViewById(R.id.tv_npnewslist)
        if (NewsCache.enabled) {
            newsBuilder = StringBuilder()
            NewsCache.newsList = java.util.ArrayList()
            // The request goes out only while the cache flag is still set, and the flag is cleared
            // straight after sending, whatever the response turns out to be.
            sendSoapRequest("<REQTYPE>NPWAGNL</REQTYPE>", "NPWA_GetNewsList", "AppService.asmx", this, object : JsonCallback {
                override fun onJsonResponse(jsonObject: JSONObject) {
                    super.onJsonResponse(jsonObject)
                    onNewsResult(jsonObject)
                }
            })
            NewsCache.enabled = false
        }
        // The cached text is shown at once. While the first request has not answered, the text is
        // still empty and the strip stays hidden until onNewsResult shows it.
        val noCachedNews: Boolean = NewsCache.newsText == ""
        hideProgressDialog()
        if (noCachedNews) {
            newsView!!.visibility = View.GONE
        } else {
            newsView!!.visibility = View.VISIBLE
            newsView!!.isSelected = true
            newsView!!.isSingleLine = true
            newsView!!.text = NewsCache.newsText
        }
    }
    private var newsView: TextView? = null

    /**
     * The checks run on every resume, not just on creation, and if any one of the three matches, a
     * toast is shown and the result is returned to the caller.
     */
    override fun onResume() {
        super.onResume()
        if (isTestKeysBuild() || hasSuBinary() || hasSuCommand()) {
            statusMessage = "This device is rooted. You can't use this app."
            Toast.makeText(this, statusMessage, Toast.LENGTH_LONG).show()
            exitWithResult()
        }
    }

    /**
     * Build.TAGS can be null, and the null check makes that count as not a test-keys build.
     */
    private fun isTestKeysBuild(): Boolean {
        val buildTags = Build.TAGS
        return buildTags != null && buildTags.contains("test-keys")
    }

    private fun hasSuBinary(): Boolean {  // looks for the su binary in common locations
        val locations = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
        )
        // The range 0..9 matches the ten paths above, so adding a path also needs this bound
        // raised.
        for (i in 0..9) {
            val location = locations[i]
            val file = File(location)
            if (file.exists()) {
                return true
            }
        }
        return false
    }

    /**
     * Runs "which su" and treats any line of output as a hit. Any throwable, such as a failure to
     * start the command, counts as not found, and the process is destroyed in finally in either
     * case.
     */
    private fun hasSuCommand(): Boolean {
        var process: Process? = null
        return try {
            // test for SuperUser binary
            BufferedReader(InputStreamReader((Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su")).also {
                process = it
            }).inputStream))
                .readLine() != null
        } catch (t: Throwable) {
            false
        } finally {
            if (process != null) {
                (process)?.destroy()
            }
        }
    }

    /**
     * Asks for confirmation first; "no" only closes the dialog. On "yes", the session-close
     * request is sent and the result is returned only once its response arrives.
     */
    override fun onBackPressed() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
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
                        exitWithResult()
                    }
                })
        }

        builder.create().show()

    }

    /**
     * Builds a new 13-entry array on each read; the entries are parallel by index to menuMapKeys
     * and menuNames.
     */
    val drawableIds: IntArray
        get() = intArrayOf(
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

    /**
     * These are the codes matched against the server's rights, and their order sets the order of
     * the tiles in the grid.
     */
    val menuMapKeys: Array<String>
        get() = arrayOf(
            "101", //Utility service
            "111", //Other Utility
            "121", //Wallet service
            "131", //Credit Card Pay
            "141", //AEPS
            "151", //Aadhar Pay
            "161", //Mini ATM
            "181", //CMS
            "171", //UPI
            "901", //API Report List
            "501", //Personal Details
            "502", //My Bank Details
            "503"  //Settlement Details
        )

    /**
     * Each read also overwrites the inherited fields userName through ifscCode with the label
     * strings, then returns them in the same index order as menuMapKeys.
     */
    val menuNames: Array<String>
        get() {
            userName = resources.getString(R.string.utility) //Utility Services
            walletId = resources.getString(R.string.npotherutility) //Other Utility
            referenceId = resources.getString(R.string.wallet) //Wallet Services
            accountHolder = resources.getString(R.string.txt_npipcreditcard) //Credit Card
            amount = resources.getString(R.string.aeps) //AEPS
            pageTitle = resources.getString(R.string.aadharpay) //Aadhar Pay
            transactionDate = resources.getString(R.string.miniatm) //MIni ATM
            mobileNumber = resources.getString(R.string.cms) //CMS
            serviceName = resources.getString(R.string.paytmupi) //Paytm UPI
            aadhaarNumber = resources.getString(R.string.report) //Reports
            bankName= resources.getString(R.string.txt_npkyc) // KYC
            bankAccount= resources.getString(R.string.txt_npmybank) // My account bank
            ifscCode=resources.getString(R.string.txt_npsettlemnet) // Agent settlement

            return arrayOf(
                userName,
                walletId,
                referenceId,
                accountHolder,
                amount,
                pageTitle,
                transactionDate,
                mobileNumber,
                serviceName,
                aadhaarNumber,
                bankName,
                bankAccount,
                ifscCode
            )
        }
}
