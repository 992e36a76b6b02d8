/*
 * Lists DetailRecord transactions in a RecyclerView and lets the user print a payment receipt for
 * a successful one. Binding copies the record fields into the row and shows a button only on
 * successful rows. Tapping the button builds receipt HTML, loads it into an offscreen WebView and,
 * once the page finishes loading, hands that WebView to the Android print service. The stored
 * context is used both to create the WebView and to reach the print service.
 */
package com.nornenix

import android.content.Context
import android.os.Build
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.nornenix.model.DetailRecord

class ReceiptAdapter(
    mData: ArrayList<DetailRecord>,
    context: Context
) : RecyclerView.Adapter<ReceiptAdapter.ReceiptViewHolder>() {

    // Holds the print WebView until its page has finished loading
    private var webView: WebView? = null
    /**
     * Stored as nullable. loadReceiptHtml asserts it with !! when creating the WebView, while
     * printView reaches the print service through a safe call.
     */
    private var context: Context? = context

    init {
        MainActivity()
    }

    /**
     * Kept by reference: its size sets the row count and its positions index the records bound to
     * rows.
     */
    private val items: ArrayList<DetailRecord> = mData

    /**
     * Looks up the eleven TextViews and the print button of one row once, when the row is
     * inflated, so binding only assigns text.
     */
    class ReceiptViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val tranIdView: TextView = itemView.findViewById(R.id.nps_tranid)
        val tranDateView: TextView = itemView.findViewById(R.id.nps_trndate)
        val amountView: TextView = itemView.findViewById(R.id.nps_trn_amount)
        val custIdView: TextView = itemView.findViewById(R.id.nps_tcusno)
        val statusView: TextView = itemView.findViewById(R.id.nps_trnstatus)
        val messageView: TextView = itemView.findViewById(R.id.nps_trnstmsg)
        val customerNameView: TextView = itemView.findViewById(R.id.nps_trnsername)
        val serviceTypeView: TextView = itemView.findViewById(R.id.nps_tsertype)
        val productIdView: TextView = itemView.findViewById(R.id.nps_tproid)
        val serviceIdView: TextView = itemView.findViewById(R.id.nps_tserid)
        val operatorIdView: TextView = itemView.findViewById(R.id.nps_toprid)
        val showButton: Button = itemView.findViewById(R.id.npbtn_show)
    }

    /**
     * Fills every view from the record at this position; the views and the record fields pair up
     * as written, e.g. bankName goes into the amount view and serviceCode into the transaction-id
     * view.
     */
    override fun onBindViewHolder(holder: ReceiptViewHolder, position: Int) {
        val record = items[position]
        holder.amountView.text = record.bankName
        holder.tranIdView.text = record.serviceCode
        holder.tranDateView.text = record.serviceName
        holder.custIdView.text = record.refNo
        holder.statusView.text = record.remarks
        holder.messageView.text = record.extra
        holder.serviceIdView.text = record.accountNo
        holder.productIdView.text = record.cardNo
        holder.customerNameView.text = record.ifsc
        holder.serviceTypeView.text = record.txnDate
        holder.operatorIdView.text = record.status

        // The match is case-sensitive: remarks of "Success" shows the button, while "success",
        // "SUCCESS" or null hides it. Both branches set visibility because a recycled holder may
        // still carry the previous row's state.
        if (record.remarks.equals("Success", ignoreCase = false)) {
            holder.showButton.visibility = View.VISIBLE
        } else {
            holder.showButton.visibility = View.GONE
        }

        // The listener is set again on every bind so it captures this position's record rather
        // than one from an earlier bind of the same holder. The arguments follow the row's
        // pairing, so the receipt prints what the row shows under the same labels. Each of the six
        // fields must be non-null at tap time because of the !! assertions.
        holder.showButton.setOnClickListener {
            loadReceiptHtml(
                record.bankName!!,
                record.serviceCode!!,
                record.extra!!,
                record.serviceName!!,
                record.refNo!!,
                record.ifsc!!
           )
        }
    }

    /**
     * Builds one receipt page from six strings and starts loading it. Printing happens later, from
     * onPageFinished, not from this call.
     */
    private fun loadReceiptHtml(
        amount: String,
        txnId: String,
        status: String,
        txnDate: String,
        custId: String,
        serviceName: String
    ) {
        val printWebView = WebView(context!!)
        // The page-finished callback prints the loaded page and then drops the field reference,
        // since the WebView is no longer needed once the job has been handed to the print service.
        printWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                printView(view)
                webView = null
            }

            // Returning false lets the WebView itself load any navigation instead of passing it to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = false
        }

        // The six values are spliced between fixed markup fragments into table cells in the order
        // Txn No., Txn Date, Service, Cust ID/No, Status, Amount. The print-only style sets a zero
        // page margin.
        val html = "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title><style type=\"text/css\" media=\"print\">\n        @page {\n            size: auto; /* auto is the initial value */\n            margin: 0mm; /* this affects the margin in the printer settings */\n        }\n\n        html {\n            background-color: #FFFFFF;\n            margin: 0px; /* this affects the margin on the html before sending to printer */\n        }\n    </style>\n    <style type=\"text/css\">\n        .auto-style2 {\n            text-align: justify;\n        }\n\n        .auto-style4 {\n            text-align: right;\n            height: 2px;\n            margin-top: 0px;\n        }\n\n        tr {\n            border-bottom: 1px solid black;\n            border-collapse: collapse;\n        }\n\n        \u200b.newStyle1 {\n            font-family: Georgia, \"Times New Roman\", Times, serif;\n        }\n\n        .newStyle2 {\n            border-collapse: collapse;\n        }\n    </style>\n</head>\n<body onload=\"gotoHtml()\">\n    <table style=\"width: auto; margin: 0px auto auto auto; border: none; height: 100%;\">\n        <tr style=\"border: none;\">\n            <td class=\"auto-style2\" style=\"text-align:center;\">\n                <div style=\"height: 15px; width:100%;\">\n                    <h4 class=\"auto-style4\" style=\"text-align:center;\">\n                        <b><font color=\"blue\"><i>PAYMENT RECEIPT</i> </font></b>\n                    </h4>\n                </div>\n            </td>\n        </tr>\n        <tr>\n            <td>\n                <table style=\"width: 250px; padding: 3px 3px 3px 3px; border-top: none; border: 1px solid black; margin-bottom: auto; border-radius: 10px 10px; align:center;\">\n                    <tr style=\"border: none;padding:0px;\">\n                        <td class=\"newStyle2\" style=\"font-size: 12px;\">Txn No.</td>\n                        <td class=\"auto-style2\">:</td>\n                        <td id=\"txtTID\" colspan=\"2\" style=\"font-size: 12px;\">" +
                txnId +
                "</td>\n                    </tr>\n                    <tr style=\"border: 0px;\">\n                        <td class=\"newStyle2\" style=\"font-size: 12px;\">Txn Date</td>\n                        <td class=\"auto-style2\">:</td>\n                        <td id=\"txtTxDate\" style=\"font-size: 12px;\">" +
                txnDate +
                "</td>\n                    </tr>\n                    <tr style=\"border: none;padding:0px;\">\n                        <td class=\"newStyle2\" style=\"font-size: 12px;\">Service</td>\n                        <td class=\"auto-style2\">:</td>\n                        <td id=\"txtSN\" style=\"font-size: 12px;\">" +
                serviceName +
                "</td>\n                    </tr>\n                    <tr style=\"border: 0px;\">\n                        <td class=\"newStyle2\" style=\"font-size: 12px;\">Cust ID/No </td>\n                        <td class=\"auto-style2\">:</td>\n                        <td id=\"txtCustMob\" style=\"font-size: 12px;\">" +
                custId +
                "</td>\n                    </tr>\n                    <tr style=\"border: 0px;\">\n                        <td class=\"newStyle2\" style=\"font-size: 12px;\">Status</td>\n                        <td class=\"auto-style2\">:</td>\n                        <td id=\"txtStatus\" style=\"font-size: 12px;\">" +
                status +
                "</td>\n                    </tr>\n                    <tr style=\"border: 0px;\">\n                        <td class=\"newStyle2\" style=\"font-size: 12px;\">Amount</td>\n                        <td class=\"auto-style2\">:</td>\n                        <td id=\"txtAmt\" style=\"font-size: 12px;\">" +
                amount +
                "</td>\n                    </tr>\n                </table>\n            </td>\n        </tr>\n        <tr>\n            <td style=\"text-align: center\" id=\"txtFooter\">\n                <font name=\"Times new Roman\"> <span class=\"newStyle1\"></span> </font>\n            </td>\n        </tr>\n    </table>\n</body>\n</html>"

        // A null base URL and a null history URL load the string as the page content, and the end
        // of this load is what fires onPageFinished.
        printWebView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null)
        // Assigned after the load starts, so the WebView stays referenced by the adapter until the
        // callback clears it.
        webView = printWebView
    }

    /**
     * Below KitKat, both branches that need the print service are skipped and nothing is printed.
     * From Lollipop on, the WebView's own document adapter is passed to PrintManager under the job
     * name "Document" with default print attributes.
     */
    private fun printView(view: WebView) {
        val printManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            context?.getSystemService(Context.PRINT_SERVICE) as PrintManager
        } else null

        val adapter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.createPrintDocumentAdapter("Document")
        } else null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager!!.print("Document", adapter!!, PrintAttributes.Builder().build())
        }
    }

    /**
     * Inflates serlistrpt_npcustom_row without attaching it, since RecyclerView adds the row to
     * the parent itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ReceiptViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.serlistrpt_npcustom_row, parent, false)
        return ReceiptViewHolder(view)
    }

    override fun getItemCount(): Int = items.size
}
