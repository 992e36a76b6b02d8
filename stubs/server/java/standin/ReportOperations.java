/*
 * Stand-in server (see StandInServer): the services module's bill payment reports, receipts and
 * complaints, computed from the recorded transactions.
 */
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ReportOperations {
    private ReportOperations() {
    }

    /** np_statusID values: 0 all, 1 success, 2 pending, 3 failed. */
    private static final String[] STATUS = {"", "Success", "Pending", "Failed"};

    static void register(StandInServer server) {
        JSONObject state = server.state;
        NpOperations.put(server, "NPWA_UBTransactionRep", (agent, session, request) -> {
            Date from = day(request.get("FDT")), to = day(request.get("TDT"));
            if (from == null || to == null) return NpOperations.refusal("Please select valid dates");
            String status = request.getOrDefault("ST", "0");
            String service = request.getOrDefault("SERCODE", "");
            int ou = request.get("OU") == null || request.get("OU").isEmpty() ? 0 : Integer.parseInt(request.get("OU"));
            JSONArray rows = new JSONArray();
            for (JSONObject t : HostOperations.each(state.getJSONArray("ubTransactions"))) {
                Date date = day(t.getString("TRNDATE").split(" ")[0]);
                boolean statusMatches = !status.matches("[123]") || STATUS[Integer.parseInt(status)].equals(t.getString("STTDSC"));
                if (t.getString("MEMBERID").equals(agent.getString("MEMBERID")) && t.getInt("OU") == ou
                        && !date.before(from) && !date.after(to) && statusMatches
                        && (service.isEmpty() || service.equals(t.getString("SERCODE")))) {
                    JSONObject row = new JSONObject();
                    for (String key : new String[]{"TRNNO", "TRNDATE", "SERID", "PROID", "SERNAME", "SERTYPE", "CUSTNO", "AMT", "OPRID", "STTDSC", "STTMSG"}) {
                        row.put(key, t.getString(key));
                    }
                    rows.put(row);
                }
            }
            return rows.length() == 0 ? NpOperations.refusal("No transactions found") : NpOperations.ok().put("STMSG", rows);
        });
        NpOperations.put(server, "NPWA_UBTrnRecData", (agent, session, request) -> {
            JSONObject t = transaction(state, agent, request.get("TNO"));
            if (t == null) return NpOperations.refusal("Transaction not found");
            JSONObject bill = null;
            for (JSONObject b : HostOperations.each(state.getJSONArray("bills"))) {
                if (b.getString("SERID").equals(t.getString("SERID")) && b.getString("CUSTNO").equals(t.getString("CUSTNO"))) bill = b;
            }
            return NpOperations.ok().put("STMSG", new JSONObject().put("FRNM", agent.getString("FIRMNAME"))
                    .put("TRDT", t.getString("TRNDATE")).put("BLNM", t.getString("SERNAME")).put("BLID", t.getString("SERID"))
                    .put("TRID", t.getString("TRNNO")).put("TRMD", "Cash")
                    .put("CSNM", bill == null ? "" : bill.getString("Customer-Name"))
                    .put("BLPR", bill == null ? "" : bill.getString("Bill-Period"))
                    .put("BLNO", bill == null ? "" : bill.getString("Bill-Number"))
                    .put("BLDT", bill == null ? "" : bill.getString("Bill-Date"))
                    .put("DUDT", bill == null ? "" : bill.getString("DueDate"))
                    .put("INCH", "AGT").put("APNO", "AP" + t.getString("TRNNO")).put("TRST", t.getString("STTDSC"))
                    .put("RFMN", agent.getString("MOBILENO")));
        });
        NpOperations.put(server, "NPWA_UBGetComplaintDespBA", (agent, session, request) ->
                NpOperations.ok().put("STMSG", new JSONArray(state.getJSONArray("complaintReasons").toString())));
        NpOperations.put(server, "NPWA_UBRegComplaintBA", (agent, session, request) -> {
            JSONObject t = transaction(state, agent, request.get("TNO"));
            if (t == null) return NpOperations.refusal("Transaction not found");
            JSONObject complaints = state.getJSONObject("complaints");
            String id = "CMP" + (complaints.length() + 5001);
            complaints.put(id, new JSONObject().put("TNO", t.getString("TRNNO")).put("REFNO", request.get("REFNO"))
                    .put("DESC", request.get("DESC")).put("SREAS", request.get("SREAS")).put("STATUS", "Open")
                    .put("MEMBERID", agent.getString("MEMBERID")));
            return NpOperations.ok().put("STMSG", new JSONObject().put("MSG", "Complaint registered for " + t.getString("TRNNO"))
                    .put("CMPID", id).put("CASS", "Customer Care"));
        });
        NpOperations.put(server, "NPWA_UBComplaintStatusBA", (agent, session, request) -> {
            JSONObject complaint = state.getJSONObject("complaints").optJSONObject(String.valueOf(request.get("CMPID")));
            if (complaint == null || !complaint.getString("MEMBERID").equals(agent.getString("MEMBERID"))) {
                return NpOperations.refusal("Complaint not found");
            }
            return NpOperations.ok().put("STMSG", new JSONObject().put("MSG", "Complaint is " + complaint.getString("STATUS")
                    + " (" + complaint.getString("SREAS") + ")").put("CMPID", request.get("CMPID")).put("CASS", "Customer Care"));
        });
    }

    /**
     * Whether a recorded row belongs to the agent and falls in the request's FDT..TDT, status
     * (np_statusID: 0 all, 1 success, 2 pending, 3 failed) and, when given, customer mobile.
     */
    static boolean matches(Map<String, String> request, JSONObject agent, JSONObject row, String statusKey) throws Exception {
        Date from = day(request.get("FDT")), to = day(request.get("TDT"));
        Date date = day(row.getString("TRNDATE").split(" ")[0]);
        String status = request.getOrDefault("ST", "0");
        String mobile = request.getOrDefault("CMOBNO", "");
        return from != null && to != null && row.getString("MEMBERID").equals(agent.getString("MEMBERID"))
                && !date.before(from) && !date.after(to)
                && (!status.matches("[123]") || STATUS[Integer.parseInt(status)].equalsIgnoreCase(row.getString(statusKey)))
                && (mobile.isEmpty() || mobile.equals(row.optString("CMOBNO")));
    }

    /** The rows that match, with the keys the report reads. */
    static JSONObject report(JSONArray recorded, Map<String, String> request, JSONObject agent, String statusKey, String... keys) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject t : HostOperations.each(recorded)) {
            if (matches(request, agent, t, statusKey)) {
                JSONObject row = new JSONObject();
                for (String key : keys) row.put(key, t.getString(key));
                rows.put(row);
            }
        }
        return rows.length() == 0 ? NpOperations.refusal("No transactions found") : NpOperations.ok().put("STMSG", rows);
    }

    private static JSONObject transaction(JSONObject state, JSONObject agent, String number) throws Exception {
        for (JSONObject t : HostOperations.each(state.getJSONArray("ubTransactions"))) {
            if (t.getString("TRNNO").equals(number) && t.getString("MEMBERID").equals(agent.getString("MEMBERID"))) return t;
        }
        return null;
    }

    static Date day(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy");
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
