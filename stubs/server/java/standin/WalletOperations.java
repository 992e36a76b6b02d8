/*
 * Stand-in server (see StandInServer): wallet transfers with an OTP, credit card bills, Paytm UPI
 * collect links, and their reports; the AEPS fund settlement report. Payments debit the agent's
 * balance and are recorded.
 */
package standin;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

final class WalletOperations {
    private WalletOperations() {
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    static String now() {
        return new SimpleDateFormat("d/M/yyyy HH:mm:ss").format(new Date());
    }

    /** Debits the agent with a ledger entry (MemberOperations.debit), or returns the refusal. */
    static JSONObject debit(JSONObject state, JSONObject agent, String amountText, String narration) throws Exception {
        double amount;
        try {
            amount = Double.parseDouble(amountText);
        } catch (NumberFormatException | NullPointerException e) {
            return NpOperations.refusal("Please enter a valid amount");
        }
        if (!(amount > 0)) return NpOperations.refusal("Please enter a valid amount");
        String refusal = MemberOperations.debit(state, agent, amount, narration);
        return refusal == null ? null : NpOperations.refusal(refusal);
    }

    static void register(StandInServer server) {
        JSONObject state = server.state;
        NpOperations.put(server, "NPWA_EPPWSendOTP", (agent, session, request) -> {
            String mobile = request.getOrDefault("CMOBNO", "");
            if (!mobile.matches("\\d{10}")) return NpOperations.refusal("Invalid mobile number");
            state.put("walletOtpCount", state.optInt("walletOtpCount") + 1);
            String ref = "WR" + (state.getInt("walletOtpCount") + 1000);
            String otp = String.format("%06d", RANDOM.nextInt(1000000));
            state.getJSONObject("walletOtps").put(ref, new JSONObject().put("OTP", otp).put("CMOBNO", mobile)
                    .put("AMT", request.get("AMT")).put("MEMBERID", agent.getString("MEMBERID")));
            StandInServer.log("wallet OTP " + otp + " for " + mobile + " ref " + ref);
            return NpOperations.ok().put("STMSG", "OTP sent to " + mobile).put("REFNO", ref);
        });
        NpOperations.put(server, "NPWA_EPPWSendMoney", (agent, session, request) -> {
            JSONObject pending = state.getJSONObject("walletOtps").optJSONObject(String.valueOf(request.get("REFNO")));
            if (pending == null || !pending.getString("MEMBERID").equals(agent.getString("MEMBERID"))
                    || !pending.getString("CMOBNO").equals(request.get("CMOBNO"))) {
                return NpOperations.refusal("Invalid reference number");
            }
            if (!pending.getString("OTP").equals(request.get("OTP"))) return NpOperations.refusal("Invalid OTP");
            JSONObject refused = debit(state, agent, pending.getString("AMT"), "Wallet transfer to " + pending.getString("CMOBNO"));
            if (refused != null) return refused;
            state.getJSONObject("walletOtps").remove(String.valueOf(request.get("REFNO")));
            JSONArray transfers = state.getJSONArray("walletTransfers");
            String id = "WT" + (transfers.length() + 3001);
            transfers.put(new JSONObject().put("TRNID", id).put("TRNDATE", now()).put("CMOBNO", pending.getString("CMOBNO"))
                    .put("AMT", pending.getString("AMT")).put("BRNO", "BR" + (700000 + transfers.length()))
                    .put("STATUS", "SUCCESS").put("STATUSMSG", "Transfer successful").put("MEMBERID", agent.getString("MEMBERID")));
            return NpOperations.ok().put("STMSG", "Rs " + pending.getString("AMT") + " sent to " + pending.getString("CMOBNO")
                    + ". Transaction Id: " + id);
        });
        NpOperations.put(server, "NPWA_EPPWTransactionRep", (agent, session, request) -> ReportOperations.report(
                state.getJSONArray("walletTransfers"), request, agent, "STATUS", "TRNID", "TRNDATE", "CMOBNO", "AMT", "BRNO", "STATUS", "STATUSMSG"));

        NpOperations.put(server, "NPWA_IPCCBillRequest", (agent, session, request) -> {
            String bank = cardBank(state, request.get("CCN"));
            if (bank == null) return NpOperations.refusal("Card not supported");
            return NpOperations.ok().put("STMSG", network(request.get("CCN")) + " credit card, " + bank);
        });
        NpOperations.put(server, "NPWA_IPCCBillPayment", (agent, session, request) -> {
            String card = request.getOrDefault("CCN", "");
            String bank = cardBank(state, card);
            if (bank == null) return NpOperations.refusal("Card not supported");
            JSONObject refused = debit(state, agent, request.get("AMT"), "Credit card bill, " + bank);
            if (refused != null) return refused;
            JSONArray payments = state.getJSONArray("cardPayments");
            String id = "CC" + (payments.length() + 4001);
            payments.put(new JSONObject().put("TRNID", id).put("TRNDATE", now()).put("CMOBNO", request.get("CMOBNO"))
                    .put("CCN", "XXXX XXXX XXXX " + card.substring(card.length() - 4)).put("AMT", request.get("AMT"))
                    .put("IFSC", network(card)).put("BRNO", "CC" + (880000 + payments.length())).put("BKNM", bank)
                    .put("STATUS", "SUCCESS").put("STATUSMSG", "Bill paid").put("MEMBERID", agent.getString("MEMBERID")));
            return NpOperations.ok().put("STMSG", "Credit card bill of Rs " + request.get("AMT") + " paid. Transaction Id: " + id);
        });
        NpOperations.put(server, "NPWA_IPCCBPTransactionRep", (agent, session, request) -> ReportOperations.report(
                state.getJSONArray("cardPayments"), request, agent, "STATUS",
                "TRNID", "TRNDATE", "CMOBNO", "CCN", "AMT", "IFSC", "BRNO", "BKNM", "STATUS", "STATUSMSG"));

        NpOperations.put(server, "NPWA_PayTMUPIACT", (agent, session, request) -> {
            String name = request.getOrDefault("CSNM", ""), mobile = request.getOrDefault("CSMN", "");
            if (name.isEmpty() || !mobile.matches("\\d{10}")) return NpOperations.refusal("Please enter the customer's name and mobile number");
            JSONArray links = state.getJSONArray("upiLinks");
            String id = "PU" + (links.length() + 6001);
            String link = "upi://pay?pa=agent" + agent.getString("MEMBERID") + "@paytm&pn=" + name.replace(" ", "%20") + "&tr=" + id;
            links.put(new JSONObject().put("TRNID", id).put("TRNDATE", now()).put("CNM", name).put("CMOBNO", mobile)
                    .put("CEML", request.getOrDefault("CSEM", "")).put("DISC", "0.00").put("STATUS", "PENDING").put("LNK", link)
                    .put("MEMBERID", agent.getString("MEMBERID")));
            return NpOperations.ok().put("STMSG", "Payment link created for " + name).put("LNK", link);
        });
        NpOperations.put(server, "NPWA_PayTMUPITransactionRep", (agent, session, request) -> ReportOperations.report(
                state.getJSONArray("upiLinks"), request, agent, "STATUS", "TRNID", "TRNDATE", "CNM", "CMOBNO", "CEML", "DISC", "STATUS"));

        NpOperations.put(server, "NPWA_AEPSFundSettlementRep", (agent, session, request) -> ReportOperations.report(
                state.getJSONArray("settlements"), request, agent, "STATUS",
                "STLID", "TRNDATE", "ACNO", "AMT", "BKNM", "STATUS", "STATUSMSG", "TRNMODE", "CHG", "IFSC", "BRNO"));
    }

    private static String cardBank(JSONObject state, String card) throws Exception {
        if (card == null || !card.matches("\\d{15,16}")) return null;
        return state.getJSONObject("cardBins").optString(card.substring(0, 6), null);
    }

    private static String network(String card) {
        return card.startsWith("4") ? "VISA" : card.startsWith("5") ? "MasterCard" : card.startsWith("3") ? "American Express" : "RuPay";
    }
}
