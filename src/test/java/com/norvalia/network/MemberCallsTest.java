package com.norvalia.network;

import static com.privedor.AppTestSupport.awaitUntil;
import static com.privedor.AppTestSupport.signInAs;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.norvalia.beans.TrnStatusItem;
import com.norvalia.model.LedgerEntry;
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

        List<ArrayList<LedgerEntry>> ledgers = new ArrayList<>();
        new LedgerFetcher(screen, ResponseHandler.getMemberId(), "", ledgers::add, "", 1, "LEDGERID", "AMOUNT", "TYPE",
                "BALANCE", "TRNDATE").fetchLedger("GetMemberLedger");
        LedgerEntry entry = await(ledgers).get(0);
        assertEquals("120.00", entry.getAmount());
        assertEquals("Dr", entry.getType());

        List<ArrayList<TrnStatusItem>> statuses = new ArrayList<>();
        new TrnStatusRequest(screen, statuses::add, ResponseHandler.getMobileNo(), ResponseHandler.getSmsPassword(),
                "OPERATORNAME", "SERVICENAME", "STATUSMSG", "ORDERID", "TRNDATE", "", "OPERATORID", "SERVICETYPE", "AMOUNT")
                .execute("GetTransactionStatus");
        ArrayList<TrnStatusItem> recent = await(statuses);
        assertEquals("120.00", recent.get(recent.size() - 1).getAmount());
    }
}
