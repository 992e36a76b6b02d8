/*
 * Shows each key/value pair as a checkbox row and keeps one list of the checked values that
 * outlives view recycling. Each bind restores a row's tick from that list. Each tick or untick
 * updates the list and passes the whole list to the hosting context through
 * ListResultCallback.onResult.
 */
package com.nornenix.adapter

import com.nornenix.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.model.KeyValuePair
import java.util.ArrayList

class AmountOptionAdapter(private val context: Context, private val itemList: ArrayList<KeyValuePair>, currentLayout: Int) :
    RecyclerView.Adapter<AmountOptionAdapter.CheckboxViewHolder>() {
    class CheckboxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.chkamt)
    }
    private val currentLayout:Int
    /**
     * Values of the checked rows, in the order they were ticked. Rows are matched by value, so two
     * items with equal values share one checked state.
     */
    private var amounts:ArrayList<String> = ArrayList()
    init {
        this.currentLayout=currentLayout
    }
    override fun getItemCount(): Int = itemList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckboxViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(currentLayout, parent, false)
        return CheckboxViewHolder(view)
    }

    override fun onBindViewHolder(holder: CheckboxViewHolder, position: Int) {
        var item=itemList[position]
        // For key "Gold" and value "500" the label reads "Gold" on one line and " Rs500" on the
        // next.
        holder.checkBox.text=(item.key+"\n Rs"+item.value)
        // A recycled row shows this amount's own state; the old listener is dropped first so that
        // setting it reports nothing.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = amounts.contains(item.value)
        // Set click listener for checkbox
        holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked)
                // A null value throws here because of the non-null assertion.
                amounts.add(item.value!!)
            else
                amounts.remove(item.value)
            // The context must implement ListResultCallback or this cast throws. The callback gets
            // the adapter's own list object on every change.
            var activity=(context as ListResultCallback)
            activity.onResult(amounts)
        }
    }
}
