/*
 * Lists transaction rows from a list of DetailRecord and hangs two flows off each row: printing a
 * receipt and filing or tracking a complaint. For a receipt, showReceiptDialog sends a request
 * when its download button is tapped; parseReceiptResponse reads the reply, loadReceiptHtml
 * renders it into an off-screen WebView, and onPageFinished passes that view to printWebView. For
 * a complaint, showComplaintDialog loads descriptions into a spinner through
 * loadComplaintDescriptions, then calls registerComplaint or checkComplaintStatus. Those callbacks
 * reach the open dialog and its inputs through class fields, which each new complaint dialog
 * overwrites. Every server call goes through activity.sendSoapRequest, and its JSON reply follows
 * one pattern: STCODE 0 means success and STMSG carries the data; any other code means STMSG is an
 * error text shown in an alert.
 */
package com.nornenix

import android.app.Dialog
import android.content.Context
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.nornenix.callback.JsonCallback
import com.nornenix.model.DetailRecord

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * items is kept by reference and is the only data source for the rows. context is used for system
 * services, dialogs, string lookups and the requests, so it must be able to host dialogs.
 */
class ReceiptAdapter2(private val items: ArrayList<DetailRecord>,var context: Context
) : RecyclerView.Adapter<ReceiptAdapter2.ViewHolder>() {
    /**
     * Null until the first successful description reply arrives, then replaced by a new list each
     * time a complaint dialog opens and its reply succeeds. Spinner positions index into this
     * list.
     */
    var billers: ArrayList<Biller>? = null
    /**
     * Rebuilt over billers while descriptions load and set on the spinner passed to
     * loadComplaintDescriptions.
     */
    var adapter: DescriptionAdapter? = null

    /**
     * Every request, alert and progress-dialog call in this adapter goes through this instance.
     */
    var activity: MainActivity = MainActivity()
    /**
     * This field and the two below point at the inputs of the most recently opened complaint
     * dialog. The register button and the registerComplaint callback read and clear them through
     * these fields.
     */
    var transactionIdField: EditText? = null
    var descSpinner: Spinner? = null
    var detailsField: EditText? = null
    /**
     * Non-null only while a receipt page is loading; cleared in onPageFinished after printing.
     */
    private var webView: WebView? = null
    /**
     * Hands the already-loaded WebView to the platform print service as a job titled "Document"
     * with default print attributes. The print framework then shows its own dialog, where the user
     * picks a printer or PDF.
     */
    private fun printWebView(webView: WebView) {
        var printManager: PrintManager? = null
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // The print service is looked up from the adapter's context, not the WebView's.
            printManager = context?.getSystemService(Context.PRINT_SERVICE) as PrintManager
        }
        var printAdapter: PrintDocumentAdapter? = null
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The adapter snapshots what the WebView has rendered, so this must run after the page
            // has finished loading.
            printAdapter = webView.createPrintDocumentAdapter("Document");
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Both values are force-unwrapped here, so the job is only submitted when the manager
            // and the adapter above were both created.
            printManager!!.print("Document", printAdapter!!, PrintAttributes.Builder().build())
        }
    }
    /**
     * Builds the receipt as one HTML string and loads it into a new, never-attached WebView;
     * printing starts from that view's onPageFinished. Two rows come from the record itself:
     * Customer No is k1.refNo and Bill Amount is k1.bankName. Every other row comes from the
     * parameters, which parseReceiptResponse fills from the server reply; convFee is the typed fee
     * and total is the sum computed in showReceiptDialog.
     */
    private fun loadReceiptHtml(k1: DetailRecord, total: String, firmName: String, trnDate: String, billerId: String, trnId: String, payMode: String, custName: String, billPeriod: String, billNo: String, billDate: String, dueDate: String, convFee: String, billerName: String, initChannel: String, approvalNo: String, trnStatus: String, mobileNo: String) {
        // Created from the adapter's context and never added to a layout; it exists only to render
        // the page for printing.
        val receiptView = WebView(context)
        // Held in the field until onPageFinished, so it is not collected while loading.
        webView = receiptView
        // The client must be set before loadDataWithBaseURL so that the finish callback is in
        // place when the page completes.
        receiptView.webViewClient = object : WebViewClient() {
            // Fires once the generated page has loaded. It prints that view and then drops the
            // field reference; nothing else keeps the view.
            override fun onPageFinished(view: WebView, url: String) {
                printWebView(view)
                webView = null
            }

            // Returning false lets this WebView handle any navigation itself rather than handing
            // it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }
        // The layout is a fixed 400px-wide table with a logo cell loaded from the app assets, then
        // label, colon and value rows separated by horizontal-rule rows. Each value string is
        // concatenated into the markup exactly as given.
        val html = ("<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title>" +
                "<style type=\"text/css\">\n" +
                " body {" +
                "font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif \n" +
                " }\n" +
                ".auto-style2 { text-align: justify; }\n" +
                ".auto-style4 {" +
                "text-align: right;" +
                "height: 2px;" +
                "margin-top: 0px; " +
                "}\n" +
                "tr { " +
                "border-bottom: 1px solid black;" +
                "border-collapse: collapse; " +
                "}\n" +
                "\u200B.newStyle1 {" +
                "font-family: Georgia, \"Times New Roman\", Times, serif \n" +
                "}\n" +
                ".newStyle2 {\n" +
                "border-collapse: collapse;\n" +
                " }\n" +
                "</style>" +
                "<script type=\"text/javascript\"></script>\n" +
                "</head>\n" +
                "<body onload=\"gotoHtml()\">\n" +
                "<table style=\"width: 400px; margin: 0px auto auto auto; border: none; height: 100px;\">\n" +
                "<tr>\n" +
                "<td style=\"border-bottom: none\">\n" +
                "<table style=\"border-bottom: none;width:100%;\">\n" +
                "<tr>\n" +
                "<td class=\"auto-style2\">&nbsp;</td>\n" +
                "<td class=\"auto-style2\" id=\"baLogo\" style=\"text-align:right;\">\n" +
                "<img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/bbps.png\" style=\"width:100px; height:34px;\" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "</table>\n" +
                "</td>\n" +
                "</tr>\n" +

                "<tr>\n" +
                "<td>\n" +
                "<table style=\"width: 100%; padding: 2px 2px 2px 2px; border-top: none;margin-bottom: auto; border-radius: 10px 10px; height: 100px; align:center;\">\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Firm Name</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtfirmname \"  style=\"font-family:7px;\">"+firmName+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px\" />\n" +
                "</td>\n" +
                "</tr>\n" +

                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Biller Name</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtBillerName\" style=\"font-family:7px;\">"+billerName+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px\" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2\" colspan=\"1\" style=\"font-family:7px;\">Biller ID</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtBillerId \" style=\"font-family:7px;\">"+billerId+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +

                "<tr>\n" +
                "<td class=\" newStyle2\" colspan=\"1\" style=\"font-family:7px;\">Customer No</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtcusmob\" style=\"font-family:7px;\">"+k1.refNo+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2\" colspan=\"1\" style=\"font-family:7px;\">Transaction ID</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txttrnId \" style=\"font-family:7px;\">"+trnId+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2\" colspan=\"1\" style=\"font-family:7px;\">Customer Name</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" trCustName \" style=\"font-family:7px;\">"+custName+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2\" colspan=\"1\" style=\"font-family:7px;\">Mobile Number</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtMobileNo \" style=\"font-family:7px;\">"+mobileNo+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<tr id=\" trBillDate \">\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Bill Date</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtBillDate \" style=\"font-family:7px;\">"+billDate+"</td>\n" +
                "</tr>\n" +
                "<tr id=\" lineBillperiod \">\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr id=\" trBillPeriod \">\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Bill Period</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtBillPeriod \" style=\"font-family:7px;\">"+billPeriod+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Bill Number</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtBillNo \" style=\"font-family:7px;\">"+billNo+"</td>\n" +
                "</tr>\n" +
                "<tr id=\" tdDD \">\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr id=\" trDueDate \">\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Due Date</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtDueDate \"style=\"font-family:7px;\">"+dueDate+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Bill Amount</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtBillAmount \"style=\"font-family:7px;\">"+k1.bankName+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Customer Convenience Fees</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtSCharge \"style=\"font-family:7px;\">"+convFee+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Total amount</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtTotalAmount \" style=\"font-family:7px;\">"+total+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Transaction Date And Time</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtTrnDate \" style=\"font-family:7px;\">"+trnDate+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Initiating Channel</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtInitChannel \" style=\"font-family:7px;\">"+initChannel+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2 \" colspan=\"1\" style=\"font-family:7px;\">Payment Mode</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\"txtTrnMode\" style=\"font-family:7px;\">"+payMode+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "</td>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\"height : - 6 px \" />\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2\" colspan=\"1\" style=\"font-family:7px;\">Transaction Status</td>\n" +
                "<td class=\"auto -style2\">:</td>\n" +
                "<td id=\" txtStatus\" style=\"font-family:7px;\">"+trnStatus+"</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td colspan=\"4\">\n" +
                "<hr style=\" height : - 6 px\"/>\n" +
                "</td>\n" +
                "</tr>\n" +
                "<tr>\n" +
                "<td class=\" newStyle2\" colspan=\"1\" style=\"font-family:7px;\">Approval Number</td>\n" +
                "<td class=\" auto -style2\">:</td>\n" +
                "<td id=\" txtApprovalNo \" style=\"font-family:7px;\">"+approvalNo+"</td>\n" +
                "</tr>\n" +
                "</table>\n" +
                "</td>\n" +
                "</tr>\n" +
                "        </tr>\n" +
                "<td style=\" text -align: center\" id=\"txtFooter\"><font name=\"Times new Roman\"> <span class=\"newStyle1\">Thanks for your Business !</span> </font></td>\n" +
                "        </tr>\n" +
                "    </table>\n" +

                "</body>\n" +
                "</html>")

        // With a null base URL and null history URL, the string is loaded as the page's content.
        // When loading completes, onPageFinished above prints it.
        receiptView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null)


    }
    /**
     * Shows a summary of one row and lets the user enter an optional convenience fee before
     * requesting the full receipt. The summary fields map as follows: amount is bankName, service
     * is ifsc, transaction id is serviceCode, customer id is refNo, date is serviceName and status
     * is extra.
     */
    private fun showReceiptDialog(context: Context, k1: DetailRecord) {
        val dialog = Dialog(context, R.style.NPDialogAnimation)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps cannot dismiss it; only the cancel button does. The
        // download button leaves the dialog open, so each further tap sends another request and
        // prints again.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.np_trncharge)
        val trnidtxt = dialog.findViewById<TextView>(R.id.txttrnid)
        val sertxt = dialog.findViewById<TextView>(R.id.txtsername)
        val cidtxt = dialog.findViewById<TextView>(R.id.txtcid)
        val trndate = dialog.findViewById<TextView>(R.id.txttrndate)
        val trnstatus = dialog.findViewById<TextView>(R.id.txtstatus)
        val trnamount = dialog.findViewById<TextView>(R.id.txtamt)
        val et_amt = dialog.findViewById<EditText>(R.id.et_amt)
        val trnbtn = dialog.findViewById<Button>(R.id.downlaod_btn)
        val nobtn = dialog.findViewById<Button>(R.id.cancle_btn)

         trnamount.text = k1.bankName
        sertxt.text = k1.ifsc
        trnidtxt.text = k1.serviceCode
        cidtxt.text = k1.refNo
        trndate.text = k1.serviceName
        trnstatus.text = k1.extra
        // Both branches send the same receipt request keyed by k1.serviceCode. They differ only in
        // the total and fee strings that reach parseReceiptResponse through the callback.
        trnbtn.setOnClickListener {
            var amttxt= et_amt.text.toString()
            // A non-empty fee is added to the amount. Example: bankName "100.50" and fee "10" give
            // total 110.5, which becomes the string "110.5", and convFee "10".
            if (amttxt!="")
            {
                var amt=k1.bankName
                // Rejects a fee that does not parse as a Double, such as "1o", with an alert, and
                // sends no request.
                if (amttxt.toDoubleOrNull() == null) {
                    activity.showAlertDialog(context, context.getString(R.string.nppls_validamt), R.drawable.nperror)
                    return@setOnClickListener
                }
                // bankName must be non-null and numeric here, since it is force-unwrapped and
                // parsed directly.
                var loglat1 = amt!!.toDouble()+amttxt.toDouble()
                var total=loglat1.toString()
                activity.sendSoapRequest(
                    "<REQTYPE>NPWAUBTRD</REQTYPE><TNO>" + k1.serviceCode + "</TNO>",
                    "NPWA_UBTrnRecData",
                    "AppService.asmx",
                    context, object : JsonCallback {
                        override fun onJsonResponse(response: JSONObject) {
                            super.onJsonResponse(response)
                            parseReceiptResponse(response, k1, total, amttxt)

                        }
                    })
            }else{
                // An empty fee field becomes "0", and the total is bankName passed through
                // unchanged. Example: "100.50" stays "100.50", with no reformatting by Double.
                var amttxt="0"
                var amt=k1.bankName
                var total=amt!!
                activity.sendSoapRequest(
                    "<REQTYPE>NPWAUBTRD</REQTYPE><TNO>" + k1.serviceCode + "</TNO>",
                    "NPWA_UBTrnRecData",
                    "AppService.asmx",
                    context, object : JsonCallback {
                        override fun onJsonResponse(response: JSONObject) {
                            super.onJsonResponse(response)
                            parseReceiptResponse(response, k1, total, amttxt)

                        }
                    })

            }

        }
        // Closes only this summary dialog; any receipt request already sent still completes and
        // prints.
        nobtn.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
    /**
     * Pulls the receipt fields from the STMSG object of a successful reply and passes them to
     * loadReceiptHtml. total and amttxt come from the caller rather than the server. getString
     * throws JSONException when a key is missing. In that case the catch below only logs it, so no
     * receipt and no alert appear.
     */
    private fun parseReceiptResponse(response: JSONObject, k1: DetailRecord, total: String, amttxt: String) {
        try {
            // A missing or non-numeric STCODE also throws JSONException and ends in the same
            // logged-only path.
            val code = response.getInt("STCODE")
            if (code == 0) {
                val jo = response.getJSONObject("STMSG")
                val firmName = jo.getString("FRNM")
                val trnDate = jo.getString("TRDT")
                val billerName = jo.getString("BLNM")
                val billerId = jo.getString("BLID")
                val trnId = jo.getString("TRID")
                val payMode = jo.getString("TRMD")
                val custName = jo.getString("CSNM")
                val billPeriod = jo.getString("BLPR")
                val billNo = jo.getString("BLNO")
                val billDate = jo.getString("BLDT")
                val dueDate = jo.getString("DUDT")
                // The Customer Convenience Fees row shows the user's typed value, or "0", not a
                // server value.
                val convFee = amttxt
                val initChannel = jo.getString("INCH")
                val approvalNo = jo.getString("APNO")
                val trnStatus = jo.getString("TRST")
                val mobileNo = jo.getString("RFMN")

                loadReceiptHtml(
                    k1,
                    total,
                    firmName,
                    trnDate,
                    billerId,
                    trnId,
                    payMode,
                    custName,
                    billPeriod,
                    billNo,
                    billDate,
                    dueDate,
                    convFee,
                    billerName,
                    initChannel,
                    approvalNo,
                    trnStatus,
                    mobileNo
                )

            } else {
                activity.showAlertDialog(
                    context,
                    response.getString("STMSG"),
                    R.drawable.nperror
                )
            }
        } catch (e: JSONException) {
            // Parse failures are only written to the log; the user sees nothing.
            e.printStackTrace()
        }
    }
    /**
     * Opens the complaint dialog for one row. trnId is the row's transaction id and is later sent
     * as TNO when registering. The dialog has two modes toggled by radio buttons: registering a
     * new complaint, and checking a complaint's status. The dialog and its inputs are stored in
     * class fields so that the request callbacks can clear and dismiss them.
     */
    private fun showComplaintDialog(context: Context, trnId: String) {
        // Overwrites the shared dialog field, so later callbacks act on the most recently opened
        // complaint dialog.
        dialog = Dialog(context)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCancelable(false)
        dialog!!.setContentView(R.layout.np_utlity_reciept_dialog)
        val layout_register = dialog!!.findViewById<LinearLayout>(R.id.layout_register)
        val registr_rb = dialog!!.findViewById<RadioButton>(R.id.register_rb)
        val complaintRB = dialog!!.findViewById<RadioButton>(R.id.complaint_rb)
        transactionIdField = dialog!!.findViewById(R.id.et_tranrefid)
        descSpinner = dialog!!.findViewById(R.id.spiiner_desc)
        detailsField = dialog!!.findViewById(R.id.et_details)
        val registerBtn = dialog!!.findViewById<Button>(R.id.btn_register)
        val closebtn = dialog!!.findViewById<ImageView>(R.id.img_close)
        val layoutComplaint = dialog!!.findViewById<LinearLayout>(R.id.layout_complaintrack)
        complaintIdField = dialog!!.findViewById(R.id.et_complaintid)
        val checska = dialog!!.findViewById<Button>(R.id.btn_checkstatus)
        // Starts the description request before the dialog is shown. The spinner stays empty, and
        // billers keeps any older value, until the reply arrives.
        loadComplaintDescriptions(descSpinner!!)

        // Also hides the activity's progress dialog, in case a request is still showing one.
        closebtn.setOnClickListener {
            activity.hideProgressDialog()
            dialog!!.dismiss()

        }
        // Switching to register mode clears the complaint-id input so that a stale value is not
        // kept.
        registr_rb.setOnClickListener {
            layout_register.visibility = View.VISIBLE
            layoutComplaint.visibility = View.GONE
            registr_rb.isChecked = true
            complaintRB.isChecked = false
            complaintIdField!!.setText("")
        }

        // Switching to status mode clears the register inputs and resets the spinner to its first
        // entry.
        complaintRB.setOnClickListener {
            layout_register.visibility = View.GONE
            layoutComplaint.visibility = View.VISIBLE
            registr_rb.isChecked = false
            complaintRB.isChecked = true
            transactionIdField!!.setText("")
            detailsField!!.setText("")
            descSpinner!!.setSelection(0)
        }

        // Validates in order: transaction reference, then details, then that descriptions have
        // loaded. The first failure shows an alert, focuses the field where there is one, and
        // stops.
        registerBtn.setOnClickListener {
            if (transactionIdField?.text.toString().length == 0) {
                activity.showAlertDialog(
                    context,
                    context.getString(R.string.plsentertrnrefid),
                    R.drawable.nperror
                )
                transactionIdField!!.requestFocus()
                return@setOnClickListener
            }
            if (detailsField?.text.toString().length == 0) {
                activity.showAlertDialog(
                    context,
                    context.getString(R.string.plsenterdesc),
                    R.drawable.nperror
                )
                detailsField!!.requestFocus()
                return@setOnClickListener
            }
            // Guards the index lookup below while the description request is still pending or has
            // failed.
            if (billers == null) {
                activity.showAlertDialog(context, context.getString(R.string.descnotloaded), R.drawable.nperror)
                return@setOnClickListener
            }
            // The spinner's adapter was built over this same list, so its selected position is
            // also an index into billers. The selected entry's name is sent as the reason.
            val biller = billers!![descSpinner!!.selectedItemPosition]
            val des = biller.name
            val tranid = transactionIdField!!.text.toString()

            val details = detailsField!!.text.toString()

            // Argument order matters: the row's id, then the typed reference, the details, and the
            // description name. registerComplaint places them in TNO, REFNO, DESC and SREAS.
            registerComplaint(trnId, tranid, details, des)
        }

        // Requires a non-empty complaint id before sending the status request.
        checska.setOnClickListener {
            if (complaintIdField?.text.toString().length == 0) {
                activity.showAlertDialog(
                    context,
                    context.getString(R.string.plsentercomplid),
                    R.drawable.nperror
                )
                complaintIdField!!.requestFocus()
                return@setOnClickListener
            }
            checkComplaintStatus(complaintIdField!!.text.toString())
        }
        dialog!!.show()
    }

    /**
     * Shared by showComplaintDialog and both complaint callbacks; the callbacks force-unwrap it,
     * so it is expected to be set once any complaint dialog has opened.
     */
    var dialog: Dialog? = null
    /**
     * Points at the complaint-id input of the latest complaint dialog; the status callback clears
     * it on success.
     */
    var complaintIdField: EditText? = null

    /**
     * Asks for a complaint's status and, on success, shows its message, id and assignee, then
     * clears the input and closes the complaint dialog. The typed id is HTML-encoded before it is
     * placed inside the CMPID tag.
     */
    private fun checkComplaintStatus(compId: String) {
        activity.sendSoapRequest("<REQTYPE>NPWAUBCS</REQTYPE><CMPID>" + TextUtils.htmlEncode(compId) + "</CMPID>",
            "NPWA_UBComplaintStatusBA",
            "AppService.asmx",
            context, object : JsonCallback {
                override fun onJsonResponse(response: JSONObject) {
                    try {
                        val code = response.getInt("STCODE")
                        if (code == 0) {
                            var cName = ""
                            var cId = ""
                            var cAss = ""
                            // STMSG may arrive as an array or as a single object, so its runtime
                            // type picks how the three fields are read. If it is neither, the
                            // alert shows empty values.
                            val obj = response["STMSG"]
                            // For an array, each element overwrites the previous values, so only
                            // the last element is shown. For example, two entries show the second
                            // one's MSG, CMPID and CASS; an empty array shows empty strings.
                            if (obj is JSONArray) {
                                val resArry = response.getJSONArray("STMSG")
                                for (i in 0 until resArry.length()) {
                                    val jo = resArry.getJSONObject(i)
                                    cName = jo.getString("MSG")
                                    cId = jo.getString("CMPID")
                                    cAss = jo.getString("CASS")
                                }
                            } else if (obj is JSONObject) {
                                val jo = response.getJSONObject("STMSG")
                                cName = jo.getString("MSG")
                                cId = jo.getString("CMPID")
                                cAss = jo.getString("CASS")
                            }
                            // The alert shows the message on the first line and then labelled id
                            // and assignee lines. It uses the success icon, unlike the error
                            // branch below.
                            activity.showAlertDialog(
                                context,
                                "$cName\nComplaint Id : $cId\nComplaint Assigned : $cAss",
                                R.drawable.npsuccess
                            )
                            // Runs after the alert is requested, so the input is cleared and the
                            // dialog closed on success only; on an error code both stay as they
                            // are.
                            complaintIdField!!.setText("")
                            dialog!!.dismiss()
                        } else {
                            activity.showAlertDialog(
                                context,
                                response.getString("STMSG"),
                                R.drawable.nperror
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Files a complaint and, on a successful reply, shows the server's message, id and assignee,
     * closes the complaint dialog, and resets its inputs.
     */
    private fun registerComplaint(trnId: String, tranid: String, details: String, des: String) {
        // Every user-entered value is HTML-encoded, so characters like < or & cannot break the
        // request's tag structure. TNO is the row's transaction number.
        activity.sendSoapRequest("<REQTYPE>NPWAUBRC</REQTYPE><TNO>" + TextUtils.htmlEncode(trnId) + "</TNO><REFNO>" + TextUtils.htmlEncode(tranid) + "</REFNO><DESC>" + TextUtils.htmlEncode(details) + "</DESC><SREAS>" + TextUtils.htmlEncode(des) + "</SREAS>",
            "NPWA_UBRegComplaintBA",
            "AppService.asmx",
            context, object : JsonCallback {
                override fun onJsonResponse(response: JSONObject) {
                    try {
                        val code = response.getInt("STCODE")
                        if (code == 0) {

                            // The reply is read in the same way as in checkComplaintStatus: for an
                            // array the last element wins, and an empty or other-typed STMSG
                            // leaves these strings empty.
                            var cName = ""
                            var cId = ""
                            var cAss = ""
                            val obj = response["STMSG"]
                            if (obj is JSONArray) {
                                val resArry = response.getJSONArray("STMSG")
                                for (i in 0 until resArry.length()) {
                                    val jo = resArry.getJSONObject(i)
                                    cName = jo.getString("MSG")
                                    cId = jo.getString("CMPID")
                                    cAss = jo.getString("CASS")
                                }
                            } else if (obj is JSONObject) {
                                val jo = response.getJSONObject("STMSG")
                                cName = jo.getString("MSG")
                                cId = jo.getString("CMPID")
                                cAss = jo.getString("CASS")
                            }
                            activity.showAlertDialog(
                                context,
                                "$cName\nComplaint Id : $cId\nComplaint Assigned : $cAss",
                                R.drawable.npsuccess
                            )
                            // The dialog is dismissed before its inputs are reset through the
                            // shared fields. On an error code neither happens, so the user can
                            // correct and resubmit.
                            dialog!!.dismiss()

                            transactionIdField!!.setText("")
                            detailsField!!.setText("")
                            descSpinner!!.setSelection(0)
                        } else {
                            activity.showAlertDialog(
                                context,
                                response.getString("STMSG"),
                                R.drawable.nperror
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Requests the complaint description list and builds billers from each element's NM and ID
     * keys, then binds it to the given spinner.
     */
    private fun loadComplaintDescriptions(descSpinner: Spinner) {
        activity.sendSoapRequest("<REQTYPE>NPWAUBGCD</REQTYPE>",
            "NPWA_UBGetComplaintDespBA",
            "AppService.asmx",
            context, object : JsonCallback {
                override fun onJsonResponse(response: JSONObject) {
                    try {
                        val code = response.getInt("STCODE")
                        if (code == 0) {
                            // A fresh list replaces any earlier one only on success. On an error
                            // code or a parse failure, billers keeps its previous value, which may
                            // be null.
                            billers = ArrayList()
                            val resArry = response.getJSONArray("STMSG")
                            for (i in 0 until resArry.length()) {
                                val jo = resArry.getJSONObject(i)
                                val biller = Biller()
                                biller.name = jo.getString("NM")
                                biller.id = jo.getString("ID")
                                billers!!.add(biller)

                                // This runs inside the loop, so the adapter is rebuilt and reset
                                // after each element; the last pass covers the whole list. An
                                // empty array adds nothing and sets no adapter.
                                if (billers != null) {
                                    adapter = DescriptionAdapter(
                                        context,
                                        R.layout.np_listview_raw,
                                        billers!!
                                    )
                                    descSpinner.adapter = adapter
                                }
                            }
                        } else {
                            activity.showAlertDialog(
                                context,
                                response.getString("STMSG"),
                                R.drawable.nperror
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Reads the current size of the caller's list; the list is not copied.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Fills one row from its record and rewires both click handlers. Rebinding is needed because
     * recycled holders would otherwise keep handlers for an earlier record.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val k1 = items[position]
        holder.amountView.text = k1.bankName
        holder.tranIdView.text = k1.serviceCode
        holder.dateView.text = k1.serviceName
        holder.customerNoView.text = k1.refNo
        holder.statusView.text = k1.remarks
        holder.messageView.text = k1.extra

        holder.serviceIdView.text = k1.accountNo
        holder.productIdView.text = k1.cardNo
        holder.customerNameView.text = k1.ifsc
        holder.serviceTypeView.text = k1.mobileNo
        holder.operatorIdView.text = k1.status
        // The receipt button is only offered for successful transactions
        if (k1.remarks.contains("Success")) {
            holder.showButton.visibility = View.VISIBLE
        } else {
            holder.showButton.visibility = View.GONE
        }
        // Captures this row's record, so the receipt dialog always uses the record bound at click
        // time.
        holder.showButton.setOnClickListener { showReceiptDialog(context, k1) }
        // The transaction id is read back from the view, which onBindViewHolder set from
        // k1.serviceCode, so it equals that field.
        holder.confirmImage.setOnClickListener {
            val trnId = holder.tranIdView.text.toString()
            showComplaintDialog(context, trnId)
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.serlistrpt_npcustom_row, parent, false)
        return ViewHolder(v)
    }

    /**
     * Caches the row's views once per inflated row so that binding does no lookups; every id must
     * exist in the row layout.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val tranIdView: TextView
        val serviceIdView: TextView
        val dateView: TextView
        val amountView: TextView
        val customerNoView: TextView
        val statusView: TextView
        val messageView: TextView
        val customerNameView: TextView
        val serviceTypeView: TextView
        val productIdView: TextView
        val operatorIdView: TextView
        val showButton: Button
        val confirmImage: ImageView

        /**
         * Each lookup uses the row layout's ids, and a missing id fails here when the holder is
         * created.
         */
        init {
            tranIdView = row.findViewById(R.id.nps_tranid)
            dateView = row.findViewById(R.id.nps_trndate)
            amountView = row.findViewById(R.id.nps_trn_amount)
            customerNoView = row.findViewById(R.id.nps_tcusno)
            statusView = row.findViewById(R.id.nps_trnstatus)
            messageView = row.findViewById(R.id.nps_trnstmsg)
            customerNameView = row.findViewById(R.id.nps_trnsername)
            serviceTypeView = row.findViewById(R.id.nps_tsertype)
            productIdView = row.findViewById(R.id.nps_tproid)
            serviceIdView = row.findViewById(R.id.nps_tserid)
            operatorIdView = row.findViewById(R.id.nps_toprid)
            showButton = row.findViewById(R.id.nps_btn_show)
            confirmImage = row.findViewById(R.id.npsimg_confirm)
        }
    }
}
