/*
 * Fills a simple text list from ServiceOption items, one row per item, showing only the item's
 * label in the row's desc view. The constructor's context is not used for binding.
 */
package com.nornenix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.R
import com.nornenix.model.ServiceOption

class TextListAdapter(
    context: Context,
    private val myDataset: ArrayList<ServiceOption>
) : RecyclerView.Adapter<TextListAdapter.TextViewHolder>() {

    class TextViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val descText: TextView = row.findViewById(R.id.desc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.np_listview_raw, parent, false)
        return TextViewHolder(view)
    }

    /**
     * The row keeps no click handling or other state, so rebinding only replaces the text.
     */
    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        val item = myDataset[position]
        holder.descText.text = item.label
    }

    override fun getItemCount(): Int = myDataset.size
}
