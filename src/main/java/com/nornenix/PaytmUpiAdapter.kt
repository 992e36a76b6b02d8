/*
 * Shows a list of SummaryRow records in a RecyclerView, one row per record. onCreateViewHolder
 * inflates the row layout, and the holder looks up its seven TextViews once. onBindViewHolder then
 * fills them from the record at that position, and the item count follows the size of the list
 * given to the constructor.
 */
package com.nornenix

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.nornenix.model.SummaryRow

/**
 * The list is kept by reference, so rows reflect later changes to it only after the usual
 * RecyclerView notify calls.
 */
class PaytmUpiAdapter(
    private val mData: ArrayList<SummaryRow>,
    context: Context
) : RecyclerView.Adapter<PaytmUpiAdapter.UpiViewHolder>() {

    class UpiViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val tranIdView: TextView = itemView.findViewById(R.id.txt_trnid)
        val tranDateView: TextView = itemView.findViewById(R.id.txt_trndate)
        val custNameView: TextView = itemView.findViewById(R.id.txt_trncustname)
        val custMobileView: TextView = itemView.findViewById(R.id.txt_trncustmob)
        val custEmailView: TextView = itemView.findViewById(R.id.txt_trncustemail)
        val discountView: TextView = itemView.findViewById(R.id.txt_trndiscount)
        val statusView: TextView = itemView.findViewById(R.id.txt_trnstatus)
    }

    /**
     * Each of the seven SummaryRow fields goes to one fixed TextView, e.g. code to txt_trnid and
     * extra to txt_trnstatus.
     */
    override fun onBindViewHolder(holder: UpiViewHolder, position: Int) {
        val item = mData[position]
        holder.tranIdView.text = item.code
        holder.tranDateView.text = item.name
        holder.custNameView.text = item.type
        holder.custMobileView.text = item.value
        holder.custEmailView.text = item.label
        holder.discountView.text = item.remarks
        holder.statusView.text = item.extra
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): UpiViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.nppaytmupi_rpt_row, parent, false)
        return UpiViewHolder(view)
    }

    override fun getItemCount(): Int = mData.size
}
