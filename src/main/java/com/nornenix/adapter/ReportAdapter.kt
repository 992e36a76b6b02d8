/*
 * Fills a menu list where each row shows a label and an icon, and turns a tap into an action
 * chosen by comparing the row's label with string resources. Most labels start another screen,
 * play the slide-in/slide-out transition and finish the current activity, so Back does not return
 * here. The refresh label instead clears four cached tables in a local database and stays on this
 * screen. A label that matches none of the strings does nothing when tapped. The adapter reads the
 * list it was given but never changes it.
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
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.AnimResources
import com.nornenix.NPAEPSReport
import com.nornenix.NPAdharPayReport
import com.nornenix.NPOtherUtilitytransactionReport
import com.nornenix.NPPaytmUPIReport
import com.nornenix.NPReportList
import com.nornenix.NPSettingsList
import com.nornenix.NPSettlementReport
import com.nornenix.NPUtilityCategory
import com.nornenix.NPUtilitytransactionReport
import com.nornenix.NPWallet
import com.nornenix.NPWalletReport
import com.nornenix.NP_IPCreditcardReport
import com.nornenix.OperatorDbHelper
import com.nornenix.model.AppSession
import com.nornenix.model.TypeOption
import java.util.ArrayList

class ReportAdapter(private val context: Context, private val itemList: ArrayList<TypeOption>) :
    RecyclerView.Adapter<ReportAdapter.MenuViewHolder>() {
    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.item_image)
        val text: TextView = itemView.findViewById(R.id.item_text)
        /**
         * The whole row view is the tap target, not only its text or image.
         */
        val row: View = itemView
    }

    override fun getItemCount(): Int = itemList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.np_linearlayout_row, parent, false)
        return MenuViewHolder(view)
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val item = itemList[position]

        // Set text and image
        holder.text.text = item.label
        // The item's id is passed straight to setImageResource as a drawable resource id.
        holder.image.setImageResource(item.id)

        // Set click listener for menu item
        holder.row.setOnClickListener {
            // Matching compares display text with the current locale's strings, so labels in
            // itemList must come from the same resources. The first equal branch runs and the rest
            // are skipped. Every navigating branch casts context to Activity, so the adapter must
            // be built with an Activity context.
            if (item.label == context.resources.getString(R.string.utility)) {
                val intent = Intent(context, NPUtilityCategory::class.java)
                // The utility category screen is told it was opened from "Home".
                intent.putExtra("pagenm", "Home")
                // overridePendingTransition is called right after startActivity so that the slide
                // animation applies to this switch. Every navigating branch below repeats this
                // start, animate and finish order.
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(
                    AnimResources.pull_in_right,
                    AnimResources.push_out_left
                )
                (context as Activity).finish()
            } else if (item.label == context.resources.getString(R.string.wallet)) {
                val intent = Intent(context, NPWallet::class.java)
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(
                    AnimResources.pull_in_right,
                    AnimResources.push_out_left
                )
                (context as Activity).finish()
            } else if (item.label == context.resources.getString(R.string.report)) {
                val intent = Intent(context, NPReportList::class.java)
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(
                    AnimResources.pull_in_right,
                    AnimResources.push_out_left
                )
                (context as Activity).finish()
            } else if (item.label == context.resources.getString(R.string.npsettings)) {
                val intent = Intent(context, NPSettingsList::class.java)
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(
                    AnimResources.pull_in_right,
                    AnimResources.push_out_left
                )
                (context as Activity).finish()
            } else if (item.label == context.resources.getString(R.string.walletreport)) {
                val intent = Intent(context, NPWalletReport::class.java)
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(
                    AnimResources.pull_in_right,
                    AnimResources.push_out_left
                )
                (context as Activity).finish()
            } else if (item.label == context.resources.getString(R.string.utilityreport)) {
                val intent = Intent(context, NPUtilitytransactionReport::class.java)
                // This report screen gets its own label as "pagenm", the same string that selected
                // this branch.
                intent.putExtra("pagenm", context.resources.getString(R.string.utilityreport))
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(
                    AnimResources.pull_in_right,
                    AnimResources.push_out_left
                )
                (context as Activity).finish()
            } else if (item.label == context.resources.getString(R.string.np_settlemntrpt)) {
                val intent = Intent(context, NPSettlementReport::class.java)
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(
                    AnimResources.pull_in_right,
                    AnimResources.push_out_left
                )
                (context as Activity).finish()
            } else if (item.label == context.resources.getString(R.string.npotherutilityreport)) {
                val intent = Intent(context, NPOtherUtilitytransactionReport::class.java)
                // As with the utility report, the label that selected this branch is forwarded as
                // "pagenm".
                intent.putExtra("pagenm", context.resources.getString(R.string.npotherutilityreport))
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(
                    AnimResources.pull_in_right,
                    AnimResources.push_out_left
                )
                (context as Activity).finish()
            } else if (item.label == context.resources.getString(R.string.nprefresh)) {
                try {
                    // The database name is "NP" followed by AppSession.appName; for example, an
                    // appName of "Shop" gives "NPShop".
                    var db = OperatorDbHelper(
                        context, "NP" + AppSession.appName, null,
                        AppSession.retryCount
                    )
                    // The tables are cleared one at a time. If one call throws, the later tables
                    // stay untouched, the ones already cleared stay empty, and the error message
                    // replaces the success toast.
                    db.clearTable(db.serTypeTableName)
                    db.clearTable(db.operatorTableName)
                    db.clearTable(db.otherSerTypeTableName)
                    db.clearTable(db.otherSerListTableName)
                    // A duration of 1 is the value of Toast.LENGTH_LONG.
                    Toast.makeText(context, context.resources.getString(R.string.nprefresh) + "Successfully", 1)
                        .show()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Toast.makeText(context, ex.message, 1).show()
                }
            } else if (item.label == context.resources.getString(R.string.aepsreport)) {
                // This screen and the remaining report screens open with no extras.
                val intent = Intent(context, NPAEPSReport::class.java)
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(
                    AnimResources.pull_in_right,
                    AnimResources.push_out_left
                )
                (context as Activity).finish()
            } else if (item.label == context.resources.getString(R.string.np_aadharpayrpt)) {
                val intent = Intent(context, NPAdharPayReport::class.java)
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(
                    AnimResources.pull_in_right,
                    AnimResources.push_out_left
                )
                (context as Activity).finish()
            } else if (item.label == context.resources.getString(R.string.np_creditippayrpt)) {
                val intent = Intent(context, NP_IPCreditcardReport::class.java)
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(
                    AnimResources.pull_in_right,
                    AnimResources.push_out_left
                )
                (context as Activity).finish()
            } else if (item.label == context.resources.getString(R.string.np_paytmupirpt)) {
                val intent = Intent(context, NPPaytmUPIReport::class.java)
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(
                    AnimResources.pull_in_right,
                    AnimResources.push_out_left
                )
                (context as Activity).finish()
            }
        }
    }
}
