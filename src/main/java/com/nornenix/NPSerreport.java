/*
 * Shows the service report rows held in AppSession in a vertical RecyclerView, and sends back
 * presses to NPUtilitytransactionReport. onCreate colours the action bar from the session colour.
 * It fills the list only when the launching intent carries "page_type"; without that extra the
 * list is left without an adapter.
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

public final class NPSerreport extends MainActivity {

    @Override
    public void onBackPressed() {
        // Back closes this screen and reopens the utility transaction report, passing the utility
        // report title as "pagenm".
        super.onBackPressed();
        Intent intent = new Intent(this, NPUtilitytransactionReport.class);
        intent.putExtra("pagenm", getResources().getString(R.string.utilityreport));
        startActivity(intent);
        overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_npserreport);
        int newcolor = Color.parseColor(AppSession.getColour());
        ColorDrawable colorDrawable = new ColorDrawable(newcolor);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(colorDrawable);
        RecyclerView recyclerView = findViewById(R.id.list_serReport);
        Intent intent = getIntent();
        // Only the presence of the extra is checked, not its value. The rows are whatever
        // AppSession.getServiceList holds at this point.
        if (intent.hasExtra("page_type")) {
            RecyclerView recyclerView1 = findViewById(R.id.list_serReport);
            ArrayList<DetailRecord> utilityTrnRep = AppSession.getServiceList();
            ReceiptAdapter2 receiptAdapter2 = new ReceiptAdapter2(utilityTrnRep, this);
            recyclerView1.setLayoutManager(new LinearLayoutManager(this));
            recyclerView1.setItemAnimator(new DefaultItemAnimator());
            recyclerView1.setAdapter(receiptAdapter2);
        }

    }
}
