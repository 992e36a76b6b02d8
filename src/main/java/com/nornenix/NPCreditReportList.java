/*
 * Lists the transactions held in AppSession through CardReportAdapter in a vertical, animated
 * RecyclerView; Back opens NP_IPCreditcardReport with a slide animation.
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

import com.nornenix.adapter.CardReportAdapter;
import com.nornenix.model.AppSession;
import com.nornenix.model.ReportEntry;

import java.util.ArrayList;


public final class NPCreditReportList extends MainActivity {

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the credit card report screen opens.
        super.onBackPressed();
        Intent creditcardRptList = new Intent(this, NP_IPCreditcardReport.class);
        startActivity(creditcardRptList);
        overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipcreditrptlist_layout);
        // The action bar takes the session colour, and parseColor throws if that text is not a
        // colour.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(AppSession.getColour()));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(colorDrawable);
        RecyclerView paymentrptlistRecyclerView = findViewById(R.id.list_creditReport);
        // The list is read from the session once, when the screen is created.
        ArrayList<ReportEntry> paymentrptlistList = AppSession.getTransactions();
        CardReportAdapter mAdapter = new CardReportAdapter(this, paymentrptlistList);
        paymentrptlistRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        paymentrptlistRecyclerView.setItemAnimator(defaultItemAnimator);
        paymentrptlistRecyclerView.setAdapter(mAdapter);
    }
}
