/*
 * Robolectric tests that drive the AEPS, Aadhaar Pay, fund settlement and report screens, starting
 * from NPHomePage's grid tiles. The fingerprint device is played by answering the screens'
 * started-for-result intents. The helpers build on one another: tile gives a screen's intent,
 * customer fills the customer and bank step, confirm captures the finger and accepts the
 * confirmation dialog, and withdraw waits for the dialog after it. Outcomes are read from dialog
 * messages, view states, and the HTML and print document recorded by the shadows configured on the
 * class.
 */
package com.nornenix;

import static com.privedor.AppTestSupport.dialogMessage;
import static com.nornenix.NpTestSupport.open;
import static com.nornenix.NpTestSupport.rows;
import static com.nornenix.NpTestSupport.tap;
import static com.privedor.AppTestSupport.awaitUntil;
import static com.privedor.AppTestSupport.servicesIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The shadows' static html and document fields are shared across tests, so tests reset them before
 * waiting for a new value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UtilityReportTest.LoadingWebView.class, UtilityReportTest.RecordingPrintManager.class})
public class AepsTest {
    // Each constant's trailing comment notes what the tests expect of it. The agents go to
    // servicesIntent, and the customers are typed as Aadhaar numbers.
    private static final String AGENT = "9876543210";        // TFAS 0
    private static final String NEW_AGENT = "9876543212";    // TFAS 1
    private static final String CUSTOMER = "123456789012";   // State Bank of India, Rs 12000
    private static final String POOR_CUSTOMER = "345678901234"; // Bank of Baroda, Rs 900

