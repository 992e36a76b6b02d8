/*
 * Runs the screen where the signed-in account registers a new member. On creation it binds the
 * form, fills the state spinner from a local table, and opens a progress dialog. It then chains
 * network loads: the pattern request's callback starts the group request, and the group callback
 * fills the discount and group spinners. The group callback also loads the scheme list when the
 * member level sits one below the retailer level. The register button validates the fields in a
 * fixed order and maps each spinner position back into its backing list to get ids. It then sends
 * a registration request, and on success an alert resets the form and reloads the member list.
 */
package com.privedor;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norvalia.BasePage;
import com.norvalia.GlobalVariables;
import com.norvalia.HelperLib.LoadingHelper;
import com.norvalia.adapter.StateAdapter;
import com.norvalia.callback.ItemListCallback;
import com.norvalia.callback.MemberListCallback;
import com.norvalia.callback.NewsCallback;
import com.norvalia.model.ListItem;
import com.norvalia.model.MemberEntry;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.StateItem;
import com.norvalia.network.GroupListRequest;
import com.norvalia.network.MemberListFetcher;
import com.norvalia.network.MemberRegistrationRequest;
import com.norvalia.network.PatternListRequest;
import com.norvalia.network.SchemeLoader;
import com.crashlytics.android.Crashlytics;
import com.privedor.adapter.SchemeListAdapter;
import com.privedor.adapter.SelectableListAdapter;
import com.privedor.crash.CrashReportHandler;

import java.util.ArrayList;
import java.util.Calendar;

public class Registration extends BaseActivity {

    /**
     * Form inputs read only when the register button is pressed; PAN, Aadhaar and pincode are sent
     * as typed, with no checks of their own.
     */
    private EditText firstNameField,lastNameField,firmField,emailField,mobileField,panField,aadharField,pincodeField,cityField;
    /**
     * Filled from the form on a valid submit; only schemeId starts as an empty string, and that is
     * what is sent while no scheme spinner is shown.
     */
    String firstName,lastName, mobile, email, firm, city, patternId, groupId, schemeId = "";
    SelectableListAdapter groupAdapter, discountAdapter;
    /**
     * Static, so they are shared by every instance of this screen; each onCreate points them at
     * the views of the newly inflated layout.
     */
    static Spinner discountSpinner,groupSpinner, schemeSpinner, stateSpinner;
    PatternListRequest patternRequest;
    GroupListRequest groupRequest;
    SchemeLoader schemeRequest;
    /**
     * Backing lists for the spinners; a spinner's selected position is used directly as an index
     * into the matching list, so each adapter must be built from the same list instance read at
     * submit.
     */
    ArrayList<ListItem> schemeList;
    ArrayList<ListItem> discountList, groupList;
    ArrayList<StateItem> stateList;
    TextView schemeLabel, dobView;
    ListItem selectedScheme;
    SchemeListAdapter schemeAdapter;
    StateAdapter stateAdapter;
    Button registerButton;
    /**
     * Set only by the scheme callback; it decides whether the scheme is validated, looked up and
     * sent, and whether the scheme adapter is reset after success.
     */
    boolean schemeVisible = false;
    Calendar calendar;
    String defaultDate;
    private DatePickerDialog datePickerDialog;
    /**
     * Last chosen date of birth, with month kept 1-based (1 to 12); it is shifted back to 0-based
     * whenever the picker is opened.
     */
    static int year, month, day;

