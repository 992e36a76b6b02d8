/*
 * Stand-in server (see StandInServer): the member app's balance and money operations and its
 * ledgers, computed from the members' balances and the recorded transactions and ledger entries.
 */
package standin;

import static standin.HostOperations.each;
import static standin.HostOperations.member;
import static standin.HostOperations.refused;
import static standin.HostOperations.selfOrDownLine;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class MemberOperations {
    private MemberOperations() {
    }

    interface Money {
        JSONObject apply(JSONObject state, JSONObject member, Map<String, String> request, double amount) throws Exception;
    }

    static void register(StandInServer server) {
        JSONObject state = server.state;
        server.operations.put("GetBalance", request -> {
            JSONObject member = member(state, request);
            if (member == null) return refused();
            return StandInServer.mrresp("0", balances(member, new JSONObject()));
        });
        for (String op : new String[]{"MobileRecharge", "DTHRecharge", "PostPaidBillPay"}) {
            money(server, op, (s, member, request, amount) -> {
                JSONObject service = null;
                for (JSONObject candidate : each(s.getJSONArray("services"))) {
                    if (candidate.getString("OPERATORID").equals(request.get("OPERATORID"))) service = candidate;
                }
                if (service == null) return StandInServer.mrresp("1", "Unknown operator");
                String refusal = debit(s, member, amount, op + " " + service.getString("SERVICENAME"));
                if (refusal != null) return StandInServer.mrresp("1", refusal);
                JSONArray transactions = s.getJSONArray("transactions");
                String orderId = "TX" + (1001 + transactions.length());
                transactions.put(new JSONObject().put("MEMBERID", member.getString("MEMBERID")).put("ORDERID", orderId)
                        .put("SERVICEID", service.getString("SERVICEID")).put("SERVICENAME", service.getString("SERVICENAME"))
                        .put("OPERATORID", service.getString("OPERATORID")).put("SERVICETYPE", service.getString("SERVICETYPE"))
                        .put("MOBILENO", request.getOrDefault("MOBILE", request.getOrDefault("REQREF", ""))).put("AMOUNT", format(amount))
                        .put("STATUS", "Success").put("TRNDATE", WalletOperations.now()));
                return StandInServer.mrresp("0", service.getString("SERVICENAME") + " of Rs " + format(amount) + " done. Order " + orderId);
            });
        }
        money(server, "TopupTransfer", (s, member, request, amount) -> {
            JSONObject target = downLine(s, member, request.get("MOBILE"));
            if (target == null) return StandInServer.mrresp("1", "No member of yours has mobile " + request.get("MOBILE"));
            String refusal = debit(s, member, amount, "Transfer to " + target.getString("MEMBERCODE"));
            if (refusal != null) return StandInServer.mrresp("1", refusal);
            credit(s, target, amount, "Transfer from " + member.getString("MEMBERCODE"));
            list(s, "transfers").put(new JSONObject().put("FROMID", member.getString("MEMBERID"))
                    .put("TOID", target.getString("MEMBERID")).put("AMOUNT", format(amount)).put("TRNDATE", WalletOperations.now()));
            return StandInServer.mrresp("0", "Rs " + format(amount) + " transferred to " + target.getString("MEMBERNAME"));
        });
        money(server, "MemberDebit", (s, member, request, amount) -> {
            JSONObject target = downLine(s, member, request.get("MOBILE"));
            if (target == null) return StandInServer.mrresp("1", "No member of yours has mobile " + request.get("MOBILE"));
            String refusal = debit(s, target, amount, "Debit by " + member.getString("MEMBERCODE"));
            if (refusal != null) return StandInServer.mrresp("1", refusal);
            credit(s, member, amount, "Debit of " + target.getString("MEMBERCODE"));
            return StandInServer.mrresp("0", "Rs " + format(amount) + " taken back from " + target.getString("MEMBERNAME"));
        });
        money(server, "RedeemDiscount", (s, member, request, amount) -> {
            double discount = Double.parseDouble(member.optString("DISCBAL", "0"));
            if (amount > discount) return StandInServer.mrresp("1", "Discount balance Rs " + format(discount) + " is too low");
            member.put("DISCBAL", format(discount - amount));
            entry(s, member, "disc", amount, "Dr", discount - amount, "Redeemed");
            credit(s, member, amount, "Discount redeemed");
            return StandInServer.mrresp("0", "Rs " + format(amount) + " of discount redeemed");
        });
        server.operations.put("WhatsAppRequest", request -> {
            JSONObject member = member(state, request);
            if (member == null) return refused();
            String message = request.getOrDefault("MESSAGE", "").trim();
            if (message.isEmpty()) return StandInServer.mrresp("1", "Type a message");
            JSONArray chats = list(state, "chats");
            chats.put(new JSONObject().put("MEMBERID", member.getString("MEMBERID")).put("MESSAGE", message).put("TRNDATE", WalletOperations.now()));
            return StandInServer.mrresp("0", "Message " + chats.length() + " received: " + message + "\\nWe reply on WhatsApp to "
                    + member.getString("MOBILENO"));
        });
        server.operations.put("GetComplaintStatus", request -> {
            JSONObject member = member(state, request);
            if (member == null) return refused();
            JSONArray rows = new JSONArray();
            for (JSONObject c : each(state.getJSONArray("memberComplaints"))) {
                if (c.getString("MEMBERID").equals(member.getString("MEMBERID"))) rows.put(new JSONObject(c.toString()));
            }
            return rows.length() == 0 ? StandInServer.mrresp("1", "No complaints") : StandInServer.mrresp("0", rows);
        });
        server.operations.put("GetOnlineDetail", request -> {
            JSONObject member = member(state, request);
            if (member == null) return refused();
            JSONArray rows = new JSONArray();
            for (JSONObject service : each(state.getJSONArray("services"))) {
                rows.put(new JSONObject().put("SERVICEID", service.getString("SERVICEID")).put("SERVICENAME", service.getString("SERVICENAME"))
                        .put("SMSCODE", service.getString("SMSCODE")).put("SERVICETYPE", service.getString("SERVICETYPE"))
                        .put("STATUS", "Online").put("AMOUNT", "10.00").put("TRNDATE", WalletOperations.now())
                        .put("RATE", member.getString("COMMISSION")).put("PRIORITY", service.getString("SERVICETYPE"))
                        .put("OPRI", service.getString("OPERATORID")).put("RTDP", "0").put("RTDR", "0"));
            }
            return StandInServer.mrresp("0", rows);
        });
        server.operations.put("GetMemberOutstanding", request -> {
            JSONObject member = member(state, request);
            if (member == null) return refused();
            JSONArray rows = new JSONArray();
            double total = 0;
            for (JSONObject m : each(state.getJSONArray("members"))) {
                if (m.getString("PARENTID").equals(member.getString("MEMBERID"))) {
                    double outstanding = Double.parseDouble(m.optString("OS", "0"));
                    total += outstanding;
                    rows.put(new JSONObject().put("MEMBERNAME", m.getString("MEMBERNAME")).put("MEMBERCODE", m.getString("MEMBERCODE"))
                            .put("TRNDATE", WalletOperations.now()).put("AMOUNT", format(outstanding)).put("MOBILENO", m.getString("MOBILENO"))
                            .put("FIRMNAME", m.getString("FIRMNAME")).put("NOTE", "").put("BAL", m.getString("BALANCE")));
                }
            }
            if (rows.length() == 0) return StandInServer.mrresp("1", "No members found");
            JSONObject reply = StandInServer.mrresp("0", rows);
            reply.getJSONObject("MRRESP").put("TOTALOS", format(total));
            return reply;
        });
        server.operations.put("GetTopupList", request -> transfers(state, request, true));
        server.operations.put("GetTopupReceiveList", request -> transfers(state, request, false));
        server.operations.put("GetVoucherList", request -> {
            JSONObject member = member(state, request);
            if (member == null) return refused();
            JSONArray rows = new JSONArray();
            for (JSONObject e : each(list(state, "ledger"))) {
                if (e.getString("MEMBERID").equals(member.getString("MEMBERID")) && e.getString("BOOK").equals("main")
                        && e.getString("TYPE").equals(request.get("VTYPE"))) {
                    rows.put(new JSONObject().put("VOUCHERNO", e.getString("LEDGERID")).put("NARRATION", e.getString("NARRATION"))
                            .put("TRNDATE", e.getString("TRNDATE")).put("TYPE", e.getString("TYPE")).put("STATUS", "Posted")
                            .put("AMOUNT", e.getString("AMOUNT")).put("BALANCE", e.getString("BALANCE")));
                }
            }
            return rows.length() == 0 ? StandInServer.mrresp("1", "No vouchers") : StandInServer.mrresp("0", rows);
        });
        server.operations.put("GetMemberLedger", request -> ledger(state, request, "main"));
        server.operations.put("GetMemberDiscLedger", request -> ledger(state, request, "disc"));
    }

    /** A money operation: the reply also carries the member's balances after it. */
    private static void money(StandInServer server, String op, Money body) {
        server.operations.put(op, request -> {
            JSONObject member = member(server.state, request);
            if (member == null) return refused();
            double amount;
            try {
                amount = Double.parseDouble(request.getOrDefault("AMOUNT", ""));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) return StandInServer.mrresp("1", "Enter a valid amount");
            JSONObject reply = body.apply(server.state, member, request, amount);
            JSONObject mrresp = reply.getJSONObject("MRRESP");
            if (mrresp.getString("STCODE").equals("0")) balances(member, mrresp);
            return reply;
        });
    }

    private static JSONObject balances(JSONObject member, JSONObject into) throws Exception {
        return into.put("BALANCE", member.getString("BALANCE")).put("CREDITLIMIT", member.optString("CREDITLIMIT", "0.00"))
                .put("OS", member.optString("OS", "0.00"));
    }

    private static JSONObject downLine(JSONObject state, JSONObject member, String mobile) throws Exception {
        for (JSONObject m : each(state.getJSONArray("members"))) {
            if (m.getString("MOBILENO").equals(mobile) && m.getString("PARENTID").equals(member.getString("MEMBERID"))) return m;
        }
        return null;
    }

    /** Debits the member and records the ledger entry, or returns the refusal. */
    static String debit(JSONObject state, JSONObject member, double amount, String narration) throws Exception {
        double balance = Double.parseDouble(member.getString("BALANCE"));
        if (amount > balance) return "Insufficient balance: Rs " + format(balance);
        member.put("BALANCE", format(balance - amount));
        entry(state, member, "main", amount, "Dr", balance - amount, narration);
        return null;
    }

    private static void credit(JSONObject state, JSONObject member, double amount, String narration) throws Exception {
        double balance = Double.parseDouble(member.getString("BALANCE")) + amount;
        member.put("BALANCE", format(balance));
        entry(state, member, "main", amount, "Cr", balance, narration);
    }

    private static void entry(JSONObject state, JSONObject member, String book, double amount, String type, double balance,
                              String narration) throws Exception {
        JSONArray ledger = list(state, "ledger");
        ledger.put(new JSONObject().put("MEMBERID", member.getString("MEMBERID")).put("BOOK", book)
                .put("LEDGERID", String.valueOf(5001 + ledger.length())).put("AMOUNT", format(amount)).put("TYPE", type)
                .put("BALANCE", format(balance)).put("TRNDATE", WalletOperations.now()).put("NARRATION", narration));
    }

    /** The entries of the member's own or a down-line member's book from FROMDATE on (all without one), newest first. */
    private static JSONObject ledger(JSONObject state, Map<String, String> request, String book) throws Exception {
        JSONObject member = member(state, request);
        if (member == null) return refused();
        String memberId = request.getOrDefault("MEMBERID", "");
        if (selfOrDownLine(state, member, memberId) == null) return StandInServer.mrresp("1", "Select a member of your own");
        java.util.Date from = ReportOperations.day(request.get("FROMDATE"));
        java.util.LinkedList<JSONObject> entries = new java.util.LinkedList<>();
        for (JSONObject e : each(list(state, "ledger"))) {
            if (e.getString("MEMBERID").equals(memberId) && e.getString("BOOK").equals(book)
                    && (from == null || !ReportOperations.day(e.getString("TRNDATE").split(" ")[0]).before(from))) entries.addFirst(e);
        }
        JSONArray rows = new JSONArray(entries);
        return rows.length() == 0 ? StandInServer.mrresp("1", "No ledger entries") : StandInServer.mrresp("0", rows);
    }

    /** The topups the member sent (with their total) or received. */
    private static JSONObject transfers(JSONObject state, Map<String, String> request, boolean sent) throws Exception {
        JSONObject member = member(state, request);
        if (member == null) return refused();
        JSONArray rows = new JSONArray();
        double total = 0;
        for (JSONObject t : each(list(state, "transfers"))) {
            if (t.getString(sent ? "FROMID" : "TOID").equals(member.getString("MEMBERID"))) {
                JSONObject other = null;
                for (JSONObject m : each(state.getJSONArray("members"))) {
                    if (m.getString("MEMBERID").equals(t.getString(sent ? "TOID" : "FROMID"))) other = m;
                }
                total += Double.parseDouble(t.getString("AMOUNT"));
                rows.put(new JSONObject().put("MEMBERNAME", other.getString("MEMBERNAME")).put("MEMBERCODE", other.getString("MEMBERCODE"))
                        .put("DESCRIPTION", sent ? "Transfer to " + other.getString("MOBILENO") : "Transfer from " + other.getString("MOBILENO"))
                        .put("TRNDATE", t.getString("TRNDATE")).put("TYPE", sent ? "Sent" : "Received").put("AMOUNT", t.getString("AMOUNT"))
                        .put("COMMISSION", "0.00").put("WTN", "Topup"));
            }
        }
        if (rows.length() == 0) return StandInServer.mrresp("1", "No transfers");
        JSONObject reply = StandInServer.mrresp("0", rows);
        if (sent) reply.getJSONObject("MRRESP").put("TOTALAMT", format(total));
        return reply;
    }

    /** The state's list under that key, made empty the first time. */
    private static JSONArray list(JSONObject state, String key) throws Exception {
        if (!state.has(key)) state.put(key, new JSONArray());
        return state.getJSONArray(key);
    }

    static String format(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
