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
 * One wallet transaction per row, in itemList order. It uses the same model as the settlement
 * report but shows only six of its fields.
 */
class WalletReportAdapter(context: Context, private val itemList: ArrayList<WalletTransaction>, reportType: Int) :
    RecyclerView.Adapter<WalletReportAdapter.WalletReportViewHolder>() {

    class WalletReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val date: TextView = itemView.findViewById(IdRes.o_date)
        val transactionId: TextView = itemView.findViewById(IdRes.tranid)
        val amount: TextView = itemView.findViewById(IdRes.o_amount)
        val mobileNo: TextView = itemView.findViewById(IdRes.tmobno)
        val status: TextView = itemView.findViewById(IdRes.tstatus)
        val bankRef: TextView = itemView.findViewById(IdRes.tbrefno)

    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: WalletReportViewHolder, position: Int) {
        // All six fields are set on every bind, so a recycled row carries nothing over from a
        // previous record.
        val item = itemList[position]
        holder.amount.text = item.amount
        holder.transactionId.text = item.transactionId
        holder.date.text = item.date
        holder.mobileNo.text = item.mobileNo
        holder.status.text = item.status
        holder.bankRef.text = item.bankRef

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletReportViewHolder {
        // attachToRoot is false because RecyclerView attaches the row. The parent is passed only
        // for layout params.
        val view = LayoutInflater.from(parent.context).inflate(LayoutRes.walletrpt_npcustom_row, parent, false)
        return WalletReportViewHolder(view)
    }


}
