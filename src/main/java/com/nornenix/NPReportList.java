/*
 * Builds a one-column list of the reports the current session grants rights for, and closes the
 * session when the user backs out. onCreate applies the session colour to the action bar, then
 * must run buildItemMap before populateList, because populateList looks each permitted code up in
 * itemsByCode. getTitles, getIconIds and getCodes return parallel eight-element arrays, so index i
 * of each describes the same report. Permitted entries are packed into the front of drawableFetch
 * and titles, and each non-zero icon slot becomes a TypeOption row for ReportAdapter.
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
import com.nornenix.model.LookupEntry;
import com.nornenix.model.TypeOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class NPReportList extends MainActivity {
    /**
     * Views found by id, so repeated findCachedView calls skip findViewById; only non-null lookups
     * are stored.
     */
    public Map<Integer, View> viewCache;
    private ArrayList<TypeOption> items;
    private LookupEntry currentItem;
    /**
     * Maps each report code to its name and icon. buildItemMap fills it and populateList reads it,
     * so it must be built first.
     */
    private HashMap<String, LookupEntry> itemsByCode;
    /**
     * Icon ids of the permitted reports, packed at the front. Slots past the permitted count stay
     * 0, and populateList skips them. Read through getDrawableFetch, which throws while the array
     * is unset.
     */
    public int[] drawableFetch;

    public NPReportList() {
        viewCache = new LinkedHashMap<>();
    }

    /**
     * Static bridge that lets the anonymous JsonCallback in onBackPressed reach the private
     * finishWithResult.
     */
    public static final void finishFromCallback(NPReportList activity) {
        activity.finishWithResult();
    }

    private final boolean containsString(String[] stringArray, String value) {
        return Arrays.asList(stringArray).contains(value);
    }

    /**
     * Returns RESULT_OK with the current session id under "Sertype", then closes the activity.
     */
    private final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("Sertype", AppSession.getSessionId());
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    private final void populateList() {
        String[] titles = getTitles();
        // A fresh array of eight zeros on each call; a zero marks a slot that no permitted report
        // filled.
        setDrawableFetch(new int[getIconIds().length]);
        int count = 0;
        // Keep only the reports the user has rights for, packed at the front of the arrays
        for (int i = 0; i < titles.length; i++) {
            // The rights are reread on each pass, and a code counts only on an exact string match.
            // Example: if the options hold only "912" and "920", slots 0 and 1 get the wallet and
            // credit card entries, and slots 2 to 7 of drawableFetch stay 0.
            String[] rights = AppSession.getOptions();
            if (containsString(rights, getCodes()[i])) {
                LookupEntry entry = (itemsByCode == null) ? null : itemsByCode.get(getCodes()[i]);
                titles[count] = entry.getName();
                getDrawableFetch()[count] = entry.getId();
                count++;
            }
        }

        items = new ArrayList<>();
        // Only slots with a non-zero icon become rows, which drops the old titles left past the
        // packed count. Each row is a new TypeOption stored through setApiClient before it is
        // added.
        for (int i = 0; i < titles.length; i++) {
            if (getDrawableFetch()[i] != 0) {
                setApiClient(new TypeOption());
                getApiClient().setLabel(titles[i]);
                getApiClient().setId(getDrawableFetch()[i]);
                items.add(getApiClient());
            }

        }

        RecyclerView.Adapter adapter = null;
        if (items != null) {
            adapter = new ReportAdapter(this, items);
        }
        ((RecyclerView) findCachedView(R.id.other_recycler_view)).setLayoutManager(new GridLayoutManager(this, 1));
        ((RecyclerView) findCachedView(R.id.other_recycler_view)).setItemAnimator(new DefaultItemAnimator());
        ((RecyclerView) findCachedView(R.id.other_recycler_view)).setAdapter(adapter);
    }

    private final void buildItemMap() {
        itemsByCode = new HashMap<>();
        String[] titles = getTitles();
        for (int i = 0; i < titles.length; i++) {
            currentItem = new LookupEntry();
            currentItem.setName(titles[i]);
            currentItem.setId(getIconIds()[i]);
            itemsByCode.put(getCodes()[i], currentItem);
        }
    }

    public final int[] getIconIds() {
        return new int[]{R.drawable.np_billreport,R.drawable.icnp_other,R.drawable.walletreport,R.drawable.icnp_creditcard,R.drawable.np_aepsrpt,R.drawable.np_settlemnetrpt,R.drawable.np_adhar,R.drawable.icnp_paytmupi};
    }

    public final String[] getCodes() {
        return new String[]{"911", "917", "912","920","913","918","919","921"};
    }

    /**
     * Looks the view up once and then serves it from viewCache. A missing id returns null, is not
     * cached, and is looked up again on the next call.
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
        // straight to NPHomePage using the pull_in_left and push_out_right transition.
        if (!AppSession.isEnabled() || "".equals(AppSession.getSessionId())) {
            super.onBackPressed();
            startActivity(new Intent(this, NPHomePage.class));
            overridePendingTransition(AnimResources.pull_in_left, AnimResources.push_out_right);
            return;
        }
        // Otherwise the screen stays open until the session-close reply arrives. The callback
        // ignores the reply's content and finishes with the result.
        sendSoapRequest("<REQTYPE>NPWASC</REQTYPE>", "NPWA_SessionClose", "AppService.asmx", this, new JsonCallback() {
            @Override
            public void onJsonResponse(JSONObject jsonObject) {
                NPReportList.finishFromCallback(NPReportList.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.npactivity_reportlist);
        int newcolor = Color.parseColor(AppSession.getColour());
        ColorDrawable colorDrawable = new ColorDrawable(newcolor);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(colorDrawable);
        // Order matters: populateList depends on the itemsByCode map built here.
        buildItemMap();
        populateList();
    }

    /**
     * Reads the eight report titles from resources and records each through a MainActivity setter.
     * Returns them in the same order as getCodes and getIconIds. Each call builds a new array, so
     * populateList can overwrite its copy in place.
     */
    public final String[] getTitles() {
        String string = getResources().getString(R.string.utilityreport);
        setDeviceName(string);
        String string2 = getResources().getString(R.string.otherutilityreport);
        setMerchantCode(string2);
        String string3 = getResources().getString(R.string.walletreport);
        setReportType(string3);
        String string4 = getResources().getString(R.string.np_creditippayrpt);
        setCallbackTag(string4);
        String string5 = getResources().getString(R.string.aepsreport);
        setPageType(string5);
        String string6 = getResources().getString(R.string.np_settlemntrpt);
        setLatitude(string6);
        String string7 = getResources().getString(R.string.np_aadharpayrpt);
        setResponseCode(string7);
        String string8 = getResources().getString(R.string.np_paytmupirpt);
        setOutletId(string8);
        return new String[]{getDeviceName(),getMerchantCode(), getReportType(), getCallbackTag(), getPageType(), getLatitude(),getResponseCode(),getOutletId()};
    }

    /**
     * Throws IllegalStateException if read before populateList has set the array.
     */
    public final int[] getDrawableFetch() {
        int[] drawableFetch = this.drawableFetch;
        if (drawableFetch != null) {
            return drawableFetch;
        }
        throw new IllegalStateException("lateinit property drawableFetch has not been initialized");
    }

    public final void setDrawableFetch(int[] drawableFetch) {
        this.drawableFetch = drawableFetch;
    }
}
