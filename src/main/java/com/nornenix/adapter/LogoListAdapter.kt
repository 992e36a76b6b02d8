/*
 * Shows a list of DetailRecord rows, each with its ifsc text as the title and a logo image. The
 * logo comes from the first source found: a bundled drawable named "img" plus accountNo, then a
 * cached jpg under a storage base directory, and otherwise a placeholder while a SOAP request
 * fetches the logo. handleLogoResponse passes the returned base64 text to saveBase64Image. A tap
 * either hands the selection to the hosting screen in Report mode or opens NPUtilityDetails and
 * finishes the current activity, so the context must be an Activity.
 */
package com.nornenix.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.MainActivity
import com.nornenix.NPUtilityDetails
import com.nornenix.R
import com.nornenix.callback.JsonCallback
import com.nornenix.model.AppSession
import com.nornenix.model.DetailRecord
import com.squareup.picasso.Picasso
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class LogoListAdapter(
    private val context: Context,
    private val myDataset: ArrayList<DetailRecord>,
    private val pagenm: String
) : RecyclerView.Adapter<LogoListAdapter.LogoViewHolder>() {

    private var mainActivity = MainActivity()
    lateinit var extBaseDir: File
    lateinit var tempfile: File

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.np_linearlayout_row, parent, false)
        return LogoViewHolder(view)
    }

    override fun onBindViewHolder(holder: LogoViewHolder, position: Int) {

        val item = myDataset[position]

        holder.titleText.text = item.ifsc

        // ✅ STORAGE
        extBaseDir = if (mainActivity.isExternalStorageMounted()) {
            // Recomputed on every bind: the public Pictures directory when external storage is
            // mounted, otherwise the device data directory.
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        } else {
            Environment.getDataDirectory()
        }

        val imageName = "img" + item.accountNo
        val res = context.resources
        val packageName = context.packageName
        // getIdentifier returns 0 when no drawable has that name; for example, accountNo 12 looks
        // up "img12", and a miss falls through to the cached file or the network branch.
        val resId = res.getIdentifier(imageName, "drawable", packageName)

        // Cached logo path, for example service id 12 gives <base>/<appName>/12.jpg; tempfile is
        // overwritten on each bind, so it only refers to the latest row.
        tempfile = File(
            "${extBaseDir.absoluteFile}/${AppSession.appName}/${item.accountNo}.jpg"
        )

        // Branch order sets the priority: a bundled drawable beats a cached file, which beats a
        // network fetch, so a stale cached file is never shown once a drawable exists.
        when {
            resId != 0 -> {
                Picasso.get().load(resId)
                    .fit()
                    .placeholder(R.drawable.npic_imagenotavailable)
                    .error(R.drawable.npic_imagenotavailable)
                    .into(holder.logoImage)
            }

            tempfile.exists() -> {
                Picasso.get().load(tempfile)
                    .fit()
                    .placeholder(R.drawable.npic_imagenotavailable)
                    .error(R.drawable.npic_imagenotavailable)
                    .into(holder.logoImage)
            }

            else -> {
                try {
                    // Show the placeholder and fetch the logo from the server
                    Picasso.get().load(R.drawable.npic_imagenotavailable)
                        .fit()
                        .placeholder(R.drawable.npic_imagenotavailable)
                        .error(R.drawable.npic_imagenotavailable)
                        .into(holder.logoImage)

                    val sendDatString =
                        "<REQTYPE>NPWAGSLO</REQTYPE><SID>${item.accountNo}</SID>"

                    // The reply arrives later through the callback; this bind only shows the
                    // placeholder and does not wait for it.
                    mainActivity.sendSoapRequest(
                        sendDatString,
                        "NPWA_GetServiceLogo",
                        "AppService.asmx",
                        context,
                        object : JsonCallback {
                            override fun onJsonResponse(jsonObject: JSONObject) {
                                // Logo type "0" makes the saved name come from accountNo; a null
                                // accountNo throws here, inside the callback.
                                handleLogoResponse(jsonObject, item.accountNo!!, "0")
                            }
                        }
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        holder.rowView.setOnClickListener {
            onItemClick(item)
        }
    }

    override fun getItemCount(): Int = myDataset.size

    private fun onItemClick(item: DetailRecord) {
        // Report mode hands the selection back to the host, which must implement SelectionListener;
        // trnId and ifsc must be non-null or the call throws.
        if (pagenm == "Report") {
            // In report mode the hosting activity handles the selection
            val listener = context as SelectionListener
            listener.onServiceSelected(item.trnId!!, item.ifsc!!)

        } else {
            // NPUtilityDetails receives accountNo, ifsc and mobileNo under the keys serid, sernm
            // and sertpid, plus the current page name.
            val intent = Intent(context, NPUtilityDetails::class.java).apply {
                putExtra("serid", item.accountNo)
                putExtra("sernm", item.ifsc)
                putExtra("sertpid", item.mobileNo)
                putExtra("pagenm", pagenm)
            }

            // Casting the context to Activity throws ClassCastException for a non-Activity
            // context; finishing removes this screen, so Back does not return to the list.
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(
                R.anim.pull_in_right,
                R.anim.push_out_left
            )
            (context as Activity).finish()
        }
    }

    // ✅ VIEW HOLDER
    class LogoViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val logoImage: ImageView = row.findViewById(R.id.item_image)
        val titleText: TextView = row.findViewById(R.id.item_text)
        val rowView: View = row
    }

    /**
     * Only STCODE 0 is acted on, and any other code is ignored without notice. STMSG must then be
     * an object holding a LOGO string. A missing key raises a JSONException, which is caught and
     * printed.
     */
    private fun handleLogoResponse(
        jsonObject: JSONObject,
        logoNm: String,
        logotype: String
    ) {
        try {
            val strReturnCode = jsonObject.getInt("STCODE")

            if (strReturnCode == 0) {
                val strMsg = jsonObject.getJSONObject("STMSG")
                val bitmapText = strMsg.getString("LOGO")

                // The file name is "<logoNm>.jpg" when logotype is "0", otherwise
                // "<logotype>.jpg"; for example, logoNm "12" with logotype "0" gives "12.jpg".
                if (logotype == "0") {
                    mainActivity.saveBase64Image(bitmapText, "$logoNm.jpg", ".jpg")
                } else {
                    mainActivity.saveBase64Image(bitmapText, "$logotype.jpg", ".jpg")
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
