/*
 * Stand-in server (see StandInServer): the services module's bill payment operations. Service
 * types, billers with their fields, master lists and customers' bills come from the seed; a
 * payment debits the agent's balance and records a transaction.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class UtilityOperations {
    private UtilityOperations() {
    }

    static void register(StandInServer server) {
        JSONObject state = server.state;
        NpOperations.put(server, "NPWA_GetServiceTypeList", (agent, session, request) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject type : HostOperations.each(state.getJSONArray("serviceTypes"))) {
                if (type.getInt("OU") == ou(request)) {
                    rows.put(new JSONObject().put("SERTYPEID", type.getString("SERTYPEID")).put("SERTYPENAME", type.getString("SERTYPENAME")));
                }
            }
            return NpOperations.ok().put("STMSG", rows);
        });
        NpOperations.put(server, "NPWA_GetServiceList", (agent, session, request) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject biller : HostOperations.each(state.getJSONArray("billers"))) {
                if (biller.getInt("OU") == ou(request)) {
                    JSONObject row = new JSONObject();
                    for (String key : new String[]{"SERID", "OPRID", "SERMODE", "SERNAME", "SERTYPE", "SERCODE", "REM", "UB"}) {
                        row.put(key, biller.get(key));
                    }
                    rows.put(row);
                }
            }
            return NpOperations.ok().put("STMSG", rows);
        });
        NpOperations.put(server, "NPWA_GetServiceLogo", (agent, session, request) -> {
            JSONObject biller = biller(state, request.get("SID"));
            if (biller == null) return NpOperations.refusal("Unknown biller");
            BufferedImage logo = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = logo.createGraphics();
            g.setColor(new Color(Math.abs(biller.getString("SERNAME").hashCode()) & 0xFFFFFF));
            g.fillRect(0, 0, 48, 48);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(logo, "png", png);
            return NpOperations.ok().put("STMSG", new JSONObject().put("LOGO", Base64.getEncoder().encodeToString(png.toByteArray())));
        });
        NpOperations.put(server, "NPWA_UBGetFieldList", (agent, session, request) -> {
            JSONObject biller = biller(state, request.get("SID"));
            if (biller == null) return NpOperations.refusal("Unknown biller");
            return NpOperations.ok().put("ISVBE", biller.getInt("ISVBE")).put("STMSG", new JSONArray(biller.getJSONArray("FIELDS").toString()));
        });
        NpOperations.put(server, "NPWA_UBGetMasterList", (agent, session, request) -> {
            JSONArray list = state.getJSONObject("masterLists").optJSONArray(String.valueOf(request.get("FID")));
            return list == null ? NpOperations.refusal("No list for this field") : NpOperations.ok().put("STMSG", new JSONArray(list.toString()));
        });
        NpOperations.put(server, "NPWA_UBBillVerify", (agent, session, request) -> {
            JSONObject biller = biller(state, request.get("SID"));
            if (biller == null) return NpOperations.refusal("Unknown biller");
            String customer = customerNumber(biller, data(request));
            JSONObject bill = bill(state, biller, customer);
            if (bill == null) return NpOperations.refusal("No bill found for " + customer);
            if (bill.getBoolean("PAID")) return NpOperations.refusal("Bill " + bill.getString("Bill-Number") + " is already paid");
            JSONObject billResp = new JSONObject();
            for (String key : new String[]{"Biller-Name", "Customer-Name", "Bill-Date", "Bill-Period", "Bill-Number", "DueDate", "BAMT"}) {
                billResp.put(key, bill.getString(key));
            }
            JSONObject message = new JSONObject().put("BILLRESP", billResp);
            if (bill.has("AMTOPT")) {
                String reqId = "RQ" + (state.getJSONObject("billRequests").length() + 1001);
                state.getJSONObject("billRequests").put(reqId, new JSONObject().put("SERID", biller.getString("SERID")).put("CUSTNO", customer));
                message.put("AMTOPT", new JSONArray(bill.getJSONArray("AMTOPT").toString())).put("REQID", reqId);
            }
            return NpOperations.ok().put("STMSG", message);
        });
        NpOperations.put(server, "NPWA_UBSaveOptionAmount", (agent, session, request) -> {
            JSONObject pending = state.getJSONObject("billRequests").optJSONObject(String.valueOf(request.get("REQID")));
            if (pending == null) return NpOperations.refusal("Unknown bill request");
            double total = 0;
            for (String amount : String.valueOf(request.get("AMTLST")).split(",")) total += Double.parseDouble(amount.trim());
            pending.put("AMOUNT", total);
            return NpOperations.ok().put("STMSG", "Amount saved");
        });
        NpOperations.put(server, "NPWA_UBBillPayment", (agent, session, request) -> {
            JSONObject biller = biller(state, request.get("SID"));
            if (biller == null) return NpOperations.refusal("Unknown biller");
            Map<String, String> data = data(request);
            for (JSONObject field : HostOperations.each(biller.getJSONArray("FIELDS"))) {
                String value = data.get(field.getString("FLDID"));
                if (field.getInt("ISMND") == 1 && (value == null || value.isEmpty())) {
                    return NpOperations.refusal("Please enter " + field.getString("FLDNAME"));
                }
                JSONArray choices = state.getJSONObject("masterLists").optJSONArray(field.getString("FLDID"));
                if (choices != null && !choices.toString().contains("\"VF\":\"" + value + "\"")) {
                    return NpOperations.refusal("Invalid " + field.getString("FLDNAME"));
                }
            }
            String customer = customerNumber(biller, data);
            JSONObject bill = bill(state, biller, customer);
            if (biller.getInt("ISVBE") == 1 && (bill == null || bill.getBoolean("PAID"))) {
                return NpOperations.refusal(bill == null ? "No bill found for " + customer : "Bill " + bill.getString("Bill-Number") + " is already paid");
            }
            double amount = amount(state, biller, customer, data);
            if (!(amount > 0)) return NpOperations.refusal("Please enter a valid amount");
            double balance = Double.parseDouble(agent.getString("BALANCE"));
            if (amount > balance) return NpOperations.refusal("Insufficient balance");
            agent.put("BALANCE", String.format("%.2f", balance - amount));
            if (bill != null) bill.put("PAID", true);
            JSONArray transactions = state.getJSONArray("ubTransactions");
            String number = "UB" + (transactions.length() + 1001);
            transactions.put(new JSONObject().put("TRNNO", number)
                    .put("TRNDATE", new SimpleDateFormat("d/M/yyyy HH:mm:ss").format(new java.util.Date()))
                    .put("SERID", biller.getString("SERID")).put("PROID", biller.getString("OPRID"))
                    .put("SERNAME", biller.getString("SERNAME")).put("SERTYPE", biller.getString("SERTYPE"))
                    .put("SERCODE", biller.getString("SERCODE")).put("OU", biller.getInt("OU"))
                    .put("CUSTNO", customer).put("AMT", String.format("%.2f", amount)).put("OPRID", biller.getString("OPRID"))
                    .put("STTDSC", "Success").put("STTMSG", "Bill paid").put("MEMBERID", agent.getString("MEMBERID")));
            return NpOperations.ok().put("STMSG", String.format("Payment of Rs %.2f to %s successful. Transaction No: %s",
                    amount, biller.getString("SERNAME"), number));
        });
    }

    private static int ou(Map<String, String> request) {
        String ou = request.get("OU");
        return ou == null || ou.isEmpty() ? 0 : Integer.parseInt(ou);
    }

    private static JSONObject biller(JSONObject state, String id) throws Exception {
        for (JSONObject biller : HostOperations.each(state.getJSONArray("billers"))) {
            if (biller.getString("SERID").equals(id)) return biller;
        }
        return null;
    }

    /** DATA = "FLDID|value$FLDID|value...". */
    private static Map<String, String> data(Map<String, String> request) {
        Map<String, String> fields = new LinkedHashMap<>();
        String data = request.get("DATA");
        if (data == null) return fields;
        for (String pair : data.trim().split("\\$")) {
            int bar = pair.indexOf('|');
            if (bar > 0) fields.put(pair.substring(0, bar), pair.substring(bar + 1));
        }
        return fields;
    }

    /** The value of the biller's first field that identifies the customer (ISPF). */
    private static String customerNumber(JSONObject biller, Map<String, String> data) throws Exception {
        for (JSONObject field : HostOperations.each(biller.getJSONArray("FIELDS"))) {
            if (field.getInt("ISPF") == 1) return data.getOrDefault(field.getString("FLDID"), "");
        }
        return "";
    }

    private static JSONObject bill(JSONObject state, JSONObject biller, String customer) throws Exception {
        for (JSONObject bill : HostOperations.each(state.getJSONArray("bills"))) {
            if (bill.getString("SERID").equals(biller.getString("SERID")) && bill.getString("CUSTNO").equals(customer)) return bill;
        }
        return null;
    }

    /**
     * The amount paid: the amount field's value, which must equal the total of the amount options
     * saved for this bill, if any (0 when it does not).
     */
    private static double amount(JSONObject state, JSONObject biller, String customer, Map<String, String> data) throws Exception {
        double saved = -1;
        JSONObject requests = state.getJSONObject("billRequests");
        for (java.util.Iterator<String> it = requests.keys(); it.hasNext(); ) {
            JSONObject pending = requests.getJSONObject(it.next());
            if (pending.has("AMOUNT") && pending.getString("SERID").equals(biller.getString("SERID"))
                    && pending.getString("CUSTNO").equals(customer)) {
                saved = pending.getDouble("AMOUNT");
            }
        }
        for (JSONObject field : HostOperations.each(biller.getJSONArray("FIELDS"))) {
            if (field.getInt("ISAF") == 1) {
                try {
                    double typed = Double.parseDouble(data.getOrDefault(field.getString("FLDID"), ""));
                    return saved < 0 || saved == typed ? typed : 0;
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }
}
