/*
 * Lists service categories as tappable rows, each with a name and an icon picked at runtime by
 * drawable name, and opens the matching service screen when a row is tapped. The page name given
 * at construction both chooses which of two service activities opens and is passed on to it. The
 * row's mobileNo is sent along as the service type. Opening a screen also finishes the current
 * one, so the context must be an Activity.
 */
package com.nornenix.adapter

import com.nornenix.R
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.AnimResources
import com.nornenix.MainActivity
import com.nornenix.NPOtherUtilityService
import com.nornenix.NPUtilityService
import com.nornenix.model.DetailRecord
import com.squareup.picasso.Picasso
import java.util.ArrayList

class UtilityListAdapter(private val context: Context, private val itemList: ArrayList<DetailRecord>, private val pagename: String) :
    RecyclerView.Adapter<UtilityListAdapter.UtilityViewHolder>() {
    class UtilityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.item_image)
        val text: TextView = itemView.findViewById(R.id.item_text)
        val row: View = itemView
    }

    init {
        // A MainActivity instance is created here; the result is not kept
        MainActivity()
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: UtilityViewHolder, position: Int) {
        val item = itemList[position]
        // Set text and image
        holder.text.text = item.customerName
        // The icon name is "img_st" plus mobileNo; for example, a mobileNo of "12" looks up the
        // drawable img_st12.
        val dynamicImage: String = "img_st" + item.mobileNo
        // getIdentifier returns 0 when no drawable of that name exists in this package, which is
        // the case the branch below tests.
        val id = context.resources.getIdentifier(dynamicImage, "drawable", context.packageName)
        // Use the matching drawable, or the not-available image when none exists
        if (id != 0) {
            val request = Picasso.get().load(id)
            // fit() scales the image to the ImageView's size, so Picasso waits until the view has
            // been measured before loading.
            request.fit()
            request.placeholder(R.drawable.npic_imagenotavailable)
            // The same not-available image serves as the placeholder and the error image, so a
            // failed decode still leaves an image in the row.
            request.error(R.drawable.npic_imagenotavailable)
            request.into(holder.image)
        } else {
            try {
                val request = Picasso.get().load(R.drawable.npic_imagenotavailable)
                request.fit()
                request.placeholder(R.drawable.npic_imagenotavailable)
                request.error(R.drawable.npic_imagenotavailable)
                request.into(holder.image)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // Set click listener for menu item
        holder.row.setOnClickListener {
            // Only an exact match with the otherutility string opens NPOtherUtilityService. Any
            // other page name opens NPUtilityService.
            var intent = if (pagename == context.resources.getString(R.string.otherutility)) Intent(
                context,
                NPOtherUtilityService::class.java
            ) else Intent(context, NPUtilityService::class.java)
            // mobileNo carries the service type here, the same value that chose the row's icon.
            intent.putExtra("sertype", item.mobileNo)
            intent.putExtra("pagenm", pagename)
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(
                AnimResources.pull_in_right,
                AnimResources.push_out_left
            )
            (context as Activity).finish()

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UtilityViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.np_linearlayout_row, parent, false)
        return UtilityViewHolder(view)
    }
}
