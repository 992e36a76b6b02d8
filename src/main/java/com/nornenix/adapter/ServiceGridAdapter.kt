/*
 * Shows a grid of TypeOption tiles, each with a label and an icon resource id, and sends each tap
 * to a screen chosen by matching the label against string resources. Most choices go through
 * openActivity, which starts the target screen, applies the slide transition and finishes the host
 * activity. The AEPS and Aadhaar pay tiles first ask the server for the agent's two-factor status
 * through checkAeps. openNextPage then opens the payment screen directly or goes to an
 * authentication screen first. Labels that match no resource show a "Coming Soon" toast.
 */
package com.nornenix.adapter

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
import com.nornenix.MainActivity
import com.nornenix.NPAdharpay
import com.nornenix.NPAeps
import com.nornenix.NPAepsFAAuthentication
import com.nornenix.NPAepsFundsettlemnt
import com.nornenix.NPEditeProfile
import com.nornenix.NPIPCreditCardActivity
import com.nornenix.NPOtherUtilitytransactionReport
import com.nornenix.NPReportList
import com.nornenix.NPSelfBank
import com.nornenix.NPSettingsList
import com.nornenix.NPUtilityCategory
import com.nornenix.NPUtilitytransactionReport
import com.nornenix.NPWallet
import com.nornenix.NPWalletReport
import com.nornenix.NP_PaytmUPIActivity
import com.nornenix.R
import com.nornenix.callback.JsonCallback
import com.nornenix.model.TypeOption
import org.json.JSONObject

