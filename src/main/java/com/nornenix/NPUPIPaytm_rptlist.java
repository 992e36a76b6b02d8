/*
 * Shows the summary rows held in AppSession in a vertical RecyclerView through PaytmUpiAdapter.
 * onCreate applies the session colour to the action bar and then binds the list built from
 * AppSession.getSummaries. Back closes this screen and reopens NPPaytmUPIReport with the
 * pull_in_left and push_out_right transition.
 */
package com.nornenix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.model.AppSession;
import com.nornenix.model.SummaryRow;

import java.util.ArrayList;

public final class NPUPIPaytm_rptlist extends MainActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, NPPaytmUPIReport.class));
        overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_npupipaytm_rptlist);
        int newcolor = Color.parseColor(AppSession.getColour());
        ColorDrawable colorDrawable = new ColorDrawable(newcolor);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(colorDrawable);
        RecyclerView recyclerView = findViewById(R.id.list_upipaytmReport);
        Intent intent = getIntent();
        // The rows are the session list as it stands when onCreate runs; this class makes no
        // request of its own to refresh them.
        ArrayList<SummaryRow> Ser_Rpt = AppSession.getSummaries();
        PaytmUpiAdapter walletReportAdapter = new PaytmUpiAdapter(Ser_Rpt, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(walletReportAdapter);


    }
}
