/*
 * Runs a biometric bank transaction screen that supports cash withdrawal, balance enquiry and mini
 * statement against an Aadhaar number. onCreate wires the spinners and buttons and loads the bank
 * list once. The first successful device discovery after the add-money button reveals the bank and
 * transaction section rather than capturing. Later discoveries launch a fingerprint capture whose
 * PID data is stored in customerPidData, and the confirm button wraps it with the form fields into
 * base64 JSON for submitAepsRequest. Responses drive dialogs and form resets, and a receipt or
 * mini statement page is rendered in an off-screen WebView and sent to the print service.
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
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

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

import org.json.JSONArray
import org.json.JSONObject

class NPAeps : MainActivity() {
    /**
     * Bound in onCreate; as a lateinit it throws if touched before then, so listeners and handlers
     * must only run after setContentView.
     */
    lateinit var amountEditText: EditText
    /**
     * Stays null until loadBankList receives a non-empty array; the bank list click listener
     * dereferences it with !!.
     */
    var bankAdapter: FilterableListAdapter? = null
    /**
     * Assigned by showProgressDialog and read by hideProgressDialog; being lateinit, a hide before
     * the first show throws UninitializedPropertyAccessException.
     */
    lateinit var pleaseWaitDialog: ProgressDialog
    /**
     * Whole-number amount parsed from the amount field when confirm is pressed; 0 means no amount,
     * and it is sent as AMT for every transaction type.
     */
    var transactionAmount: Int = 0
    /**
     * Spinner position of cash withdrawal in sp_trntype, compared against in
     * onTransactionTypeSelected, handleServiceInfo and the confirm checks.
     */
    private var cashWithdrawOption: Int = 0
    /**
     * Only one pending print page is referenced at a time; starting a second print before the
     * first finishes replaces this reference.
     */
    private var webView: WebView? = null

    /**
     * Package name of the selected RD service app, taken from serviceMap when the device type
     * spinner changes; both the INFO and CAPTURE intents are restricted to it with setPackage.
     */
    var servicePackage = ""
    /**
     * Request codes for startActivityForResult. onActivityResult maps discovery (7001) to customer
     * capture (7000) and the retry discovery (7002) to agent capture (7003), so each discovery
     * code decides which capture follows it.
     */
    private val requestServiceDiscovery = 7001
    private val requestCustomerCapture = 7000
    private val requestServiceDiscoveryRetry = 7002
    private val requestAgentCapture = 7003
    /**
     * Spinner positions for balance enquiry and mini statement; with cashWithdrawOption they cover
     * positions 0, 1 and 2.
     */
    private var balanceEnquiryOption = 1
    private var miniStatementOption = 2
    /* 2 = Cash Withdraw
        3 = Balance Enquiry
        4 = Mini Statement
    */
    var transactionMethod = ""
    /**
     * IIN of the bank picked from the bank list; 0 means none chosen, which the confirm button
     * rejects for cash withdrawal only.
     */
    var bankIin: Long = 0
    /**
     * Label of the chosen bank, shown in txnbank and the confirmation message and sent as BNM.
     */
    var bankName = ""
    /**
     * HTML-escaped PID XML from the customer capture. Empty means nothing has been captured, and
     * confirm refuses to submit; it is cleared on every transaction type change and after every
     * server response, so each transaction needs a fresh capture.
     */
    var customerPidData = ""
    /**
     * Filled by handleAgentCapture and always cleared together with customerPidData.
     */
    var agentPidData = ""

    /**
     * Called only from onPageFinished, so the WebView content is complete before the print adapter
     * is created. The job is named "Document" and uses default print attributes.
     */
    private fun printWebView(webView: WebView) {
        var printManager: PrintManager? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        }
        var printAdapter: PrintDocumentAdapter? = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = webView.createPrintDocumentAdapter("Document")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager!!.print(
                "Document", printAdapter!!,
                PrintAttributes.Builder().build()
            )
        }
    }

    /**
     * Wraps a server-supplied HTML fragment, the mini statement, in a page with fixed styles. It
     * loads the page into a WebView that is never attached to the screen and prints it once
     * loading ends.
     */
    private fun showHtmlPage(html: String) {
        val webView = WebView(this)
        // Held in the field until onPageFinished, so it is not collected while loading.
        this.webView = webView
        // Returning false lets any navigation happen inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            // The page is printed from here because printing before loading completes would
            // capture an empty document; afterwards the field is released.
            override fun onPageFinished(view: WebView, url: String) {
                printWebView(view)
                this@NPAeps.webView = null
            }
        }
        // A null base URL means relative links in the fragment have no origin to resolve against.
        webView.loadDataWithBaseURL(
            null, "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title><style type=\"text/css\">\n" +
                    " body {font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif \n" +
                    " }\n" +
                    ".auto-style2 { text-align: justify; }\n" +
                    ".auto-style4 {text-align: right;height: 2px;margin-top: 0px; }\n" +
                    "tr { border-bottom: 1px solid black;border-collapse: collapse; }\n" +
                    "\u200b.newStyle1 {font-family: Georgia, \"Times New Roman\", Times, serif \n" +
                    "}\n" +
                    ".newStyle2 {\n" +
                    "border-collapse: collapse;\n" +
                    " }\n" +
                    "</style><script type=\"text/javascript\"></script>\n" +
                    "</head>\n" +
                    "<body onload=\"gotoHtml()\">\n" +
                    html +
                    "</body>\n" +
                    "</html>", "text/HTML", "UTF-8", null
        )

    }

    private fun showReceipt(
        memberId: String, trnID: String, trnType: String, tmnDate: String, bankName: String,
        mobileNo: String, aadhar: String, bankRefNo: String, status: String, amount: String, scharge: String,
        netAmount: String, bankBalance: String
    ) {
        // Same off-screen WebView and print-on-finish sequence as showHtmlPage.
        val webView = WebView(this)
        // Held in the field until onPageFinished, so it is not collected while loading.
        this.webView = webView
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                printWebView(view)
                this@NPAeps.webView = null
            }
        }
        // Parameter order matters: showTransactionResult passes values positionally, with
        // bankBalance last even though it appears before Status in the table.
        webView.loadDataWithBaseURL(
            null, "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                    "<head><title>AEPS</title><style type=\"text/css\">body {font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif;}" +
                    ".auto-style2 {text-align: justify;}" +
                    ".auto-style4 {text-align: right;height: 2px;margin-top: 0px;}" +
                    "tr {border-bottom: 1px solid black;border-collapse: collapse;}" +
                    "\u200b.newStyle1 {font-family: Georgia, \"Times New Roman\", Times, serif;}" +
                    ".newStyle2 {border-collapse: collapse;}</style></head>" +
                    "<body >" +
                    "<table style=\"width: 500px; margin: 0px auto auto auto; border: none; height: 100px;\">" +
                    "<tr><td style=\"border-bottom: none\">" +
                    "<table ><tr><td class=\"auto-style2\">&nbsp;</td><td class=\"auto-style2\" id=\"baLogo\" style=\"text-align:center;\">" +
                    "<img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/aeps_logo.png\" style=\"height:70px;width:auto;\" />" +
                    "</td></tr></table></td>" +
                    "</tr><tr><td><table style=\"width: 100%; padding: 3px 3px 3px 3px; border-top: none;" +
                    "margin-bottom: auto; border-radius: 10px 10px; height: 100px; align:center;\">" +
                    "<tr><td colspan=\"4\"><hr style=\"height:-12px\"/></td></tr>" +
                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Member</td><td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtMember\" colspan=\"1\">" + memberId + "</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction ID</td><td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtTrnID\" colspan=\"1\">" + trnID + "</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Type</td><td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtTrnType\">" + trnType + "</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Date</td><td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtTrnDate\">" + tmnDate + "</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Name</td><td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtBankName\" colspan=\"1\">" + bankName + "</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer No</td><td class=\"auto-style2\">:</td >" +
                    "<td id=\"txtMobileNo\" colspan=\"1\">" + mobileNo + "</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Aadhaar No</td><td class=\"auto-style2\">:</td><td id=\"txtAadhaarNo\" colspan=\"1\">" + aadhar + "</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Ref No</td><td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtBankRefNo\" colspan=\"1\">" + bankRefNo + "</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +

                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Available Balance</td><td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtBankRefNo\" colspan=\"1\">" + bankBalance + "</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Status</td><td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtStatus\">" + status + "</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Amount</td><td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtAmount\">" + amount + "</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer Convenience Fees</td>" +
                    "<td class=\"auto-style2\">:</td><td id=\"txtSCharge\">" + scharge + "</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Total amount</td><td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtTotalAmount\">" + netAmount + "</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                    "</table></td></tr>" +
                    "<tr><td style=\"text-align: center\" id=\"txtFooter\"><font name=\"Times new Roman\"> " +
                    "<span class=\"newStyle1\">Thanks for your Business !</span> </font></td></tr></table></body></html>", "text/HTML", "UTF-8", null
        )
    }

    /**
     * Returns to the caller with RESULT_OK, carrying statusMessage and AppSession.sessionId as
     * extras. Being private, it runs only from the session-close callback in onBackPressed.
     */
    private fun finishWithResult() {
        val intent = Intent()
        intent.putExtra("msg", statusMessage)
        intent.putExtra("Sertype", AppSession.sessionId)
        setResult(Activity.RESULT_OK, intent)
        finish()
        super.onBackPressed()
    }

    /**
     * Reads PID_DATA from the agent capture result. A null extras bundle does nothing, an empty
     * value shows the retry error, and otherwise the data is escaped and stored.
     */
    private fun handleAgentCapture(intent: Intent) {
        val bundle = intent.extras
        if (bundle != null) {
            // The two-argument getString returns "" when the key is missing or null, so the
            // emptiness check covers both cases.
            agentPidData = bundle.getString("PID_DATA", "")
            if (agentPidData != "" && agentPidData.isNotEmpty()) {
                // htmlEncode turns <, >, &, ' and " into entities; the escaped form is what later
                // travels in the request.
                agentPidData = TextUtils.htmlEncode(agentPidData)
                showAlertDialog(this, "Customer Finger Print Data Access Successfully.", R.drawable.npsuccess)

            } else {
                //Data Capture Failed
                showAlertDialog(this, "Empty data capture , please try again", R.drawable.nperror)
            }
        }
    }

    /**
     * Same as handleAgentCapture but for the customer. It also turns the capture button green to
     * mark a stored capture; the button goes yellow when capture starts and back to the plain
     * background whenever the PID data is cleared.
     */
    private fun handleCustomerCapture(intent: Intent) {
        val bundle = intent.extras
        if (bundle != null) {
            customerPidData = bundle.getString("PID_DATA", "")
            if (customerPidData != "" && customerPidData.isNotEmpty()) {
                customerPidData = TextUtils.htmlEncode(customerPidData)
                findViewById<TextView>(R.id.buttoncustcap).background =
                    ContextCompat.getDrawable(this, R.drawable.np_edittext_greenbackground)
                showAlertDialog(this, "Customer Finger Print Data Access Successfully.", R.drawable.npsuccess)

            } else {
                //Data Capture Failed
                showAlertDialog(this, "Empty data capture , please try again", R.drawable.nperror)
            }
        }
    }

    // After service discovery, starts the fingerprint capture whose result returns under requestCode
    private fun handleServiceInfo(intent: Intent, requestCode: Int) {
        // Handles an RD service INFO result. NOTREADY shows the not-ready message and an empty
        // info string shows the other status message. While bankStepPending is set, only the bank
        // section is revealed; otherwise the CAPTURE intent is launched with the given
        // requestCode. A null bundle only shows a toast.
        val bundle = intent.extras
        if (bundle != null) {
            var selectedOption: Int

            // RD_SERVICE_INFO is the device status text returned by the INFO call; the "" default
            // makes a missing key behave like an empty reply.
            var info: String? = ""
            info = bundle.getString("RD_SERVICE_INFO", "")
            if (info != null) {
                // Any occurrence of NOTREADY in the status text counts as a device not ready,
                // whatever else it contains.
                if (info.contains("NOTREADY")) {
                    selectedOption = R.string.nprdservicestatus

                } else {
                    // The same key is read again; the value matches the first read.
                    info = bundle.getString("RD_SERVICE_INFO", "")
                    if (info != null && info != "" && info.isNotEmpty()) {
                        // First discovery after the add-money button: reveal the bank list,
                        // confirm button and transaction type spinner, default to cash withdrawal,
                        // and return without capturing. This happens only when llbank is hidden
                        // and banks are loaded; otherwise nothing changes and the flag stays true,
                        // but the method still returns.
                        if (bankStepPending) {
                            if (findViewById<LinearLayout>(R.id.llbank).visibility == GONE && bankItems.size > 0) {
                                findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = GONE
                                findViewById<Button>(R.id.buttonConfirm).visibility = VISIBLE
                                findViewById<Spinner>(R.id.sp_trntype).visibility = VISIBLE
                                findViewById<LinearLayout>(R.id.llbank).visibility = VISIBLE
                                // setSelection updates selectedItemPosition right away, so the
                                // check below succeeds whenever position 0 exists and sets the
                                // cash withdrawal labels and method "2".
                                findViewById<Spinner>(R.id.sp_trntype).setSelection(cashWithdrawOption)
                                if (findViewById<Spinner>(R.id.sp_trntype).selectedItemPosition == cashWithdrawOption) {
                                    findViewById<TextView>(R.id.txnaction).text = "Cash Withdraw"
                                    amountEditText.visibility = VISIBLE
                                    findViewById<LinearLayout>(R.id.lltvamtref1).visibility = VISIBLE
                                    findViewById<LinearLayout>(R.id.lltvamtref2).visibility = VISIBLE
                                    transactionMethod = "2"
                                }
                                // Cleared only inside the reveal branch, so the next discovery,
                                // normally from the capture button, goes on to the CAPTURE intent.
                                bankStepPending = false
                            }
                            return
                        }
                        try {
                            // The capture action is limited to the chosen RD service package and
                            // wrapped in a chooser titled for fingerprint capture.
                            val rdService_intent = Intent("in.gov.uidai.rdservice.fp.CAPTURE")
                            rdService_intent.setPackage(servicePackage)
                            // Requests one finger (fCount=1) with iCount and pCount at 0 and empty
                            // otp and wadh. The PidOptions element is left open here and closed in
                            // finPIDOption after CustOpts is appended.
                            val pidOption =
                                "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"20000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/>"
                            // Check if it contains custom tag
                            var dInfo = ""
                            try
                            {
                                // DEVICE_INFO comes with the INFO result. When it holds an
                                // additional_info element, that element's inner text is copied
                                // into CustOpts for the capture request.
                                val deviceInfo = bundle.getString("DEVICE_INFO", "")
                                if (deviceInfo.contains("<additional_info>"))
                                {
                                    dInfo = deviceInfo
                                    try
                                    {
                                        // 17 is the length of "<additional_info>", so the cut
                                        // starts right after the opening tag. For
                                        // "<d><additional_info><Param/></additional_info></d>"
                                        // this leaves "<Param/></additional_info></d>", and the
                                        // next cut leaves "<Param/>".
                                        dInfo = dInfo.substring(dInfo.indexOf("<additional_info>") + 17)
                                        try
                                        {
                                            // When the closing tag is absent, indexOf returns -1
                                            // and substring throws; the catch keeps dInfo as
                                            // everything after the opening tag.
                                            dInfo = dInfo.substring(0, dInfo.indexOf("</additional_info>"))


                                        }
                                        catch (ex: Exception) {

                                            ex.printStackTrace()
                                        }
                                    }
                                    catch (ex: Exception)

                                    {
                                        ex.printStackTrace()


                                    }
                                }
                            }
                            catch (ex: Exception)
                            {
                                // Any failure while reading DEVICE_INFO leaves dInfo empty, so
                                // capture still proceeds with empty custom options.
                                ex.printStackTrace()
                            }
                            // With no additional_info this yields
                            // "...<CustOpts></CustOpts></PidOptions>", which closes the element
                            // left open in pidOption.
                            val finPIDOption = "$pidOption<CustOpts>$dInfo</CustOpts></PidOptions>"
                            rdService_intent.putExtra("PID_OPTIONS", finPIDOption)
                            // The requestCode decides where the capture result lands:
                            // requestCustomerCapture goes to handleCustomerCapture and
                            // requestAgentCapture goes to handleAgentCapture.
                            startActivityForResult(
                                Intent.createChooser(
                                    rdService_intent,
                                    "Select app for fingerprint capture"
                                ), requestCode
                            )
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                        return
                    } else {
                        // The status text was present but empty, which gets a different message
                        // from NOTREADY.
                        selectedOption = R.string.nprdservicestatusother
                    }
                }
                // Reached only by the NOTREADY and empty-info cases; every other path has returned
                // already.
                showAlertDialog(this, getString(selectedOption), R.drawable.nperror)
            }
        } else {

            Toast.makeText(this, "b null ", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Filled only by loadBankList and never cleared, so a second load would append duplicates. Its
     * size gates both the add-money button and the reveal step in handleServiceInfo.
     */
    val bankItems = ArrayList<SimpleItem>()

    /**
     * True means the next successful device discovery reveals the bank section instead of
     * capturing. It starts true and is set back to true by the reset button and by the form resets
     * after a transaction.
     */
    var bankStepPending = true

    /**
     * Maps the transaction type spinner position to a transactionMethod code and the matching
     * amount visibility. Every matched case clears both PID values and resets the capture button,
     * so switching type forces a new fingerprint. For example, position 1 sets method "3", hides
     * and empties the amount and hides the quick-amount rows. Setting sp_trntype to 0
     * programmatically, as the resets do, also passes through here.
     */
    private fun onTransactionTypeSelected(position: Int) {
        when (position) {
            // Cash withdrawal keeps the amount text, so an amount typed before switching back
            // survives.
            cashWithdrawOption -> {
                findViewById<TextView>(R.id.txnaction).text = "Cash Withdraw"
                amountEditText.visibility = VISIBLE
                findViewById<TableRow>(R.id.trbankdetails).visibility = VISIBLE
                findViewById<AutoCompleteTextView>(R.id.bankList).visibility = VISIBLE
                transactionMethod = "2"
                customerPidData = ""
                agentPidData = ""
                findViewById<TextView>(R.id.buttoncustcap).background =
                    ContextCompat.getDrawable(this, R.drawable.np_edittext_background)
                findViewById<LinearLayout>(R.id.lltvamtref1).visibility = VISIBLE
                findViewById<LinearLayout>(R.id.lltvamtref2).visibility = VISIBLE
            }
            balanceEnquiryOption -> {
                findViewById<TextView>(R.id.txnaction).text = "Balance Enquiry"
                amountEditText.visibility = GONE
                findViewById<TableRow>(R.id.trbankdetails).visibility = VISIBLE
                findViewById<AutoCompleteTextView>(R.id.bankList).visibility = VISIBLE
                transactionMethod = "3"
                findViewById<LinearLayout>(R.id.lltvamtref1).visibility = GONE
                findViewById<LinearLayout>(R.id.lltvamtref2).visibility = GONE
                customerPidData = ""
                agentPidData = ""
                findViewById<TextView>(R.id.buttoncustcap).background =
                    ContextCompat.getDrawable(this, R.drawable.np_edittext_background)
                amountEditText.setText("")
            }
            miniStatementOption -> {
                findViewById<TextView>(R.id.txnaction).text = "Mini Statement"
                amountEditText.visibility = GONE
                findViewById<TableRow>(R.id.trbankdetails).visibility = VISIBLE
                findViewById<AutoCompleteTextView>(R.id.bankList).visibility = VISIBLE
                transactionMethod = "4"
                customerPidData = ""
                agentPidData = ""
                findViewById<TextView>(R.id.buttoncustcap).background =
                    ContextCompat.getDrawable(this, R.drawable.np_edittext_background)
                findViewById<LinearLayout>(R.id.lltvamtref1).visibility = GONE
                findViewById<LinearLayout>(R.id.lltvamtref2).visibility = GONE
                amountEditText.setText("")
            }
            else -> {
                if (position == 0) {
                    transactionMethod = "2"
                    amountEditText.setText("")
                    findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                    findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = VISIBLE
                    findViewById<Button>(R.id.buttonConfirm).visibility = GONE
                    findViewById<EditText>(R.id.npet_uid).setText("")
                    findViewById<EditText>(R.id.npet_mobile).setText("")
                    findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                    bankName = ""
                    bankIin = 0
                    transactionAmount = 0
                    customerPidData = ""
                    agentPidData = ""
                    findViewById<TextView>(R.id.buttoncustcap).background =
                        ContextCompat.getDrawable(this, R.drawable.np_edittext_background)

                    findViewById<EditText>(R.id.npet_mobile).setText("")
                    findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                    findViewById<LinearLayout>(R.id.llbank).visibility = GONE
                    findViewById<EditText>(R.id.npet_uid).requestFocus()
                    bankStepPending = true
                }
                return
            }
        }
        // Reached only by the three matched positions, which move focus to the bank list as the
        // next field to fill.
        findViewById<AutoCompleteTextView>(R.id.bankList).requestFocus()
    }

    /**
     * Asks the server for the receipt of one transaction by sending the TID in an XML fragment to
     * NPWA_AEPSTrnRecData through the inherited sendSoapRequest. The JSON reply is handed to
     * showTransactionResult. The only caller is the Yes button of the success dialog.
     */
    private fun fetchReceiptData(trnId: String) {
        val data = "<REQTYPE>NPWAAEPSTRD</REQTYPE>" +
                "<TID>$trnId</TID>"
        sendSoapRequest(data, "NPWA_AEPSTrnRecData", "AppService.asmx", this, object : JsonCallback {
            override fun onJsonResponse(jsonObject: JSONObject) {
                super.onJsonResponse(jsonObject)
                showTransactionResult(jsonObject)
            }
        })

    }

    /**
     * POSTs to the bank list endpoint with params as the query string and data as the raw body. A
     * JSON array reply fills bankItems and installs the adapter. Any other text is shown as an
     * error, and a transport error shows the ANError text. onCreate calls it once with "Method=1"
     * and an empty body.
     */
    private fun loadBankList(params: String, data: String) {
        showProgressDialog(this)
        val request = AndroidNetworking.post(
            "https://api.walletservice.example/NPWAPI/AEPS1Service.ashx?" +
                    params
        )
        request.setPriority(Priority.MEDIUM)
        request.addStringBody(data)
        request.build()
            .getAsString(object : StringRequestListener {
                override fun onError(anError: ANError) {
                    hideProgressDialog()
                    showAlertDialog(this@NPAeps, anError.toString(), R.drawable.nperror)
                }

                override fun onResponse(response: String) {
                    // Only a reply starting with "[" is treated as a bank list; anything else,
                    // such as a server message, is shown verbatim.
                    if (response.startsWith("[")) {
                        val jsonArray = JSONArray(response)
                        val length = jsonArray.length()
                        for (i in 0 until length) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val item = SimpleItem()
                            // The IIN is stored in SimpleItem.amount and read back into bankIin by
                            // the bank list click listener; the label holds the bank name.
                            item.amount = jsonObject.getLong("IIN")
                            item.label = jsonObject.getString("BankName")
                            bankItems.add(item)
                        }
                        // With an empty array no adapter is set, bankAdapter stays null, and the
                        // add-money button keeps reporting the list as missing.
                        if (bankItems.size > 0) {
                            bankAdapter = FilterableListAdapter(
                                this@NPAeps,
                                R.layout.np_listview_raw,
                                bankItems
                            )
                            findViewById<AutoCompleteTextView>(R.id.bankList).setAdapter(
                               bankAdapter
                            )

                        }
                    } else {
                        showAlertDialog(
                            this@NPAeps,
                            response,
                            R.drawable.nperror
                        )
                    }
                    hideProgressDialog()
                }
            })
    }

    /**
     * Turns the receipt reply into a printed receipt. It prints only when STCODE is 0 and STMSG is
     * an object; otherwise the STMSG text is shown as an error. Any missing key throws a
     * JSONException that is caught and printed, so neither a receipt nor a dialog appears.
     */
    private fun showTransactionResult(response: JSONObject) {
        try
        {
            if (response.getInt("STCODE") == 0) {
                if (response.get("STMSG") is JSONObject) {
                    val responseObject = response.getJSONObject("STMSG")
                    // AMT and CCF are parsed as doubles and summed for the total. For example,
                    // "1000" and "10" give 1010.0, printed as "1010.0".
                    val amt = responseObject.getString("AMT").toDouble()
                    val ccf = responseObject.getString("CCF").toDouble()
                    val total = amt + ccf
                    // The transaction ID cell joins TRNID and ARNO with " | ", and ABL fills the
                    // balance row.
                    showReceipt(
                        responseObject.getString("FRNM").trim(),  //member id
                        responseObject.getString("TRNID").trim() + " | " +
                                responseObject.getString("ARNO").trim(),  //transaction id,
                        responseObject.getString("TRNTYP").trim(),  //transaction type
                        responseObject.getString("TRNDATE").trim(),
                        responseObject.getString("BKNM").trim(), //bank name,
                        responseObject.getString("CMOBNO").trim(),  //customer no
                        responseObject.getString("UIDVID").trim(),  //aadhaarno,
                        responseObject.getString("BRNO").trim(),
                        responseObject.getString("STATUS").trim(), //status
                        responseObject.getString("AMT").trim(), //amount
                        responseObject.getString("CCF").trim(),
                        total.toString(), responseObject.getString("ABL").trim()
                    )
                } else {
                    showAlertDialog(
                        this,
                        response.getString("STMSG"),
                        R.drawable.nperror
                    )
                }
            } else {
                showAlertDialog(this, response.getString("STMSG"), R.drawable.nperror)
            }
        }
        catch (ex: Exception)
        {
            ex.printStackTrace()
        }
    }

    /**
     * POSTs the base64 payload as form field CData with params as the query string. A JSON reply
     * with Success either prints mini statement HTML or asks about a receipt, and a reply with
     * Error shows it. Other JSON has its braces stripped and is shown, and non-JSON is shown raw.
     * Every path clears both PID values and resets the capture button, apart from a transport
     * error, which only shows the error detail.
     */
    private fun submitAepsRequest(params: String, data: String) {

        showProgressDialog(this)
        val request = AndroidNetworking.post(
            "https://api.walletservice.example/NPWAPIWH/AEPS1Service.ashx?" +
                    params
        )
        request.setPriority(Priority.MEDIUM)
        request.addBodyParameter("CData", data)
        request.setContentType("application/text")
        request.build().getAsString(object : StringRequestListener {
            override fun onError(anError: ANError) {
                hideProgressDialog()
                showAlertDialog(this@NPAeps, "Anerror" + anError.errorDetail, R.drawable.nperror)
            }

            override fun onResponse(response: String) {
                // The progress dialog is hidden inside each branch because the branches return
                // separately.
                if (response.startsWith("{")) {
                    hideProgressDialog()
                    val reponse = JSONObject(response)
                    if (reponse.has("Success")) {
                       // A mini statement comes back as HTML in Success; a value starting with "<"
                       // is printed, the whole form is reset for a new customer, and the method
                       // returns before the receipt dialog.
                       if (transactionMethod == "4") {
                            if (reponse.getString("Success").startsWith("<")) {
                                showHtmlPage(
                                    reponse.getString("Success")
                                )
                                // This reset matches the reset button except that the consent
                                // checkboxes are left as they are.
                                transactionMethod = "2"
                                amountEditText.setText("")
                                findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                                findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = VISIBLE
                                findViewById<Button>(R.id.buttonConfirm).visibility = GONE
                                findViewById<EditText>(R.id.npet_uid).setText("")
                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                                bankName = ""
                                bankIin = 0
                                transactionAmount = 0
                                customerPidData = ""
                                agentPidData = ""
                                findViewById<TextView>(R.id.buttoncustcap).background =
                                    ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)

                                findViewById<EditText>(R.id.npet_mobile).setText("")
                                findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                                findViewById<LinearLayout>(R.id.llbank).visibility = GONE
                                findViewById<EditText>(R.id.npet_uid).requestFocus()
                                bankStepPending = true
                                customerPidData = ""
                                agentPidData = ""
                                findViewById<TextView>(R.id.buttoncustcap).background =
                                    ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)

                                return
                            }
                        }
                        // For a JSON null, org.json's getString returns the text "null", so this
                        // compares against that string to skip empty results.
                        if (reponse.getString("Success") != "null") {

                            val dlg1 =
                                AwesomeInfoDialog(this@NPAeps)
                            dlg1.setTitle(AppSession.appName)

                            dlg1.setMessage(
                                reponse.getString("Success") + "\n DO you want reciept ?"
                            )
                            dlg1.setColoredCircle(
                                R.color.dialogSuccessBackgroundColor
                            )
                            dlg1.setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                            dlg1.setCancelable(true)
                            dlg1.setPositiveButtonText(getString(R.string.dialog_yes_button))
                            dlg1.setNegativeButtonText(getString(R.string.dialog_no_button))
                            dlg1.setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                            dlg1.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                            dlg1.setPositiveButtonTextColor(R.color.white)
                            dlg1.setNegativeButtonTextColor(R.color.white)
                            // Yes fetches the receipt when the reply carries TrnID. The request is
                            // asynchronous, so the form reset below runs at once and the receipt
                            // arrives later.
                            dlg1.setPositiveButtonClick {
                                if (reponse.has("TrnID")) {
                                    val trnId = reponse.getString("TrnID")
                                    fetchReceiptData(trnId)
                                }


                                // Only cash withdrawal resets the form here; after a balance
                                // enquiry the entered details stay for another request.
                                if (transactionMethod == "2") {
                                    transactionMethod = "2"
                                    amountEditText.setText("")
                                    findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
                                    findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = VISIBLE
                                    findViewById<Button>(R.id.buttonConfirm).visibility = GONE
                                    findViewById<EditText>(R.id.npet_uid).setText("")
                                    findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                                    bankName = ""
                                    bankIin = 0
                                    transactionAmount = 0
                                    customerPidData = ""
                                    agentPidData = ""
                                    findViewById<TextView>(R.id.buttoncustcap).background =
                                        ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)

                                    findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked = true
                                    findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked = true
                                    findViewById<EditText>(R.id.npet_mobile).setText("")
                                    findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
                                    findViewById<LinearLayout>(R.id.llbank).visibility = GONE
                                    findViewById<EditText>(R.id.npet_uid).requestFocus()
                                    bankStepPending = true
                                }
                            }
                            // The No button has no action of its own.
                            dlg1.setNegativeButtonClick {

                            }
                            dlg1.show()

                        } else if (reponse.has("Error")) {
                            if (reponse.getString("Error") != "null") {
                                val dlg1 =
                                    AwesomeInfoDialog(this@NPAeps)
                                dlg1.setTitle(AppSession.appName)

                                dlg1.setMessage(reponse.getString("Error"))
                                dlg1.setColoredCircle(
                                    R.color.dialogErrorBackgroundColor
                                )
                                dlg1.setDialogIconAndColor(
                                    R.drawable.ic_dialog_error,
                                    R.color.white
                                )
                                dlg1.setCancelable(true)
                                dlg1.setPositiveButtonText(getString(R.string.dialog_ok_button))
                                dlg1.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                                dlg1.setPositiveButtonTextColor(R.color.white)
                                dlg1.setPositiveButtonClick {
                                }
                                dlg1.show()
                            }
                        }
                        // Reached by every Success reply that was not a printed mini statement, so
                        // each completed transaction needs a new capture.
                        customerPidData = ""
                        agentPidData = ""
                        findViewById<TextView>(R.id.buttoncustcap).background =
                            ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)

                        return
                    }
                    // Error without Success; the PID data is cleared before the dialog, and a
                    // "null" error text shows nothing.
                    if (reponse.has("Error")) {
                        customerPidData = ""
                        agentPidData = ""
                        findViewById<TextView>(R.id.buttoncustcap).background =
                            ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)

                        if (reponse.getString("Error") != "null") {
                            val dialog1 =
                                AwesomeInfoDialog(this@NPAeps)
                            dialog1.setTitle(AppSession.appName)

                            dialog1.setMessage(reponse.getString("Error"))
                            dialog1.setColoredCircle(
                                R.color.dialogErrorBackgroundColor
                            )
                            dialog1.setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                            dialog1.setCancelable(true)
                            dialog1.setPositiveButtonText(getString(R.string.dialog_ok_button))
                            dialog1.setPositiveButtonbackgroundColor(R.color.dialogErrorBackgroundColor)
                            dialog1.setPositiveButtonTextColor(R.color.white)
                            dialog1.setPositiveButtonClick {
                            }
                            dialog1.show()
                        }
                        return
                    }
                    customerPidData = ""
                    agentPidData = ""
                    findViewById<TextView>(R.id.buttoncustcap).background =
                        ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                    // Shows other JSON replies as text with the braces removed; for example
                    // {"Msg":"Done"} becomes "Msg":"Done".
                    val mess = response.replace("{", "").replace("}", "")

                    val dlg =
                        AwesomeInfoDialog(this@NPAeps)
                    dlg.setTitle(AppSession.appName)
                    dlg.setMessage(mess)
                    dlg.setColoredCircle(
                        R.color.dialogInfoBackgroundColor
                    )
                    dlg.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    dlg.setCancelable(true)
                    dlg.setPositiveButtonText(getString(R.string.dialog_ok_button))
                    dlg.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    dlg.setPositiveButtonTextColor(R.color.white)
                    dlg.setPositiveButtonClick {
                    }
                    dlg.show()
                    return
                }
                // A reply not starting with "{" is shown exactly as received.
                hideProgressDialog()
                customerPidData = ""
                agentPidData = ""
                findViewById<TextView>(R.id.buttoncustcap).background =
                    ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
                var dialog2 = AwesomeInfoDialog(this@NPAeps)
                dialog2.setTitle(AppSession.appName)
                dialog2.setMessage(response)
                dialog2.setColoredCircle(
                    R.color.dialogInfoBackgroundColor
                )
                dialog2.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                dialog2.setCancelable(true)
                dialog2.setPositiveButtonText(getString(R.string.dialog_ok_button))
                dialog2.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                dialog2.setPositiveButtonTextColor(R.color.white)
                dialog2.setPositiveButtonClick {
                }
                dialog2.show()

            }


        })


    }


    /**
     * Encodes the UTF-8 bytes of the string. Flag 0 is Base64.DEFAULT, which wraps the output at
     * 76 characters and ends it with a newline. The result is never null despite the nullable
     * return type.
     */
    fun encodeBase64(encodeMe: String): String? {

        val data = encodeMe.toByteArray()

        var encodedString = Base64.encodeToString(data, 0)

        return encodedString
    }

    /**
     * Dismisses only a dialog that is showing, so calling it twice, or after the dialog has
     * closed, does nothing.
     */
    override fun hideProgressDialog() {
        if (pleaseWaitDialog.isShowing) {
            pleaseWaitDialog.dismiss()
        }
    }

    /**
     * Creates a new non-cancellable spinner dialog on each call and stores it in pleaseWaitDialog.
     * Calls must pair with hideProgressDialog, because a second show replaces the field and the
     * earlier dialog can no longer be dismissed through it.
     */
    override fun showProgressDialog(context: Context) {
        try {
            pleaseWaitDialog = ProgressDialog(context)
            // The dialog is shown before setContentView because it builds its default content when
            // first shown; setting the layout afterwards is what replaces it with
            // npprogress_dialog.
            pleaseWaitDialog.show()
            if (pleaseWaitDialog.window != null) {
                // A transparent window background lets the custom layout define the visible shape.
                pleaseWaitDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            pleaseWaitDialog.setContentView(R.layout.npprogress_dialog)
            pleaseWaitDialog.isIndeterminate = true
            pleaseWaitDialog.setCancelable(false)
            pleaseWaitDialog.setCanceledOnTouchOutside(false)
        } catch (exception: ClassCastException) {
            exception.printStackTrace()
            showAlertDialog(
                context,
                context.resources.getString(R.string.nperror_occured),
                R.drawable.nperror
            )
        }
    }


    /**
     * Routes results from the discovery and capture activities. On success (-1 is RESULT_OK) each
     * request code goes to its handler, and results without data are ignored. On any other result,
     * cancelled captures (7000, 7003) show the fingerprint failure, both discovery codes show the
     * discovery failure, and unknown codes show the generic error.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == -1) {
            when (requestCode) {
                requestCustomerCapture ->
                    if (data != null) {
                        handleCustomerCapture(data)
                    }
                requestServiceDiscovery ->
                    if (data != null) {
                        handleServiceInfo(data, requestCustomerCapture)
                    }
                requestAgentCapture ->
                    if (data != null) {
                        handleAgentCapture(data)
                    }
                requestServiceDiscoveryRetry ->
                    if (data != null) {
                        handleServiceInfo(data, requestAgentCapture)
                    }
            }
        } else {
            // For example, a cancelled customer capture (7000) skips this block and reaches the
            // fingerprint failure alert at the end.
            if (requestCode != requestCustomerCapture) {
                if (requestCode == requestServiceDiscovery) {
                    showAlertDialog(
                        this,
                        "Service Discovery Failed! , please try again",
                        R.drawable.nperror
                    )
                    return
                } else if (requestCode != requestAgentCapture) {
                    if (requestCode != requestServiceDiscoveryRetry) {
                        showAlertDialog(
                            this,
                            "Something went wrong! , please try again",
                            R.drawable.nperror
                        )
                        return
                    }
                    showAlertDialog(
                        this,
                        "Service Discovery Failed! , please try again",
                        R.drawable.nperror
                    )
                    return
                }
            }
            showAlertDialog(
                this,
                "Fingerprint capture failed! , please try again",
                R.drawable.nperror
            )
        }
    }

    /**
     * When AppSession.enabled is true and a session id exists, a session-close request is sent and
     * the result is returned to the caller when it answers. Otherwise super.onBackPressed runs and
     * the home page is opened.
     */
    override fun onBackPressed() {
        // With a session, finishWithResult ends the screen once the close reply arrives.
        if (AppSession.enabled == true && AppSession.sessionId != "") {
            // With an active session, the session is closed on the server before the screen
            // finishes.
            val data = "<REQTYPE>NPWASC</REQTYPE>"
            sendSoapRequest(
                data,
                "NPWA_SessionClose",
                "AppService.asmx",
                this,
                object : JsonCallback {
                    override fun onJsonResponse(jsonObject: JSONObject) {
                        super.onJsonResponse(jsonObject)
                        // This callback is the only place the screen ends in this branch.
                        finishWithResult()
                    }
                })

        } else {
            // Without a session, the activity finishes and the home page is opened with a
            // slide-from-left transition.
            super.onBackPressed()
            val intent = Intent(this, NPHomePage::class.java)
            startActivity(intent)
            overridePendingTransition(
                R.anim.pull_in_left,
                R.anim.push_out_right
            )
        }
    }

    /**
     * Labels for the device type spinner, copied from the NPRDserviceType array in onCreate.
     */
    private var serviceTypes: ArrayList<String> = ArrayList()

    /**
     * Builds the screen: action bar colour, the device-type and transaction-type spinners,
     * restoring the saved RD service package, listeners for every control, and the single bank
     * list request. The device type and package arrays are paired by index, so they must have the
     * same length and order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.np_aeps)
        // AppSession.colour is parsed as a colour string. Color.parseColor throws
        // IllegalArgumentException if the string is not a valid colour.
        val color = Color.parseColor(AppSession.colour)
        val colorDrawable = ColorDrawable(color)
        val actionBar = supportActionBar
        // Throws if the theme provides no support action bar.
        actionBar!!.setBackgroundDrawable(colorDrawable)
        val mobileEditText = findViewById<EditText>(R.id.npet_walletmobile)
        amountEditText = findViewById(R.id.npet_walletamount)
        val serviceMap: HashMap<String, String> = HashMap()
        var serviceType = resources.getStringArray(R.array.NPRDserviceType)
        val servicePackageName = resources.getStringArray(R.array.NPRDservicePackage)
        serviceTypes = ArrayList(serviceType.toList())
        var transactionType = resources.getStringArray(R.array.np_statusttOption)
        val transactionTypes = ArrayList(transactionType.toList())
        // After "All Type" is removed, the remaining positions are the ones
        // onTransactionTypeSelected compares against 0, 1 and 2.
        transactionTypes.remove("All Type")
        // Pairs the arrays by index: serviceType[j] maps to servicePackageName[j]. A package array
        // shorter than the type array throws here.
        for (j in serviceType.indices) {
            serviceMap[serviceType[j]] = servicePackageName[j]
        }

        val adapter = StringFilterAdapter(
            this,
            R.layout.np_listview_raw,
            R.id.desc,
            serviceTypes

        )
        val spn = findViewById<Spinner>(R.id.npserviceOption)
        spn.adapter = adapter


        val trnTypeAdapter = StringFilterAdapter(
            this,
            R.layout.np_listview_raw,
            R.id.desc,
            transactionTypes

        )
        val trnTypespn = findViewById<Spinner>(R.id.sp_trntype)
        trnTypespn.adapter = trnTypeAdapter


        // Restore the RD service package saved by the device type spinner
        val savedServicePackage = getPreferences(Context.MODE_PRIVATE)
            .getString(getString(R.string.np_selectedservies), "")
        // Selects the spinner row whose package equals the one saved by the device type listener;
        // with no match the spinner stays on position 0.
        for (j in servicePackageName.indices) {
            if (savedServicePackage == servicePackageName[j].toString()) {
                findViewById<Spinner>(R.id.npserviceOption).setSelection(j)
            }
        }


        // Copies the chosen bank's IIN and name into bankIin and bankName and shows the name in
        // txnbank; an item without a label clears both text fields instead.
        findViewById<AutoCompleteTextView>(R.id.bankList)
            .onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                if (bankAdapter!!.count <= 0 || bankAdapter!!.getItem(position)!!.label == null) {
                findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
                findViewById<TextView>(R.id.txnbank).text = ""
            } else {
                bankIin = bankAdapter!!.getItem(position)!!.amount
                bankName = bankAdapter!!.getItem(position)!!.label
                findViewById<AutoCompleteTextView>(R.id.bankList).setText(bankName)
                findViewById<TextView>(R.id.txnbank).text = bankName
            }
        }

        findViewById<Spinner>(R.id.npserviceOption).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // view is null when the selection is set before the spinner has a row laid out
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int,
                id: Long) {
                // Position 0 is the placeholder that both buttons reject; any other position looks
                // up its package, which must exist in serviceMap because of the !!, and saves it
                // to preferences for the next onCreate.
                if (position > 0) {
                    val rdServiceType = findViewById<Spinner>(R.id.npserviceOption).selectedItem.toString()
                    servicePackage = serviceMap[rdServiceType]!!
                    val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return
                    with(sharedPref.edit()) {
                        putString(getString(R.string.np_selectedservies), servicePackage)
                        apply()
                    }

                } else {
                    // Choosing the placeholder only clears the txnbank text; servicePackage keeps
                    // its previous value.
                    findViewById<TextView>(R.id.txnbank).text = ""
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        findViewById<Spinner>(R.id.sp_trntype).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // view is null when the selection is set before the spinner has a row laid out
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int,
                id: Long) {

                // Every change, including the programmatic setSelection(0) calls in the resets,
                // goes through onTransactionTypeSelected.
                onTransactionTypeSelected(position)

            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // Turns the capture button yellow and starts an INFO discovery with
        // requestServiceDiscovery. Once bankStepPending is false, handleServiceInfo follows this
        // with the customer capture; while it is still true, this tap only reveals the bank
        // section.
        findViewById<TextView>(R.id.buttoncustcap).setOnClickListener {
            val intent: Intent
            try {
                findViewById<TextView>(R.id.buttoncustcap).background =
                    ContextCompat.getDrawable(this, R.drawable.np_edittext_yellbackground)
                intent = Intent("in.gov.uidai.rdservice.fp.INFO")
                intent.setPackage(servicePackage)
                startActivityForResult(
                    Intent.createChooser(intent, "Select app for fingerprint capture"),
                    requestServiceDiscovery
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // Validates in this order: Aadhaar number, device type, a 10-character mobile number,
        // transaction type, both consents, then for cash withdrawal the amount and bank, and
        // finally the customer capture. It then shows a confirmation dialog whose OK button
        // submits the request. For example, mobile "98765" fails the length check and focus goes
        // to the Aadhaar field.
        findViewById<Button>(R.id.buttonConfirm).setOnClickListener {
            if (amountEditText.text!!.toString().length > 0) {
                // An empty field leaves transactionAmount at its previous value; cash withdrawal
                // rejects empty text separately below.
                transactionAmount = Integer.parseInt(amountEditText.text!!.toString())
            }

            if (findViewById<EditText>(R.id.npet_uid).text!!.toString().isEmpty()) {
                showAlertDialog(this, resources.getString(R.string.plsenteraaharno), R.drawable.nperror)
                findViewById<EditText>(R.id.npet_uid).requestFocus()
            } else if (findViewById<Spinner>(R.id.npserviceOption).selectedItemPosition == 0) {
                showAlertDialog(this, "Please Select Device Type", R.drawable.nperror)
                findViewById<Spinner>(R.id.npserviceOption).requestFocus()
            } else if (findViewById<EditText>(R.id.npet_mobile).text!!.toString().isEmpty() || findViewById<EditText>(R.id.npet_mobile)!!.text.toString().length != 10) {
                showAlertDialog(this, resources.getString(R.string.plsentermobileno), R.drawable.nperror)
                findViewById<EditText>(R.id.npet_uid).requestFocus()
            } else if (findViewById<Spinner>(R.id.sp_trntype).selectedItemPosition < 0) {
                showAlertDialog(this, "Please Select Action", R.drawable.nperror)
            } else if (!findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked) {
                showAlertDialog(this, "Please Accept Agent Consent.", R.drawable.nperror)
            } else if (!findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked) {
                showAlertDialog(this, "Please Accept Customer Consent.", R.drawable.nperror)
            } else {
                if (findViewById<Spinner>(R.id.sp_trntype).selectedItemPosition == cashWithdrawOption) {
                    if (amountEditText.text.toString().isEmpty()) {
                        showAlertDialog(this, resources.getString(R.string.npplsenteramnt), R.drawable.nperror)
                        amountEditText.requestFocus()
                        return@setOnClickListener
                    }
                    if (transactionAmount <= 0) {
                        showAlertDialog(this, resources.getString(R.string.npplsentercrectamnt), R.drawable.nperror)
                        amountEditText.requestFocus()
                        return@setOnClickListener
                    }
                    // The bank check applies only to cash withdrawal, so a balance enquiry or mini
                    // statement can be sent with bankIin 0 and an empty bank name.
                    if (bankName == "" || bankIin == 0L) {
                        showAlertDialog(this, "Please Select Bank", R.drawable.nperror)
                        findViewById<AutoCompleteTextView>(R.id.bankList).requestFocus()
                        return@setOnClickListener
                    }
                }
                // A customer capture is required for every transaction type.
                if (customerPidData == "") {
                    showAlertDialog(this, "Please capture Customer fingerprint data", R.drawable.nperror)
                    findViewById<AutoCompleteTextView>(R.id.bankList).requestFocus()
                } else {
                    var msg = ""
                    try {
                        msg = "Please Confirm Transaction \n" +
                                "                Type : ${findViewById<TextView>(R.id.txnaction).text}\n" +
                                "                Bank : $bankName\n" +
                                "                 "
                        // The amount line is added only for cash withdrawal.
                        if (findViewById<Spinner>(R.id.sp_trntype).selectedItemPosition == cashWithdrawOption) {
                            msg += "Amount : $transactionAmount"
                        }

                    } catch (ex: NullPointerException) {
                        ex.printStackTrace()
                        showAlertDialog(
                            this,
                            resources.getString(R.string.nperror_occured),
                            R.drawable.nperror
                        )
                    }

                    var dlg =
                        AwesomeInfoDialog(this@NPAeps)
                    dlg.setTitle(AppSession.appName)

                    dlg.setMessage(msg)
                    dlg.setColoredCircle(
                        R.color.dialogInfoBackgroundColor
                    )
                    dlg.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    dlg.setCancelable(true)
                    dlg.setPositiveButtonText(getString(R.string.dialog_ok_button))
                    dlg.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    dlg.setPositiveButtonTextColor(R.color.white)
                    dlg.setPositiveButtonClick {
                        // Builds the request JSON from session keys, the transaction method, the
                        // form values, location and the trimmed customer PID data. It is then
                        // base64-encoded and sent as CData, with the method also in the query
                        // string; for example, method "3" gives params "&Method=3".
                        val data = JSONObject()
                        try {
                            data.put("SSNID", AppSession.sessionKey)
                            data.put("ASKEY", AppSession.accessKey)
                            data.put("Method", transactionMethod)
                            data.put("UID", findViewById<EditText>(R.id.npet_uid).text)
                            data.put("CNO", findViewById<EditText>(R.id.npet_mobile).text)
                            data.put("BIN", bankIin)
                            data.put("BNM", bankName)
                            data.put("AMT", transactionAmount)
                            data.put("TMD", "31")
                            data.put("LAT", AppSession.latitude)
                            data.put("LNG", AppSession.longitude)
                            data.put(
                                "RDCI",
                                customerPidData.trim()
                            )

                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                        val decodeText = data.toString()
                        val encodedText = encodeBase64(decodeText)
                        val params = "&Method=" + transactionMethod
                        submitAepsRequest(params, encodedText!!)
                    }
                    dlg.show()
                }
            }

        }

        // Clears every field and both captures, rechecks both consents, hides the bank section and
        // sets bankStepPending again, so the next add-money tap repeats the reveal step before any
        // capture.
        findViewById<Button>(R.id.buttonReset).setOnClickListener {
            transactionMethod = "2"
            amountEditText.setText("")
            findViewById<Spinner>(R.id.sp_trntype).setSelection(0)
            findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = VISIBLE
            findViewById<Button>(R.id.buttonConfirm).visibility = GONE
            findViewById<EditText>(R.id.npet_uid).setText("")
            findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
            bankName = ""
            bankIin = 0
            transactionAmount = 0
            customerPidData = ""
            agentPidData = ""
            findViewById<TextView>(R.id.buttoncustcap).background =
                ContextCompat.getDrawable(this@NPAeps, R.drawable.np_edittext_background)
            findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked = true
            findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked = true
            findViewById<EditText>(R.id.npet_mobile).setText("")
            findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
            findViewById<LinearLayout>(R.id.llbank).visibility = GONE
            findViewById<EditText>(R.id.npet_uid).requestFocus()
            bankStepPending = true
        }

        // Quick amount buttons each put a fixed amount from string resources into the amount
        // field; the value is parsed only when confirm is pressed.
        findViewById<TextView>(R.id.fivehundred).setOnClickListener {
            amountEditText.setText(resources.getString(R.string._500))
        }

        findViewById<TextView>(R.id.thousand).setOnClickListener {
            amountEditText.setText(resources.getString(R.string._1500))
        }

        findViewById<TextView>(R.id.hundred).setOnClickListener {
            amountEditText.setText(resources.getString(R.string._1000))
        }

        findViewById<TextView>(R.id.txt_twothousand).setOnClickListener {
            amountEditText.setText(resources.getString(R.string._2000))
        }

        findViewById<TextView>(R.id.txt_threethousand).setOnClickListener {
            amountEditText.setText(resources.getString(R.string._3000))
        }

        findViewById<TextView>(R.id.txt_fivethousand).setOnClickListener {
            amountEditText.setText(resources.getString(R.string._5000))
        }
        // Loaded once per onCreate; until it returns a non-empty list, the add-money button
        // reports the bank list as missing.
        this.loadBankList("Method=1", "")
        // Checks the Aadhaar number, the 10-character mobile number, the device type and that
        // banks are loaded. It then starts an INFO discovery whose result, with bankStepPending
        // still true, reveals the bank and transaction section rather than capturing a
        // fingerprint.
        findViewById<Button>(R.id.npaepsaddmoney_btn).setOnClickListener {
            if (findViewById<EditText>(R.id.npet_uid).text.toString().isEmpty()) {
                showAlertDialog(
                    this,
                    resources.getString(R.string.plsenteraaharno),
                    R.drawable.nperror
                )
                findViewById<EditText>(R.id.npet_uid).requestFocus()
            } else if (findViewById<EditText>(R.id.npet_mobile).text.toString().isEmpty() ||
                findViewById<EditText>(R.id.npet_mobile)!!.text.toString().length != 10
            ) {
                showAlertDialog(
                    this,
                    resources.getString(R.string.plsentermobileno),
                    R.drawable.nperror
                )
                findViewById<EditText>(R.id.npet_uid).requestFocus()
            } else if (findViewById<Spinner>(R.id.npserviceOption).selectedItemPosition == 0) {
                showAlertDialog(
                    this@NPAeps,
                    "Please Select Device Type",
                    R.drawable.nperror
                )
                findViewById<Spinner>(R.id.npserviceOption).requestFocus()
            } else if (bankItems.size == 0) {
                showAlertDialog(
                    this@NPAeps,
                    "Bank List is Not Found Please Try After Some time",
                    R.drawable.nperror
                )
                findViewById<Spinner>(R.id.npserviceOption).requestFocus()
            } else {
                try
                {

                    val rdserviceIntent = Intent("in.gov.uidai.rdservice.fp.INFO")
                    rdserviceIntent.setPackage(servicePackage)
                    startActivityForResult(
                        Intent.createChooser(rdserviceIntent, "Select app for fingerprint capture"),
                        requestServiceDiscovery
                    )

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

}
