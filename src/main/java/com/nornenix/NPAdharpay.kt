/*
 * Runs a fingerprint-authenticated Aadhaar transaction screen, from form entry through the
 * fingerprint device, the server call and a printed receipt. The Add Money button validates the
 * customer fields and asks the chosen RD service app for its device info. A usable reply, while
 * bankStepPending is true, reveals the bank and amount section with the Confirm button. Confirm
 * validates everything and queries the device again; this time the reply launches a fingerprint
 * capture, and a successful PID block is confirmed, encoded and posted by postTransaction. The
 * reply dialogs can fetch a transaction record that showReceipt renders and prints; every exit
 * path then resets the shared form fields and flags.
 */
package com.nornenix

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog

import com.nornenix.adapter.FilterableListAdapter
import com.nornenix.adapter.StringFilterAdapter
import com.nornenix.callback.JsonCallback
import com.nornenix.model.AppSession
import com.nornenix.model.SimpleItem

import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class NPAdharpay : MainActivity() {


    /**
     * Replaced by each showProgressDialog call and read by hideProgressDialog, so a dialog must
     * have been shown once before any hide runs.
     */
    lateinit var  progressDialog : ProgressDialog
    /**
     * Whole-number amount parsed from amountInput at Confirm and sent as AMT; the reset methods
     * set it back to 0.
     */
    var amount2 = 0
    private var webView: WebView? = null
    /**
     * Package of the RD service app picked in the device spinner, looked up from the device-name
     * map in onCreate. Both the INFO and the CAPTURE intents are limited to this package, so it
     * must be set before either button does anything useful.
     */
    var servicePackage = ""
    /**
     * Request code that onActivityResult routes to handleServiceInfoResult.
     */
    private val infoRequestCode = 7006
    /**
     * Request code that onActivityResult routes to handlePidResult.
     */
    private val captureRequestCode = 7000

    /**
     * Sent both as the JSON "Method" value and in the query string of postTransaction;
     * handleReceiptConfirm and resetFormMethod set it back to "5".
     */
    var method = 5.toString()

    /**
     * Holds the IIN of the chosen bank, which onBankSelected copies from the list item; the reset
     * methods set it to 0, and Confirm refuses a 0 id.
     */
    var bankId:Long= 608112 //Current Bank Id
    var bankName = ""
    lateinit var amountInput: EditText
    /**
     * Created only when fetchBankList loads at least one bank; onBankSelected dereferences it and
     * can only run once the list is attached.
     */
    var bankAdapter: FilterableListAdapter? = null
    /**
     * Raw PID XML from the capture app; handlePidResult replaces it with its HTML-escaped form,
     * and submitTransaction sends that as RDCI.
     */
    var pidData = ""
    /**
     * While true, the next usable device-info reply only reveals the bank section; once false, the
     * next reply starts the fingerprint capture. Each reset sets it back to true.
     */
    var bankStepPending = true
    private var serviceTypes = ArrayList<String>()
    /**
     * Filled by fetchBankList and never cleared, so each successful fetch appends to it; Add Money
     * refuses to go on while it is empty.
     */
    val banks = ArrayList<SimpleItem>()
    /**
     * Runs from the session-close callback in onBackPressed and hands statusMessage and
     * AppSession.sessionId back to the caller under "msg" and "Sertype" with RESULT_OK.
     */
    private fun finishWithResult() {
        val returnIntent = Intent()
        returnIntent.putExtra("msg", statusMessage)
        returnIntent.putExtra("Sertype", AppSession.sessionId)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
        super.onBackPressed()
    }

    /**
     * Sends a fully loaded page to the system print service as a job named "Document" with default
     * print attributes; the print call is made only on KITKAT or later.
     */
    private fun printWebView(webView: WebView) {
        val printManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getSystemService(Context.PRINT_SERVICE) as PrintManager
        } else {
            null
        }
        val printAdapter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.createPrintDocumentAdapter("Document")
        } else {
            null
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager!!.print("Document", printAdapter!!, PrintAttributes.Builder().build())
        }
    }

    /**
     * Builds the receipt as one HTML table with a row per value and loads it into a WebView that
     * is never shown. Printing starts from onPageFinished, so it only happens after the page has
     * rendered. The values are pasted into the markup exactly as received. Only showStatusReceipt
     * calls this, and it passes the record fields in this parameter order.
     */
    private fun showReceipt(
        UID: String, sTransactionID: String, sTransactionType: String, TransactionDate: String, BankName: String,
        mobileNo: String, AadharNo: String, RRN: String, Status: String, TransactionAmount: String,
        ServiceCharge: String, DebitedAmount:String,AvailBal:String
    ) {
        val receiptView = WebView(this)
        // Held in the field until onPageFinished, so it is not collected while loading.
        webView = receiptView
        // Returning false keeps any navigation inside this WebView, so nothing is handed to an
        // outside app.
        receiptView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            // The page has rendered by now, so printing here captures the complete receipt.
            // Clearing the field lets the WebView be collected afterwards.
            override fun onPageFinished(view: WebView, url: String) {
                printWebView(view)
                webView = null
            }
        }


        // The logo comes from the app's assets. Each value row has a label cell, a colon cell and
        // the value cell, and a horizontal-rule row follows every value row. The Total amount row
        // shows DebitedAmount, which showStatusReceipt computes as AMT plus CCF.
        val html = "<!DOCTYPE html>" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                "<head>" +
                "<title>AEPS</title>" +
                "<style type=\"text/css\">" +
                "body {" +
                "font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif;" +
                "}" +
                ".auto-style2 {" +
                "text-align: justify;" +
                "}" +
                ".auto-style4 {" +
                "text-align: right;" +
                "height: 2px;" +
                "margin-top: 0px;" +
                "}" +
                "tr {" +
                "border-bottom: 1px solid black;" +
                "border-collapse: collapse;" +
                "}" +
                "\u200b.newStyle1 {" +
                "font-family: Georgia, \"Times New Roman\", Times, serif;" +
                "}" +
                ".newStyle2 {" +
                "border-collapse: collapse;" +
                "}" +
                "</style>" +
                "</head>" +
                "<body >" +
                "<table style=\"" +
                "width: 500px; " +
                "margin: 0px auto auto auto; " +
                "border: none; height: 100px;" +
                "\">" +
                "<tr>" +
                "<td style=\"" +
                "border-bottom: none" +
                "\">" +
                "<table >" +
                "<tr>" +
                "<td class=\"auto-style2\">" +
                "&nbsp;" +
                "</td>" +
                "<td class=\"auto-style2\" id=\"baLogo\" style=\"text-align:center;\">" +
                "<img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/aeps_logo.png\" " +
                "style=\"height:70px;width:auto;\" />" +
                "</td>" +

                "</tr>" +

                "</table>" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td>" +
                "<table style=\"" +
                "width: 100%; " +
                "padding: 3px 3px 3px 3px; " +
                "border-top: none;" +
                "margin-bottom: auto; " +
                "border-radius: 10px 10px; " +
                "height: 100px; " +
                "align:center;" +
                "\">" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height:-12px\"/>" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Member" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtMember\" colspan=\"1\">" +
                "" + UID + "" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction ID" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtTrnID\" colspan=\"1\">" +
                "" + sTransactionID + "" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Type" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtTrnType\">" +
                "" + sTransactionType + "" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Date" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtTrnDate\">" +
                "" + TransactionDate + "" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Name" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtBankName\" colspan=\"1\">" +
                "" + BankName + "" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer No" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td >" +
                "<td id=\"txtMobileNo\" colspan=\"1\">" +
                "" + mobileNo + "" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Aadhaar No" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtAadhaarNo\" colspan=\"1\">" +
                "" + AadharNo + "" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Ref No" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtBankRefNo\" colspan=\"1\">" +
                "" + RRN + "" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Available Balance" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtBankRefNo\" colspan=\"1\">" +
                "" + AvailBal + "" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Status" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtStatus\">" +
                "" + Status + "" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Amount" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtAmount\">" +
                "" + TransactionAmount + "" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer Convenience Fees" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtSCharge\">" +
                "" + ServiceCharge + "" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Total amount" +
                "</td>" +
                "<td class=\"auto-style2\">" +
                ":" +
                "</td>" +
                "<td id=\"txtTotalAmount\">" +
                "" + DebitedAmount + "" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td colspan=\"4\">" +
                "<hr style=\"height: -12px\" />" +
                "</td>" +
                "</tr>" +
                "</table>" +
                "</td>" +
                "</tr>" +
                "<tr>" +
                "<td style=\"text-align: center\" id=\"txtFooter\">" +
                "<font name=\"Times new Roman\">" +
                " <span class=\"newStyle1\">Thanks for your Business !</span> " +
                "</font>" +
                "</td>" +
                "</tr>" +
                "</table>" +
                "</body>" +
                "</html>"
        // Loading is asynchronous, so printing cannot follow this call directly and waits for the
        // onPageFinished callback.
        receiptView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null)

    }


    /**
     * Reads the tapped bank from bankAdapter by position. The item's amount field carries the IIN
     * that fetchBankList stored there, and its label carries the bank name. The name is mirrored
     * into the search box and the txnbank label. When there is no usable item, only the two texts
     * are cleared; bankId and bankName keep their earlier values.
     */
    private fun onBankSelected(adapter: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        if (bankAdapter!!.count > 0 && bankAdapter!!.getItem(pos)!!.label != null) {
            bankId = bankAdapter!!.getItem(pos)!!.amount
            bankName = bankAdapter!!.getItem(pos)!!.label!!
            findViewById<AutoCompleteTextView>(R.id.bankList).setText(bankName)
            findViewById<TextView>(R.id.txnbank).setText(bankName)
        } else {
            findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
            findViewById<TextView>(R.id.txnbank).setText("")
        }
    }

    /**
     * Checks run in this order and stop at the first failure, which shows an alert and usually
     * moves focus. Order: Aadhaar number, device type, a 10-character mobile, both consents, the
     * amount, then the bank. When all pass, the device-info request goes out again.
     * bankStepPending is already false at this stage, so handleServiceInfoResult goes on to
     * capture. Exceptions from starting the chooser are only printed.
     */
    private fun onConfirmClicked(view: View) {
        val amount =  amountInput.text.toString()
        // An empty amount leaves amount2 at its previous value, so the checks below refuse it. Any
        // non-digit text makes toInt throw NumberFormatException.
        if (amount.isNotEmpty())
            amount2 = amountInput.text.toString().toInt()
        when {
            findViewById<EditText>(R.id.npet_uid).text.toString().isEmpty() -> {
                showAlertDialog(this,resources.getString(R.string.plsenteraaharno),R.drawable.nperror)
                findViewById<EditText>(R.id.npet_uid).requestFocus()
            }
            findViewById<Spinner>(R.id.npserviceOption).selectedItemPosition == 0 -> {
                showAlertDialog(this,"Please Select Device Type",R.drawable.nperror)
                findViewById<Spinner>(R.id.npserviceOption).requestFocus()
            }
            // The length must be exactly 10 characters, so "98765" and an 11-digit entry are both
            // refused; focus goes to the Aadhaar field.
            findViewById<EditText>(R.id.npet_mobile).text.toString().length != 10 -> {
                showAlertDialog(this,resources.getString(R.string.plsentermobileno),R.drawable.nperror)
                findViewById<EditText>(R.id.npet_uid).requestFocus()
            }
            !findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked -> {
                showAlertDialog(this,"Please Accept Agent Consent.",R.drawable.nperror)
            }
            !findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked -> {
                showAlertDialog(this,"Please Accept Customer Consent.",R.drawable.nperror)
            }
            // As on the AEPS screen: an amount above 0 and a chosen bank.
            amount.isEmpty() -> {
                showAlertDialog(this,resources.getString(R.string.npplsenteramnt),R.drawable.nperror)
                amountInput.requestFocus()
            }
            amount2 <= 0 -> {
                showAlertDialog(this,resources.getString(R.string.npplsentercrectamnt),R.drawable.nperror)
                amountInput.requestFocus()
            }
            // Either an empty name or the 0 id set by a reset means no bank has been chosen since
            // the last transaction.
            bankName == "" || bankId == 0L -> {
                showAlertDialog(this,"Please Select Bank",R.drawable.nperror)
                findViewById<AutoCompleteTextView>(R.id.bankList).requestFocus()
            }else ->
            try {
                // The RD service INFO action, limited to servicePackage and wrapped in a chooser;
                // the result returns under infoRequestCode.
                val info = Intent("in.gov.uidai.rdservice.fp.INFO")
                info.setPackage(servicePackage)
                startActivityForResult(Intent.createChooser(info, "Select app for fingerprint capture"), infoRequestCode)
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Each preset button only fills amountInput from a string resource; the value is parsed and
     * checked only when Confirm is pressed.
     */
    private fun onAmount500Clicked(view: View) {
        amountInput.setText(resources.getString(R.string._500))
    }

    private fun onAmount1500Clicked(view: View) {
        amountInput.setText(resources.getString(R.string._1500))
    }

    private fun onAmount1000Clicked(view: View) {
        amountInput.setText(resources.getString(R.string._1000))
    }

    private fun onAmount2000Clicked(view: View) {
        amountInput.setText(resources.getString(R.string._2000))
    }

    private fun onAmount3000Clicked(view: View) {
        amountInput.setText(resources.getString(R.string._3000))
    }

    private fun onAmount5000Clicked(view: View) {
        amountInput.setText(resources.getString(R.string._5000))
    }

    /**
     * First stage of the flow. It checks only the Aadhaar number, mobile length, device type and
     * that the bank list has loaded; amount, bank and consents wait for Confirm. It then sends the
     * same device-info request as Confirm, and because bankStepPending is still true, the reply
     * reveals the bank section instead of capturing.
     */
    private fun onAddMoneyClicked(view: View) {
        when {
            findViewById<EditText>(R.id.npet_uid).text.toString().isEmpty() -> {
                showAlertDialog(this,resources.getString(R.string.plsenteraaharno),R.drawable.nperror)
                findViewById<EditText>(R.id.npet_uid).requestFocus()
            }
            findViewById<EditText>(R.id.npet_mobile).text.toString().length!=10 -> {
                showAlertDialog(this,resources.getString(R.string.plsentermobileno),R.drawable.nperror)
                findViewById<EditText>(R.id.npet_uid).requestFocus()
            }
            findViewById<Spinner>(R.id.npserviceOption).selectedItemPosition == 0 -> {
                showAlertDialog(this,"Please Select Device Type",R.drawable.nperror)
                findViewById<Spinner>(R.id.npserviceOption).requestFocus()
            }

            // An empty list means fetchBankList has not returned banks yet or failed; nothing here
            // starts the fetch again.
            banks.size == 0 -> {
                showAlertDialog(this,"Bank List is Not Found Please Try After Some time",R.drawable.nperror)
                findViewById<Spinner>(R.id.npserviceOption).requestFocus()
            }
            else ->{
                try {
                    val info = Intent("in.gov.uidai.rdservice.fp.INFO")
                    info.setPackage(servicePackage)
                    startActivityForResult(Intent.createChooser(info, "Select app for fingerprint capture"), infoRequestCode)

                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Sets up the screen, then starts the bank list download last. The toolbar colour comes from
     * AppSession.colour. The device spinner is filled from one string array and mapped to packages
     * from a second array. The saved device choice is restored, the listeners are wired, and three
     * unused sections are hidden.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.np_aeps)
        val walletbalance = Color.parseColor(AppSession.colour)
        val toolcolor = ColorDrawable(walletbalance)
        supportActionBar!!.setBackgroundDrawable(toolcolor)
        val walletmobile = findViewById<EditText>(R.id.npet_walletmobile)
        amountInput = findViewById<EditText>(R.id.npet_walletamount)
        // Maps each device name to its RD service package by array index, so the two arrays must
        // keep the same order.
        val map: HashMap<String,String> = HashMap<String,String>()
        val stringsOptions = resources.getStringArray(R.array.NPRDserviceType)
        val packageOptions = resources.getStringArray(R.array.NPRDservicePackage)
        serviceTypes = ArrayList(stringsOptions.toList())
        val typeOptions = ArrayList(Arrays.asList(*resources
            .getStringArray(R.array.np_statusttOption)))
        typeOptions.remove("All Type")
        // Pairing by index needs packageOptions to be at least as long as stringsOptions, or the
        // lookup throws ArrayIndexOutOfBoundsException.
        for (i in stringsOptions.indices)
            map.put(stringsOptions[i],packageOptions[i])
        val adapser = StringFilterAdapter(this@NPAdharpay, R.layout.np_listview_raw, R.id.desc, serviceTypes)
        val spinner = findViewById<Spinner>(R.id.npserviceOption)
        spinner.adapter = adapser
        findViewById<View>(R.id.sp_trntype).visibility = View.GONE
        findViewById<View>(R.id.cardTable2).visibility = View.GONE
        findViewById<View>(R.id.buttoncustcap).visibility = View.GONE

        // Restores the device chosen in an earlier session from this Activity's private
        // preferences. Each position whose package equals the saved value is selected in turn, so
        // with duplicates the last match wins. An empty preference matches nothing.
        for (i in packageOptions.indices) {
            if (getPreferences(Context.MODE_PRIVATE).getString(getString(R.string.np_selectedservies), "")
                    == packageOptions[i].toString()) {
                spinner.setSelection(i)
            }
        }
        findViewById<AutoCompleteTextView>(R.id.bankList).onItemClickListener = AdapterView.OnItemClickListener { adapter, view, pos, id ->
            onBankSelected(
                adapter,
                view,
                pos,
                id
            )
        }

        // Position 0 is the placeholder that both buttons reject. For any other position the
        // device name is turned into its package, which is then remembered in preferences so the
        // next launch restores it. Picking the placeholder clears the bank label but leaves
        // servicePackage as it was.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                if (position > 0) {
                    val item = spinner.selectedItem.toString()
                    servicePackage = map[item]!!
                    val prefsEditor = getPreferences(Context.MODE_PRIVATE)?.edit() ?: return
                    prefsEditor.putString(getString(R.string.np_selectedservies), servicePackage)
                    prefsEditor.apply()
                } else
                    findViewById<TextView>(R.id.txnbank).text = ""
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        findViewById<View>(R.id.buttonConfirm).setOnClickListener { view ->
            onConfirmClicked(
                view
            )
        }
        // The six preset amount buttons; each forwards to its own handler, which writes a fixed
        // amount into amountInput.
        val semisix = findViewById<TextView>(R.id.fivehundred)
        semisix.setOnClickListener { view -> onAmount500Clicked(view) }
        val fifteen = findViewById<TextView>(R.id.thousand)
        fifteen.setOnClickListener { view -> onAmount1500Clicked(view) }
        val onehun = findViewById<TextView>(R.id.hundred)
        onehun.setOnClickListener { view -> onAmount1000Clicked(view) }
        val twoth = findViewById<TextView>(R.id.txt_twothousand)
        twoth.setOnClickListener { view -> onAmount2000Clicked(view) }
        val threeth = findViewById<TextView>(R.id.txt_threethousand)
        threeth.setOnClickListener { view -> onAmount3000Clicked(view) }
        val fiveth = findViewById<TextView>(R.id.txt_fivethousand)
        fiveth.setOnClickListener { view -> onAmount5000Clicked(view) }
        // Runs asynchronously with an empty body; banks stays empty until the reply arrives, and
        // until then Add Money refuses to continue.
        fetchBankList("&Method=1","")
        findViewById<View>(R.id.npaepsaddmoney_btn).setOnClickListener { view -> onAddMoneyClicked(view) }
    }

    /**
     * Handles the capture app's reply. An empty PID block gives an alert. A block containing resp
     * errcode="0", compared after lowercasing, counts as success; for example, errCode="0" becomes
     * errcode="0" and matches. Any other code shows "Capture Failed". On success the user must
     * still press OK in a confirmation dialog before anything is sent.
     */
    private fun handlePidResult(data: Intent) {
        val bd = data.extras
        if (bd != null) {
            pidData = bd.getString("PID_DATA", "")
            if (pidData == "" || pidData.isEmpty()) {
                showAlertDialog(this,"Empty data capture , please try again",R.drawable.nperror)
            } else if (pidData.lowercase(Locale.ROOT).contains("resp errcode=\"0\"")) {
                var message = ""
                try {
                    message = "Please Confirm Transaction \n" +
                            "                Amount : ${amountInput.text}\n" +
                            "                Bank : $bankName\n" +
                            "                 "
                } catch (ex: NullPointerException) {
                    ex.printStackTrace()
                    showAlertDialog(this,resources.getString(R.string.nperror_occured),R.drawable.nperror)

                }
                // The escaped form replaces pidData itself, so this exact text is what
                // submitTransaction trims and sends as RDCI.
                pidData = TextUtils.htmlEncode(pidData)
                val dialog = AwesomeInfoDialog(this)
                    .setTitle(AppSession.appName)
                    .setMessage(message)
                    .setColoredCircle(R.color.dialogInfoBackgroundColor)
                    .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    .setCancelable(true)
                dialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                dialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                dialog.setPositiveButtonTextColor(R.color.white)
                // Only the OK button submits; because the dialog is cancelable, dismissing it
                // sends nothing and keeps the form as it is.
                dialog.setPositiveButtonClick { submitTransaction() }
                dialog.show()
            } else {
                showAlertDialog(this,"Capture Failed",R.drawable.nperror)
            }
        }
    }

    /**
     * Collects the session keys, form values, selected bank, parsed amount, location and escaped
     * PID block into one JSON object. It then Base64-encodes the JSON text and posts it as CData,
     * with the same method value repeated in the query string. The Aadhaar and mobile values are
     * read from the fields at the moment of submission, not from when the capture happened.
     */
    private fun submitTransaction() {
        var jsonObject = JSONObject()
        try {
            jsonObject.put("SSNID", AppSession.sessionKey)
            jsonObject.put("ASKEY", AppSession.accessKey)
            jsonObject.put("Method", method)
            jsonObject.put("UID", findViewById<EditText>(R.id.npet_uid).text)
            jsonObject.put("CNO", findViewById<EditText>(R.id.npet_mobile).text)
            jsonObject.put("BIN",bankId) //IIN
            jsonObject.put("BNM",bankName)
            jsonObject.put("AMT", amount2) //Amount
            jsonObject.put("TMD", "31")
            jsonObject.put("LAT", AppSession.latitude)
            jsonObject.put("LNG",AppSession.longitude)
            jsonObject.put("RDCI",pidData.trim())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // base64Encode always returns a string, so the !! on the next line cannot fail.
        val cdata = jsonObject.toString()
        val dataCdata: String = base64Encode(cdata)!!
        val methodData = "&Method=" + method
        postTransaction(methodData, dataCdata)
    }

    /**
     * Handles the device-info reply. "NOTREADY" or empty info ends with a status alert. Any other
     * info either reveals the bank step or starts the fingerprint capture, depending on
     * bankStepPending. The bank step is revealed only if the section is still hidden and banks
     * have loaded; otherwise the method returns quietly and the flag stays true, so the next
     * usable reply tries again.
     */
    private fun handleServiceInfoResult(data: Intent) {
        val bd: Bundle? = data.extras
        if (bd != null) {
            var deviceInfo = ""
            val message: String? = bd.getString("RD_SERVICE_INFO", "")
            if (message != null) {
                val statusRes: Int
                when {
                    message.contains("NOTREADY") -> statusRes = R.string.nprdservicestatus
                    bd.getString("RD_SERVICE_INFO", "").isNullOrEmpty() ->
                        statusRes = R.string.nprdservicestatusother
                    else ->  //Do Bed Biometric Capture Here
                        if (bankStepPending) {
                            if (findViewById<LinearLayout>(R.id.llbank).visibility == View.GONE && banks.size > 0) {
                                findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.GONE
                                findViewById<Button>(R.id.buttonConfirm).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.llbank).visibility = View.VISIBLE
                                bankStepPending = false
                            }
                            return
                        } else {
                            try {
                                val intent = Intent("in.gov.uidai.rdservice.fp.CAPTURE")
                                intent.setPackage(servicePackage)
                                try {
                                    deviceInfo = bd.getString("DEVICE_INFO", "")
                                    // Keeps only the text between the additional_info tags; 17 is
                                    // the length of "<additional_info>". For example,
                                    // "<a><additional_info>XY</additional_info></a>" becomes "XY".
                                    // If the closing tag is missing, indexOf returns -1 and the
                                    // substring call throws; that exception is caught, and
                                    // deviceInfo keeps everything after the opening tag.
                                    if (deviceInfo.contains("<additional_info>")) {
                                        try {
                                            val startIndex = deviceInfo.indexOf("<additional_info>")
                                            deviceInfo = deviceInfo.substring(startIndex + 17)
                                            val endIndex = deviceInfo.indexOf("</additional_info>")
                                            deviceInfo = deviceInfo.substring(0, endIndex)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                                catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // Requests one fingerprint (fCount 1) with a 20000 ms timeout and
                                // PID version 2.0. The text pulled from DEVICE_INFO goes into
                                // CustOpts unchanged, or the whole DEVICE_INFO string when it has
                                // no additional_info tag.
                                intent.putExtra(
                                    "PID_OPTIONS", "<PidOptions ver=\"1.0\">" +
                                            "<Opts fCount=\"1\" fType=\"2\" iCount=\"0\" iType=\"0\" pCount=\"0\" " +
                                            "pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"20000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/>" +
                                            "<CustOpts>" +
                                            deviceInfo +
                                            "</CustOpts></PidOptions>"
                                )
                                startActivityForResult(
                                    Intent.createChooser(intent, "Select app for fingerprint capture"), captureRequestCode)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            return
                        }
                }
                // Reached only in the NOTREADY and empty-info cases, because both of the other
                // branches return before this line.
                showAlertDialog(this,getString(statusRes),R.drawable.nperror)
            }
        } else {
            // The info app answered without any extras, so nothing can be read from the reply.
            Toast.makeText(this, "b null ", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Only RESULT_OK replies are routed, and only when they carry an Intent; an OK reply with a
     * null Intent does nothing. Any other result code shows a retry message chosen by request
     * code, with a generic message for unknown codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                captureRequestCode -> {
                    if (intent != null) handlePidResult(intent)

                }
                infoRequestCode -> {
                    if (intent != null) handleServiceInfoResult(intent)

                }
            }
        } else {
            var message = ""

            when(requestCode){

                captureRequestCode ->{
                    message = "Fingerprint capture failed! , please try again"
                }
                infoRequestCode ->{
                    message = "Service Discovery Failed! , please try again"
                }
                else -> message = "Something went wrong! , please try again"
            }
            showAlertDialog(this,message,R.drawable.nperror)
        }

    }

    /**
     * Shows the receipt only when STCODE is 0 and STMSG is a JSON object; otherwise STMSG is shown
     * as an error text. Any missing field or bad number throws, and the exception is only printed,
     * so no receipt appears.
     */
    private fun showStatusReceipt(jobj: JSONObject) {
        try {
            val status = jobj.getInt("STCODE")
            if (status == 0) {
                if (jobj["STMSG"] is JSONObject) {
                    val jobjData = jobj.getJSONObject("STMSG")
                    val sTransactionID = jobjData.getString("TRNID").trim()
                    val RRN = jobjData.getString("ARNO").trim()
                    val AvailBal = jobjData.getString("ABL").trim()
                    val Member = jobjData.getString("FRNM").trim()
                    // TRNID and ARNO are combined into one value; for example, "T1" and "A9" give
                    // "T1 | A9". The Bank Ref No row is filled from BRNO instead.
                    val transactionID = "$sTransactionID | $RRN"
                    val transactionType = jobjData.getString("TRNTYP").trim()
                    val transactionDate = jobjData.getString("TRNDATE").trim()
                    val bankName = jobjData.getString("BKNM").trim()
                    val mobileno = jobjData.getString("CMOBNO").trim()
                    val aadhaarNo = jobjData.getString("UIDVID").trim()
                    val bankRefNo = jobjData.getString("BRNO").trim()
                    val TransactionStatus = jobjData.getString("STATUS").trim()
                    val amount = jobjData.getString("AMT").trim()
                    val scharge = jobjData.getString("CCF").trim()
                    // The amount and the fee are added as doubles and printed with
                    // Double.toString: "1000" plus "10.5" gives "1010.5", and "1000" plus "0"
                    // gives "1000.0".
                    val totalPayableamt =jobjData.getString("AMT")?.toDouble()!!.plus(jobjData.getString("CCF")?.toDouble()!!)
                    showReceipt(
                        Member, transactionID, transactionType, transactionDate, bankName,
                        mobileno, aadhaarNo, bankRefNo,  TransactionStatus, amount,scharge,
                        totalPayableamt.toString(), AvailBal
                    )
                } else {
                    val message = jobj.getString("STMSG")
                    showAlertDialog(this,message,R.drawable.nperror)
                }
            } else {
                val message = jobj.getString("STMSG")
                showAlertDialog(this,message,R.drawable.nperror)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the SOAP service for one transaction's record by id, and passes the JSON it receives to
     * showStatusReceipt for printing.
     */
    private fun requestTransactionRecord(tID: String) {
        val content = "<REQTYPE>NPWAAEPSTRD</REQTYPE><TID>$tID</TID>"
        sendSoapRequest(content, "NPWA_AEPSTrnRecData", "AppService.asmx",this@NPAdharpay,
            object : JsonCallback {
                override fun onJsonResponse(jsonObject: JSONObject) {
                    super.onJsonResponse(jsonObject)
                    showStatusReceipt(jsonObject)
                }
            })
    }

    /**
     * Posts tag as the plain body and treats a reply that starts with "[" as an array of bank
     * objects, each with an IIN and a BankName. Each entry is appended to banks with the IIN
     * stored in SimpleItem.amount, which is where onBankSelected reads it. The adapter is attached
     * only when at least one bank exists. Any other reply text is shown as an error.
     */
    private fun fetchBankList(param: String, tag: String) {

        showProgressDialog(this)
        val urlOTP = "https://api.aeps-gateway.example/NPWAPI/AEPS1Service.ashx?$param"
        val request = AndroidNetworking.post(urlOTP)
        request.setPriority(Priority.MEDIUM)
        request.addStringBody(tag)
        request.build().getAsString(object : StringRequestListener {
            override fun onResponse(response: String) {
                if (response.startsWith("[")) {
                    val jsonArray = JSONArray(response)
                    for (i in 0 until jsonArray.length()) {
                        val bankItem = jsonArray.getJSONObject(i)
                        val b = SimpleItem()
                        b.amount = bankItem.getLong("IIN")
                        b.label = bankItem.getString("BankName")
                        banks.add(b)
                    }
                    if (banks.size > 0) {
                        bankAdapter = FilterableListAdapter(this@NPAdharpay, R.layout.np_listview_raw, banks)
                        findViewById<AutoCompleteTextView>(R.id.bankList).setAdapter(bankAdapter)
                    }
                } else
                    showAlertDialog(this@NPAdharpay,response,R.drawable.nperror)
                // Runs after both the parse branch and the error-text branch, so the spinner
                // started at the top of this method is always closed on a reply.
                hideProgressDialog()
            }
            override fun onError(anError: ANError) {

                hideProgressDialog()
                showAlertDialog(this@NPAdharpay,anError.toString(),R.drawable.nperror)

            }
        })
    }

    /**
     * Handles the Yes answer to the receipt question. The record request goes out first, only when
     * the reply carried a TrnID, and its asynchronous answer prints the receipt later. The form is
     * reset right away, either way. This reset also sets method back to "5", re-ticks both
     * consents and sets bankStepPending back to true, so the next customer starts again at Add
     * Money.
     */
    private fun handleReceiptConfirm(obj: JSONObject) {
        if (obj.has("TrnID")) {
            val tID = obj.getString("TrnID")
            requestTransactionRecord(tID)
        }
        method = 5.toString()
        amountInput.setText("")
        findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
        findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
        findViewById<EditText>(R.id.npet_uid).setText("")
        findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
        bankName = ""
        bankId = 0
        amount2 = 0
        pidData = ""
        findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked = true
        findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked = true
        findViewById<EditText>(R.id.npet_mobile).setText("")
        findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
        findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
        findViewById<EditText>(R.id.npet_uid).requestFocus()
        bankStepPending = true
    }

    /**
     * The same reset as handleReceiptConfirm, minus the record request and minus resetting method;
     * it runs when the user declines the receipt.
     */
    private fun resetFormConsents() {

        amountInput.setText("")
        findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
        findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
        findViewById<EditText>(R.id.npet_uid).setText("")
        findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
        bankName = ""
        bankId = 0
        amount2 = 0
        pidData = ""
        findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked = true
        findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked = true
        findViewById<EditText>(R.id.npet_mobile).setText("")
        findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
        findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
        findViewById<EditText>(R.id.npet_uid).requestFocus()
        bankStepPending = true
    }

    /**
     * Resets the form and method after a server error that came together with a "null" Success;
     * unlike the other resets, it leaves both consent boxes as they were.
     */
    private fun resetFormMethod() {

        method = 5.toString()
        amountInput.setText("")
        findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
        findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
        findViewById<EditText>(R.id.npet_uid).setText("")
        findViewById<EditText>(R.id.npet_mobile).setText("")
        findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
        bankName = ""
        bankId = 0
        amount2 = 0
        pidData = ""
        findViewById<EditText>(R.id.npet_mobile).setText("")
        findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
        findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
        findViewById<EditText>(R.id.npet_uid).requestFocus()
        bankStepPending = true
    }

    /**
     * Same as resetFormMethod but leaves method unchanged; used for plain error replies,
     * unrecognised JSON and non-JSON replies.
     */
    private fun resetFormSimple() {

        amountInput.setText("")
        findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
        findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
        findViewById<EditText>(R.id.npet_uid).setText("")
        findViewById<EditText>(R.id.npet_mobile).setText("")
        findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
        bankName = ""
        bankId = 0
        amount2 = 0
        pidData = ""
        findViewById<EditText>(R.id.npet_mobile).setText("")
        findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
        findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
        findViewById<EditText>(R.id.npet_uid).requestFocus()
        bankStepPending = true
    }

    /**
     * Posts the encoded payload as the CData form field. The reply is read as a string. Text
     * starting with "{" is parsed and routed by its keys: a non-"null" Success offers a receipt,
     * and otherwise a non-"null" Error is shown. Any other JSON is shown with its braces removed,
     * and non-JSON text is shown as it is. Each branch hides the progress dialog itself.
     */
    private fun postTransaction(param: String, data: String) {
        showProgressDialog(this)
        val url = "https://api.aeps-gateway.example/NPWAPIWH/AEPS1Service.ashx?$param"
        val request = AndroidNetworking.post(url)
        request.setPriority(Priority.MEDIUM)
        request.setContentType("application/text")
        request.addBodyParameter("CData", data)
        request.build().getAsString(object : StringRequestListener {
            override fun onResponse(response: String) {
                if (response.startsWith("{")) {
                    hideProgressDialog()
                    val statusObjet = JSONObject(response)

                    when {
                        statusObjet.has("Success") -> {
                            // Android's JSONObject.getString turns a JSON null into the text
                            // "null", so this comparison treats a null Success like a missing one.
                            if (statusObjet.getString("Success") != "null") {
                                val dialog = AwesomeInfoDialog(this@NPAdharpay)
                                    .setTitle(AppSession.appName)
                                    .setMessage(statusObjet.getString("Success") + "\n" + " DO you want reciept ?")
                                    .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                                    .setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                                    .setCancelable(true)
                                dialog.setPositiveButtonText(getString(R.string.dialog_yes_button))
                                dialog.setNegativeButtonText(getString(R.string.dialog_no_button))
                                dialog.setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                                dialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                                dialog.setPositiveButtonTextColor(R.color.white)
                                dialog.setNegativeButtonTextColor(R.color.white)
                                dialog.setPositiveButtonClick { handleReceiptConfirm(statusObjet) }
                                dialog.setNegativeButtonClick { resetFormConsents() }
                                dialog.show()
                            } else {
                                // If Success is "null" and there is no usable Error either, no
                                // dialog appears and the form keeps its values.
                                if (statusObjet.has("Error") && statusObjet.getString("Error") != "null") {
                                    val dialog = AwesomeInfoDialog(this@NPAdharpay)
                                        .setTitle(AppSession.appName)
                                        .setMessage(statusObjet.getString("Error"))
                                        .setColoredCircle(R.color.dialogErrorBackgroundColor)
                                        .setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                                        .setCancelable(true)
                                    dialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                                    dialog.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                                    dialog.setPositiveButtonTextColor(R.color.white)
                                    dialog.setPositiveButtonClick { resetFormMethod() }
                                    dialog.show()
                                }
                            }
                        }
                        statusObjet.has("Error") -> {
                            if (statusObjet.getString("Error") != "null") {
                                val dialog = AwesomeInfoDialog(this@NPAdharpay)
                                    .setTitle(AppSession.appName)
                                    .setMessage(statusObjet.getString("Error"))
                                    .setColoredCircle(R.color.dialogErrorBackgroundColor)
                                    .setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                                    .setCancelable(true)
                                dialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                                dialog.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                                dialog.setPositiveButtonTextColor(R.color.white)
                                dialog.setPositiveButtonClick { resetFormSimple() }
                                dialog.show()
                            }
                        }
                        else -> {
                            // Only the brace characters are removed; for example, {"Msg":"Done"}
                            // is shown as "Msg":"Done".
                            val message = response.replace("{", "").replace("}", "")

                            val dialog = AwesomeInfoDialog(this@NPAdharpay)
                                .setTitle(AppSession.appName)
                                .setMessage(message)
                                .setColoredCircle(R.color.dialogInfoBackgroundColor)
                                .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                                .setCancelable(true)
                            dialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                            dialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                            dialog.setPositiveButtonTextColor(R.color.white)
                            dialog.setPositiveButtonClick { resetFormSimple() }
                            dialog.show()
                        }
                    }
                } else {
                    hideProgressDialog()
                    val dialog = AwesomeInfoDialog(this@NPAdharpay)
                        .setTitle(AppSession.appName)
                        .setMessage(response)
                        .setColoredCircle(R.color.dialogInfoBackgroundColor)
                        .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        .setCancelable(true)
                    dialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                    dialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    dialog.setPositiveButtonTextColor(R.color.white)
                    dialog.setPositiveButtonClick { resetFormSimple() }
                    dialog.show()
                }
            }
            // A transport or HTTP failure reaches here; the form is not reset, so the user can try
            // Confirm again.
            override fun onError(anError: ANError) {
                hideProgressDialog()
                showAlertDialog(this@NPAdharpay,"Anerror" + anError.errorDetail,R.drawable.nperror)

            }
        })
    }

    override fun onBackPressed() {
        // With a session, finishWithResult ends the screen once the close reply arrives.
        if (AppSession.enabled && AppSession.sessionId != "") {
            val content = "<REQTYPE>NPWASC</REQTYPE>"
            sendSoapRequest(content, "NPWA_SessionClose", "AppService.asmx",this,
                object : JsonCallback {
                    override fun onJsonResponse(jsonObject: JSONObject) {
                        super.onJsonResponse(jsonObject)
                        finishWithResult()
                    }
                })
        } else {
            // Without an active session the screen goes back at once and opens NPHomePage with a
            // slide animation.
            super.onBackPressed()
            startActivity(Intent(this, NPHomePage::class.java))
            overridePendingTransition(R.anim.pull_in_left,
                R.anim.push_out_right)
        }
    }

    /**
     * Encodes the UTF-8 bytes of the text. Base64.DEFAULT does not set NO_WRAP, so the output has
     * a line break after every 76 characters and a final one. The result is never null, despite
     * the nullable return type.
     */
    fun base64Encode(encodeMe: String): String? {
        val data: ByteArray = encodeMe.toByteArray(Charsets.UTF_8)
        return Base64.encodeToString(data, Base64.DEFAULT)
    }

    /**
     * Dismisses only a dialog that is still showing, so calling this twice or after a dismissal
     * has no effect.
     */
    override fun hideProgressDialog() {

        if (progressDialog.isShowing)
            progressDialog.dismiss()
    }

    /**
     * Creates a fresh dialog on every call and overwrites the field, so hideProgressDialog can
     * reach only the most recent one. The custom layout is set after show(), once the dialog has
     * built its default content, so that content is replaced. The dialog is not cancelable, by
     * back or by touch, so only hideProgressDialog closes it.
     */
    override fun showProgressDialog(context: Context) {

        try{
            progressDialog = ProgressDialog(context)
            progressDialog.show()
            if (progressDialog.window != null) {
                progressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            progressDialog.setContentView(R.layout.npprogress_dialog)
            progressDialog.isIndeterminate = true
            progressDialog.setCancelable(false)
            progressDialog.setCanceledOnTouchOutside(false)
        }catch (ex:ClassCastException){
            ex.printStackTrace()
            showAlertDialog(context, context.resources.getString(
                R.string.nperror_occured
            ),R.drawable.nperror) }
    }
}
