/*
 * Shows a settings menu in the report-list layout, holding a single refresh entry passed to
 * ReportAdapter. onCreate colours the action bar from the session colour and then builds the
 * one-row list. Back returns home at once when the session is disabled or its id is empty.
 * Otherwise it first sends a session-close request and, on the reply, finishes with RESULT_OK
 * carrying the status message and session id. Views in the layout are reached through
 * findCachedView, which caches non-null lookups by id.
 */
package com.nornenix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.adapter.ReportAdapter;
import com.nornenix.callback.JsonCallback;
import com.nornenix.model.AppSession;
import com.nornenix.model.TypeOption;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class NPSettingsList extends MainActivity {
    /**
     * Views found by id so findViewById runs once per id; null results are not stored.
     */
    public Map<Integer, View> viewCache;
    private ArrayList<TypeOption> items;

    public NPSettingsList() {
        viewCache = new LinkedHashMap<>();
    }

    /**
     * Static bridge that lets the anonymous JsonCallback in onBackPressed reach the private
     * finishWithResult.
     */
    public static final void finishFromCallback(NPSettingsList activity) {
        activity.finishWithResult();
    }

    private final void finishWithResult() {
        Intent intent = new Intent();
        // The status message and session id both go back to the caller with RESULT_OK.
        intent.putExtra("msg", getStatusMessage());
        intent.putExtra("Sertype", AppSession.getSessionId());
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    private final void populateList() {
        items = new ArrayList<>();
        // The row is built in the apiClient slot inherited from MainActivity and then added, so
        // populateList always adds exactly one entry, using the nprefresh label and icon.
        setApiClient(new TypeOption());

        getApiClient().setLabel(getResources().getString(R.string.nprefresh));
        getApiClient().setId(R.drawable.nprefresh);
        items.add(getApiClient());

        RecyclerView.Adapter adapter = null;
        if (items != null) {
            adapter = new ReportAdapter(this, items);
        }
        ((RecyclerView) findCachedView(R.id.other_recycler_view)).setLayoutManager(new GridLayoutManager(this, 1));
        ((RecyclerView) findCachedView(R.id.other_recycler_view)).setItemAnimator(new DefaultItemAnimator());
        ((RecyclerView) findCachedView(R.id.other_recycler_view)).setAdapter(adapter);
    }

    /**
     * Returns the cached view for the id, or looks it up and caches it; a missing view returns
     * null and is looked up again on the next call.
     */
    public View findCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        // If the session is disabled or its id is empty there is nothing to close, so back goes
        // straight to NPHomePage.
        if (!AppSession.isEnabled() || "".equals(AppSession.getSessionId())) {
            super.onBackPressed();
            startActivity(new Intent(this, NPHomePage.class));
            overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
            return;
        }
        // The screen stays open until the session-close reply arrives; the reply's content is
        // ignored.
        sendSoapRequest("<REQTYPE>NPWASC</REQTYPE>", "NPWA_SessionClose", "AppService.asmx", this, new JsonCallback() {
            @Override
            public void onJsonResponse(JSONObject jsonObject) {
                NPSettingsList.finishFromCallback(NPSettingsList.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.npactivity_reportlist);
        int backgroundColor = Color.parseColor(AppSession.getColour());
        ColorDrawable colorDrawable = new ColorDrawable(backgroundColor);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(colorDrawable);

        populateList();
    }

}
