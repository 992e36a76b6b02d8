/*
 * Stand-in server (see StandInServer): AEPS1Service.ashx (bank list, cash withdrawal, balance
 * enquiry, mini statement, Aadhaar Pay, agent fingerprint registration and authentication, fund
 * settlement), answering plain JSON, and the AEPS SOAP operations. Customers are seeded by
 * Aadhaar number and bank IIN with balances.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class AepsOperations {
    private AepsOperations() {
    }

    private static String success(String message, String transaction) throws Exception {
        JSONObject reply = new JSONObject().put("Success", message).put("Error", "null");
        if (transaction != null) reply.put("TrnID", transaction);
        return reply.toString();
    }

    private static String error(String message) throws Exception {
        return new JSONObject().put("Success", "null").put("Error", message).toString();
    }

    /** Method=N in the query; CData (Base64 JSON) in the query or the form body. */
    static String serve(StandInServer server, String query, String body) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        for (String part : (query == null ? "" : query).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) params.put(part.substring(0, eq), part.substring(eq + 1));
        }
        String method = params.getOrDefault("Method", "");
        if (method.equals("1")) {
            JSONArray banks = new JSONArray();
            for (JSONObject bank : HostOperations.each(server.state.getJSONArray("aepsBanks"))) {
                banks.put(new JSONObject().put("IIN", bank.getLong("IIN")).put("BankName", bank.getString("BankName")));
            }
            return banks.toString();
        }
        String cdata = params.containsKey("CData") ? params.get("CData").replace("%2B", "+").replace(' ', '+') : null;
        if (cdata == null && body.startsWith("CData=")) cdata = URLDecoder.decode(body.substring(6), "UTF-8");
        if (cdata == null) return error("Request data missing");
        JSONObject data = new JSONObject(new String(Base64.getMimeDecoder().decode(URLDecoder.decode(cdata.replace("+", "%2B"), "UTF-8")), StandardCharsets.UTF_8));
        synchronized (server.state) {
            JSONObject agent = agent(server.state, data);
            if (agent == null) return error("Invalid or expired session. Please sign in again.");
            switch (method) {
                case "8":
                case "9":
                    return settle(server.state, agent, data, method);
                default:
                    if (!data.optString("RDCI").contains("errCode=&quot;0&quot;") && !data.optString("RDCI").contains("errCode=\"0\"")) {
                        return error("Fingerprint data missing, please capture again");
                    }
                    return fingerprint(server.state, agent, data, method);
            }
        }
    }

    private static JSONObject agent(JSONObject state, JSONObject data) throws Exception {
        JSONObject sessions = state.optJSONObject("sessions");
        JSONObject session = sessions == null ? null : sessions.optJSONObject(data.optString("SSNID"));
        if (session == null || !session.getBoolean("OPEN") || !session.getString("ACCESSKEY").equals(data.optString("ASKEY"))) return null;
        for (JSONObject member : HostOperations.each(state.getJSONArray("members"))) {
            if (member.getString("MEMBERID").equals(session.getString("MEMBERID"))) return member;
        }
        return null;
    }

    private static String fingerprint(JSONObject state, JSONObject agent, JSONObject data, String method) throws Exception {
        if (method.equals("10") || method.equals("11")) {
            if (!data.optString("UID").equals(agent.getString("AANO"))) return error("Aadhaar number does not match the agent");
            if (method.equals("10")) {
                if (agent.getInt("TFAS") != 1) return error("Agent fingerprint is already registered");
                agent.put("TFAS", "2");
                return success("Agent fingerprint registered", null);
            }
            if (agent.getInt("TFAS") == 1) return error("Please register the agent fingerprint first");
            agent.put("TFAS", "0");
            return success("Agent authenticated for today", null);
        }
        JSONObject customer = null;
        for (JSONObject c : HostOperations.each(state.getJSONArray("aepsCustomers"))) {
            if (c.getString("UID").equals(data.optString("UID")) && c.getLong("IIN") == data.optLong("BIN")) customer = c;
        }
        if (customer == null) return error("Aadhaar number is not linked to this bank");
        double balance = Double.parseDouble(customer.getString("BALANCE"));
        double amount = data.optDouble("AMT", 0);
        String type;
        String message;
        switch (method) {
            case "2":
            case "5":
                if (!(amount > 0)) return error("Please enter a valid amount");
                if (amount > balance) return error("Insufficient balance in the customer's account");
                balance -= amount;
                customer.put("BALANCE", String.format("%.2f", balance));
                customer.getJSONArray("ENTRIES").put(new JSONObject().put("DATE", WalletOperations.now().split(" ")[0])
                        .put("DESC", method.equals("2") ? "AEPS cash withdrawal" : "Aadhaar Pay").put("AMT", String.format("%.2f Dr", amount)));
                agent.put("BALANCE", String.format("%.2f", Double.parseDouble(agent.getString("BALANCE")) + amount));
                type = method.equals("2") ? "Cash Withdraw" : "Aadhaar Pay";
                message = String.format("%s of Rs %.2f successful. Available balance Rs %.2f", type, amount, balance);
                break;
            case "3":
                amount = 0;
                type = "Balance Enquiry";
                message = String.format("Available balance Rs %.2f", balance);
                break;
            case "4":
                amount = 0;
                type = "Mini Statement";
                StringBuilder html = new StringBuilder("<table><tr><th>Date</th><th>Description</th><th>Amount</th></tr>");
                for (JSONObject entry : HostOperations.each(customer.getJSONArray("ENTRIES"))) {
                    html.append("<tr><td>").append(entry.getString("DATE")).append("</td><td>").append(entry.getString("DESC"))
                            .append("</td><td>").append(entry.getString("AMT")).append("</td></tr>");
                }
                message = html.append("</table>").toString();
                break;
            default:
                return error("Unknown method");
        }
        JSONArray transactions = state.getJSONArray("aepsTransactions");
        String id = "AE" + (transactions.length() + 901);
        String uid = data.optString("UID");
        String bank = "";
        for (JSONObject b : HostOperations.each(state.getJSONArray("aepsBanks"))) {
            if (b.getLong("IIN") == customer.getLong("IIN")) bank = b.getString("BankName");
        }
        transactions.put(new JSONObject().put("TRNID", id).put("TRNDATE", WalletOperations.now()).put("TRNTYP", type)
                .put("TT", method.equals("5") ? "AadharPay" : method)
                .put("UIDVID", "XXXXXXXX" + uid.substring(Math.max(0, uid.length() - 4))).put("CMOBNO", data.optString("CNO"))
                .put("BKNM", bank).put("AMT", String.format("%.2f", amount)).put("BRNO", String.valueOf(633412000 + transactions.length()))
                .put("STATUS", "Success").put("FRNM", agent.getString("FIRMNAME")).put("CCF", "0.00")
                .put("ABL", String.format("%.2f", balance)).put("MEMBERID", agent.getString("MEMBERID")));
        return success(message, id);
    }

    private static String settle(JSONObject state, JSONObject agent, JSONObject data, String method) throws Exception {
        JSONObject bank = null;
        for (JSONObject b : HostOperations.each(state.getJSONArray("settlementBanks"))) {
            if (b.getInt("BKID") == data.optInt("BKID") && b.getString("MEMBERID").equals(agent.getString("MEMBERID"))) bank = b;
        }
        if (bank == null) return error("Please select a registered bank");
        double amount;
        try {
            amount = Double.parseDouble(data.optString("SAMT"));
        } catch (NumberFormatException e) {
            return error("Please enter a valid amount");
        }
        String mode = data.optString("TRMD").equals("1") ? "IMPS" : data.optString("TRMD").equals("2") ? "NEFT" : null;
        if (mode == null) return error("Please select a payment mode");
        double charge = mode.equals("IMPS") ? 5.00 : 2.50;
        double balance = Double.parseDouble(agent.getString("BALANCE"));
        if (!(amount > 0) || amount + charge > balance) return error("Insufficient balance for this settlement");
        if (method.equals("8")) return success(String.format("%.2f", charge), null);
        agent.put("BALANCE", String.format("%.2f", balance - amount - charge));
        JSONArray settlements = state.getJSONArray("settlements");
        String id = "ST" + (settlements.length() + 2001);
        settlements.put(new JSONObject().put("STLID", id).put("TRNDATE", WalletOperations.now()).put("ACNO", bank.getString("ACNO"))
                .put("AMT", String.format("%.2f", amount)).put("BKNM", bank.getString("BKNM")).put("STATUS", "SUCCESS")
                .put("STATUSMSG", "Settled").put("TRNMODE", mode).put("CHG", String.format("%.2f", charge))
                .put("IFSC", bank.getString("IFSC")).put("BRNO", mode + (330000 + settlements.length()))
                .put("MEMBERID", agent.getString("MEMBERID")));
        return success(String.format("Settlement of Rs %.2f to %s initiated. Id: %s", amount, bank.getString("BKNM"), id), null);
    }

    static void register(StandInServer server) {
        JSONObject state = server.state;
        NpOperations.put(server, "NPWA_GetAgentBankList", (agent, session, request) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject b : HostOperations.each(state.getJSONArray("settlementBanks"))) {
                if (b.getString("MEMBERID").equals(agent.getString("MEMBERID"))) rows.put(new JSONObject().put("BKID", b.getInt("BKID")).put("BKNM", b.getString("BKNM")));
            }
            return rows.length() == 0 ? NpOperations.refusal("No settlement bank registered") : NpOperations.ok().put("STMSG", rows);
        });
        NpOperations.put(server, "NPWA_AEPSTrnRecData", (agent, session, request) -> {
            for (JSONObject t : HostOperations.each(state.getJSONArray("aepsTransactions"))) {
                if (t.getString("TRNID").equals(request.get("TID")) && t.getString("MEMBERID").equals(agent.getString("MEMBERID"))) {
                    JSONObject receipt = new JSONObject();
                    for (String key : new String[]{"FRNM", "TRNID", "TRNTYP", "TRNDATE", "BKNM", "CMOBNO", "UIDVID", "BRNO", "STATUS", "AMT", "CCF", "ABL"}) {
                        receipt.put(key, t.getString(key));
                    }
                    return NpOperations.ok().put("STMSG", receipt.put("ARNO", "AR" + t.getString("BRNO")));
                }
            }
            return NpOperations.refusal("Transaction not found");
        });
        NpOperations.put(server, "NPWA_AEPSTransactionRep", (agent, session, request) -> {
            String type = request.getOrDefault("TT", "0");
            String uid = request.getOrDefault("UIDVID", "");
            JSONArray matching = new JSONArray();
            for (JSONObject t : HostOperations.each(state.getJSONArray("aepsTransactions"))) {
                boolean typeMatches = type.equals("AadharPay") ? t.getString("TT").equals("AadharPay")
                        : !t.getString("TT").equals("AadharPay") && (type.equals("0") || type.equals("null") || type.equals(t.getString("TT")));
                if (typeMatches && (uid.isEmpty() || t.getString("UIDVID").endsWith(uid.substring(Math.max(0, uid.length() - 4))))) matching.put(t);
            }
            return ReportOperations.report(matching, request, agent, "STATUS",
                    "TRNID", "TRNDATE", "TRNTYP", "UIDVID", "CMOBNO", "BKNM", "AMT", "BRNO", "STATUS", "FRNM", "CCF", "ABL");
        });
    }
}
