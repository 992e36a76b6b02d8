/*
 * Asks the server for the agent's bank list as soon as the screen is created, then shows each
 * bank's name with the same bank icon in a ReportAdapter list. The reply arrives through the
 * callback of sendSoapRequest. A non-zero STCODE shows STMSG in an error alert; a zero STCODE
 * fills the list. Back returns to NPHomePage.
 */
package com.nornenix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.adapter.ReportAdapter;
import com.nornenix.callback.JsonCallback;
import com.nornenix.model.AppSession;
import com.nornenix.model.TypeOption;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My Bank: the agent's registered banks, from NPWA_GetAgentBankList, as a list.
 */
public final class NPSelfBank extends MainActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.npactivity_reportlist);
        setTitle(R.string.my_banks);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppSession.getColour())));
        // Only REQTYPE is sent here; sendSoapRequest adds the session and access keys.
        sendSoapRequest("<REQTYPE>NPWAGABL</REQTYPE>", "NPWA_GetAgentBankList", "AppService.asmx", this, new JsonCallback() {
            @Override
            public void onJsonResponse(JSONObject jsonObject) {
                showBanks(jsonObject);
            }
        });
    }

    private void showBanks(JSONObject response) {
        try {
            // STCODE 0 means success; any other code carries its error text in STMSG.
            if (response.getInt("STCODE") != 0) {
                showAlertDialog(this, response.getString("STMSG"), R.drawable.nperror);
                return;
            }
            Object message = response.get("STMSG");
            // STMSG can be a single object or an array. A single object is wrapped in a
            // one-element array, so the loop handles both shapes.
            JSONArray banks = message instanceof JSONArray ? (JSONArray) message : new JSONArray().put(message);
            ArrayList<TypeOption> rows = new ArrayList<>();
            for (int i = 0; i < banks.length(); i++) {
                TypeOption row = new TypeOption();
                row.setLabel(banks.getJSONObject(i).getString("BKNM"));
                // The id field holds a drawable resource id, the same icon for every row.
                row.setId(R.drawable.icnp_bank);
                rows.add(row);
            }
            // The layout manager and adapter are set only after the reply arrives, so the list
            // stays empty until then.
            RecyclerView list = findViewById(R.id.other_recycler_view);
            list.setLayoutManager(new LinearLayoutManager(this));
            list.setAdapter(new ReportAdapter(this, rows));
        } catch (Exception e) {
            // A missing BKNM key or an entry that is not an object throws, which ends in the
            // generic alert with no list shown.
            e.printStackTrace();
            showAlertDialog(this, "Something goes wrong", R.drawable.nperror);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, NPHomePage.class));
        overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
    }
}