    private static void idle() {
        // Runs what is queued on the main looper, so follow-up work from clicks and dialogs has
        // happened before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the latest dialog. */
    private static void yes() {
        // Acts on the latest dialog, so it must follow the dialog it is meant to answer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Plays the fingerprint RD service: answers the screen's pending INFO or CAPTURE request. */
    private static void device(Activity screen) throws Exception {
        // Waits for the screen's next start-for-result; the intent the device must answer is the
        // one carried in that start's EXTRA_INTENT.
        awaitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Intent asked = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent answer = new Intent();
        // An action ending in ".INFO" is answered with service and device info; any other action
        // is answered as a capture, with PID data whose Resp errCode is 0.
        if (asked.getAction().endsWith(".INFO")) {
            answer.putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"Morpho_RD_Service\"/>")
                    .putExtra("DEVICE_INFO", "<DeviceInfo dpId=\"MORPHO\"><additional_info><Param name=\"srno\" value=\"1234\"/></additional_info></DeviceInfo>");
        } else {
            answer.putExtra("PID_DATA", "<PidData><Resp errCode=\"0\" errInfo=\"Success\" fCount=\"1\" fType=\"2\" qScore=\"70\"/><Data type=\"X\">captured</Data></PidData>");
        }
        // The result is delivered for the started intent with RESULT_OK, as onActivityResult
        // receives it.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, answer);
        idle();
    }

    private static void layout(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // Measures and lays out the whole window at 480 by 800 pixels, so views such as spinners
        // get a size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Picks a spinner item as a touch would: the spinner is laid out before its listener runs. */
    private static void select(Activity screen, int id, int position) {
        Spinner spinner = screen.findViewById(id);
        // After setSelection with no animation, the second layout applies the selection and idle
        // runs the selection callback it queues.
        layout(screen);
        spinner.setSelection(position, false);
        layout(screen);
        idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** From NPHomePage's AEPS (4) or Aadhaar Pay (5) tile to the screen it opens. */
    private static Intent tile(String agent, int tile) throws Exception {
        // tap returns the intent the tile would start, and the caller opens it; rows picks the
        // tile by its position in the grid.
        NPHomePage home = NPHomePageTest.openGrid(servicesIntent(agent));
        return tap(home, rows(home).get(tile));
    }

    /** Fills the customer, picks the device, proceeds to the bank step and picks the bank. */
    private static void customer(Activity screen, String aadhaar, String mobile, String bank) throws Exception {
        AutoCompleteTextView banks = screen.findViewById(R.id.bankList);
        // The bank list's adapter is not there at once, so the test waits for it before typing.
        awaitUntil(() -> banks.getAdapter() != null);
        type(screen, R.id.npet_uid, aadhaar);
        type(screen, R.id.npet_mobile, mobile);
        // Option 1 picks the device. The add-money button then sends the request that device()
        // answers, after which the bank step must be visible.
        select(screen, R.id.npserviceOption, 1);
        screen.findViewById(R.id.npaepsaddmoney_btn).performClick();
        device(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llbank).getVisibility());
        // The typed text filters the banks. The first suggestion is chosen by calling the item
        // click listener with position 0, as a tap on it would.
        banks.setText(bank);
        awaitUntil(() -> banks.getAdapter().getCount() > 0);
        banks.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((CheckBox) screen.findViewById(R.id.chkAgentConsent)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.chkCustomerConsent)).setChecked(true);
    }

    /** Captures the customer's finger on NPAeps and confirms the transaction. */
    private static String confirm(NPAeps aeps, String amount) throws Exception {
        // An empty amount is typed for the balance enquiry and the mini statement.
        type(aeps, R.id.npet_walletamount, amount);
        aeps.findViewById(R.id.buttoncustcap).performClick();
        // Two device requests are answered in turn, each as info or as a capture according to its
        // action.
        device(aeps);
        device(aeps);
        aeps.findViewById(R.id.buttonConfirm).performClick();
        // String.valueOf turns a missing message into "null", so the assertion fails instead of
        // throwing.
        assertTrue(String.valueOf(dialogMessage()).startsWith("Please Confirm Transaction"));
        // The confirmation text is kept so withdraw can wait for a different dialog.
        String confirm = dialogMessage();
        yes();
        return confirm;
    }

    /** As confirm, and returns the stand-in's answer. */
    private static String withdraw(NPAeps aeps, String amount) throws Exception {
        String confirm = confirm(aeps, amount);
        // Waits for a dialog whose message differs from the confirmation: the result.
        awaitUntil(() -> dialogMessage() != null && !dialogMessage().equals(confirm));
        return dialogMessage();
    }

    @Test
    public void aNewAgentRegistersAndAuthenticatesTheFingerprint() throws Exception {
        Intent intent = tile(NEW_AGENT, 4);
        // For NEW_AGENT, tile 4 carries Method "10" and leads to the fingerprint authentication
        // screen.
        assertEquals("10", intent.getStringExtra("Method"));
        NPAepsFAAuthentication fa = open(NPAepsFAAuthentication.class, intent);
        select(fa, R.id.npserviceOption, 1);
        fa.findViewById(R.id.buttonConfirm).performClick();
        device(fa);
        device(fa);
        // Three dialogs are accepted in turn: the one after the capture, then registration, then
        // daily authentication, each awaited before its yes.
        yes();
        awaitUntil(() -> "Agent fingerprint registered".equals(dialogMessage()));
        yes();
        awaitUntil(() -> "Agent authenticated for today".equals(dialogMessage()));
        yes();
        awaitUntil(() -> shadowOf(fa).peekNextStartedActivity() != null);
        assertEquals(NPAeps.class.getName(), shadowOf(fa).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cashWithdrawalPaysOutAndPrintsTheReceipt() throws Exception {
        // Cleared, so the wait below sees this test's print rather than an earlier one.
        UtilityReportTest.RecordingPrintManager.document = null;
        NPAeps aeps = open(NPAeps.class, tile(AGENT, 4));
        customer(aeps, CUSTOMER, "9823400009", "State");
        String answer = withdraw(aeps, "500");
        // Both amounts carry two decimals, and the receipt prompt follows a newline and a space,
        // e.g. "...Available balance Rs 1234.56\n DO you want reciept ?".
        assertTrue(answer, answer.matches("Cash Withdraw of Rs 500\\.00 successful\\. Available balance Rs \\d+\\.\\d\\d\n DO you want reciept \\?"));
        // Yes asks for the receipt, which is printed and rendered with the customer's bank name.
        yes();
        awaitUntil(() -> UtilityReportTest.RecordingPrintManager.document != null);
        assertTrue(UtilityReportTest.LoadingWebView.html.contains("State Bank of India"));
    }

    @Test
    public void aWithdrawalOverTheBalanceIsRefusedAndAShortMobileIsRefusedOnScreen() throws Exception {
        NPAeps aeps = open(NPAeps.class, tile(AGENT, 4));
        type(aeps, R.id.npet_uid, CUSTOMER);
        // Nine digits, so the screen refuses the mobile on screen before any device request.
        type(aeps, R.id.npet_mobile, "982340000");
        aeps.findViewById(R.id.npaepsaddmoney_btn).performClick();
        assertEquals("Please enter the mobile number", dialogMessage());

        // The same screen is then reused for a customer whose balance is below the amount, e.g.
        // 1000 against the 900 noted on POOR_CUSTOMER.
        customer(aeps, POOR_CUSTOMER, "9823400009", "Bank of");
        assertEquals("Insufficient balance in the customer's account", withdraw(aeps, "1000"));
    }

    @Test
    public void aBankSearchWithoutMatchesEmptiesTheList() throws Exception {
        NPAeps aeps = open(NPAeps.class, tile(AGENT, 4));
        AutoCompleteTextView banks = aeps.findViewById(R.id.bankList);
        awaitUntil(() -> banks.getAdapter() != null);
        banks.setText("State");
        awaitUntil(() -> banks.getAdapter().getCount() > 0);
        // A one-element array, so the anonymous observer can set a flag that the lambda below
        // reads.
        boolean[] told = {false};
        // Registered after the first matches arrive, so only the change that "Zz" causes sets the
        // flag.
        banks.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        banks.setText("Zz");
        awaitUntil(() -> told[0]);
        // A query with no matches leaves zero items, not the earlier matches.
        assertEquals(0, banks.getAdapter().getCount());
    }

    @Test
    public void balanceEnquiryAndMiniStatement() throws Exception {
        NPAeps aeps = open(NPAeps.class, tile(AGENT, 4));
        customer(aeps, CUSTOMER, "9823400009", "State");
        // Type 1 is answered with a balance message and a receipt prompt; both types go through
        // confirm with an empty amount.
        select(aeps, R.id.sp_trntype, 1);
        assertTrue(withdraw(aeps, "").matches("Available balance Rs \\d+\\.\\d\\d\n DO you want reciept \\?"));

        // A new NPAeps is opened for the statement, so the first screen's state does not carry
        // over.
        NPAeps statement = open(NPAeps.class, tile(AGENT, 4));
        customer(statement, CUSTOMER, "9823400009", "State");
        select(statement, R.id.sp_trntype, 2);
        // Cleared, so the wait below sees the statement's HTML, which must contain "Salary
        // credit".
        UtilityReportTest.LoadingWebView.html = null;
        confirm(statement, "");
        awaitUntil(() -> UtilityReportTest.LoadingWebView.html != null && UtilityReportTest.LoadingWebView.html.contains("Salary credit"));
    }

    @Test
    public void aadhaarPayTakesAPayment() throws Exception {
        // Tile 5 opens Aadhaar Pay.
        NPAdharpay pay = open(NPAdharpay.class, tile(AGENT, 5));
        customer(pay, CUSTOMER, "9823400010", "State");
        type(pay, R.id.npet_walletamount, "250");
        pay.findViewById(R.id.buttonConfirm).performClick();
        // Confirm starts two device requests; the confirmation dialog then names the chosen bank.
        device(pay);
        device(pay);
        assertTrue(String.valueOf(dialogMessage()).contains("Bank : State Bank of India"));
        yes();
        awaitUntil(() -> String.valueOf(dialogMessage()).startsWith("Aadhaar Pay of Rs 250.00 successful."));
        yes();
        // After a payment the screen returns to the start: the bank step is pending again and the
        // bank row is hidden.
        assertTrue(pay.getBankStepPending());
        assertEquals(View.GONE, pay.findViewById(R.id.llbank).getVisibility());

        // the next customer's Confirm, before an amount or a bank is given, is refused on screen
        type(pay, R.id.npet_uid, CUSTOMER);
        type(pay, R.id.npet_mobile, "9823400010");
        select(pay, R.id.npserviceOption, 1);
        pay.findViewById(R.id.npaepsaddmoney_btn).performClick();
        device(pay);
        pay.findViewById(R.id.buttonConfirm).performClick();
        // The amount is checked before the bank, as the two refusals in turn show.
        assertEquals("Please enter the amount", dialogMessage());
        type(pay, R.id.npet_walletamount, "250");
        pay.findViewById(R.id.buttonConfirm).performClick();
        assertEquals("Please Select Bank", dialogMessage());
    }

    @Test
    public void fundSettlementShowsTheChargeAndSettlesOnYes() throws Exception {
        // Tile 12 opens fund settlement; its bank spinner is ready once it holds 3 entries.
        NPAepsFundsettlemnt settle = open(NPAepsFundsettlemnt.class, tile(AGENT, 12));
        Spinner banks = settle.findViewById(R.id.sp_npbanklist);
        awaitUntil(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 3);
        select(settle, R.id.sp_npbanklist, 1);
        select(settle, R.id.sp_nppaymentmode, 1);
        type(settle, R.id.edt_npsettamt, "1000");
        type(settle, R.id.edt_npaccountno, "50100012345678");
        settle.findViewById(R.id.btn_fundnpsettsumbit).performClick();
        // The first submit shows the charge. The negative button closes the dialog, and the typed
        // amount stays in place.
        awaitUntil(() -> String.valueOf(dialogMessage()).contains("Charge : 5.00"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("1000", ((EditText) settle.findViewById(R.id.edt_npsettamt)).getText().toString());

        // a settlement refused after its charge was shown: the next submit shows the charge again
        settle.findViewById(R.id.btn_fundnpsettsumbit).performClick();
        awaitUntil(() -> String.valueOf(dialogMessage()).contains("Charge : 5.00") && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Entry 0 is picked while the charge dialog is open, so the yes is checked against the new
        // choice and refused.
        select(settle, R.id.sp_npbanklist, 0);
        yes();
        awaitUntil(() -> "Please select a registered bank".equals(dialogMessage()));
        select(settle, R.id.sp_npbanklist, 1);

        settle.findViewById(R.id.btn_fundnpsettsumbit).performClick();
        awaitUntil(() -> String.valueOf(dialogMessage()).contains("Charge : 5.00") && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        yes();
        // A settlement that goes through shows up as the amount field being cleared.
        awaitUntil(() -> "".equals(((EditText) settle.findViewById(R.id.edt_npsettamt)).getText().toString()));
    }

    @Test
    public void aepsAndAadhaarPayReportsListTheTransactionsAndPrint() throws Exception {
        UtilityReportTest.RecordingPrintManager.document = null;
        NPHomePage home = NPHomePageTest.openGrid(servicesIntent(AGENT));
        // Tile 9 opens the report list; its row 4 opens the AEPS report.
        NPReportList reports = open(NPReportList.class, tap(home, rows(home).get(9)));
        NPAEPSReport aeps = open(NPAEPSReport.class, tap(reports, rows(reports).get(4)));
        ((TextView) aeps.findViewById(R.id.setwalletFromdate)).setText("1/12/2026");
        ((TextView) aeps.findViewById(R.id.setwalletTodate)).setText("9/12/2026");
        aeps.findViewById(R.id.btn_walletreport).performClick();
        awaitUntil(() -> shadowOf(aeps).peekNextStartedActivity() != null);
        // The report starts NPAepsrptlist. It must hold one row, and that row's show button
        // prints.
        List<RecyclerView.ViewHolder> rows = rows(open(NPAepsrptlist.class, shadowOf(aeps).getNextStartedActivity()), R.id.list_walletReport);
        assertEquals(1, rows.size());
        assertEquals("AE0801", ((TextView) rows.get(0).itemView.findViewById(R.id.txt_trnid)).getText().toString());
        rows.get(0).itemView.findViewById(R.id.npbtn_show).performClick();
        awaitUntil(() -> UtilityReportTest.RecordingPrintManager.document != null);

        // Row 6 of the report list opens the Aadhaar Pay report.
        NPAdharPayReport pay = open(NPAdharPayReport.class, tap(open(NPReportList.class, new Intent()), rows(open(NPReportList.class, new Intent())).get(6)));
        ((TextView) pay.findViewById(R.id.setwalletFromdate)).setText("1/12/2026");
        ((TextView) pay.findViewById(R.id.setwalletTodate)).setText("9/12/2026");
        pay.findViewById(R.id.btn_walletreport).performClick();
        awaitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent list = shadowOf(pay).getNextStartedActivity();
        // The Aadhaar Pay report opens its own list screen, whose first row carries its own
        // transaction id.
        assertEquals(NPAadharpayrptlist.class.getName(), list.getComponent().getClassName());
        List<RecyclerView.ViewHolder> payRows = rows(open(NPAadharpayrptlist.class, list), R.id.list_walletReport);
        assertEquals("AE0802", ((TextView) payRows.get(0).itemView.findViewById(R.id.txt_trnid)).getText().toString());
    }
}
