/*
 * Shows a list of payment records as RecyclerView rows and prints a receipt for a chosen record.
 * onCreateViewHolder inflates a row, ReceiptViewHolder caches its views, and onBindViewHolder
 * copies the record's fields into them and shows the row button only for certain status values. A
 * click runs showTransactionDetails, which picks the MATM or AEPS receipt by the report type fixed
 * at construction and builds that receipt's HTML in a fresh WebView. When the page finishes
 * loading, printWebView hands it to the system print service. The load methods and the print step
 * share the context and the webView field.
 */
package com.nornenix.adapter

import com.nornenix.R
import android.content.Context
import android.os.Build
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TableRow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.MainActivity
import com.nornenix.model.PaymentDetails

/**
 * The pagenm value decides the layout for every row and receipt. The exact string "matm" selects
 * card-based labels and the MATM receipt, and any other value, including an empty one, gets the
 * AEPS layout.
 */
class ReceiptAdapter(
    private val items: ArrayList<PaymentDetails>,
    context: Context,
    pagenm: String
) :
    RecyclerView.Adapter<ReceiptAdapter.ReceiptViewHolder>() {
    /**
     * Holds the WebView a load method creates until it has printed, then is reset to null.
     */
    private var webView: WebView? = null
    /**
     * This is nullable, but the load methods and onBindViewHolder read it with !!, so it must be
     * non-null whenever they run.
     */
    private var context: Context?
    private val reportType: String

    /**
     * Both properties are set once here and never reassigned, so one adapter never mixes MATM and
     * AEPS layouts.
     */
    init {
        // The constructor parameter has the same name as the property, so this. is needed to
        // assign the property rather than the parameter.
        this.context = context
        MainActivity()
        reportType = pagenm
    }

    /**
     * Renders an AEPS receipt, which has an Aadhaar No row and an Available Balance row, and
     * prints it after loading. Arguments fill the rows in declaration order, so the caller's
     * argument order alone decides which value appears under which label.
     */
    private fun loadAepsReceipt(
        Member: String,
        transactionID: String,
        transactionType: String,
        transactionDate: String,
        bankname: String,
        mobileno: String?,
        aadharno: String?,
        bankrefno: String?,
        status: String?,
        amount: String?,
        servicecharge: String?,
        totalamount: String?,
        humanBalance: String?
    ) {
        // Each call makes a new WebView, and the field keeps only the most recent one.
        val webView = WebView(context!!)
        // Held in the field until onPageFinished, so it is not collected while loading.
        this.webView = webView

        webView.webViewClient = object : WebViewClient() {
            // Returning false lets this WebView load any navigated URL itself instead of passing
            // it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            // Print the receipt once the page is rendered
            override fun onPageFinished(view: WebView, url: String) {
                // Loading is asynchronous, so this callback is the point where the finished page
                // is ready to hand to printWebView.
                printWebView(view)
                // This drops the only reference the adapter keeps, so the WebView can be released
                // after the print job is created.
                this@ReceiptAdapter.webView = null
            }
        }

        // The markup is built by plain concatenation. Each fixed chunk closes the previous value
        // cell and opens the next labelled row, and the argument that follows fills that row's
        // value cell. A null argument is appended as the text "null".
        var view = "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>AEPS</title><style type=\"text/css\">body {"
        view += "font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif;}.auto-style2 {text-align: justify;}.auto-style4 {text-align: right;height: 2px;margin-top: 0px;}tr {border-bottom: 1px solid black;border-collapse: collapse;}\u200b.newStyle1 {font-family: Georgia, \"Times New Roman\", Times, serif;}.newStyle2 {border-collapse: collapse;}</style></head><body ><table style=\"width: 500px; margin: 0px auto auto auto; border: none; height: 100px;\"><tr><td style=\"border-bottom: none\"><table ><tr><td class=\"auto-style2\">&nbsp;</td><td class=\"auto-style2\" id=\"baLogo\" style=\"text-align:center;\"><img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/aeps_logo.png\" style=\"height:70px;width:auto;\" /></td></tr></table></td></tr><tr><td><table style=\"width: 100%; padding: 3px 3px 3px 3px; border-top: none;margin-bottom: auto; border-radius: 10px 10px; height: 100px; align:center;\"><tr><td colspan=\"4\"><hr style=\"height:-12px\"/></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Member</td><td class=\"auto-style2\">:</td><td id=\"txtMember\" colspan=\"1\">"
        view += Member
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction ID</td><td class=\"auto-style2\">:</td><td id=\"txtTrnID\" colspan=\"1\">"
        view += transactionID
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Type</td><td class=\"auto-style2\">:</td><td id=\"txtTrnType\">"
        view += transactionType
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Date</td><td class=\"auto-style2\">:</td><td id=\"txtTrnDate\">"
        view += transactionDate
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Name</td><td class=\"auto-style2\">:</td><td id=\"txtBankName\" colspan=\"1\">"
        view += bankname
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer No</td><td class=\"auto-style2\">:</td ><td id=\"txtMobileNo\" colspan=\"1\">"
        view += mobileno
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Aadhaar No</td><td class=\"auto-style2\">:</td><td id=\"txtAadhaarNo\" colspan=\"1\">"
        view += aadharno
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Ref No</td><td class=\"auto-style2\">:</td><td id=\"txtBankRefNo\" colspan=\"1\">"
        view += bankrefno
        // Only the AEPS receipt has this Available Balance row, and humanBalance fills it.
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Available Balance</td><td class=\"auto-style2\">:</td><td id=\"txtBankRefNo\" colspan=\"1\">"
        view += humanBalance
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Status</td><td class=\"auto-style2\">:</td><td id=\"txtStatus\">"
        view += status
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Amount</td><td class=\"auto-style2\">:</td><td id=\"txtAmount\">"
        view += amount
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer Convenience Fees</td><td class=\"auto-style2\">:</td><td id=\"txtSCharge\">"
        view += servicecharge
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Total amount</td><td class=\"auto-style2\">:</td><td id=\"txtTotalAmount\">"
        view += totalamount
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr></table></td></tr><tr><td style=\"text-align: center\" id=\"txtFooter\"><font name=\"Times new Roman\"> <span class=\"newStyle1\">Thanks for your Business !</span> </font></td></tr></table></body></html>"

        // The string is loaded as HTML in UTF-8 with no base URL or history URL. The method
        // returns at once, and printing happens later from onPageFinished.
        webView.loadDataWithBaseURL(null, view, "text/HTML", "UTF-8", null)
    }

    /**
     * Follows the same flow as loadAepsReceipt, but shows a Card No row in place of Aadhaar No and
     * has no balance row, so it takes one argument fewer.
     */
    private fun loadMatmReceipt(
        Member: String,
        transactionID: String,
        transactionType: String,
        transactionDate: String,
        bankname: String,
        mobileno: String?,
        cardno: String?,
        bankrefno: String?,
        status: String?,
        amount: String?,
        servicecharge: String?,
        totalamount: String?
    ) {
        val webView = WebView(context!!)
        // Held in the field until onPageFinished, so it is not collected while loading.
        this.webView = webView

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            // Print the receipt once the page is rendered
            override fun onPageFinished(view: WebView, url: String) {
                printWebView(view)
                this@ReceiptAdapter.webView = null
            }
        }

        var view = "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>MATM</title><style type=\"text/css\">body {"
        view += "font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif;}.auto-style2 {text-align: justify;}.auto-style4 {text-align: right;height: 2px;margin-top: 0px;}tr {border-bottom: 1px solid black;border-collapse: collapse;}\u200b.newStyle1 {font-family: Georgia, \"Times New Roman\", Times, serif;}.newStyle2 {border-collapse: collapse;}</style></head><body ><table style=\"width: 500px; margin: 0px auto auto auto; border: none; height: 100px;\"><tr><td style=\"border-bottom: none\"><table ><tr><td class=\"auto-style2\">&nbsp;</td><td class=\"auto-style2\" id=\"baLogo\" style=\"text-align:center;\"><img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/aeps_logo.png\" style=\"height:70px;width:auto;\" /></td></tr></table></td></tr><tr><td><table style=\"width: 100%; padding: 3px 3px 3px 3px; border-top: none;margin-bottom: auto; border-radius: 10px 10px; height: 100px; align:center;\"><tr><td colspan=\"4\"><hr style=\"height:-12px\"/></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Member</td><td class=\"auto-style2\">:</td><td id=\"txtMember\" colspan=\"1\">"
        view += Member
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction ID</td><td class=\"auto-style2\">:</td><td id=\"txtTrnID\" colspan=\"1\">"
        view += transactionID
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Type</td><td class=\"auto-style2\">:</td><td id=\"txtTrnType\">"
        view += transactionType
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Date</td><td class=\"auto-style2\">:</td><td id=\"txtTrnDate\">"
        view += transactionDate
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Name</td><td class=\"auto-style2\">:</td><td id=\"txtBankName\" colspan=\"1\">"
        view += bankname
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer No</td><td class=\"auto-style2\">:</td ><td id=\"txtMobileNo\" colspan=\"1\">"
        view += mobileno
        // Only the label text differs from the AEPS Aadhaar row; the cell id is the same.
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Card No</td><td class=\"auto-style2\">:</td><td id=\"txtAadhaarNo\" colspan=\"1\">"
        view += cardno
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Ref No</td><td class=\"auto-style2\">:</td><td id=\"txtBankRefNo\" colspan=\"1\">"
        view += bankrefno
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Status</td><td class=\"auto-style2\">:</td><td id=\"txtStatus\">"
        view += status
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Amount</td><td class=\"auto-style2\">:</td><td id=\"txtAmount\">"
        view += amount
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer Convenience Fees</td><td class=\"auto-style2\">:</td><td id=\"txtSCharge\">"
        view += servicecharge
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Total amount</td><td class=\"auto-style2\">:</td><td id=\"txtTotalAmount\">"
        view += totalamount
        view += "</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr></table></td></tr><tr><td style=\"text-align: center\" id=\"txtFooter\"><font name=\"Times new Roman\"> <span class=\"newStyle1\">Thanks for your Business !</span> </font></td></tr></table></body></html>"

        // As in the AEPS method, this returns before the page loads, and printing is triggered
        // from onPageFinished.
        webView.loadDataWithBaseURL(null, view, "text/HTML", "UTF-8", null)
    }

    /**
     * Runs when a row's button is clicked. It does something only when cardNo is non-empty and
     * passes the StringChecks pattern; otherwise the click has no effect. Every field read with !!
     * must be non-null at this point, or the click throws a NullPointerException.
     */
    private fun showTransactionDetails(list: PaymentDetails, adapter: ReceiptAdapter, view: View) {
        if (list.cardNo!!.length > 0 && StringChecks.isMatch(list.cardNo!!, "^[0-9]$")) {
            // Adds the two values that are passed below as servicecharge (cardNo) and amount
            // (bankRef), and uses the sum as the receipt total. For example, cardNo "5" and
            // bankRef "100" give 105.0, which is passed as "105.0". A string that is not a number
            // throws NumberFormatException.
            val amount = list.cardNo!!.toDouble() + list.bankRef!!.toDouble()
            if (adapter.reportType == "matm") {
                // Arguments follow the same field-to-column mapping as onBindViewHolder: type to
                // Member, operator to transaction ID, date to type, amount to date, name to bank
                // name, code to customer number, mobileNo to card number, status to bank
                // reference, recordId to status and bankRef to amount.
                adapter.loadMatmReceipt(
                    list.type!!,
                    list.operator!!,
                    list.date!!,
                    list.amount!!,
                    list.name!!,
                    list.code!!,
                    list.mobileNo!!,
                    list.status!!,
                    list.recordId!!,
                    list.bankRef!!,
                    list.cardNo!!,
                    amount.toString()
                )
            } else {
                // Uses the same mapping as the MATM call, plus message as the available balance,
                // matching the balance column in onBindViewHolder.
                adapter.loadAepsReceipt(
                    list.type!!,
                    list.operator!!,
                    list.date!!,
                    list.amount!!,
                    list.name!!,
                    list.code!!,
                    list.mobileNo!!,
                    list.status!!,
                    list.recordId!!,
                    list.bankRef!!,
                    list.cardNo!!,
                    amount.toString(),
                    list.message!!
                )
            }
        }
    }

    /**
     * Sends the loaded page to the system print service as a job named "Document" with default
     * attributes, which opens the platform print dialog.
     */
    private fun printWebView(view: WebView) {
        var printManager: PrintManager? = null
        // PrintManager is available only from KitKat, so on older versions no print manager is
        // obtained and no print job is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager = context?.getSystemService(Context.PRINT_SERVICE) as PrintManager
        }
        // get a new print adapter instance
        var printAdapter: PrintDocumentAdapter? = null
        // The overload of createPrintDocumentAdapter that takes a name is called only from
        // Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = view.createPrintDocumentAdapter("Document")
        }
