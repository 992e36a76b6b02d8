/*
 * Shows the wallet transactions held in AppSession.getOperatorList as a vertical list of rows
 * built by WalletReportAdapter, with the action bar tinted from the session colour. Back returns
 * to NPWalletReport.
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

import com.nornenix.adapter.WalletReportAdapter;
import com.nornenix.model.AppSession;
import com.nornenix.model.WalletTransaction;

import java.util.ArrayList;

public final class NPWalletrptlist extends MainActivity
{
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The inherited back handling runs first, then the report screen is opened again with the
        // slide animation.
        Intent intent = new Intent(NPWalletrptlist.this, NPWalletReport.class);

        startActivity(intent);

        NPWalletrptlist.this.overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_npwalletrptlist);
        int backgroundColor = Color.parseColor(AppSession.getColour());

        ColorDrawable cd = new ColorDrawable(backgroundColor);

        ActionBar ab = this.getSupportActionBar();
        ab.setBackgroundDrawable(cd);

        RecyclerView transactionrecyclerView = this.findViewById(R.id.list_walletReport);
        // This screen loads nothing itself; it shows whatever list the session holds when it is
        // created.
        ArrayList<WalletTransaction> operatorList = AppSession.getOperatorList();
        WalletReportAdapter customWalletAdapter = new WalletReportAdapter(this, operatorList, R.layout.walletrpt_npcustom_row);

        transactionrecyclerView.setLayoutManager(new LinearLayoutManager(this));

        transactionrecyclerView.setItemAnimator(new DefaultItemAnimator());
        transactionrecyclerView.setAdapter(customWalletAdapter);
    }
}
