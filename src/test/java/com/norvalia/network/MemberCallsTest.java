/*
 * Exercises the app's request classes end to end under Robolectric. Each test signs in a seeded
 * member with signInAs, builds a bare Activity as the screen, and fires requests whose callbacks
 * add their answer to a list, which await then waits on. Many results are not in the answer but in
 * static state the calls leave behind, such as ResponseHandler's balance, status code and message
 * or the totals on TopupListLoader and OutstandingFetcher, so each such read must come after the
 * matching await. The tests pass the mobile number, SMS password and member id read from
 * ResponseHandler, so signInAs must come first, and a later signInAs switches all of them.
 */
package com.norvalia.network;

import static com.privedor.AppTestSupport.awaitUntil;
import static com.privedor.AppTestSupport.dialogMessage;
import static com.privedor.AppTestSupport.rows;
import static com.privedor.AppTestSupport.signInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.norvalia.HelperLib.LoadingHelper;
import com.norvalia.beans.CmpStatusItem;
import com.norvalia.beans.OnlineDetailItem;
import com.norvalia.beans.TrnStatusItem;
import com.norvalia.beans.VoucherItem;
import com.norvalia.data.TopupItem;
import com.norvalia.model.LedgerEntry;
import com.norvalia.model.ListItem;
import com.norvalia.model.MemberEntry;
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
    /**
     * Mobile numbers that signInAs looks up in the seed file, throwing IllegalArgumentException
     * for one not seeded. The topup test sends from UPPER_LEVEL_MEMBER to RETAILER, then signs in
     * as RETAILER to see the transfer received.
     */
    private static final String RETAILER = "9876543211";
    private static final String UPPER_LEVEL_MEMBER = "9876500000";

    /** Runs the call as a screen would and waits for its callback. */
    private static <T> T await(List<T> answers) throws Exception {
        // awaitUntil idles the main looper every 20 ms until a callback has added an answer, and
        // fails after 15 seconds. Only the first answer is returned, so a list reused for a later
        // call keeps giving the first one.
        awaitUntil(() -> !answers.isEmpty());
        return answers.get(0);
    }

    private static String balance(Activity screen) throws Exception {
        List<String> answers = new ArrayList<>();
        // The callback's string only signals arrival. The balance itself is read from
        // ResponseHandler afterwards, in the two-decimal form the recharge test compares against.
        new BalanceRequest(screen, answers::add, "", 0, 0, "", "", "BALANCE", "CREDITLIMIT", true).execute("GetBalance");
        await(answers);
        return ResponseHandler.getBalance();
    }

    /** The signed-in member's own ledger from fromDate on ("" for all), as the ledger screen asks for it. */
    public static ArrayList<LedgerEntry> ledger(Activity screen, String fromDate) throws Exception {
        List<ArrayList<LedgerEntry>> answers = new ArrayList<>();
        // The key strings name the fields read from each reply row, and the member id comes from
        // the current sign-in.
        new LedgerFetcher(screen, ResponseHandler.getMemberId(), fromDate, answers::add, "", 1, "LEDGERID", "AMOUNT", "TYPE",
                "BALANCE", "TRNDATE").fetchLedger("GetMemberLedger");
        return await(answers);
    }

    private static String recharge(Activity screen, double amount) throws Exception {
        List<String> answers = new ArrayList<>();
        new BalanceRequest(screen, answers::add, "11", amount, 1, "9898989898", "", "BALANCE", "CREDITLIMIT", true)
                .execute("MobileRecharge");
        await(answers);
        // The status code is read from ResponseHandler after the callback; the first test expects
        // "0" for an accepted recharge and "1" for a refused one.
        return ResponseHandler.getStatusCode();
    }

    @Test
    public void aRechargeLowersTheBalanceAndShowsInTheLedgerAndTheStatusList() throws Exception {
        signInAs(RETAILER);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Worked example: if the balance reads 1000, the recharge of 120 must leave "880.00". A
        // second recharge of the whole 1000 is then refused because only 880 remain, and the
        // message quotes that remainder.
        double before = Double.parseDouble(balance(screen));

        assertEquals("0", recharge(screen, 120));
        assertEquals(String.format(java.util.Locale.US, "%.2f", before - 120), balance(screen));
        assertEquals("1", recharge(screen, before));
        assertEquals("Insufficient balance: Rs " + String.format(java.util.Locale.US, "%.2f", before - 120),
                ResponseHandler.getStatusMessage());

        // The ledger is expected to list the new 120 debit first, whereas the status list below
        // has it last.
        LedgerEntry entry = ledger(screen, "").get(0);
        assertEquals("120.00", entry.getAmount());
        assertEquals("Dr", entry.getType());
        // The from-date filter is expected to drop every entry here, giving an empty list rather
        // than an error.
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
        // Moves 250 to RETAILER. Status "0" confirms the transfer was accepted before any list is
        // read.
        new BalanceRequest(screen, done::add, "", 250, 1, RETAILER, "", "BALANCE", "CREDITLIMIT", true).execute("TopupTransfer");
        await(done);
        assertEquals("0", ResponseHandler.getStatusCode());

        List<ArrayList<TopupItem>> sent = new ArrayList<>();
        // Besides the rows, the load sets the static TopupListLoader.totalAmount, which is read
        // after await; the test expects it to equal this transfer's 250.00.
        new TopupListLoader(screen, sent::add, ResponseHandler.getMemberId(), "", "", "AMOUNT", "COMMISSION", "MEMBERNAME",
                "MEMBERCODE", "DESCRIPTION", "TRNDATE", "TYPE").loadTopupList("GetTopupList");
        TopupItem topup = await(sent).get(0);
        assertEquals("Ravi Kumar", topup.getName());
        assertEquals("250.00", topup.getAmount());
        assertEquals("250.00", TopupListLoader.totalAmount);

        List<ArrayList<VoucherItem>> vouchers = new ArrayList<>();
        // The "Dr" argument selects the debit vouchers, and the transfer is expected as the last
        // of them.
        new VoucherRequest(screen, ResponseHandler.getMobileNo(), ResponseHandler.getSmsPassword(), vouchers::add, "Dr", 1,
                "VOUCHERNO", "NARRATION", "TRNDATE", "STATUS", "TYPE", "AMOUNT", "BALANCE").execute("GetVoucherList");
        ArrayList<VoucherItem> debits = await(vouchers);
        assertEquals("Transfer to R102", debits.get(debits.size() - 1).getVoucherName());
        assertEquals("250.00", debits.get(debits.size() - 1).getAmount());

        List<ArrayList<OutstandingEntry>> outstanding = new ArrayList<>();
        // OutstandingFetcher.totalOutstanding is static like the topup total, so it is only
        // meaningful after this fetch's await.
        new OutstandingFetcher(screen, outstanding::add, "", 1, "MEMBERNAME", "MEMBERCODE", "TRNDATE", "AMOUNT", "MOBILENO",
                "FIRMNAME", "NOTE").fetchOutstanding("GetMemberOutstanding");
        assertEquals("R101", await(outstanding).get(0).getCode());
        assertEquals("1650.00", OutstandingFetcher.totalOutstanding);

        // two sent lists asked for together, the second reading the code as the name
        List<ArrayList<TopupItem>> sentAgain = new ArrayList<>(), sentCodes = new ArrayList<>();
        new TopupListLoader(screen, sentAgain::add, ResponseHandler.getMemberId(), "", "", "AMOUNT", "COMMISSION", "MEMBERNAME",
                "MEMBERCODE", "DESCRIPTION", "TRNDATE", "TYPE").loadTopupList("GetTopupList");
        // Identical to the load above except for the name key, so two loads in flight must each
        // keep their own keys. If the keys were shared, both loads would read the code or both
        // would read the name.
        new TopupListLoader(screen, sentCodes::add, ResponseHandler.getMemberId(), "", "", "AMOUNT", "COMMISSION", "MEMBERCODE",
                "MEMBERCODE", "DESCRIPTION", "TRNDATE", "TYPE").loadTopupList("GetTopupList");
        assertEquals("Ravi Kumar", await(sentAgain).get(0).getName());
        assertEquals(await(sentAgain).get(0).getCode(), await(sentCodes).get(0).getName());

        // Switches to the receiver of the transfer. TransactionLoader is given no member id, so
        // the received list is the one for this sign-in.
        signInAs(RETAILER);
        List<ArrayList<TopupItem>> received = new ArrayList<>(), receivedCodes = new ArrayList<>();
        new TransactionLoader(screen, received::add, "", "", 1, "MEMBERNAME", "MEMBERCODE", "DESCRIPTION", "TRNDATE", "TYPE",
                "AMOUNT", "COMMISSION").loadTransactions("GetTopupReceiveList");
        new TransactionLoader(screen, receivedCodes::add, "", "", 1, "MEMBERCODE", "MEMBERCODE", "DESCRIPTION", "TRNDATE", "TYPE",
                "AMOUNT", "COMMISSION").loadTransactions("GetTopupReceiveList");
        ArrayList<TopupItem> in = await(received);
        assertEquals("Kiran Rao", in.get(in.size() - 1).getName());
        assertEquals("250.00", in.get(in.size() - 1).getReceivedAmount());
        // Indexes the code list with the name list's size, so both loads must return the same
        // number of rows.
        assertEquals(in.get(in.size() - 1).getCode(), await(receivedCodes).get(in.size() - 1).getName());
    }

    /** Two calls of a kind sent together, each with its own request or keys: each caller gets its own answer. */
    @Test
    public void twoCallsOfAKindInFlightEachGetTheirOwnAnswer() throws Exception {
        signInAs("9876543210");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> recharged = new ArrayList<>(), asked = new ArrayList<>();
        // Issued back to back without waiting, so both BalanceRequests are in flight at once and
        // each must report to its own list.
        new BalanceRequest(screen, recharged::add, "11", 25, 1, "9898989898", "", "BALANCE", "CREDITLIMIT", true).execute("MobileRecharge");
        new BalanceRequest(screen, asked::add, "", 0, 0, "", "", "BALANCE", "CREDITLIMIT", true).execute("GetBalance");
        await(recharged);
        await(asked);

        List<ArrayList<VoucherItem>> byNarration = new ArrayList<>(), byNumber = new ArrayList<>();
        new VoucherRequest(screen, ResponseHandler.getMobileNo(), ResponseHandler.getSmsPassword(), byNarration::add, "Dr", 1,
                "VOUCHERNO", "NARRATION", "TRNDATE", "STATUS", "TYPE", "AMOUNT", "BALANCE").execute("GetVoucherList");
        new VoucherRequest(screen, ResponseHandler.getMobileNo(), ResponseHandler.getSmsPassword(), byNumber::add, "Dr", 1,
                "VOUCHERNO", "VOUCHERNO", "TRNDATE", "STATUS", "TYPE", "AMOUNT", "BALANCE").execute("GetVoucherList");
        ArrayList<VoucherItem> debits = await(byNarration), numbers = await(byNumber);
        // The last debit is the recharge of 25 made at the start of this test.
        assertEquals("MobileRecharge Airtel", debits.get(debits.size() - 1).getVoucherName());
        assertEquals(debits.get(debits.size() - 1).getVoucherCode(), numbers.get(numbers.size() - 1).getVoucherName());

        List<ArrayList<OnlineDetailItem>> byName = new ArrayList<>(), byCode = new ArrayList<>();
        new OnlineDetailRequest(screen, byName::add, "SERVICEID", "AMOUNT", "TRNDATE", "STATUS", "SERVICETYPE", "SERVICENAME",
                "SMSCODE", "", "RATE", "PRIORITY").execute("GetOnlineDetail");
        // Swapping SERVICENAME for SMSCODE makes the second request put the service's code where
        // the first one puts its name.
        new OnlineDetailRequest(screen, byCode::add, "SERVICEID", "AMOUNT", "TRNDATE", "STATUS", "SERVICETYPE", "SMSCODE",
                "SMSCODE", "", "RATE", "PRIORITY").execute("GetOnlineDetail");
        assertEquals("Airtel", await(byName).get(0).getName());
        assertEquals("AT", await(byCode).get(0).getName());

        List<ArrayList<ListItem>> groups = new ArrayList<>(), groupIds = new ArrayList<>();
        new GroupListRequest(screen, groups::add, "GROUPID", "GROUPNAME").execute("GetGroupList");
        new GroupListRequest(screen, groupIds::add, "GROUPID", "GROUPID").execute("GetGroupList");
        assertEquals(await(groups).get(0).getGroupId(), await(groupIds).get(0).getName());
        // Guards the check above: the first group's id and name differ, so the equality there can
        // only come from the second request reading GROUPID as the name.
        assertNotEquals(await(groups).get(0).getGroupId(), await(groups).get(0).getName());

        List<ArrayList<ListItem>> schemes = new ArrayList<>(), schemeIds = new ArrayList<>();
        // Here the first key is the one read into the name (SCMID gives "11", SCMNAME gives
        // "Silver"), the reverse of GroupListRequest, whose second key is the name.
        new SchemeLoader(screen, schemes::add, "SCMID", "SCMNAME").loadSchemes("GetMembershipSchemeList");
        new SchemeLoader(screen, schemeIds::add, "SCMNAME", "SCMNAME").loadSchemes("GetMembershipSchemeList");
        assertEquals("11", await(schemes).get(0).getName());
        assertEquals("Silver", await(schemeIds).get(0).getName());
    }

    @Test
    public void aListWithAnUnreadableRowKeepsTheStoredOneAndSaysSo() throws Exception {
        signInAs(UPPER_LEVEL_MEMBER);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<ArrayList<ListItem>> groups = new ArrayList<>();
        new GroupListRequest(screen, groups::add, "GROUPID", "GROUPNAME").execute("GetGroupList");
        // The first load is expected to store one table row per item, so its size is the row count
        // that the failed load must leave behind.
        int stored = await(groups).size();
        // Reuses groups, so the second load is judged by the error dialog and the table rather
        // than by an answer.
        new GroupListRequest(screen, groups::add, "GROUPID", "NOSUCHKEY").execute("GetGroupList");
        awaitUntil(() -> "201  An error occurred. Please try again.".equals(dialogMessage()));
        // The table still holds the earlier rows, so a list with an unreadable row leaves the
        // stored list as it was.
        assertEquals(stored, rows(screen, LoadingHelper.groupTable));

        List<ArrayList<MemberEntry>> members = new ArrayList<>();
        new MemberListFetcher(screen, members::add, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID",
                "MEMBERCODE", "DMRBAL").fetchMemberList("GetMemberList");
        int storedMembers = await(members).size();
        // The same check for the member list, which shows its own error code in the dialog.
        new MemberListFetcher(screen, members::add, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID",
                "MEMBERCODE", "NOSUCHKEY").fetchMemberList("GetMemberList");
        awaitUntil(() -> "221  An error occurred. Please try again.".equals(dialogMessage()));
        assertEquals(storedMembers, rows(screen, LoadingHelper.MEMBER_TABLE));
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
        // "0" is the chat request's answer, and the reply text sits on the second line of the
        // status message.
        new ChatRequest(screen, chat::add, "Recharge TX1001 not received").execute("WhatsAppRequest");
        assertEquals("0", await(chat));
        assertEquals("We reply on WhatsApp to 9876543210", ResponseHandler.getStatusMessage().split("\n")[1]);
        // The chat request also stores the message locally as one row of the chat table. The
        // caller closes the cursor it gets back.
        android.database.Cursor rows = new LoadingHelper(screen).getData(LoadingHelper.TABLE_CHAT);
        assertEquals(1, rows.getCount());
        rows.close();

        List<ArrayList<CmpStatusItem>> refused = new ArrayList<>();
        // "0000" as the SMS password makes the server refuse. The callback still fires, with an
        // empty list, and the refusal message is left in ResponseHandler.
        new CmpStatusRequest(screen, ResponseHandler.getMobileNo(), "0000", refused::add, "CMPID", "ORDERID", "AMOUNT", "DETAIL",
                "STATUS").execute("GetComplaintStatus");
        assertEquals(0, await(refused).size());
        assertEquals("Invalid mobile number or SMS password", ResponseHandler.getStatusMessage());
    }
}
