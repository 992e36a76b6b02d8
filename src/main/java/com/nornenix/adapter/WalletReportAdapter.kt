/*
 * Shows wallet transactions as report rows, copying six text fields from each WalletTransaction
 * into views cached on the holder. Every bind sets all six fields, so a recycled row shows no
 * earlier item's text. The context and reportType constructor arguments are accepted but not kept.
 */
package com.nornenix.adapter

import com.nornenix.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.model.WalletTransaction
import java.util.ArrayList

class WalletReportAdapter(context: Context, private val itemList: ArrayList<WalletTransaction>, reportType: Int) :
    RecyclerView.Adapter<WalletReportAdapter.WalletReportViewHolder>() {

    class WalletReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val date: TextView = itemView.findViewById(R.id.o_date)
        val transactionId: TextView = itemView.findViewById(R.id.tranid)
        val amount: TextView = itemView.findViewById(R.id.o_amount)
        val mobileNo: TextView = itemView.findViewById(R.id.tmobno)
        val status: TextView = itemView.findViewById(R.id.tstatus)
        val bankRef: TextView = itemView.findViewById(R.id.tbrefno)

    }

    override fun getItemCount(): Int = itemList.size

    /**
     * Fields are copied as they are, with no formatting or null handling.
     */
    override fun onBindViewHolder(holder: WalletReportViewHolder, position: Int) {
        val item = itemList[position]
        holder.amount.text = item.amount
        holder.transactionId.text = item.transactionId
        holder.date.text = item.date
        holder.mobileNo.text = item.mobileNo
        holder.status.text = item.status
        holder.bankRef.text = item.bankRef

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletReportViewHolder {
        // The walletrpt layout must contain all six ids the holder looks up, or building the
        // holder fails.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.walletrpt_npcustom_row, parent, false)
        return WalletReportViewHolder(view)
    }


}
