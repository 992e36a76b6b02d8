/*
 * Renders settlement report rows, copying ten text fields from each WalletTransaction into views
 * that each holder looks up once, when it is created. Each bind overwrites every field, so a
 * recycled row never keeps an earlier item's text. The context and reportType constructor
 * arguments are accepted but never stored or read.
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

/**
 * The list is only read, by position. Its size is the row count.
 */
class SettlementAdapter(context: Context, private val itemList: ArrayList<WalletTransaction>, reportType: Int) :
    RecyclerView.Adapter<SettlementAdapter.SettlementReportViewHolder>() {

    class SettlementReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val date: TextView = itemView.findViewById(R.id.o_date)
        val settlementId: TextView = itemView.findViewById(R.id.txt_npsettid)
        val amount: TextView = itemView.findViewById(R.id.o_amount)
        /**
         * Labelled as the account number, but it is filled from the transaction's mobileNo field
         * in onBindViewHolder.
         */
        val accountNo: TextView = itemView.findViewById(R.id.txt_npacno)
        val status: TextView = itemView.findViewById(R.id.tstatus)
        val bankRef: TextView = itemView.findViewById(R.id.txt_npbrefno)
        val transactionMode: TextView = itemView.findViewById(R.id.txt_nptrnmode)
        val ifsc: TextView = itemView.findViewById(R.id.txt_npifsce)
        val charge: TextView = itemView.findViewById(R.id.txt_npcharge)
        val message: TextView = itemView.findViewById(R.id.tstmsg)

    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: SettlementReportViewHolder, position: Int) {
        val item = itemList[position]
        holder.amount.text = item.amount
        holder.settlementId.text = item.transactionId
        holder.date.text = item.date
        // The account number column shows mobileNo, since WalletTransaction is shared with the
        // wallet report and has no separate account field used here.
        holder.accountNo.text = item.mobileNo
        holder.status.text = item.status
        holder.bankRef.text = item.bankRef
        holder.transactionMode.text = item.transactionMode
        holder.ifsc.text = item.ifsc
        holder.charge.text = item.charge
        holder.message.text = item.message

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettlementReportViewHolder {
        // The layout must contain every id the holder looks up. A missing one fails when the
        // holder is built, not when it is bound.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.settelmentrpt_npcustom_row, parent, false)
        return SettlementReportViewHolder(view)
    }


}
