/*
 * Robolectric tests walk from the home grid's utility tiles through the category list, the biller
 * list and a biller's dynamic form, covering bill fetch, validation and payment. billers() picks
 * the activity class from the tapped intent's component, because the two tiles lead to different
 * biller screens. biller() waits until the form container has children, and fields are then found
 * by the tag "FIELD" plus the field id, spinners by "spinner" plus the id. Server replies arrive
 * asynchronously, so messages are awaited. Checks made before sending are asserted at once, after
 * resetting the dialog shadow where the absence of a dialog matters.
 */
package com.nornenix;

import static com.privedor.AppTestSupport.dialogMessage;
import static com.nornenix.NpTestSupport.backClosesTheSessionFirst;
import static com.nornenix.NpTestSupport.labels;
import static com.nornenix.NpTestSupport.open;
import static com.nornenix.NpTestSupport.rows;
import static com.nornenix.NpTestSupport.tap;
import static com.privedor.AppTestSupport.awaitUntil;
import static com.privedor.AppTestSupport.servicesIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.model.AppSession;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilityPaymentTest {
    private static final String AGENT = "9876543210";
    private static final String LOW_BALANCE_AGENT = "9876543211";

    /** From NPHomePage's tile (0 Utility, 1 Other Utility) to the billers of the first type. */
    private static MainActivity billers(String mobile, int tile) throws Exception {
        NPHomePage home = NPHomePageTest.openGrid(servicesIntent(mobile));
        Intent categories = tap(home, rows(home).get(tile));
        NPUtilityCategory category = open(NPUtilityCategory.class, categories);
        Intent billers = tap(category, rows(category, R.id.categorylistrv).get(0));
        // Both tiles share the category screen, but the biller activity differs. open() needs the
        // exact class, so the class is chosen by the component name.
        if (billers.getComponent().getClassName().endsWith("NPOtherUtilityService")) return open(NPOtherUtilityService.class, billers);
        return open(NPUtilityService.class, billers);
    }

    private static NPUtilityDetails biller(String mobile, int row) throws Exception {
        // Always the first tile (Utility) and its first service type; row selects the biller.
        MainActivity billers = billers(mobile, 0);
        NPUtilityDetails details = open(NPUtilityDetails.class, tap(billers, rows(billers, R.id.categorylistrv).get(row)));
        LinearLayout form = details.findViewById(R.id.detail_container);
        // The form is built only after its field definitions arrive, so the wait is for the first
        // child view.
        awaitUntil(() -> form.getChildCount() > 0);
        return details;
    }

    private static EditText field(NPUtilityDetails details, String id) {
        // The tag is "FIELD" plus the given id. Passing "FIELDPIN" therefore looks up the tag
        // "FIELDFIELDPIN".
        return ((LinearLayout) details.findViewById(R.id.detail_container)).findViewWithTag("FIELD" + id);
    }

    @Test
    public void utilityListsServiceTypesAndTheirBillersAndSearches() throws Exception {
        NPHomePage home = NPHomePageTest.openGrid(servicesIntent(AGENT));
        NPUtilityCategory category = open(NPUtilityCategory.class, tap(home, rows(home).get(0)));
        assertEquals(Arrays.asList("Electricity", "Gas"), labels(rows(category, R.id.categorylistrv)));

        Intent electricity = tap(category, rows(category, R.id.categorylistrv).get(0));
        // The service type code is carried to the biller screen as the "sertype" extra.
        assertEquals("15", electricity.getStringExtra("sertype"));
        NPUtilityService billers = open(NPUtilityService.class, electricity);
        assertEquals(Arrays.asList("City Power Ltd", "State Electricity Board"), labels(rows(billers, R.id.categorylistrv)));

        // A fresh instance is opened for the search. onCreateOptionsMenu on a bare MenuBuilder
        // yields the search action view without a toolbar, and setQuery with submit true filters
        // the list to the one matching biller.
        NPUtilityService again = open(NPUtilityService.class, electricity);
        MenuBuilder menu = new MenuBuilder(again);
        again.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("State", true);
        assertEquals(Arrays.asList("State Electricity Board"), labels(rows(again, R.id.categorylistrv)));
    }

    @Test
    public void aFetchedBillIsShownAndPaid() throws Exception {
        NPUtilityDetails details = biller(AGENT, 0);
        // The first biller supports bill fetch, so its verify button is visible.
        assertEquals(View.VISIBLE, details.findViewById(R.id.npverify_btn).getVisibility());
        field(details, "1").setText("1234567890");
        details.findViewById(R.id.npverify_btn).performClick();
        awaitUntil(() -> String.valueOf(dialogMessage()).contains("BAMT : 845.50"));
        assertTrue(dialogMessage().contains("Customer Name : Meera Shah"));
        // The fetched bill amount is copied into field 2, the amount to be paid.
        assertEquals("845.50", field(details, "2").getText().toString());

        details.findViewById(R.id.nprecharge_btn).performClick();
        awaitUntil(() -> String.valueOf(dialogMessage()).startsWith("Payment of Rs 845.50 to City Power Ltd successful. Transaction No: UB"));

        // Fetching the same customer number again after payment gets an "already paid" reply
        // naming the bill.
        field(details, "1").setText("1234567890");
        details.findViewById(R.id.npverify_btn).performClick();
        awaitUntil(() -> "Bill CP-88231 is already paid".equals(dialogMessage()));
    }

    @Test
    public void theTickedAmountOptionsAreSummedAndPaidAndARecycledRowShowsItsOwnTick() throws Exception {
        NPUtilityDetails details = biller(AGENT, 0);
        field(details, "1").setText("5550001111");
        details.findViewById(R.id.npverify_btn).performClick();
        // This customer number returns a bill dialog with amount options instead of a plain
        // message. The wait is for that dialog's checkbox list to exist.
        awaitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rvchekbox) != null);
        Dialog bill = ShadowDialog.getLatestDialog();
        // a fee that is not yet a number adds nothing
        ((EditText) bill.findViewById(R.id.etamountccf)).setText(".");
        assertEquals("1200.0", ((TextView) bill.findViewById(R.id.tvamountafterccf)).getText().toString());
        RecyclerView options = bill.findViewById(R.id.rvchekbox);
        // A single holder is bound to position 0 and ticked, then rebound to position 1. The tick
        // must clear, or a recycled row would show another option's state.
        RecyclerView.ViewHolder row = options.getAdapter().onCreateViewHolder(options, 0);
        options.getAdapter().onBindViewHolder(row, 0);
        CheckBox tick = row.itemView.findViewById(R.id.chkamt);
        tick.setChecked(true);
        options.getAdapter().onBindViewHolder(row, 1);
        assertFalse(tick.isChecked());
        tick.setChecked(true);
        // With positions 0 and 1 ticked, the total field holds their sum, 1700.0.
        assertEquals("1700.0", ((EditText) bill.findViewById(R.id.tvtotalamount)).getText().toString());

        bill.findViewById(R.id.button4).performClick();
        // Paying asks for confirmation. The payment message formats the amount with two decimals,
        // 1700.00.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitUntil(() -> String.valueOf(dialogMessage()).startsWith("Payment of Rs 1700.00 to City Power Ltd successful."));
    }

    @Test
    public void backWithAnOpenSessionWaitsForItsClose() throws Exception {
        NPHomePage home = NPHomePageTest.openGrid(servicesIntent(AGENT));
        // Checked on the category screen and on both tiles' biller lists.
        backClosesTheSessionFirst(open(NPUtilityCategory.class, tap(home, rows(home).get(0))));
        backClosesTheSessionFirst(billers(AGENT, 0));
        backClosesTheSessionFirst(billers(AGENT, 1));
    }

    @Test
    public void anUnknownCustomerNumberIsRefused() throws Exception {
        NPUtilityDetails details = biller(AGENT, 0);
        field(details, "1").setText("9999999999");
        details.findViewById(R.id.npverify_btn).performClick();
        awaitUntil(() -> "No bill found for 9999999999".equals(dialogMessage()));
    }

    @Test
    public void aTypedAmountWithAMasterListChoiceIsPaid() throws Exception {
        NPUtilityDetails details = biller(AGENT, 1);
        Spinner division = ((LinearLayout) details.findViewById(R.id.detail_container)).findViewWithTag("spinner4");
        Spinner connection = ((LinearLayout) details.findViewById(R.id.detail_container)).findViewWithTag("spinner18");
        // each list reaches its own spinner
        awaitUntil(() -> division.getCount() == 3 && connection.getCount() == 4);
        field(details, "3").setText("AC1001");
        division.setSelection(2);
        connection.setSelection(1);
        // The typed amount 300 is paid and reported as 300.00.
        field(details, "5").setText("300");
        details.findViewById(R.id.nprecharge_btn).performClick();
        awaitUntil(() -> String.valueOf(dialogMessage()).startsWith("Payment of Rs 300.00 to State Electricity Board successful."));
    }

    @Test
    public void anAmountFieldBeforeAChoiceAndAFieldWithAPinIdAreBoundAndVerified() throws Exception {
        NPHomePage home = NPHomePageTest.openGrid(servicesIntent(AGENT));
        NPUtilityCategory category = open(NPUtilityCategory.class, tap(home, rows(home).get(0)));
        // Category row 1 is Gas, whose first biller places the amount field before a choice.
        MainActivity gas = open(NPUtilityService.class, tap(category, rows(category, R.id.categorylistrv).get(1)));
        NPUtilityDetails details = open(NPUtilityDetails.class, tap(gas, rows(gas, R.id.categorylistrv).get(0)));
        LinearLayout form = details.findViewById(R.id.detail_container);
        awaitUntil(() -> form.getChildCount() > 0);
        Spinner connection = form.findViewWithTag("spinner18");
        awaitUntil(() -> connection.getCount() == 4);
        // verify first: the amount field waits for the bill
        assertEquals(View.GONE, field(details, "7").getVisibility());
        field(details, "6").setText("7700112233");
        // The PIN field's tag is "FIELDFIELDPIN", built from the id "FIELDPIN".
        field(details, "FIELDPIN").setText("560001");
        details.findViewById(R.id.npverify_btn).performClick();
        awaitUntil(() -> String.valueOf(dialogMessage()).contains("BAMT : 632.00"));
        assertEquals("632.00", field(details, "7").getText().toString());
        assertEquals(View.VISIBLE, field(details, "7").getVisibility());
    }

    @Test
    public void aBillOverTheBalanceIsRefused() throws Exception {
        NPUtilityDetails details = biller(LOW_BALANCE_AGENT, 0);
        field(details, "1").setText("5550002222");
        details.findViewById(R.id.npverify_btn).performClick();
        // Waits for the fetched 950.00 to appear in the amount field, rather than for a dialog.
        // The payment is then refused for this agent's balance.
        awaitUntil(() -> "950.00".equals(field(details, "2").getText().toString()));
        details.findViewById(R.id.nprecharge_btn).performClick();
        awaitUntil(() -> "Insufficient balance".equals(dialogMessage()));
    }

    @Test
    public void aRequiredFieldLeftEmptyIsRefusedBeforeSending() throws Exception {
        NPUtilityDetails details = biller(AGENT, 1);
        // Clearing the dialog shadow first means a null latest dialog afterwards shows that
        // nothing was sent and no reply arrived.
        ShadowDialog.reset();
        field(details, "5").setText("300");
        details.findViewById(R.id.nprecharge_btn).performClick();
        // The empty account field 3 gets an inline error instead of a dialog.
        assertEquals("Enter Account Number", field(details, "3").getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherUtilityUsesTheOtherLists() throws Exception {
        MainActivity billers = billers(AGENT, 1);
        assertTrue(billers instanceof NPOtherUtilityService);
        assertEquals(Arrays.asList("Sunrise School", "Green Valley College"), labels(rows(billers, R.id.categorylistrv)));
    }

    @Test
    public void aSecondVisitUsesTheCacheUntilSettingsRefresh() throws Exception {
        NPHomePage home = NPHomePageTest.openGrid(servicesIntent(AGENT));
        Intent categories = tap(home, rows(home).get(0));
        rows(open(NPUtilityCategory.class, categories), R.id.categorylistrv);

        // After the first visit has loaded the list, the server URL points at an unreachable host.
        // The second visit must still list both categories from the cache and show no dialog.
        AppSession.serverUrl = "https://unknown-host.example/NPWAPI/";
        ShadowDialog.reset();
        NPUtilityCategory cached = open(NPUtilityCategory.class, categories);
        assertEquals(Arrays.asList("Electricity", "Gas"), labels(rows(cached, R.id.categorylistrv)));
        assertNull(ShadowDialog.getLatestDialog());

        NPSettingsList settings = open(NPSettingsList.class, new Intent());
        // The first settings row refreshes the cached lists, so the next visit goes to the
        // unreachable server and shows the connection error.
        rows(settings).get(0).itemView.performClick();
        open(NPUtilityCategory.class, categories);
        awaitUntil(() -> "Unable to reach the server. Please try again.".equals(dialogMessage()));
    }
}
