/*
 * Shows the report rows that AppSession holds as a list of receipts built by ReceiptAdapter. It
 * makes no request of its own, so the rows must already be in AppSession when the screen opens.
 * Back leaves for NPAdharPayReport.
 */
package com.nornenix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.adapter.ReceiptAdapter;
import com.nornenix.model.AppSession;

/**
 * Lists the Aadhaar Pay report rows stored in AppSession, with printable receipts, as NPAepsrptlist
 * does for AEPS.
 */
public final class NPAadharpayrptlist extends MainActivity {

    @Override
    public void onBackPressed() {
        // After the default back handling finishes this screen, NPAdharPayReport is started again
        // and slides in from the left.
        super.onBackPressed();
        startActivity(new Intent(this, NPAdharPayReport.class));
        overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_npwalletrptlist);
        // The action bar takes the session colour; Color.parseColor throws on a string it cannot
        // parse.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppSession.getColour())));
        RecyclerView list = findViewById(R.id.list_walletReport);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setItemAnimator(new DefaultItemAnimator());
        // The mode string "aeps" is passed to ReceiptAdapter as it stands.
        list.setAdapter(new ReceiptAdapter(AppSession.getReports(), this, "aeps"));
    }
}
