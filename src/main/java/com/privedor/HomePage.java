/*
 * Home screen activity that shows the user's name and balance in the action bar, a news ticker
 * footer, a grid menu and a navigation drawer. onCreate parses the two group ids and compares them
 * to pick a branch: one loads the service list, the other loads the member list, each only once
 * per first-load flag. Both branches then build the menu. Location is read by fetchLastLocation
 * and by onLocationChanged, and both store it as strings in ResponseHandler, which onCreate and
 * onMenuItemClick check before asking for access. A grid click requests a session and access key
 * over SOAP and, on success, starts NPHomePage with those keys and the stored location.
 * balanceReceiver updates the ticker and the balance subtitle while the screen is resumed.
 */
package com.privedor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.norvalia.BasePage;
import com.norvalia.GlobalVariables;
import com.norvalia.MenuData;
import com.norvalia.HelperLib.LoadingHelper;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.callback.MemberListCallback;
import com.norvalia.callback.NewsCallback;
import com.norvalia.callback.ServiceListCallback;
import com.norvalia.callback.StatusCallback;
import com.norvalia.model.MemberEntry;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceEntry;
import com.norvalia.network.MemberListFetcher;
import com.norvalia.network.NewsFetcher;
import com.norvalia.network.ServiceListFetcher;
import com.crashlytics.android.Crashlytics;
import com.privedor.adapter.GridAdapter;
import com.privedor.callback.MenuClickListener;
import com.privedor.crash.CrashReportHandler;
import com.nornenix.NPHomePage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomePage extends BaseActivity implements StatusCallback, MenuClickListener, LocationListener {

    /**
     * Static, so balanceReceiver and every HomePage instance write to the same ticker view;
     * onCreate assigns it from the layout.
     */
    static TextView footerText;
    /**
     * Holds the balance string last read from ResponseHandler; updateBalanceTitle refreshes it
     * each time it runs.
     */
    static String balanceText;
    /**
     * Set to 21 in onCreate and passed to requestListData in both load branches.
     */
    static int listRequestCode;
    GridAdapter gridAdapter;
    GridView gridView;
    RelativeLayout rootLayout;
    /**
     * Static and assigned in onCreate; updateBalanceTitle does nothing while it is still null.
     */
    static ActionBar actionBar;
    /**
     * Filled only from a successful access-key response and forwarded as intent extras to
     * NPHomePage.
     */
    String sessionId, accessKey, accessTo;

    /**
     * Last position read from a Location, mirrored into ResponseHandler as strings.
     */
    double latitude;
    double longitude;
    double accuracy;

    /**
     * onCreate fills this with the location and storage permissions, plus POST_NOTIFICATIONS on
     * API 33 and later. onMenuItemClick replaces it with only the two location permissions.
     */
    String[] permissions;
    /**
     * Same value, 1, that onCreate passes as a literal when it asks for permissions.
     */
    int permissionRequestCode = 1;

    protected LocationManager locationManager;
    /**
     * Provider states, captured again on every fetchLastLocation call.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * A field rather than a local, so a fix found on an earlier call decides whether the GPS
     * fallback runs on the next call.
     */
    Location lastLocation;
    /**
     * Used in onCreate to create and read the service table before deciding whether to fetch
     * services from the server.
     */
    LoadingHelper dbHelper;

    // Requests a session id and access key, then opens the NovityPay home page.
    void requestAccessKey() {

        // Used here only to read the device id sent in the request.
        SessionManage manage = new SessionManage(HomePage.this);

        try {
            // Without a connection nothing is sent and no message is shown; the method just
            // returns.
            if (BasePage.isInternetAvailable(HomePage.this)) {
                String postdata;

                String deviceId = manage.getDeviceId();
                // Collapses a double dash to one, e.g. "ab--cd" becomes "ab-cd"; a null device id
                // would throw here and end in the outer catch.
                deviceId = deviceId.replace("--", "-");

                // The dialog is closed in onError, in onResponse, and also by onPause if the
                // screen leaves first.
                BasePage.showProgressDialog(HomePage.this);

                // XML request carrying the request type NWGAK, the stored mobile number, the SMS
                // password and the cleaned device id.
                postdata = "<MRREQ><REQTYPE>NWGAK</REQTYPE><MOBILENO>" + ResponseHandler.getMobileNo()
                        + "</MOBILENO><SMSPWD>" + ResponseHandler.getSmsPassword() + "</SMSPWD><DID>" + deviceId + "</DID></MRREQ>";

                // The same action name wraps the body and tags the request.
                String soapaction = "NWLA_GetAccessKey";

                // The body actually sent is whatever BasePage.buildSoapRequest returns for this
                // XML and action.
                postdata = BasePage.buildSoapRequest(postdata, soapaction);

                ANRequest.PostRequestBuilder anRequest =
                        AndroidNetworking.post("https://login.recharge-host.example/mRechargewsa/OtherService.asmx");

                // Sent as raw bytes with the SOAP 1.2 media type and high priority.
                anRequest.setContentType("application/soap+xml");
                anRequest.addByteBody(postdata.getBytes());
                anRequest.setTag(soapaction);
                anRequest.setPriority(Priority.HIGH);


                anRequest.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError anError) {

                        // Code and body are logged only for a non-zero error code; the detail is
                        // always logged.
                        if (anError.getErrorCode() != 0) {
                            Log.d("PayUMoneySDK Sample", "onError errorCode : " + anError.getErrorCode());
                            Log.d("PayUMoneySDK Sample", "onError errorBody : " + anError.getErrorBody());
                        }
                        Log.d("PayUMoneySDK Sample", "onError errorDetail : " + anError.getErrorDetail());

                        BasePage.closeProgressDialog();

                        // Every network failure shows the same generic common_error message.
                        BasePage.showMessage(HomePage.this, getResources().getString(R.string.common_error), R.drawable.error);

                    }

                    @Override
                    public void onResponse(String response) {

                        // An empty body leads to no message and no navigation.
                        if (!response.isEmpty()) {
                            try {
                                BasePage.closeProgressDialog();
                                // Cuts out the text from the first "{" to the last "}", so a JSON
                                // object inside a SOAP envelope parses on its own. With no brace,
                                // indexOf gives -1, substring throws and the catch below shows
                                // common_error.
                                JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                JSONObject jobj = jsonObject.getJSONObject("MRRESP");
                                // STCODE 0 is the only success case; any other code shows the
                                // server's STMSG as an error.
                                if (jobj.getInt("STCODE") == 0) {
                                    String message = jobj.getString("STMSG");
                                    // getString throws when a key is missing, so an incomplete
                                    // success response ends in the catch below instead of starting
                                    // NPHomePage.
                                    sessionId = jobj.getString("SESSIONID");
                                    accessKey = jobj.getString("ACCESSKEY");
                                    accessTo = jobj.getString("ACCESSTO");

                                    if (sessionId != null && accessKey != null && accessTo != null) {
                                        // Extras are the session and access keys, the app name,
                                        // the stored location strings (empty if no fix has been
                                        // stored yet), a service URL and a colour.
                                        Intent intent = new Intent(HomePage.this, NPHomePage.class);
                                        intent.putExtra("sesionkey", sessionId);
                                        intent.putExtra("app_name", HomePage.this.getResources().getString(R.string.app_name));
                                        intent.putExtra("accesskey", accessKey);
                                        intent.putExtra("Latitude", ResponseHandler.getLatitude());
                                        intent.putExtra("Longitude", ResponseHandler.getLongitude());
                                        intent.putExtra("Accuracy", ResponseHandler.getAccuracy());
                                        intent.putExtra("URL", "https://api.novitypay.com/NPWAPI/");
                                        intent.putExtra("Colour", "#17375E");
                                        // Request code 33; onActivityResult only passes results to
                                        // super, so nothing is done with what NPHomePage returns.
                                        startActivityForResult(intent, 33);
                                    } else {
                                        BasePage.showMessage(HomePage.this, "Empty Response", R.drawable.error);
                                    }

                                } else {
                                    String message = jobj.getString("STMSG");

                                    BasePage.showMessage(HomePage.this, message, R.drawable.error);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                BasePage.showMessage(HomePage.this, getResources().getString(R.string.common_error), R.drawable.error);
                            }

                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns lastLocation, which may be null or a fix kept from an earlier call. The network
     * provider is tried first, and GPS only when that gave nothing. It also registers this
     * activity for updates every 60 s or 10 m, which onDestroy removes. A SecurityException from a
     * missing permission is caught below, and the previous value is returned.
     */
    public Location fetchLastLocation() {
        try {

            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // Get status of GPS and network provider
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // When GPS is off, only the settings dialog appears and the network provider is not
            // read either, even if it is on.
            if (!gpsEnabled) {
                // GPS is not enabled. Offer to open the location settings.
                showGpsSettingsDialog();
            } else {
                // Get last known location from network provider
                if (networkEnabled) {
                    // 60000 ms minimum interval and 10 m minimum distance; later fixes reach
                    // onLocationChanged.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, this);
                    Log.d("Network", "Network");

                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        // getLastKnownLocation returns null when the provider has no cached fix;
                        // ResponseHandler then keeps its old strings.
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                            accuracy = lastLocation.getAccuracy();

                            // Stored as String.valueOf text, e.g. 12.5 becomes "12.5"; onCreate
                            // and onMenuItemClick test exactly these strings for emptiness.
                            ResponseHandler.setLongitude(String.valueOf(longitude));
                            ResponseHandler.setLatitude(String.valueOf(latitude));
                            ResponseHandler.setAccuracy(String.valueOf(accuracy));

                        }
                    }
                }

                // GPS is queried only as a fallback when the network provider produced no fix.
                if (gpsEnabled && lastLocation == null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, this);
                    Log.d("GPS Enabled", "GPS Enabled");

                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                            accuracy = lastLocation.getAccuracy();
                            ResponseHandler.setLongitude(String.valueOf(longitude));
                            ResponseHandler.setLatitude(String.valueOf(latitude));
                            ResponseHandler.setAccuracy(String.valueOf(accuracy));

                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastLocation;
    }

    /**
     * Receives "home_bal_update" broadcasts; the isNews and isBal flags are independent, so one
     * broadcast can update both ticker and balance.
     */
    private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNews = intent.getBooleanExtra("isNews", false);
            boolean isBal = intent.getBooleanExtra("isBal", false);
            if (isNews) {
                String news = intent.getStringExtra("news");
                footerText.setText(news);
            }

            if (isBal) {
                updateBalanceTitle(context);
            }

        }
    };

    /**
     * Reads the current balance and sets it as a white HTML subtitle, e.g. a bal label of
     * "Balance" and balance "150.00" give "Balance: 150.00". Any exception is only printed.
     */
    public void updateBalanceTitle(Context context) {
        try {
            if (actionBar != null) {

                balanceText = ResponseHandler.getBalance();

                String title = "<font color='#FFFFFF'>" + context.getResources().getString(R.string.bal) + ": " + balanceText + "</font>";
                actionBar.setSubtitle(Html.fromHtml(title));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        // Registered on every resume and unregistered in onPause, so broadcasts are handled only
        // while the screen is in front.
        BasePage.registerBroadcast(this, balanceReceiver, "home_bal_update");
        super.onResume();
    }

    @Override
    protected void onPause() {
        BasePage.unregisterBroadcast(this, balanceReceiver);
        // Closes any progress dialog still open, so none outlives the screen.
        BasePage.closeProgressDialog();
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);

        // The instanceof check installs the crash handler once per process instead of on every
        // onCreate.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
        }

        // The next lines use this without a null check, so the theme must provide a support action
        // bar.
        actionBar = getSupportActionBar();

        ColorDrawable colorDrawable
                = new ColorDrawable(getResources().getColor(R.color.statusBarColor));
        actionBar.setBackgroundDrawable(colorDrawable);

        String actionBarTitle = "<font color='#FFFFFF'>" + ResponseHandler.getDisplayName() + "</font>";
        balanceText = ResponseHandler.getBalance();
        actionBar.setTitle(Html.fromHtml(actionBarTitle));

        // Sets the balance subtitle right after the title, using the balance just read.
        updateBalanceTitle(this);

        BaseActivity.onNewsClick(this);

        dbHelper = new LoadingHelper(this);

        BasePage.registerBroadcast(this, balanceReceiver, "home_bal_update");
        listRequestCode = 21;
        gridView = findViewById(R.id.gridView1);

        rootLayout = findViewById(R.id.rootLayout);

        footerText = findViewById(R.id.home_foter);
        // Selected state and a single line let the ticker text scroll as a marquee when the layout
        // enables that mode.
        footerText.setSelected(true);
        footerText.setSingleLine(true);
        footerText.setText(BaseActivity.newsText);
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions omit it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }

        // Runs only when all three location strings are empty, i.e. no position is stored yet.
        // Every permission in the list, storage included, must be held to read location here.
        // After a request, onRequestPermissionsResult only calls super, so the location is read on
        // a later grid click instead.
        if (ResponseHandler.getLongitude().isEmpty() && ResponseHandler.getLatitude().isEmpty() && ResponseHandler.getAccuracy().isEmpty()) {
            if (!BasePage.hasPermissions(HomePage.this, permissions)) {
                ActivityCompat.requestPermissions(HomePage.this, permissions, 1);
            } else {
                fetchLastLocation();
            }
        }

        try {
            // Both ids must be non-empty, e.g. "5" and "3" parse to 5 and 3. A non-numeric id
            // throws, is logged to Crashlytics, shows a toast, and leaves GlobalVariables with
            // their previous values.
            if (!ResponseHandler.getMemberGroupId().equalsIgnoreCase("") && !ResponseHandler.getRetailerGroupId().equalsIgnoreCase("")) {
                GlobalVariables.memberGroupId = Integer
                        .parseInt(ResponseHandler.getMemberGroupId());
                GlobalVariables.retailerGroupId = Integer.parseInt(ResponseHandler.getRetailerGroupId());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            Toast toast = Toast.makeText(HomePage.this, getResources().getString(R.string.numberformaterror), Toast.LENGTH_LONG);
            toast.show();
        }
        try {

            // memberGroupId >= retailerGroupId picks the service-list branch, e.g. 5 and 3;
            // onCreateOptionsMenu makes the same comparison to choose its menu.
            if (GlobalVariables.memberGroupId >= GlobalVariables.retailerGroupId) {
                // The first-load flag is cleared below, so recreating this screen does not fetch
                // again.
                if (firstServiceLoad) {
                    initFirstLaunch(this);
                    // The table is created first, so the read that follows always has a table to
                    // query; the server fetch runs only when the cursor is null or has no rows.
                    dbHelper.createTable(LoadingHelper.serviceTable);
                    Cursor c = dbHelper.getData(LoadingHelper.serviceTable);
                    if (c == null || c.getCount() <= 0) {
                        // The callback here does nothing; whatever the fetch produces is handled
                        // inside ServiceListFetcher.
                        new ServiceListFetcher(this, new ServiceListCallback() {
                            @Override
                            public void onServiceList(ArrayList<ServiceEntry> arrayOfDMT) {

                            }
                        }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID", true).fetchServiceList("GetServiceList");
                    }
                    requestListData(this, listRequestCode);
                    firstServiceLoad = false;
                }

                // Menu names and icons are loaded only while the shared menu list is still null,
                // so they are built once.
                if (GlobalVariables.menuList == null) {
                    MenuData.loadMenuNames();
                    MenuData.loadMenuIcons();

                }

            } else {
                if (firstMemberLoad) {

                    initFirstLaunch(this);

                    MemberListCallback memberListCallback = new MemberListCallback() {
                        @Override
                        public void onResult(ArrayList<MemberEntry> arrayOfMember) {

                        }
                    };

                    // A failed member fetch is logged but does not stop requestListData or the
                    // clearing of the flag.
                    try {
                        MemberListFetcher memberListFetcher = new MemberListFetcher(HomePage.this, memberListCallback, "FIRMNAME", "MEMBERNAME",
                                "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE",
                                "DMRBAL");
                        memberListFetcher.fetchMemberList("GetMemberList");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }

                    requestListData(this, listRequestCode);

                    firstMemberLoad = false;

                }
                if (GlobalVariables.menuList == null) {
                    MenuData.loadMenuNames();
                    MenuData.loadMenuIcons();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // The adapter works over the shared GlobalVariables.menuList and gets rootLayout as well.
        gridAdapter = new GridAdapter(this, R.layout.gridview_row, GlobalVariables.menuList, rootLayout);
        gridAdapter.notifyDataSetChanged();
        gridView.setAdapter(gridAdapter);
        try {
            setupNavigation(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tapping the ticker fetches the news list, then opens NewsTickerActivity and closes this
        // screen.
        footerText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    // With no connection the tap does nothing.
                    if (BasePage.isInternetAvailable(HomePage.this)) {

                        NewsCallback newsCallback = new NewsCallback() {
                            @Override
                            public void onResult(String newsData) {
                                BasePage.closeProgressDialog();
                                // Success is judged by the status code that ResponseHandler holds
                                // when the callback runs; "0" means success.
                                if (ResponseHandler.getStatusCode()
                                        .equals("0")) {
                                    BaseActivity.newsText = newsData;
                                    Intent it = new Intent(HomePage.this,
                                            NewsTickerActivity.class);
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                    startActivity(it);
                                    // This screen is finished after the ticker opens, so it leaves
                                    // the back stack.
                                    HomePage.this.finish();
                                } else {
                                    try {
                                        BasePage.showMessage(HomePage.this, ResponseHandler.getStatusMessage(),
                                                R.drawable.error);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                }

                            }
                        };

                        NewsFetcher fetcher = new NewsFetcher(HomePage.this,
                                newsCallback);
                        // The dialog opens before the fetch and is closed first thing in the
                        // callback.
                        BasePage.showProgressDialog(HomePage.this);
                        fetcher.fetchNews("GetNewsList");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (GlobalVariables.memberGroupId >= GlobalVariables.retailerGroupId) {
            // The same group-id comparison as onCreate picks between the two menu resources.
            getMenuInflater().inflate(R.menu.menu_rt, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_signout, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only two items are handled; any other item is still reported as consumed by returning
        // true.
        if (id == R.id.action_recharge_status) {

            openRechargeStatus(this);
        } else if (id == R.id.action_signout) {
            signOut(HomePage.this);
        }


        return true;
    }

    @Override
    public void onMenuItemClick(int position) {

        // Without a stored position, ask for location access or read the last known location first.
        if (ResponseHandler.getLongitude().isEmpty() && ResponseHandler.getLatitude().isEmpty() && ResponseHandler.getAccuracy().isEmpty()) {
            // Replaces the permissions field with only the two location permissions, so any later
            // check of the field uses this smaller set.
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            if (!BasePage.hasPermissions(this, permissions)) {
                ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
            } else {
                fetchLastLocation();
            }
        }

        // Runs for every grid position and does not wait for the permission dialog, so the first
        // click can send empty location extras.
        requestAccessKey();

    }

    /**
     * Nothing happens on this callback.
     */
    @Override
    public void onComplete() {

    }

    @Override
    public void onStatusResult() {

        // "0" shows the status message in a dialog and calls notifySuccess; any other code shows
        // it as an error.
        if (ResponseHandler.getStatusCode().equals("0")) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                    HomePage.this);
            builder.setTitle(R.string.app_name);

            builder.setMessage(ResponseHandler.getStatusMessage());
            String positiveText = "OK";
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            BasePage.notifySuccess(HomePage.this);
            builder.show();
        } else {
            BasePage.showMessage(HomePage.this, ResponseHandler.getStatusMessage(), R.drawable.error);
        }

    }

    @Override
    protected void onDestroy() {
        // The updates fetchLastLocation asked for end with the screen.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // An open drawer is closed first; only with the drawer closed does back ask whether to
        // exit.
        DrawerLayout drawer = drawerLayout;
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                    HomePage.this);

            builder.setTitle(R.string.app_name);
            String message = "Do you want to exit?";
            builder.setMessage(message);
            builder.setNegativeButton(android.R.string.no, null);

            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The transition is set before signOut, and confirming signs out rather than
                    // just closing the screen.
                    HomePage.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

                    signOut(HomePage.this);

                }

            });
            androidx.appcompat.app.AlertDialog alert = builder.create();

            alert.show();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only calls super, so a granted location permission is not followed by a location read
        // here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stores the new position, as fetchLastLocation does.
     */
    @Override
    public void onLocationChanged(Location location) {

        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        ResponseHandler.setLatitude(String.valueOf(latitude));
        ResponseHandler.setLongitude(String.valueOf(longitude));
        ResponseHandler.setAccuracy(String.valueOf(accuracy));

    }

    /**
     * The interface default hands each location in the list to the single-location method above.
     */
    @Override
    public void onLocationChanged(List<Location> locations) {
        LocationListener.super.onLocationChanged(locations);
    }

    @Override
    public void onFlushComplete(int requestCode) {
        LocationListener.super.onFlushComplete(requestCode);
    }

    /**
     * These provider and status callbacks only call the interface defaults and add no behaviour.
     */
    @Override
    public void onProviderDisabled(String provider) {
        LocationListener.super.onProviderDisabled(provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        LocationListener.super.onProviderEnabled(provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        LocationListener.super.onStatusChanged(provider, status, extras);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Uses the framework AlertDialog, unlike the androidx dialogs elsewhere in this screen.
     * Returning from settings does not re-read the location; that happens on the next grid click
     * or onCreate while no position is stored.
     */
    public void showGpsSettingsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing the Settings button.
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location-source settings screen.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // On pressing the cancel button.
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }
}
