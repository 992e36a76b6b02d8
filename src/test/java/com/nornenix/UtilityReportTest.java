/*
 * Robolectric tests cover the utility payment reports: a search by range and status, the resulting
 * rows, receipt display and printing, complaint registration and tracking, and the operator
 * search. reportScreen() goes through home tile 9 and a row of the report list. search() fills the
 * range and the status, clicks, and returns the next started intent, which the test opens as the
 * list screen. Two shadows, active only in the receipt test, complete WebView loads and record
 * PrintManager calls in static fields that tests read afterwards.
 */
package com.nornenix;

import static com.privedor.AppTestSupport.dialogMessage;
import static com.nornenix.NpTestSupport.labels;
import static com.nornenix.NpTestSupport.open;
import static com.nornenix.NpTestSupport.rows;
import static com.nornenix.NpTestSupport.tap;
import static com.privedor.AppTestSupport.awaitUntil;
import static com.privedor.AppTestSupport.servicesIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class UtilityReportTest {
    private static final String AGENT = "9876543210";

    /** NPHomePage's Reports tile, then a row of the report list (0 utility, 1 other utility). */
    private static MainActivity reportScreen(int row) throws Exception {
        NPHomePage home = NPHomePageTest.openGrid(servicesIntent(AGENT));
        // Tile 9 of the home grid is Reports.
        NPReportList reports = open(NPReportList.class, tap(home, rows(home).get(9)));
        Intent report = tap(reports, rows(reports).get(row));
        // Row 1 opens the other-utility report screen, and every other row opens the utility one.
        if (row == 1) return open(NPOtherUtilitytransactionReport.class, report);
        return open(NPUtilitytransactionReport.class, report);
    }

    /** Asks for the report and returns the list screen it opens. */
    private static Intent search(Activity report, String from, String to, int status) throws Exception {
        ((TextView) report.findViewById(R.id.setwalletFromdate)).setText(from);
        ((TextView) report.findViewById(R.id.setwalletTodate)).setText(to);
        ((Spinner) report.findViewById(R.id.wallet_status)).setSelection(status);
        report.findViewById(R.id.btn_walletreport).performClick();
        // The reply is asynchronous. peekNextStartedActivity does not consume the intent, so the
        // following getNextStartedActivity still returns it.
        awaitUntil(() -> shadowOf(report).peekNextStartedActivity() != null);
        return shadowOf(report).getNextStartedActivity();
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    private static List<RecyclerView.ViewHolder> utilityRows() throws Exception {
        // Status index 0 returns every status: both a Success and a Failed row appear. Index 1
        // returns only Success.
        Intent list = search(reportScreen(0), "1/12/2026", "9/12/2026", 0);
        return rows(open(NPSerreport.class, list), R.id.list_serReport);
    }

    @Test
    public void theReportListsThePaymentsInTheRangeAndFiltersByStatus() throws Exception {
        List<RecyclerView.ViewHolder> rows = utilityRows();
        // Two payments fall in the range, in the order listed.
        assertEquals(2, rows.size());
        assertEquals(Arrays.asList("UB0901", "5/12/2026 10:15:00", "560.00", "4445556667", "Success"), Arrays.asList(
                text(rows.get(0), R.id.nps_tranid), text(rows.get(0), R.id.nps_trndate), text(rows.get(0), R.id.nps_trn_amount),
                text(rows.get(0), R.id.nps_tcusno), text(rows.get(0), R.id.nps_trnstatus)));
        assertEquals("Failed", text(rows.get(1), R.id.nps_trnstatus));

        List<RecyclerView.ViewHolder> success = rows(open(NPSerreport.class, search(reportScreen(0), "1/12/2026", "9/12/2026", 1)), R.id.list_serReport);
        assertEquals(1, success.size());
        assertEquals("UB0901", text(success.get(0), R.id.nps_tranid));
    }

    @Test
    public void aRangeWithoutPaymentsShowsTheStandInsMessage() throws Exception {
        // The status is left at its default, and the range holds no payments, so a message appears
        // instead of a list screen.
        MainActivity report = reportScreen(0);
        ((TextView) report.findViewById(R.id.setwalletFromdate)).setText("1/11/2026");
        ((TextView) report.findViewById(R.id.setwalletTodate)).setText("30/11/2026");
        report.findViewById(R.id.btn_walletreport).performClick();
        awaitUntil(() -> "No transactions found".equals(dialogMessage()));
    }

    /** The receipt's WebView, loading its HTML as a device would, and offering a print document. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Fires the page-finished callbacks that a device would send, so the receipt's code
            // that waits for the load goes on to print. It also keeps the HTML for the test.
            performSuccessfulPageLoadClientCallbacks();
            html = data;
            // a device reports a page loaded without a base URL as about:blank
            super.loadDataWithBaseURL(baseUrl == null ? "about:blank" : baseUrl, data, mimeType, encoding,
                    historyUrl == null ? "about:blank" : historyUrl);
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String name) {
            // The adapter does nothing when laid out or written, so a print call is only recorded
            // and no pages are produced.
            return new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes o, PrintAttributes n, CancellationSignal c, LayoutResultCallback r, Bundle e) {
                }

                @Override
                public void onWrite(PageRange[] p, ParcelFileDescriptor d, CancellationSignal c, WriteResultCallback r) {
                }
            };
        }

        /**
         * Static, so it holds the last loaded HTML after the WebView is gone; each load overwrites
         * it.
         */
        static String html;
    }

    /** Android's print manager, recording the document it is handed. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Each print call overwrites these static fields, and returns null since no PrintJob is
         * built.
         */
        static String job;
        static PrintDocumentAdapter document;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            job = name;
            document = adapter;
            return null;
        }
    }

    @Test
    @Config(shadows = {LoadingWebView.class, RecordingPrintManager.class})
    public void theReceiptIsFetchedAndPrinted() throws Exception {
        RecyclerView.ViewHolder row = utilityRows().get(0);
        row.itemView.findViewById(R.id.nps_btn_show).performClick();
        Dialog receipt = ShadowDialog.getLatestDialog();
        // The receipt shows the paid amount of the first row.
        assertEquals("560.00", ((TextView) receipt.findViewById(R.id.txtamt)).getText().toString());
        ((EditText) receipt.findViewById(R.id.et_amt)).setText(".");
        // "." is not a valid amount, and the refusal is shown at once.
        receipt.findViewById(R.id.downlaod_btn).performClick();
        assertEquals("Please enter a valid amount", dialogMessage());
        ((EditText) receipt.findViewById(R.id.et_amt)).setText("10");
        // 10 added to the 560.00 payment gives 570.0, which the printed HTML must contain.
        receipt.findViewById(R.id.downlaod_btn).performClick();
        // Printing happens after the receipt loads, so the test waits for the recorded adapter.
        awaitUntil(() -> RecordingPrintManager.document != null);
        assertEquals("Document", RecordingPrintManager.job);
        assertTrue(LoadingWebView.html.contains("Meera Shah") || LoadingWebView.html.contains("UB0901"));
        assertTrue(LoadingWebView.html.contains("570.0"));
    }

    @Test
    public void aComplaintIsRegisteredAndTracked() throws Exception {
        RecyclerView.ViewHolder row = utilityRows().get(0);
        row.itemView.findViewById(R.id.npsimg_confirm).performClick();
        Dialog complaint = ShadowDialog.getLatestDialog();
        Spinner reasons = complaint.findViewById(R.id.spiiner_desc);
        // pressed before the descriptions arrive
        ((EditText) complaint.findViewById(R.id.et_tranrefid)).setText("REF77");
        ((EditText) complaint.findViewById(R.id.et_details)).setText("Amount deducted twice");
        complaint.findViewById(R.id.btn_register).performClick();
        // The complaint cannot be registered until the reason spinner has its descriptions. The
        // reference is cleared next, so the following press reaches the empty-reference check.
        assertEquals("The complaint descriptions have not loaded. Please try again.", dialogMessage());
        ((EditText) complaint.findViewById(R.id.et_tranrefid)).setText("");
        // Three descriptions load, and the one at position 1 is "Duplicate payment".
        awaitUntil(() -> reasons.getCount() == 3);
        assertEquals("Duplicate payment", ((TextView) reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.desc)).getText().toString());

        complaint.findViewById(R.id.btn_register).performClick();
        assertEquals("Please enter the transaction reference", dialogMessage());

        ((EditText) complaint.findViewById(R.id.et_tranrefid)).setText("REF77");
        ((EditText) complaint.findViewById(R.id.et_details)).setText("Amount deducted twice");
        reasons.setSelection(1);
        complaint.findViewById(R.id.btn_register).performClick();
        awaitUntil(() -> String.valueOf(dialogMessage()).startsWith("Complaint registered for UB0901\nComplaint Id : CMP"));
        // The pattern keeps only "CMP" and its digits. (?s) lets .* cross the newline between the
        // two message lines.
        String id = dialogMessage().replaceAll("(?s).*Complaint Id : (CMP\\d+).*", "$1");

        row.itemView.findViewById(R.id.npsimg_confirm).performClick();
        Dialog track = ShadowDialog.getLatestDialog();
        // This radio button switches the dialog to tracking by complaint id.
        track.findViewById(R.id.complaint_rb).performClick();
        ((EditText) track.findViewById(R.id.et_complaintid)).setText(id);
        track.findViewById(R.id.btn_checkstatus).performClick();
        // The status reply repeats the reason chosen at registration, together with the id and the
        // assignee.
        awaitUntil(() -> ("Complaint is Open (Duplicate payment)\nComplaint Id : " + id + "\nComplaint Assigned : Customer Care").equals(dialogMessage()));

        row.itemView.findViewById(R.id.npsimg_confirm).performClick();
        Dialog unknown = ShadowDialog.getLatestDialog();
        unknown.findViewById(R.id.complaint_rb).performClick();
        ((EditText) unknown.findViewById(R.id.et_complaintid)).setText("CMP0000");
        unknown.findViewById(R.id.btn_checkstatus).performClick();
        awaitUntil(() -> "Complaint not found".equals(dialogMessage()));
    }

    @Test
    public void theOperatorSearchOffersOnlyBillServices() throws Exception {
        MainActivity report = reportScreen(1);
        // the services arrive from the stand-in; until then the dialog has no list
        awaitUntil(() -> {
            report.findViewById(R.id.txt_oprlist).performClick();
            return ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_operator)).getAdapter() != null;
        });
        Dialog operators = ShadowDialog.getLatestDialog();
        RecyclerView list = operators.findViewById(R.id.dialog_operator);
        int bills = list.getAdapter().getItemCount();
        // Palm Residency is no bill service (UB 0)
        ((EditText) operators.findViewById(R.id.dialog_et_operator)).setText("Palm");
        // The count after typing "Palm" is compared with the count taken before typing.
        assertEquals(bills, list.getAdapter().getItemCount());
    }

    @Test
    public void otherUtilityReportListsTheOtherPayments() throws Exception {
        Intent list = search(reportScreen(1), "1/12/2026", "9/12/2026", 0);
        // The other-utility search opens NPOtherSerreport rather than NPSerreport.
        assertTrue(list.getComponent().getClassName().endsWith("NPOtherSerreport"));
        List<RecyclerView.ViewHolder> rows = rows(open(NPOtherSerreport.class, list), R.id.list_serReport);
        // Only one other-utility payment falls in the range.
        assertEquals(1, rows.size());
        assertEquals("UB0903", text(rows.get(0), R.id.nps_tranid));
        assertEquals("2500.00", text(rows.get(0), R.id.nps_trn_amount));
    }
}