    /**
     * Called after a successful registration; builds a fetcher with the column names it should
     * read and starts it with the GetMemberList method name, printing and swallowing any
     * exception.
     */
    private void loadMemberList() {
        try {
            MemberListFetcher memberListRequest = new MemberListFetcher(this,
                    new MemberListCallback() {
                        @Override
                        public void onResult(ArrayList<MemberEntry> memberItems) {

                        }
                    }, "FIRMNAME", "MEMBERNAME", "MOBILENO",
                    "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL");

            memberListRequest.fetchMemberList("GetMemberList");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Asks for the membership schemes only when a connection is available; the callback either
     * shows the scheme row or hides it, and closes the progress dialog in both cases, which ends
     * the load chain started in onCreate.
     */
    void loadSchemeList() {

        if (BasePage.isInternetAvailable(this)) {
            try {
                schemeRequest = new SchemeLoader(this, new ItemListCallback() {
                    @Override
                    public void onListLoaded(ArrayList<ListItem> schemeItems) {
                        // The status is read from the shared ResponseHandler rather than from the
                        // callback argument, so it reflects the most recently stored response; any
                        // code other than 0 hides the row and lets registration go ahead without a
                        // scheme.
                        if (ResponseHandler.getStatusCode().equalsIgnoreCase("0")) {
                            schemeList = schemeItems;

                            schemeAdapter = new SchemeListAdapter(Registration.this, R.layout.listview_raw,
                                    schemeList);
                            schemeSpinner.setAdapter(schemeAdapter);
                            schemeSpinner.setVisibility(View.VISIBLE);
                            schemeLabel.setVisibility(View.VISIBLE);
                            schemeVisible = true;
                        } else {
                            schemeSpinner.setVisibility(View.GONE);
                            schemeLabel.setVisibility(View.GONE);
                            schemeVisible = false;
                        }
                        BasePage.closeProgressDialog();
                    }
                }, "SCMID", "SCMNAME");
                schemeRequest.loadSchemes("GetMembershipSchemeList");
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } else {
            String message = getResources().getString(R.string.checkinternet);
            BasePage.showMessage(this, message, R.drawable.error);
        }
    }

    /**
     * Rebuilds the group adapter over groupList on each call; a null list leaves the spinner as it
     * was, while an empty list leaves a spinner whose selected position is -1, which the submit
     * checks reject.
     */
    public void populateGroupSpinner() {
        try {
            if (groupList != null) {
                groupAdapter = new SelectableListAdapter(
                        this, R.layout.listview_raw, groupList, false);

                groupAdapter.notifyDataSetChanged();
                groupSpinner.setAdapter(groupAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Same as the group spinner but over discountList, with true as the adapter's last argument
     * instead of false.
     */
    public void populateDiscountSpinner() {
        try {
            if (discountList != null) {
                discountAdapter = new SelectableListAdapter(
                        this, R.layout.listview_raw, discountList, true);

                discountAdapter.notifyDataSetChanged();
                discountSpinner.setAdapter(discountAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Binds the locally loaded states; it runs before any network call, so the state spinner is
     * filled even when offline.
     */
    public void populateStateSpinner() {
        try {
            if (stateList != null) {
                stateAdapter = new StateAdapter(
                        this, R.layout.listview_raw, stateList);

                stateAdapter.notifyDataSetChanged();
                stateSpinner.setAdapter(stateAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Back first closes the navigation drawer inherited from the base screen; otherwise this
     * screen finishes and HomePage is started with CLEAR_TOP, so an existing HomePage in the task
     * is reused and the screens above it are removed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
            Intent intent = new Intent(Registration.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);

        // ********* Global catch exception START here **********
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(
                    this));
        }
        // ********* Global catch exception END here **********

        final ActionBar actionBar = getSupportActionBar();
        // Assumes the theme supplies a support action bar; if getSupportActionBar returned null,
        // these calls would throw.
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.statusBarColor));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.txt_Registration) + "</font>"));

        LoadingHelper helper = new LoadingHelper(this);

        firstNameField = findViewById(R.id.fname);
        lastNameField = findViewById(R.id.lname);
        firmField = findViewById(R.id.firm);
        emailField = findViewById(R.id.email);
        mobileField = findViewById(R.id.mobile);
        panField = findViewById(R.id.pancard);
        aadharField = findViewById(R.id.aadharno);
        pincodeField = findViewById(R.id.pincode);
        cityField = findViewById(R.id.etcity);
        registerButton = findViewById(R.id.btnRegister);
        discountSpinner = findViewById(R.id.sDiscount);
        groupSpinner = findViewById(R.id.sGroup);
        schemeSpinner = findViewById(R.id.sScheme);
        schemeLabel = findViewById(R.id.txtScheme);
        stateSpinner = findViewById(R.id.sState);
        dobView = findViewById(R.id.dateofbith);

        // Levels are parsed only when both strings are non-empty; a non-numeric value raises
        // NumberFormatException, which is logged, and the global levels keep their earlier values,
        // which later choose scheme loading and the menu.
        try {
            if (!ResponseHandler.getMemberLevel().equalsIgnoreCase("")
                    && !ResponseHandler.getRetailerLevel().equalsIgnoreCase("")) {
                GlobalVariables.memberLevel = Integer.parseInt(ResponseHandler.getMemberLevel());
                GlobalVariables.retailerLevel = Integer.parseInt(ResponseHandler.getRetailerLevel());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        discountList = new ArrayList<>();
        groupList = new ArrayList<>();
        schemeList = new ArrayList<>();
        stateList = new ArrayList<>();
        // Replaces the empty list just created with states read from LoadingHelper.stateTable.
        stateList = getStateItems(Registration.this, LoadingHelper.stateTable);

        populateStateSpinner();

        // Opened before any load; it is closed by the group callback when no scheme is needed, by
        // the scheme callback otherwise, or by onPause.
        BasePage.showProgressDialog(this);
        // When either list is empty, both are fetched from the server; otherwise the existing
        // lists are bound directly.
        if ((discountList.isEmpty()) || discountList.size() <= 0
                || (groupList.isEmpty()) || groupList.size() <= 0) {

            if (BasePage.isInternetAvailable(Registration.this)) {
                try {
                    // The pattern callback ignores its items and only starts the group request, so
                    // the two loads run strictly one after the other: patterns first, then groups.
                    patternRequest = new PatternListRequest(this, new ItemListCallback() {
                        @Override
                        public void onListLoaded(final ArrayList<ListItem> patternItems) {
                            groupRequest.execute("GetGroupList");
                        }
                    }, "PATTERNID", "PATTERNNAME");
                    // Assigned before the pattern request is executed, so the field is already set
                    // when the pattern callback calls groupRequest.execute.
                    groupRequest = new GroupListRequest(Registration.this, new ItemListCallback() {
                        @Override
                        public void onListLoaded(ArrayList<ListItem> groupItems) {
                            // Lists are read from the LoadingHelper pattern and group tables with
                            // the given column keys, not from the callback argument.
                            discountList = getPatternItems(Registration.this, LoadingHelper.patternTable, "PatternID", "PatternName");
                            groupList = getGroupItems(Registration.this, LoadingHelper.groupTable, "GroupID", "GroupName");
                            populateDiscountSpinner();
                            populateGroupSpinner();
                            // Example: memberLevel 3 and retailerLevel 4 give 3 == 4 - 1, so
                            // schemes are loaded; memberLevel 4 skips them, closes the dialog, and
                            // schemeVisible stays false.
                            if (GlobalVariables.memberLevel == GlobalVariables.retailerLevel - 1) {
                                loadSchemeList();
                            } else {
                                BasePage.closeProgressDialog();
                            }
                        }
                    }, "GROUPID", "GROUPNAME");
                    patternRequest.execute("GetPatternList", 0);

                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            } else {
                String message = getResources().getString(R.string.checkinternet);
                BasePage.showMessage(this, message, R.drawable.error);
            }
        } else {
            populateDiscountSpinner();
            populateGroupSpinner();
            if (GlobalVariables.memberLevel == GlobalVariables.retailerLevel - 1) {
                loadSchemeList();
            } else {
                BasePage.closeProgressDialog();
            }
        }


        // Default date of birth is today; Calendar.MONTH is 0-based, so day 5 with Calendar.MONTH
        // 2 shows as 5/3/ followed by the year.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1; // note: zero based!
        day = calendar.get(Calendar.DAY_OF_MONTH);
        defaultDate = (day + "/" + month + "/" + year);
        dobView.setText(defaultDate);

        // The picker opens on the stored date, and month - 1 converts the 1-based field back to
        // the picker's 0-based month.
        dobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On button click show datepicker dialog

                datePickerDialog = new DatePickerDialog(Registration.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        day = dayOfMonth;
                        month = monthOfYear + 1;
                        // The listener's year parameter hides the static field, so the class name
                        // is needed to update the stored year.
                        Registration.year = year;

                        // set day of month , month and year value in the text view
                        dobView.setText(day + "/"
                                + (month) + "/"
                                + year + " ");

                    }
                }, year, month - 1, day);
                datePickerDialog.show();
            }
        });

        // The button is disabled at once so repeated taps cannot send twice; every rejecting
        // branch re-enables it. Checks run in order: firm, first name, last name, mobile present,
        // mobile length, city, date placeholder, discount, group, scheme (only when shown), state,
        // then email format.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dob = dobView.getText().toString();

                registerButton.setEnabled(false);
                if (firmField.getText().toString().length() == 0) {
                    registerButton.setEnabled(true);
                    BasePage.showMessage(Registration.this, getResources().getString(R.string.plsenterfirm), R.drawable.error);
                    firmField.requestFocus();
                } else if (firstNameField.getText().toString().length() == 0) {
                    registerButton.setEnabled(true);
                    BasePage.showMessage(Registration.this, getResources().getString(R.string.plsenterfname), R.drawable.error);
                    firstNameField.requestFocus();
                } else if (lastNameField.getText().toString().length() == 0) {
                    registerButton.setEnabled(true);
                    BasePage.showMessage(Registration.this, getResources().getString(R.string.plsenterlname), R.drawable.error);
                    lastNameField.requestFocus();
                } else if (mobileField.getText().toString().length() == 0) {
                    registerButton.setEnabled(true);
                    BasePage.showMessage(Registration.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                    mobileField.requestFocus();
                } else if (mobileField.getText().toString().length() != 10) {
                    registerButton.setEnabled(true);
                    BasePage.showMessage(Registration.this, getResources().getString(R.string.mobilelength), R.drawable.error);
                }  else if (cityField.getText().toString().length() == 0) {
                    registerButton.setEnabled(true);
                    BasePage.showMessage(Registration.this, getResources().getString(R.string.plsentercity), R.drawable.error);
                    cityField.requestFocus();
                }  else if (dob.equals("Date Of Birth")) {
                    registerButton.setEnabled(true);
                    BasePage.showMessage(Registration.this, getResources().getString(R.string.plsenterdob), R.drawable.error);
                }  else if (discountSpinner.getSelectedItemPosition() < 0) {
                    registerButton.setEnabled(true);
                    BasePage.showMessage(Registration.this, getResources().getString(R.string.plsenterdiscount), R.drawable.error);
                    discountSpinner.requestFocus();
                } else if (groupSpinner.getSelectedItemPosition() < 0) {
                    registerButton.setEnabled(true);
                    BasePage.showMessage(Registration.this, getResources().getString(R.string.plsentergroup), R.drawable.error);
                    groupSpinner.requestFocus();
                } else if (schemeVisible && schemeSpinner.getSelectedItemPosition() < 0) {
                    registerButton.setEnabled(true);
                    BasePage.showMessage(Registration.this, "Please Select Scheme", R.drawable.error);
                    schemeSpinner.requestFocus();
                } else if (stateSpinner.getSelectedItemPosition() < 0) {
                    stateSpinner.requestFocus();
                    BasePage.showMessage(Registration.this, "Please Select State", R.drawable.error);
                    registerButton.setEnabled(true);
                } else {
                    email = emailField.getText().toString();
                    // Email is optional: an empty field skips the check, while a non-empty value
                    // must pass isValidEmail or the handler returns with the button re-enabled.
                    if (email.length() > 0) {
                        Boolean result = BasePage.isValidEmail(email);
                        Log.d("result", result.toString());
                        if (!result) {
                            registerButton.setEnabled(true);
                            BasePage.showMessage(Registration.this, getResources().getString(R.string.plsenteremailformat), R.drawable.error);
                            emailField.requestFocus();
                            return;
                        }
                    }

                    firstName = firstNameField.getText().toString();
                    lastName = lastNameField.getText().toString();
                    firm = firmField.getText().toString();
                    city = cityField.getText().toString();
                    mobile = mobileField.getText().toString();

                    // Positions are safe as indexes here because each adapter was built over these
                    // same list instances and the checks above rejected negative positions.
                    ListItem discountItem = discountList.get(discountSpinner.getSelectedItemPosition());
                    patternId = discountItem.getPatternId();
                    ListItem groupItem = groupList.get(groupSpinner.getSelectedItemPosition());
                    groupId = groupItem.getGroupId();

                    StateItem stateItem = stateList.get(stateSpinner.getSelectedItemPosition());
                    int stateId = stateItem.getStateId();
                    // Without a visible scheme row, schemeId keeps its previous value, which is
                    // the empty string unless set earlier on this screen.
                    if (schemeVisible) {
                        selectedScheme = schemeList.get(schemeSpinner.getSelectedItemPosition());
                        schemeId = selectedScheme.getSchemeId();
                    }

                    try {

                        // Without a connection the request is not sent; the button is re-enabled
                        // so the user can retry.
                        if (BasePage.isInternetAvailable(Registration.this)) {
                            // Arguments are positional strings in the order the request expects;
                            // the state id is turned into text by string concatenation.
                            MemberRegistrationRequest registrationRequest = new MemberRegistrationRequest(Registration.this, new NewsCallback() {
                                @Override
                                public void onResult(String reply) {
                                    // The button is re-enabled on any reply; status 0 counts as
                                    // success and the server's message is shown in the alert.
                                    registerButton.setEnabled(true);
                                    if (ResponseHandler.getStatusCode().equals("0")) {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(Registration.this);
                                        alert.setTitle(R.string.app_name);
                                        alert.setMessage(ResponseHandler.getStatusMessage());
                                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Pressing OK returns the form to its starting
                                                // state: text cleared, date reset to today's
                                                // default, and spinners moved back to their first
                                                // items.
                                                emailField.setText("");
                                                firmField.setText("");
                                                firstNameField.setText("");
                                                lastNameField.setText("");
                                                mobileField.setText("");
                                                panField.setText("");
                                                pincodeField.setText("");
                                                cityField.setText("");
                                                dobView.setText(defaultDate);
                                                aadharField.setText("");
                                                groupSpinner.setSelection(0);
                                                discountSpinner.setSelection(0);
                                                stateSpinner.setSelection(0);
                                                firmField.requestFocus();
                                                if (schemeVisible) {
                                                    // Setting the same adapter again puts the scheme
                                                    // spinner back on its first item.
                                                    schemeSpinner.setAdapter(schemeAdapter);
                                                }

                                                dialog.dismiss();

                                                // Closes any progress dialog still showing, then
                                                // reloads the member list.
                                                BasePage.closeProgressDialog();
                                                loadMemberList();
                                            }
                                        });
                                        alert.show();
                                    } else {
                                        // On failure the server's message is shown and the form is
                                        // left filled so the user can correct it.
                                        BasePage.showMessage(Registration.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                                    }
                                }
                            }, firstName, firm, lastName, mobile, email, groupId, patternId, schemeId,
                                    panField.getText().toString(), aadharField.getText().toString(), "",
                                    stateId + "", pincodeField.getText().toString(), "", city, dob);
                            registrationRequest.execute("MemberRegistration");
                        } else {
                            String message = getResources().getString(R.string.checkinternet);
                            BasePage.showMessage(Registration.this, message, R.drawable.error);
                            registerButton.setEnabled(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }

            }
        });

    }

    /**
     * The menu depends on level: memberLevel 4 with retailerLevel 4 gets menu_rt, while any lower
     * member level gets the sign-out menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (GlobalVariables.memberLevel >= GlobalVariables.retailerLevel) {
            getMenuInflater().inflate(R.menu.menu_rt, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_signout, menu);
        }

        return true;
    }

    /**
     * Only recharge status and sign-out are handled; every item still returns true, so all
     * selections are treated as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_recharge_status:
                openRechargeStatus(this);
                break;
            case R.id.action_signout:
                signOut(this);
                break;
        }
        return true;
    }

    /**
     * Closes the progress dialog when the screen loses the foreground, so it does not stay up over
     * another screen while a load is still pending.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BasePage.closeProgressDialog();
    }
}
