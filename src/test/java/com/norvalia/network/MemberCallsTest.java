package com.norvalia.network;

import static com.privedor.AppTestSupport.awaitUntil;
import static com.privedor.AppTestSupport.signInAs;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.norvalia.HelperLib.LoadingHelper;
import com.norvalia.beans.CmpStatusItem;
import com.norvalia.beans.OnlineDetailItem;
import com.norvalia.beans.TrnStatusItem;
import com.norvalia.beans.VoucherItem;
import com.norvalia.data.TopupItem;
import com.norvalia.model.LedgerEntry;
import com.norvalia.model.OutstandingEntry;
import com.norvalia.model.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberCallsTest {
    private static final String RETAILER = "9876543211";
    private static final String UPPER_LEVEL_MEMBER = "9876500000";

    /** Runs the call as a screen would and waits for its callback. */
    private static <T> T await(List<T> answers) throws Exception {
        awaitUntil(() -> !answers.isEmpty());
        return answers.get(0);
    }

    private static String balance(Activity screen) throws Exception {
        List<String> answers = new ArrayList<>();
        new BalanceRequest(screen, answers::add, "", 0, 0, "", "", "BALANCE", "CREDITLIMIT", true).execute("GetBalance");
        await(answers);
        return ResponseHandler.getBalance();
    }

    /** The signed-in member's own ledger from fromDate on ("" for all), as the ledger screen asks for it. */
    public static ArrayList<LedgerEntry> ledger(Activity screen, String fromDate) throws Exception {
        List<ArrayList<LedgerEntry>> answers = new ArrayList<>();
        new LedgerFetcher(screen, ResponseHandler.getMemberId(), fromDate, answers::add, "", 1, "LEDGERID", "AMOUNT", "TYPE",
                "BALANCE", "TRNDATE").fetchLedger("GetMemberLedger");
        return await(answers);
    }

    private static String recharge(Activity screen, double amount) throws Exception {
        List<String> answers = new ArrayList<>();
        new BalanceRequest(screen, answers::add, "11", amount, 1, "9898989898", "", "BALANCE", "CREDITLIMIT", true)
                .execute("MobileRecharge");
        await(answers);
        return ResponseHandler.getStatusCode();
    }

    @Test
    public void aRechargeLowersTheBalanceAndShowsInTheLedgerAndTheStatusList() throws Exception {
        signInAs(RETAILER);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        double before = Double.parseDouble(balance(screen));

        assertEquals("0", recharge(screen, 120));
        assertEquals(String.format(java.util.Locale.US, "%.2f", before - 120), balance(screen));
        assertEquals("1", recharge(screen, before));
        assertEquals("Insufficient balance: Rs " + String.format(java.util.Locale.US, "%.2f", before - 120),
                ResponseHandler.getStatusMessage());

        LedgerEntry entry = ledger(screen, "").get(0);
        assertEquals("120.00", entry.getAmount());
        assertEquals("Dr", entry.getType());
        assertEquals(0, ledger(screen, "01/01/2031").size());

        List<ArrayList<TrnStatusItem>> statuses = new ArrayList<>();
        new TrnStatusRequest(screen, statuses::add, ResponseHandler.getMobileNo(), ResponseHandler.getSmsPassword(),
                "OPERATORNAME", "SERVICENAME", "STATUSMSG", "ORDERID", "TRNDATE", "", "OPERATORID", "SERVICETYPE", "AMOUNT")
                .execute("GetTransactionStatus");
        ArrayList<TrnStatusItem> recent = await(statuses);
        assertEquals("120.00", recent.get(recent.size() - 1).getAmount());
    }

    @Test
    public void aTopupShowsInTheSentReceivedAndVoucherListsAndTheOutstandingListsTheDownLine() throws Exception {
        signInAs(UPPER_LEVEL_MEMBER);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> done = new ArrayList<>();
        new BalanceRequest(screen, done::add, "", 250, 1, RETAILER, "", "BALANCE", "CREDITLIMIT", true).execute("TopupTransfer");
        await(done);
        assertEquals("0", ResponseHandler.getStatusCode());

        List<ArrayList<TopupItem>> sent = new ArrayList<>();
        new TopupListLoader(screen, sent::add, ResponseHandler.getMemberId(), "", "", "AMOUNT", "COMMISSION", "MEMBERNAME",
                "MEMBERCODE", "DESCRIPTION", "TRNDATE", "TYPE").loadTopupList("GetTopupList");
        TopupItem topup = await(sent).get(0);
        assertEquals("Ravi Kumar", topup.getName());
        assertEquals("250.00", topup.getAmount());
        assertEquals("250.00", TopupListLoader.totalAmount);

        List<ArrayList<VoucherItem>> vouchers = new ArrayList<>();
        new VoucherRequest(screen, ResponseHandler.getMobileNo(), ResponseHandler.getSmsPassword(), vouchers::add, "Dr", 1,
                "VOUCHERNO", "NARRATION", "TRNDATE", "STATUS", "TYPE", "AMOUNT", "BALANCE").execute("GetVoucherList");
        ArrayList<VoucherItem> debits = await(vouchers);
        assertEquals("Transfer to R102", debits.get(debits.size() - 1).getVoucherName());
        assertEquals("250.00", debits.get(debits.size() - 1).getAmount());

        List<ArrayList<OutstandingEntry>> outstanding = new ArrayList<>();
        new OutstandingFetcher(screen, outstanding::add, "", 1, "MEMBERNAME", "MEMBERCODE", "TRNDATE", "AMOUNT", "MOBILENO",
                "FIRMNAME", "NOTE").fetchOutstanding("GetMemberOutstanding");
        assertEquals("R101", await(outstanding).get(0).getCode());
        assertEquals("1650.00", OutstandingFetcher.totalOutstanding);

        signInAs(RETAILER);
        List<ArrayList<TopupItem>> received = new ArrayList<>();
        new TransactionLoader(screen, received::add, "", "", 1, "MEMBERNAME", "MEMBERCODE", "DESCRIPTION", "TRNDATE", "TYPE",
                "AMOUNT", "COMMISSION").loadTransactions("GetTopupReceiveList");
        ArrayList<TopupItem> in = await(received);
        assertEquals("Kiran Rao", in.get(in.size() - 1).getName());
        assertEquals("250.00", in.get(in.size() - 1).getReceivedAmount());
    }

    @Test
    public void complaintsOnlineDetailAndChatComeFromTheStandInAndARefusalKeepsItsMessage() throws Exception {
        signInAs("9876543210");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<ArrayList<CmpStatusItem>> complaints = new ArrayList<>();
        new CmpStatusRequest(screen, ResponseHandler.getMobileNo(), ResponseHandler.getSmsPassword(), complaints::add,
                "CMPID", "ORDERID", "AMOUNT", "DETAIL", "STATUS").execute("GetComplaintStatus");
        CmpStatusItem complaint = await(complaints).get(0);
        assertEquals("C501", complaint.getCode());
        assertEquals("Checking with the operator", complaint.getReply());

        List<ArrayList<OnlineDetailItem>> details = new ArrayList<>();
        new OnlineDetailRequest(screen, details::add, "SERVICEID", "AMOUNT", "TRNDATE", "STATUS", "SERVICETYPE", "SERVICENAME",
                "SMSCODE", "", "RATE", "PRIORITY").execute("GetOnlineDetail");
        ArrayList<OnlineDetailItem> services = await(details);
        assertEquals(4, services.size());
        assertEquals("Airtel", services.get(0).getName());
        assertEquals("11", services.get(0).getPriorityCode());

        List<String> chat = new ArrayList<>();
        new ChatRequest(screen, chat::add, "Recharge TX1001 not received").execute("WhatsAppRequest");
        assertEquals("0", await(chat));
        assertEquals("We reply on WhatsApp to 9876543210", ResponseHandler.getStatusMessage().split("\n")[1]);
        android.database.Cursor rows = new LoadingHelper(screen).getData(LoadingHelper.TABLE_CHAT);
        assertEquals(1, rows.getCount());
        rows.close();

        List<ArrayList<CmpStatusItem>> refused = new ArrayList<>();
        new CmpStatusRequest(screen, ResponseHandler.getMobileNo(), "0000", refused::add, "CMPID", "ORDERID", "AMOUNT", "DETAIL",
                "STATUS").execute("GetComplaintStatus");
        assertEquals(0, await(refused).size());
        assertEquals("Invalid mobile number or SMS password", ResponseHandler.getStatusMessage());
    }
}
