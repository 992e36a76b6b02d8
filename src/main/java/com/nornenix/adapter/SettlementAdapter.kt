package com.nornenix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.IdRes
import com.nornenix.LayoutRes
import com.nornenix.model.WalletTransaction
import java.util.ArrayList

/**
 * One settlement per row, in itemList order. The settlement layout reuses the WalletTransaction
 * model.
 */
class SettlementAdapter(context: Context, private val itemList: ArrayList<WalletTransaction>, reportType: Int) :
    RecyclerView.Adapter<SettlementAdapter.SettlementReportViewHolder>() {

    class SettlementReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val date: TextView = itemView.findViewById(IdRes.o_date)
        val settlementId: TextView = itemView.findViewById(IdRes.txt_npsettid)
        val amount: TextView = itemView.findViewById(IdRes.o_amount)
        val accountNo: TextView = itemView.findViewById(IdRes.txt_npacno)
        val status: TextView = itemView.findViewById(IdRes.tstatus)
        val bankRef: TextView = itemView.findViewById(IdRes.txt_npbrefno)
        val transactionMode: TextView = itemView.findViewById(IdRes.txt_nptrnmode)
        val ifsc: TextView = itemView.findViewById(IdRes.txt_npifsce)
        val charge: TextView = itemView.findViewById(IdRes.txt_npcharge)
        val message: TextView = itemView.findViewById(IdRes.tstmsg)

    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: SettlementReportViewHolder, position: Int) {
        val item = itemList[position]
        // Every field is set on each bind, so a recycled row never shows text left from an earlier
        // record. A null field leaves its view empty.
        holder.amount.text = item.amount
        holder.settlementId.text = item.transactionId
        holder.date.text = item.date
        // The account-number field shows the record's mobileNo.
        holder.accountNo.text = item.mobileNo
        holder.status.text = item.status
        holder.bankRef.text = item.bankRef
        holder.transactionMode.text = item.transactionMode
        holder.ifsc.text = item.ifsc
        holder.charge.text = item.charge
        holder.message.text = item.message

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettlementReportViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // gives the row its layout params.
        val view = LayoutInflater.from(parent.context).inflate(LayoutRes.settelmentrpt_npcustom_row, parent, false)
        return SettlementReportViewHolder(view)
    }


}
