/*
 * Shared helpers for the screens that extend this class: they fetch news and the state list over
 * the network, read local tables back into model lists, set up the navigation drawer, fetch
 * recharge status and sign out. Network results come back through callbacks. News is broadcast
 * locally under "home_bal_update". The state list is written to the state table that getStateItems
 * later reads. Recharge lines are put into ResponseHandler before the activity's StatusCallback is
 * called. The static fields are shared by every screen, and signOut resets them.
 */
package com.privedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norvalia.AppConfig;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.GlobalVariables;
import com.norvalia.HelperLib.LoadingHelper;
import com.norvalia.ServiceUtils;
import com.norvalia.beans.TrnStatusItem;
import com.norvalia.callback.NewsCallback;
import com.norvalia.callback.StatusCallback;
import com.norvalia.model.ListItem;
import com.norvalia.model.MemberEntry;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.StateItem;
import com.norvalia.model.ServiceConfig;
import com.norvalia.network.NewsFetcher;
import com.norvalia.network.TrnStatusRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the member app's screens: the news, the first-launch lists, the navigation drawer, the
 * recharge status and sign-out.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so one value is shared by every screen in the process; signOut sets both flags back
     * to true.
     */
    public static boolean firstServiceLoad = true;
    public static boolean firstMemberLoad = true;
    /**
     * Holds the last news accepted by onNewsClick. NewsTickerActivity reads it when it opens, so
     * it shows an empty text if no news was accepted first.
     */
    public static String newsText = "";

    /**
     * Set by setupNavigation; the drawer's click listener closes it, so setupNavigation must run
     * before an entry can be tapped.
     */
    protected DrawerLayout drawerLayout;

    /** Fetches the news; the screens listening for "home_bal_update" show it. */
    public static void onNewsClick(final Activity activity) {
        new NewsFetcher(activity, new NewsCallback() {
            @Override
            public void onResult(String news) {
                // The news is kept and broadcast only when ResponseHandler's status code is "0".
                // On any other code newsText keeps its previous value and nothing is sent.
                if (ResponseHandler.getStatusCode().equals("0")) {
                    newsText = news;
                    // isNews=true marks this broadcast as news, and receivers read the text from
                    // the "news" extra.
                    Intent update = new Intent("home_bal_update");
                    update.putExtra("isNews", true);
                    update.putExtra("news", news);
                    // LocalBroadcastManager delivers only to receivers registered in this app's
                    // process.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(update);
                }
            }
        }).fetchNews("GetNewsList");
    }

    /** Prepares the local tables the first launch fills. */
    public void initFirstLaunch(Context context) {
        // A new helper is opened for the three table creations and closed right after them.
        LoadingHelper helper = new LoadingHelper(context);
        helper.createTable(LoadingHelper.serviceTable);
        helper.createTable(LoadingHelper.MEMBER_TABLE);
        helper.createTable(LoadingHelper.stateTable);
        helper.close();
    }

    /**
     * Fetches the state list that the member forms offer and stores it in the state table. The
     * request code names the request in the queue and in its error message.
     */
    public void requestListData(final Context context, int requestCode) {
        // The code, as text, goes into the queue tag and into both error messages, so failures of
        // calls with different codes can be told apart.
        final String code = String.valueOf(requestCode);
        // The SOAP body is built once and captured by getBody, which returns the same bytes on a
        // retry.
        final String body = BasePage.buildSoapRequest(ServiceUtils.getStateListXml(), "GetStateList");
        StringRequest request = new StringRequest(Request.Method.POST, ServiceConfig.getBaseUrl() + "service.asmx", response -> {
            try {
                // The JSON is cut from the first "{" to the last "}" of the response, and MRRESP
                // is taken from it. If a brace is missing, substring or the JSON parser throws,
                // and the catch below reports it.
                JSONObject root = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                // Only STCODE "0" replaces the stored states; any other code leaves the table as
                // it was and shows no message.
                if (root.getString("STCODE").equals("0")) {
                    JSONArray rows = root.getJSONArray("STMSG");
                    ArrayList<String[]> states = new ArrayList<>();
                    for (int i = 0; i < rows.length(); i++) {
                        // Each state becomes a two-element array, id first and name second.
                        states.add(new String[]{rows.getJSONObject(i).getString("STATEID"), rows.getJSONObject(i).getString("STATENAME")});
                    }
                    LoadingHelper helper = new LoadingHelper(context);
                    // The table is cleared before the insert, so the list is replaced rather than
                    // appended to; an empty STMSG array leaves the table empty.
                    helper.clearTable(LoadingHelper.stateTable);
                    helper.insertStateList(LoadingHelper.stateTable, states);
                    helper.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse or database failure ends here and shows the request code before a
                // generic error text.
                BasePage.showMessage(context, code + "  " + context.getString(R.string.error_occured), R.drawable.error);
            }
        }, error -> BasePage.showMessage(context, new BasePage().getErrorMessage(context, code, error), R.drawable.error)) {
            @Override
            public byte[] getBody() {
                return body.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/soap+xml";
            }
        };
        // DefaultRetryPolicy takes the timeout in milliseconds, the number of retries and the
        // backoff multiplier: here one retry, with the timeout unchanged on the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.SOCKET_TIMEOUT, 1, 1f));
        // The queue tag is "List_Req" plus the code, e.g. "List_Req3" for request code 3.
        AppController.getInstance().addToRequestQueue(request, "List_Req" + code);
    }

    /** The drawer's entries: the member screens that HomePage does not show as tiles. */
    public void setupNavigation(final Activity activity) {
        drawerLayout = activity.findViewById(R.id.drawer_layout);
        ListView entries = activity.findViewById(R.id.nav_list);
        // The two entries are in a fixed order, position 0 then 1, and the click listener below
        // relies on that order.
        entries.setAdapter(new ArrayAdapter<>(activity, R.layout.listview_raw,
                new String[]{activity.getString(R.string.txt_Registration), activity.getString(R.string.kyc_upload)}));
        entries.setOnItemClickListener((parent, view, position, id) -> {
            drawerLayout.closeDrawers();
            // Any position other than 0 opens New_KYCUpload, so a third entry would also open it
            // unless this choice is extended.
            activity.startActivity(new Intent(activity, position == 0 ? Registration.class : New_KYCUpload.class));
        });
    }

    /**
     * Returns each row of the table as strings in the order of the given columns, which callers
     * then index by position. getColumnIndexOrThrow throws if a named column is absent.
     */
    private ArrayList<String[]> rows(Context context, String table, String... columns) {
        ArrayList<String[]> rows = new ArrayList<>();
        Cursor cursor = new LoadingHelper(context).getData(table);
        // A null cursor gives an empty list rather than an exception.
        if (cursor == null) return rows;
        while (cursor.moveToNext()) {
            String[] row = new String[columns.length];
            for (int i = 0; i < columns.length; i++) row[i] = cursor.getString(cursor.getColumnIndexOrThrow(columns[i]));
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /** The down-line members of the last member list fetch whose firm, name, mobile or code contains the filter. */
    public ArrayList<MemberEntry> loadMembers(Context context, String filter) {
        ArrayList<MemberEntry> members = new ArrayList<>();
        // The arrays hold ID, NAME, CODE, STATUS and EMAIL at indexes 0 to 4; the ID is not
        // searched.
        for (String[] row : rows(context, LoadingHelper.MEMBER_TABLE, "ID", "NAME", "CODE", "STATUS", "EMAIL")) {
            // The four text fields are joined without separators and compared in lower case, so a
            // match can span two fields. For example, "ab" and "cd" give "abcd", which the filter
            // "bc" matches. An empty filter matches every row.
            if ((row[1] + row[2] + row[3] + row[4]).toLowerCase().contains(filter.toLowerCase())) {
                MemberEntry member = new MemberEntry();
                member.setId(row[0]);
                member.setName(row[1]);
                member.setCode(row[2]);
                member.setStatus(row[3]);
                member.setEmail(row[4]);
                members.add(member);
            }
        }
        return members;
    }

    public void hideKeyboard(Activity activity) {
        // The soft keyboard is hidden through the focused view's window token, so nothing happens
        // when no view has focus.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Lets the gallery index a picked or captured image file. */
    public void addToMediaStore(Uri uri, Context context) {
        // Only file: URIs carry a path the scanner can read; content: and other schemes are
        // skipped. The null arguments mean no MIME types and no completion callback.
        if ("file".equals(uri.getScheme())) {
            MediaScannerConnection.scanFile(context, new String[]{uri.getPath()}, null, null);
        }
    }

    /** The states stored by requestListData. */
    public ArrayList<StateItem> getStateItems(Context context, String table) {
        ArrayList<StateItem> states = new ArrayList<>();
        // Integer.parseInt throws NumberFormatException on a non-numeric StateID, and that
        // exception is not caught here.
        for (String[] row : rows(context, table, "StateID", "StateName")) states.add(new StateItem(Integer.parseInt(row[0]), row[1]));
        return states;
    }

    /**
     * Reads any id/name column pair that the caller names into ListItem objects, id into setId and
     * name into setName.
     */
    public ArrayList<ListItem> getPatternItems(Context context, String table, String idColumn, String nameColumn) {
        ArrayList<ListItem> items = new ArrayList<>();
        for (String[] row : rows(context, table, idColumn, nameColumn)) {
            ListItem item = new ListItem();
            item.setId(row[0]);
            item.setName(row[1]);
            items.add(item);
        }
        return items;
    }

    public ArrayList<ListItem> getGroupItems(Context context, String table, String idColumn, String nameColumn) {
        // Returns exactly what getPatternItems returns for the same arguments.
        return getPatternItems(context, table, idColumn, nameColumn);
    }

    /**
     * Asks for the member's recent recharges and hands their status to the screen's
     * StatusCallback: one line a recharge, or the server's message.
     */
    public void openRechargeStatus(final Activity activity) {
        // The mobile number and SMS password are read from ResponseHandler when the request is
        // made; signOut blanks both.
        new TrnStatusRequest(activity, list -> {
            // On status "0", each item becomes one line, e.g. order "A1", service "Mobile", amount
            // "10" and status "Success" give "A1  Mobile  Rs 10  Success". trim drops the last
            // newline. The joined text becomes ResponseHandler's status message; on other codes
            // that message is left as it was.
            if (ResponseHandler.getStatusCode().equals("0")) {
                StringBuilder text = new StringBuilder();
                for (TrnStatusItem item : list) {
                    text.append(item.getOrderId()).append("  ").append(item.getServiceName()).append("  Rs ")
                            .append(item.getAmount()).append("  ").append(item.getStatusMessage()).append('\n');
                }
                ResponseHandler.setStatusMessage(text.toString().trim());
            }
            // The screen is told only if it implements StatusCallback: onStatusResult first, then
            // onComplete, for any status code.
            if (activity instanceof StatusCallback) {
                ((StatusCallback) activity).onStatusResult();
                ((StatusCallback) activity).onComplete();
            }
        }, ResponseHandler.getMobileNo(), ResponseHandler.getSmsPassword(), "OPERATORNAME", "SERVICENAME", "STATUSMSG",
                "ORDERID", "TRNDATE", "", "OPERATORID", "SERVICETYPE", "AMOUNT").execute("GetTransactionStatus");
    }

    /** Forgets the signed-in member and closes the app's screens. */
    public void signOut(Activity activity) {
        // Blanks the member's credentials, name and balance, resets the shared first-load flags
        // and news, and drops the cached menu list.
        ResponseHandler.setMobileNo("");
        ResponseHandler.setSmsPassword("");
        ResponseHandler.setDisplayName("");
        ResponseHandler.setBalance("");
        firstServiceLoad = true;
        firstMemberLoad = true;
        newsText = "";
        GlobalVariables.menuList = null;
        // finishAffinity finishes this activity and the ones below it in the task that share its
        // affinity.
        activity.finishAffinity();
    }
}