// create a print job with name and adapter instance
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Both values are asserted non-null here, which holds only when both gated blocks
            // above have run.
            printManager!!.print(
                "Document",
                printAdapter!!,
                PrintAttributes.Builder().build()
            )
        }
    }

    /**
     * Copies each PaymentDetails field into its view. Field names and view names do not line up,
     * so the pairs listed here are the mapping the receipt builders also rely on, for example
     * recordId as status and bankRef as amount.
     */
    public override fun onBindViewHolder(holder: ReceiptViewHolder, position: Int) {
        val item = items.get(position)
        holder.amountView.text = item.bankRef
        holder.transactionIdView.text = item.operator
        holder.dateView.text = item.amount
        holder.mobileNoView.text = item.code
        holder.typeView.text = item.date
        holder.balanceView.text = item.message
        holder.uidView.text = item.mobileNo
        holder.bankRefNoView.text = item.status
        holder.bankNameView.text = item.name
        holder.statusView.text = item.recordId
        // Only the "matm" case changes the label and the bank row. That is enough because
        // reportType is fixed per adapter, so a recycled holder never carries values left by a
        // different layout.
        if (reportType == "matm") {
            holder.uidLabel.text = context!!.resources.getString(R.string.card_no)
            holder.bankDetailsRow.visibility = View.GONE
        }
        // The status text is read from recordId. The button appears only for the exact,
        // case-sensitive values Success, Pending or Initiated, and a null recordId compares
        // unequal, which hides the button. The else branch is needed because a recycled holder may
        // still be VISIBLE from an earlier row.
        if (item.recordId.equals("Success") || item.recordId.equals("Pending") || item.recordId.equals(
                "Initiated"
            )
        ) {
            holder.showButton.visibility = View.VISIBLE
        } else holder.showButton.visibility = View.GONE

        // The listener is replaced on every bind, so it always captures the item this holder
        // currently shows, not one from before recycling.
        holder.showButton.setOnClickListener({ view ->
            showTransactionDetails(
                item,
                this@ReceiptAdapter,
                view
            )
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiptViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still gives the row the right layout params.
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.npaeps_row, parent, false)

// setup view holder
        val viewHolder = ReceiptViewHolder(rowView)
        return viewHolder
    }

    override fun getItemCount(): Int {
        // Counts the list object passed to the constructor, so changes to that list show only
        // after the adapter is notified.
        return items.size
    }

    /**
     * Looks up each view once when the holder is created, so binding does not repeat findViewById.
     * Every id used here must exist in the npaeps_row layout.
     */
    class ReceiptViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val transactionIdView: TextView
        val typeView: TextView
        val dateView: TextView
        val uidView: TextView
        val uidLabel: TextView
        val amountView: TextView
        val mobileNoView: TextView
        val bankRefNoView: TextView
        val bankNameView: TextView
        val statusView: TextView
        val balanceView: TextView
        val bankDetailsRow: TableRow
        val showButton: Button

        init {
            transactionIdView = row.findViewById(R.id.txt_trnid)
            typeView = row.findViewById(R.id.txt_trntype)
            dateView = row.findViewById(R.id.txt_trndate)
            uidView = row.findViewById(R.id.txt_uid)
            uidLabel = row.findViewById(R.id.lbl_uid)
            amountView = row.findViewById(R.id.txt_amt)
            mobileNoView = row.findViewById(R.id.txt_mobno)
            bankRefNoView = row.findViewById(R.id.txt_bankrefno)
            bankNameView = row.findViewById(R.id.txt_bankname)
            statusView = row.findViewById(R.id.txt_stdiscription)
            balanceView = row.findViewById(R.id.txt_abl)
            bankDetailsRow = row.findViewById(R.id.trbankdetails)
            showButton = row.findViewById(R.id.npbtn_show)
        }
    }
}
