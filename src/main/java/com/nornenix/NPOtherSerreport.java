/*
 * Shows the service records held in AppSession as a vertical, animated list, but only when the
 * opening intent carries a "page_type" extra; Back opens the utility transaction report.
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
import com.nornenix.model.DetailRecord;

import java.util.ArrayList;


public final class NPOtherSerreport extends MainActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent serreport = new Intent(com.nornenix.NPOtherSerreport.this, NPOtherUtilitytransactionReport.class);
        // Passes the page name, taken from a string resource, under the "pagenm" extra.
        serreport.putExtra("pagenm", getResources().getString(R.string.npotherutilityreport));
        startActivity(serreport);
        overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_npserreport);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(AppSession.getColour()));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(colorDrawable);
        RecyclerView receiptRecyclerView = findViewById(R.id.list_serReport);
        // Only the presence of the extra is tested, not its value; without it the list stays
        // empty, with no adapter or layout manager.
        if (getIntent().hasExtra("page_type")) {
            RecyclerView receiptRecyclerView2 = findViewById(R.id.list_serReport);
            ArrayList<DetailRecord> walletReportExtraList = AppSession.getServiceList();
            ReceiptAdapter2 mAdapter = new ReceiptAdapter2(walletReportExtraList, this);
            receiptRecyclerView2.setLayoutManager(new LinearLayoutManager(this));
            DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
            receiptRecyclerView2.setItemAnimator(defaultItemAnimator);
            receiptRecyclerView2.setAdapter(mAdapter);
        }
    }
}
