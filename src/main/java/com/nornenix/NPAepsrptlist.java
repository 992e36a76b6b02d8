/*
 * Shows the report entries held in AppSession as a vertical, animated list and tags the adapter
 * with the page type; Back returns to the report screen.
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

import com.nornenix.adapter.ReceiptAdapter;
import com.nornenix.model.AppSession;
import com.nornenix.model.PaymentDetails;

import java.util.ArrayList;


public final class NPAepsrptlist extends MainActivity{

    @Override
    public void onBackPressed() {
        // After the default back handling, opens NPAEPSReport with a slide animation.
        super.onBackPressed();
        Intent aepsrptlist = new Intent(com.nornenix.NPAepsrptlist.this, NPAEPSReport.class);
        startActivity(aepsrptlist);
        overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_npwalletrptlist);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(AppSession.getColour()));
        DefaultItemAnimator defaultItemAnimator;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(colorDrawable);
        RecyclerView receiptRecyclerView;
        ReceiptAdapter adapter;
        // Only the exact extra "matm" picks the "matm" tag; any other value, or no extra at all,
        // gets "aeps". Calling equals on the literal keeps a missing extra from throwing.
        if ("matm".equals(getIntent().getStringExtra("page_type"))) {
            receiptRecyclerView = findViewById(R.id.list_walletReport);
            // Both branches read the same list and set up the view the same way; only the tag
            // given to the adapter differs.
            ArrayList<PaymentDetails> walletReportExtraList = AppSession.getReports();
            adapter = new ReceiptAdapter(walletReportExtraList, this, "matm");
            receiptRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            defaultItemAnimator = new DefaultItemAnimator();
            receiptRecyclerView.setItemAnimator(defaultItemAnimator);
            receiptRecyclerView.setAdapter(adapter);
        } else {
            receiptRecyclerView = findViewById(R.id.list_walletReport);
            ArrayList<PaymentDetails> walletReportExtraList = AppSession.getReports();
            adapter = new ReceiptAdapter(walletReportExtraList, this, "aeps");
            receiptRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            defaultItemAnimator = new DefaultItemAnimator();
            receiptRecyclerView.setItemAnimator(defaultItemAnimator);
            receiptRecyclerView.setAdapter(adapter);
        }
    }
}
