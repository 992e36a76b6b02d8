/*
 * Robolectric tests for the wallet transfer, credit card bill and UPI link screens and their
 * reports, each reached from the home grid by tile position. Each flow types into the form's
 * fields, presses its button and waits for the dialog text shown once the server replies.
 * Confirmation dialogs are accepted with yes(). Wallet OTPs are read back from a log file named by
 * a system property. The report tests open the report menu, set both dates to today and look for
 * the entry just made in the resulting list.
 */
package com.nornenix;

import static com.privedor.AppTestSupport.dialogMessage;
import static com.nornenix.NpTestSupport.open;
import static com.nornenix.NpTestSupport.rows;
import static com.nornenix.NpTestSupport.tap;
import static com.privedor.AppTestSupport.awaitUntil;
import static com.privedor.AppTestSupport.servicesIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.model.LedgerEntry;
import com.nornenix.adapter.CardReportAdapter;
import com.nornenix.model.AppSession;
import com.nornenix.model.ReportEntry;
import com.norvalia.network.MemberCallsTest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WalletCardUpiTest {
    private static final String AGENT = "9876543210";
    private static final String OTHER_AGENT = "9876543212";
    /**
     * Day and month have no leading zeros, the form the report date fields are given below.
     */
    private static final String TODAY = new SimpleDateFormat("d/M/yyyy").format(new Date());

    /**
     * Opening a home page also makes that agent's session the current one. walletTransferWithOtp
     * calls these helpers without using the page, to switch agents before acting on an earlier
     * dialog.
     */
    private static NPHomePage home() throws Exception {
        return home(AGENT);
    }

    private static NPHomePage home(String agent) throws Exception {
        return NPHomePageTest.openGrid(servicesIntent(agent));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void yes() {
        // Accepts whichever alert dialog was shown last; every flow here confirms its request this
        // way.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The OTP the stand-in issued last for this mobile, from its log. */
    private static String otp(String mobile) throws Exception {
        // Scans the whole log and keeps the last match, so a mobile sent several OTPs yields the
        // newest one. If none was logged, the result is null.
        Matcher m = Pattern.compile("wallet OTP (\\d{6}) for " + mobile).matcher(
                new String(Files.readAllBytes(Paths.get(System.getProperty("standin.log"))), StandardCharsets.UTF_8));
        String otp = null;
        while (m.find()) otp = m.group(1);
        return otp;
    }

    /** The agent's wallet tile: mobile, amount, Send OTP; returns the screen with its OTP dialog open. */
    private static NPWallet requestOtp(String agent, String mobile, String amount) throws Exception {
        NPHomePage home = home(agent);
        // Tile 2 of the full grid is Wallet Transfer, and tap returns the intent it started.
        NPWallet wallet = open(NPWallet.class, tap(home, rows(home).get(2)));
        type(wallet, R.id.npet_walletmobile, mobile);
        type(wallet, R.id.npet_walletamount, amount);
        // The current dialog is remembered so the wait accepts only a newly shown dialog that has
        // the OTP field, not one left from an earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        wallet.findViewById(R.id.npaddmoney_btn).performClick();
        awaitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.npet_wallotp) != null);
        return wallet;
    }

    private static void submitOtp(Dialog dialog, String otp) {
        ((EditText) dialog.findViewById(R.id.npet_wallotp)).setText(otp);
        dialog.findViewById(R.id.npbtn_submit).performClick();
        // A submitted OTP first brings up a confirmation dialog. The server's verdict comes as a
        // later dialog, which callers await.
        assertTrue(String.valueOf(dialogMessage()).contains("Transaction Confirmation"));
        yes();
    }

    /** A report row of the report menu, asked for today, and the list screen it opens. */
    private static Intent report(int row, int from, int to, int button) throws Exception {
        // row picks an entry of the report menu (2 wallet, 3 credit card, 7 UPI in these tests).
        // from and to are the screen's date fields and button starts the search. Both dates are
        // set to today so this test's transactions fall in range.
        NPHomePage home = home();
        NPReportList reports = open(NPReportList.class, tap(home, rows(home).get(9)));
        Intent intent = tap(reports, rows(reports).get(row));
        Activity screen = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        ((TextView) screen.findViewById(from)).setText(TODAY);
        ((TextView) screen.findViewById(to)).setText(TODAY);
        // Starts left over from opening the screen are cleared, so the wait below sees only the
        // list screen started by the button.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(button).performClick();
        awaitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void walletTransferWithOtp() throws Exception {
        NPWallet wallet = requestOtp(AGENT, "9812300001", "150");
        // requestOtp leaves its OTP dialog as the latest one. It is captured now, because the next
        // request replaces it.
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        String otp = otp("9812300001");
        // another agent's OTP, asked for meanwhile, stays valid after this one is used and a new one asked for
        requestOtp(OTHER_AGENT, "9812300004", "40");
        Dialog otherDialog = ShadowDialog.getLatestDialog();
        // Makes AGENT current again before its first dialog is used.
        home();
        // Picks a six-digit code that surely differs from the real one, so the rejection is
        // certain.
        submitOtp(otpDialog, otp.equals("111111") ? "222222" : "111111");
        awaitUntil(() -> "Invalid OTP".equals(dialogMessage()));

        // The same dialog stays usable after a wrong code, and the real OTP is then accepted on
        // it.
        submitOtp(otpDialog, otp);
        awaitUntil(() -> String.valueOf(dialogMessage()).startsWith("Rs 150 sent to 9812300001. Transaction Id: WT"));
        // A successful transfer clears the mobile field of the form.
        assertEquals("", ((EditText) wallet.findViewById(R.id.npet_walletmobile)).getText().toString());
        // The first ledger entry must be this transfer, shown as a debit of 150.00.
        LedgerEntry transfer = MemberCallsTest.ledger(wallet, "").get(0);
        assertEquals("150.00 Dr", transfer.getAmount() + " " + transfer.getType());

        // A fresh AGENT request comes after its first OTP was used. OTHER_AGENT's earlier dialog
        // is then completed with its own OTP, and the transfer must still succeed.
        requestOtp(AGENT, "9812300005", "10");
        home(OTHER_AGENT);
        submitOtp(otherDialog, otp("9812300004"));
        awaitUntil(() -> String.valueOf(dialogMessage()).startsWith("Rs 40 sent to 9812300004"));
        home();

        // Nine digits are rejected on the spot, with an error set on the mobile field and no
        // request made.
        type(wallet, R.id.npet_walletmobile, "981230000");
        type(wallet, R.id.npet_walletamount, "150");
        wallet.findViewById(R.id.npaddmoney_btn).performClick();
        assertEquals("Please enter a valid 10 digit mobile number",
                ((EditText) wallet.findViewById(R.id.npet_walletmobile)).getError().toString());
    }

    @Test
    public void walletReportListsTheTransfer() throws Exception {
        requestOtp(AGENT, "9812300002", "75");
        submitOtp(ShadowDialog.getLatestDialog(), otp("9812300002"));
        awaitUntil(() -> String.valueOf(dialogMessage()).startsWith("Rs 75 sent"));
        // The transaction id is the message tail after "Transaction Id: ". It picks this transfer
        // out among any earlier ones in today's report.
        String id = dialogMessage().replaceAll(".*Transaction Id: ", "");

        List<RecyclerView.ViewHolder> rows = rows(open(NPWalletrptlist.class, report(2, R.id.setwalletFromdate, R.id.setwalletTodate, R.id.btn_walletreport)), R.id.list_walletReport);
        RecyclerView.ViewHolder row = null;
        // The last matching row wins. If none matches, row stays null and the next assertion
        // fails.
        for (RecyclerView.ViewHolder r : rows) if (text(r, R.id.tranid).equals(id)) row = r;
        assertEquals("9812300002", text(row, R.id.tmobno));
        assertEquals("75", text(row, R.id.o_amount));
        assertEquals("SUCCESS", text(row, R.id.tstatus));
    }

    /** Credit card tile: fills the form and asks for the bill. */
    private static NPIPCreditCardActivity cardBill(String card, String amount) throws Exception {
        NPHomePage home = home();
        NPIPCreditCardActivity cards = open(NPIPCreditCardActivity.class, tap(home, rows(home).get(3)));
        type(cards, R.id.np_etcreditcardno, card);
        // Holder name and mobile are fixed; only the card number and amount vary between calls.
        type(cards, R.id.np_etcredithname, "Asha & Co");
        type(cards, R.id.np_etmobno, "9812300003");
        type(cards, R.id.np_etamount, amount);
        cards.findViewById(R.id.npcreditsubmit_btn).performClick();
        return cards;
    }

    @Test
    public void creditCardBillIsShownAndPaid() throws Exception {
        NPIPCreditCardActivity cards = cardBill("4386281234567890", "1200");
        // The server first returns the card's details for confirmation, and yes() then sends the
        // payment.
        awaitUntil(() -> String.valueOf(dialogMessage()).startsWith("Card Info : VISA credit card, HDFC Bank\nCard No : 4386281234567890"));
        yes();
        awaitUntil(() -> String.valueOf(dialogMessage()).startsWith("Credit card bill of Rs 1200 paid. Transaction Id: CC"));
        assertEquals("", ((EditText) cards.findViewById(R.id.np_etcreditcardno)).getText().toString());

        cardBill("43862812", "1200");
        // Checked with no wait: invalid input is rejected in the screen itself. An eight-digit
        // card and an eleven-digit amount each give their own message.
        assertEquals("Please enter a valid card number", dialogMessage());
        cardBill("4386281234567890", "99999999999");
        assertEquals("Please enter a correct amount", dialogMessage());
    }

    @Test
    public void theCardScreenStartsLocationOnceAllowedKeepsEachFixAndStopsWhenClosed() throws Exception {
        NPHomePage home = home();
        Intent intent = tap(home, rows(home).get(3));
        // Clears stored coordinates so the value asserted after the grant can only have come from
        // this screen.
        AppSession.latitude = "";
        AppSession.longitude = "";
        Application app = RuntimeEnvironment.getApplication();
        // Denying first makes the new screen request the permissions. The test then grants them
        // and delivers the result by hand with request code 1.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<NPIPCreditCardActivity> screen = Robolectric.buildActivity(NPIPCreditCardActivity.class, intent).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        screen.get().onRequestPermissionsResult(1, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("19.076", AppSession.latitude);

        LocationManager locations = app.getSystemService(LocationManager.class);
        Location moved = new Location(LocationManager.NETWORK_PROVIDER);
        moved.setLatitude(18.52);
        moved.setLongitude(73.85);
        moved.setAccuracy(5f);
        moved.setTime(System.currentTimeMillis());
        // A later network fix must replace latitude, longitude and accuracy. Idling the main
        // looper delivers it to the listener.
        shadowOf(locations).simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("18.52 73.85 5.0", AppSession.latitude + " " + AppSession.longitude + " " + AppSession.accuracy);
        screen.destroy();
        // Once destroyed, the screen must no longer be registered for location updates.
        assertFalse(shadowOf(locations).getRequestLocationUpdateListeners().contains(screen.get()));
    }

    @Test
    public void aPendingCardPaymentShowsItsStatusInAVisibleColour() {
        ReportEntry pending = new ReportEntry();
        pending.setStatus("PENDING");
        // The adapter is built directly with one PENDING entry. The check is that the status text
        // colour is fully opaque (alpha 0xFF).
        CardReportAdapter adapter = new CardReportAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(pending)));
        CardReportAdapter.ReportViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(0xFF, Color.alpha(row.getStatus().getCurrentTextColor()));
    }

    @Test
    public void creditCardReportListsThePayment() throws Exception {
        cardBill("5241931234567890", "640");
        awaitUntil(() -> String.valueOf(dialogMessage()).startsWith("Card Info : MasterCard credit card, ICICI Bank"));
        yes();
        awaitUntil(() -> String.valueOf(dialogMessage()).startsWith("Credit card bill of Rs 640 paid"));

        List<RecyclerView.ViewHolder> rows = rows(open(NPCreditReportList.class, report(3, R.id.setnpcreditFromdate, R.id.setnpcreditTodate, R.id.btn_npcreditreport)), R.id.list_creditReport);
        // The last row is taken as this test's payment, since today's report may also list earlier
        // ones.
        RecyclerView.ViewHolder row = rows.get(rows.size() - 1);
        // Only the last four digits of the card are shown.
        assertEquals("XXXX XXXX XXXX 7890", text(row, R.id.tv_cardno));
        assertEquals("ICICI Bank", text(row, R.id.tv_bankname));
        assertEquals("9812300003", text(row, R.id.tv_mobileno));
    }

    private static NP_PaytmUPIActivity upiLink(String name, String mobile) throws Exception {
        NPHomePage home = home();
        // Tile 8 of the full grid is the UPI link tile.
        NP_PaytmUPIActivity upi = open(NP_PaytmUPIActivity.class, tap(home, rows(home).get(8)));
        type(upi, R.id.np_etcustname, name);
        type(upi, R.id.np_etcustmobno, mobile);
        upi.findViewById(R.id.nppaytmupi_btn).performClick();
        // The awaited dialog names the customer and carries the payment link on its second line.
        awaitUntil(() -> String.valueOf(dialogMessage()).startsWith("Payment link created for " + name));
        return upi;
    }

    @Test
    public void paytmUpiLinkIsShownAndShared() throws Exception {
        NP_PaytmUPIActivity upi = upiLink("Ravi Das", "9812300004");
        String link = dialogMessage().split("\n")[1];
        assertTrue(link.startsWith("upi://pay?pa=agent101@paytm&pn=Ravi%20Das&tr=PU"));
        // The negative button shares the link. It starts a chooser that wraps a text intent
        // holding a fixed prefix and the link.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(upi).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("UPI request created successfully \n" + link, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void paytmUpiReportListsTheLink() throws Exception {
        upiLink("Neha Iyer", "9812300005");
        // The UPI report screen, at row 7 of the menu, reuses the wallet report's date field and
        // button ids.
        List<RecyclerView.ViewHolder> rows = rows(open(NPUPIPaytm_rptlist.class, report(7, R.id.setwalletFromdate, R.id.setwalletTodate, R.id.btn_walletreport)), R.id.list_upipaytmReport);
        RecyclerView.ViewHolder row = rows.get(rows.size() - 1);
        assertEquals("Neha Iyer", text(row, R.id.txt_trncustname));
        assertEquals("9812300005", text(row, R.id.txt_trncustmob));
        assertEquals("PENDING", text(row, R.id.txt_trnstatus));
    }

    @Test
    public void settlementReportListsTheAgentsSettlements() throws Exception {
        NPHomePage home = home();
        NPReportList reports = open(NPReportList.class, tap(home, rows(home).get(9)));
        // Row 5 of the report menu. Fixed dates replace today here; in that range the server
        // returns two settlements, the first with id, account and mode, and the second pending.
        NPSettlementReport settlement = open(NPSettlementReport.class, tap(reports, rows(reports).get(5)));
        ((TextView) settlement.findViewById(R.id.setwalletFromdate)).setText("1/12/2026");
        ((TextView) settlement.findViewById(R.id.setwalletTodate)).setText("9/12/2026");
        settlement.findViewById(R.id.btn_walletreport).performClick();
        awaitUntil(() -> shadowOf(settlement).peekNextStartedActivity() != null);
        List<RecyclerView.ViewHolder> rows = rows(open(NPSettlementrptlist.class, shadowOf(settlement).getNextStartedActivity()), R.id.list_walletReport);
        assertEquals(2, rows.size());
        assertEquals("ST2001", text(rows.get(0), R.id.txt_npsettid));
        assertEquals("50100012345678", text(rows.get(0), R.id.txt_npacno));
        assertEquals("IMPS", text(rows.get(0), R.id.txt_nptrnmode));
        assertEquals("PENDING", text(rows.get(1), R.id.tstatus));
    }
}
