/*
 * Lists settlement records from AppSession.getOperatorList in a vertical RecyclerView.
 * SettlementAdapter is given the settlement row layout to draw each row. onCreate sets the layout
 * and colours the action bar from the session colour before binding the list. Back closes this
 * screen and reopens NPSettlementReport with the pull_in_left and push_out_right transition.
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

import com.nornenix.adapter.SettlementAdapter;
import com.nornenix.model.AppSession;
import com.nornenix.model.WalletTransaction;

import java.util.ArrayList;

public final class NPSettlementrptlist extends MainActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, NPSettlementReport.class));
        overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_npwalletrptlist);
        int newcolor = Color.parseColor(AppSession.getColour());
        ColorDrawable colorDrawable = new ColorDrawable(newcolor);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(colorDrawable);
        RecyclerView recyclerView = findViewById(R.id.list_walletReport);
        // The rows are whatever the session list holds when onCreate runs; this class makes no
        // request of its own.
        ArrayList<WalletTransaction> wallet = AppSession.getOperatorList();
        // The row layout id goes to SettlementAdapter as its third argument.
        int i = R.layout.settelmentrpt_npcustom_row;
        SettlementAdapter settlementAdapter = new SettlementAdapter(this, wallet, i);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(settlementAdapter);
    }
}