class ServiceGridAdapter(
    private val context: Context,
    private val myDataset: ArrayList<TypeOption>
) : RecyclerView.Adapter<ServiceGridAdapter.ServiceViewHolder>() {

    private val mainActivity = MainActivity()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.np_gridview_row, parent, false)
        return ServiceViewHolder(view)
    }

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        val item = myDataset[position]

        holder.titleText.text = item.label
        holder.iconImage.setImageResource(item.id)

        holder.rowView.setOnClickListener {
            onItemClick(item)
        }
    }

    override fun getItemCount(): Int = myDataset.size

    private fun onItemClick(item: TypeOption) {

        val label = item.label
        val res = context.resources

        // Branch values are resource strings checked in order, so a label must equal the localized
        // text exactly, and the first match wins if two resources share the same text.
        when (label) {

            // Both utility tiles open NPUtilityCategory; only the pagenm extra tells them apart:
            // "Home" here and the otherutility string below.
            res.getString(R.string.utility) -> {
                openActivity(NPUtilityCategory::class.java) {
                    putExtra("pagenm", "Home")
                }
            }

            res.getString(R.string.otherutility) -> {
                openActivity(NPUtilityCategory::class.java) {
                    putExtra("pagenm", res.getString(R.string.otherutility))
                }
            }

            // Navigation happens only when the SOAP reply arrives; until then the tap has no
            // visible effect.
            res.getString(R.string.aeps) -> checkAeps {
                openNextPage(it, res.getString(R.string.aeps))
            }

            res.getString(R.string.txt_npkyc) -> openActivity(NPEditeProfile::class.java)

            res.getString(R.string.txt_npmybank) -> openActivity(NPSelfBank::class.java)

            res.getString(R.string.txt_npsettlemnet) -> openActivity(NPAepsFundsettlemnt::class.java)

            res.getString(R.string.wallet) -> openActivity(NPWallet::class.java)

            res.getString(R.string.report) -> openActivity(NPReportList::class.java)

            res.getString(R.string.walletreport) -> openActivity(NPWalletReport::class.java)

            res.getString(R.string.utilityreport) -> {
                openActivity(NPUtilitytransactionReport::class.java) {
                    putExtra("pagenm", res.getString(R.string.utilityreport))
                }
            }

            res.getString(R.string.npotherutilityreport) -> {
                openActivity(NPOtherUtilitytransactionReport::class.java) {
                    putExtra("pagenm", res.getString(R.string.npotherutilityreport))
                }
            }

            res.getString(R.string.npsettings) -> openActivity(NPSettingsList::class.java)

            res.getString(R.string.txt_npipcreditcard) -> openActivity(NPIPCreditCardActivity::class.java)

            res.getString(R.string.paytmupi) -> openActivity(NP_PaytmUPIActivity::class.java)

            res.getString(R.string.aadharpay) -> checkAeps {
                openNextPage(it, res.getString(R.string.aadharpay))
            }

            else -> Toast.makeText(context, "Coming Soon", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The optional extras lambda runs with the new Intent as its receiver before the start, so
     * callers add extras with plain putExtra calls; null adds nothing.
     */
    private fun openActivity(
        target: Class<*>,
        extras: (Intent.() -> Unit)? = null
    ) {
        val intent = Intent(context, target)
        extras?.invoke(intent)

        context.startActivity(intent)
        (context as Activity).overridePendingTransition(
            R.anim.pull_in_right,
            R.anim.push_out_left
        )
        finish()
    }

    private fun checkAeps(onSuccess: (JSONObject) -> Unit) {
        // The same status query, with OU set to 0, serves both the AEPS and Aadhaar pay tiles; the
        // page name passed to openNextPage decides the destination.
        val sendDataString = "<REQTYPE>NPWAA2FAS</REQTYPE><OU>0</OU>"

        mainActivity.sendSoapRequest(
            sendDataString,
            "NPWA_AEPSAgent2FAStatus",
            "AppService.asmx",
            context,
            object : JsonCallback {
                override fun onJsonResponse(jsonObject: JSONObject) {
                    onSuccess(jsonObject)
                }
            }
        )
    }

    private fun finish() {
        (context as Activity).finish()
    }

    // ✅ VIEW HOLDER
    class ServiceViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val titleText: TextView = row.findViewById(R.id.item_text)
        val iconImage: ImageView = row.findViewById(R.id.item_image)
        val rowView: View = row
    }

    /**
     * STCODE 0 selects by TFAS: 0 opens the payment screen directly, while 1 and 2 open
     * NPAepsFAAuthentication with Method "10" or "11". Any other TFAS value opens nothing. AANO
     * and AMNO are read before the TFAS check, so a reply missing them throws, is caught here, and
     * opens nothing, even for TFAS 0.
     */
    private fun openNextPage(jsonObject: JSONObject, pageNames: String) {
        try {
            val strReturnCode = jsonObject.getInt("STCODE")

            if (strReturnCode == 0) {
                val strTfas = jsonObject.getInt("TFAS")
                val strAAno = jsonObject.getString("AANO")
                val strAMno = jsonObject.getString("AMNO")

                when (strTfas) {

                    // The inner else returns from openNextPage itself, so a page name matching
                    // neither resource opens no screen.
                    0 -> openActivity(
                        when (pageNames) {
                            context.resources.getString(R.string.aeps) -> NPAeps::class.java
                            context.resources.getString(R.string.aadharpay) -> NPAdharpay::class.java
                            else -> return
                        }
                    ) {
                        putExtra("pagenm", "Home")
                    }

                    1 -> openActivity(NPAepsFAAuthentication::class.java) {
                        putExtra("pagenm", "Home")
                        // The requested page name travels as nextpagenm, together with the agent
                        // values from AANO and AMNO.
                        putExtra("nextpagenm", pageNames)
                        putExtra("AANO", strAAno)
                        putExtra("Mob", strAMno)
                        putExtra("Method", "10")
                    }

                    2 -> openActivity(NPAepsFAAuthentication::class.java) {
                        putExtra("pagenm", "Home")
                        putExtra("nextpagenm", pageNames)
                        putExtra("AANO", strAAno)
                        putExtra("Mob", strAMno)
                        putExtra("Method", "11")
                    }
                }

            } else {
                // On failure STMSG is read as plain text for the error dialog, unlike a success
                // reply, where other keys are read.
                val strMsg = jsonObject.getString("STMSG")
                mainActivity.showAlertDialog(context, strMsg, R.drawable.nperror)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
