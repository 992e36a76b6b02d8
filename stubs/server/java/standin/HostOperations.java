/*
 * Stand-in server (see StandInServer): the member app's operations. Each one checks the member's
 * mobile number and SMS password and answers from the server's state.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class HostOperations {
    private HostOperations() {
    }

    static void register(StandInServer server) {
        JSONObject state = server.state;
        server.operations.put("NWLA_GetAccessKey", request -> {
            JSONObject member = member(state, request);
            if (member == null) {
                return StandInServer.mrresp("1", "Invalid mobile number or SMS password");
            }
            String sessionId = UUID.randomUUID().toString().replace("-", "");
            String accessKey = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            String accessTo = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
            synchronized (state) {
                if (!state.has("sessions")) state.put("sessions", new JSONObject());
                state.getJSONObject("sessions").put(sessionId, new JSONObject().put("ACCESSKEY", accessKey)
                        .put("MEMBERID", member.getString("MEMBERID")).put("DID", request.getOrDefault("DID", "")).put("OPEN", true));
            }
            JSONObject reply = StandInServer.mrresp("0", "Access granted");
            reply.getJSONObject("MRRESP").put("SESSIONID", sessionId).put("ACCESSKEY", accessKey).put("ACCESSTO", accessTo);
            return reply;
        });
        server.operations.put("GetNewsList", request -> list(state, request, "news", "No news"));
        server.operations.put("GetServiceList", request -> list(state, request, "services", "No services"));
        server.operations.put("GetStateList", request -> list(state, request, "states", "No states"));
        server.operations.put("GetPatternList", request -> list(state, request, "patterns", "No patterns"));
        server.operations.put("GetGroupList", request -> list(state, request, "groups", "No groups"));
        server.operations.put("GetMembershipSchemeList", request -> list(state, request, "schemes", "No schemes"));
        server.operations.put("MemberRegistration", request -> {
            JSONObject parent = member(state, request);
            if (parent == null) return refused();
            String mobile = request.getOrDefault("MOBILE", "");
            if (!mobile.matches("\\d{10}")) return StandInServer.mrresp("1", "Invalid mobile number");
            JSONArray members = state.getJSONArray("members");
            for (JSONObject m : each(members)) {
                if (m.getString("MOBILENO").equals(mobile)) return StandInServer.mrresp("1", "Mobile number " + mobile + " is already registered");
            }
            String id = String.valueOf(100 + members.length() + 1);
            String name = (request.getOrDefault("FNAME", "") + " " + request.getOrDefault("LNAME", "")).trim();
            members.put(new JSONObject().put("MEMBERID", id).put("MOBILENO", mobile)
                    .put("SMSPWD", String.valueOf(1000 + new java.util.Random().nextInt(9000))).put("MEMBERNAME", name)
                    .put("FIRMNAME", request.getOrDefault("FIRM", "")).put("MEMBERCODE", "R" + id).put("BALANCE", "0.00")
                    .put("DMRBAL", "0.00").put("COMMISSION", "1.5").put("MEMBERGROUPID", request.getOrDefault("GROUPID", ""))
                    .put("RETAILERGROUPID", "4").put("PARENTID", parent.getString("MEMBERID")).put("RIGHTS", "").put("TFAS", "1")
                    .put("AANO", request.getOrDefault("AADHAAR", "")).put("EMAIL", request.getOrDefault("EMAIL", ""))
                    .put("STATEID", request.getOrDefault("STATEID", "")).put("CITY", request.getOrDefault("CITY", ""))
                    .put("DOB", request.getOrDefault("DOB", "")).put("PATTERNID", request.getOrDefault("PATTERNID", ""))
                    .put("SCHEMEID", request.getOrDefault("SCHEMEID", "")).put("MEMBERLEVEL", "4").put("RETAILERLEVEL", "4"));
            return StandInServer.mrresp("0", "Member " + name + " registered. Member code R" + id);
        });
        server.operations.put("MemberKYCUpload", request -> {
            JSONObject caller = member(state, request);
            if (caller == null) return refused();
            String memberId = request.getOrDefault("MEMBERID", "");
            JSONObject target = selfOrDownLine(state, caller, memberId);
            if (target == null) return StandInServer.mrresp("1", "Select a member of your own");
            if (request.getOrDefault("PANNO", "").isEmpty()) return StandInServer.mrresp("1", "PAN number is required");
            JSONObject kyc = new JSONObject();
            for (String document : new String[]{"PAN", "AADHAAR", "AADHAARBACK", "DL", "ELECTION", "GST", "SHOP", "USER"}) {
                String image = request.getOrDefault(document + "IMG", "");
                if (!image.isEmpty()) {
                    java.util.Base64.getMimeDecoder().decode(image);
                    kyc.put(document + "IMG", image).put(document + "EXT", request.getOrDefault(document + "EXT", ""));
                }
                if (request.containsKey(document + "NO")) kyc.put(document + "NO", request.get(document + "NO"));
            }
            if (!kyc.has("PANIMG") || !kyc.has("SHOPIMG") || !kyc.has("USERIMG")) return StandInServer.mrresp("1", "PAN, shop and member images are required");
            target.put("KYC", kyc);
            int images = 0;
            for (String key : kyc.keySet()) if (key.endsWith("IMG")) images++;
            return StandInServer.mrresp("0", "KYC of " + target.getString("MEMBERNAME") + " uploaded: PAN " + kyc.getString("PANNO") + ", " + images + " images");
        });
        server.operations.put("GetMemberList", request -> {
            JSONObject member = member(state, request);
            if (member == null) return refused();
            JSONArray rows = new JSONArray();
            for (JSONObject m : each(state.getJSONArray("members"))) {
                if (m.getString("PARENTID").equals(member.getString("MEMBERID"))) {
                    rows.put(new JSONObject().put("FIRMNAME", m.getString("FIRMNAME")).put("MEMBERNAME", m.getString("MEMBERNAME"))
                            .put("MOBILENO", m.getString("MOBILENO")).put("COMMISSION", m.getString("COMMISSION"))
                            .put("BALANCE", m.getString("BALANCE")).put("MEMBERID", m.getString("MEMBERID"))
                            .put("MEMBERCODE", m.getString("MEMBERCODE")).put("DMRBAL", m.getString("DMRBAL")));
                }
            }
            return rows.length() == 0 ? StandInServer.mrresp("1", "No members found") : StandInServer.mrresp("0", rows);
        });
        server.operations.put("GetTransactionStatus", request -> {
            JSONObject member = member(state, request);
            if (member == null) return refused();
            JSONArray rows = new JSONArray();
            for (JSONObject t : each(state.getJSONArray("transactions"))) {
                if (t.getString("MEMBERID").equals(member.getString("MEMBERID"))) {
                    rows.put(new JSONObject().put("ORDERID", t.getString("ORDERID")).put("OPERATORNAME", t.getString("SERVICENAME"))
                            .put("SERVICENAME", t.getString("SERVICENAME")).put("SERVICEID", t.getString("SERVICEID"))
                            .put("OPERATORID", t.getString("OPERATORID")).put("SERVICETYPE", t.getString("SERVICETYPE"))
                            .put("AMOUNT", t.getString("AMOUNT")).put("STATUSMSG", t.getString("STATUS"))
                            .put("TRNDATE", t.getString("TRNDATE")).put("OPRI", t.getString("OPERATORID")));
                }
            }
            return rows.length() == 0 ? StandInServer.mrresp("1", "No recent transactions") : StandInServer.mrresp("0", rows);
        });
    }

    /** The member whose mobile number and SMS password the request carries, or null. */
    static JSONObject member(JSONObject state, Map<String, String> request) throws Exception {
        for (JSONObject m : each(state.getJSONArray("members"))) {
            if (m.getString("MOBILENO").equals(request.get("MOBILENO")) && m.getString("SMSPWD").equals(request.get("SMSPWD"))) {
                return m;
            }
        }
        return null;
    }

    /** The member with that id if it is the caller or one of the caller's down-line, else null. */
    static JSONObject selfOrDownLine(JSONObject state, JSONObject caller, String memberId) throws Exception {
        for (JSONObject m : each(state.getJSONArray("members"))) {
            if (m.getString("MEMBERID").equals(memberId)
                    && (memberId.equals(caller.getString("MEMBERID")) || m.getString("PARENTID").equals(caller.getString("MEMBERID")))) {
                return m;
            }
        }
        return null;
    }

    static JSONObject refused() throws Exception {
        return StandInServer.mrresp("1", "Invalid mobile number or SMS password");
    }

    private static JSONObject list(JSONObject state, Map<String, String> request, String key, String none) throws Exception {
        if (member(state, request) == null) return refused();
        JSONArray rows = state.getJSONArray(key);
        return rows.length() == 0 ? StandInServer.mrresp("1", none) : StandInServer.mrresp("0", new JSONArray(rows.toString()));
    }

    static Iterable<JSONObject> each(JSONArray array) throws Exception {
        java.util.List<JSONObject> items = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) items.add(array.getJSONObject(i));
        return items;
    }
}
