/*
 * Adapts a list of Biller objects for a Spinner or list so each row and each drop-down entry shows
 * just the Biller's name. The item count and the row text both come from the masterData list
 * passed in. The closed view and the drop-down both go through one row builder.
 */
package com.nornenix

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * Spinner/list adapter that shows only each Biller's name (the complaint reason). It reads masterData, not
 * ArrayAdapter's own empty backing list, so getItem would fail.
 */
class DescriptionAdapter(
    con: Context,
    private val layoutResId: Int,
    private val masterData: ArrayList<Biller>
) : ArrayAdapter<Biller>(con, layoutResId) {

    override fun getCount(): Int = masterData.size

    inner class TitleViewHolder {
        lateinit var txtTitle: TextView
    }

    /**
     * Inflates a fresh row from layoutResId on each call and writes masterData[position].name into
     * the view with id desc, so that layout must contain a TextView with that id.
     */
    fun createRowView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(layoutResId, parent, false)
        val holder = TitleViewHolder()
        holder.txtTitle = view.findViewById(R.id.desc)
        val bean = masterData[position]
        holder.txtTitle.text = bean.name
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return createRowView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createRowView(position, convertView, parent)
    }
}
