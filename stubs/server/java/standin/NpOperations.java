/*
 * Stand-in server (see StandInServer): the services module's operations. Each request carries the
 * session key and access key that NWLA_GetAccessKey issued (SSNID, ASKEY); an unknown or closed
 * session is refused. Replies have STCODE at the top level.
 */
package standin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class NpOperations {
    private NpOperations() {
    }

    /** An operation for the agent whose open session the request carries. */
    interface AgentOperation {
        JSONObject handle(JSONObject agent, JSONObject session, Map<String, String> request) throws Exception;
    }

    static void register(StandInServer server) {
        JSONObject state = server.state;
        put(server, "NPWA_GetAppMenu", (agent, session, request) -> ok().put("MRIGHTS", agent.getString("RIGHTS")));
        put(server, "NPWA_GetNewsList", (agent, session, request) -> {
            JSONArray news = state.getJSONArray("npnews");
            return news.length() == 0 ? refusal("No news") : ok().put("STMSG", new JSONArray(news.toString()));
        });
        put(server, "NPWA_AEPSAgent2FAStatus", (agent, session, request) ->
                ok().put("TFAS", agent.getInt("TFAS")).put("AANO", agent.getString("AANO")).put("AMNO", agent.getString("MOBILENO")));
        put(server, "NPWA_GetAgentInfo", (agent, session, request) ->
                ok().put("STCODE", "0").put("STMSG", new JSONObject(agent.getJSONObject("PROFILE").toString())));
        put(server, "NPWA_UpdateAgentInfo", (agent, session, request) -> {
            JSONObject profile = agent.getJSONObject("PROFILE");
            if (profile.getString("KYCST").equals("1")) return refusal("Your KYC is already approved");
            for (String key : new String[]{"AGTNM", "ADD", "STTID", "CITY", "PINCD", "PANNO", "ADRNO", "EMLID", "PANNM", "PANDOB"}) {
                String value = request.get(key);
                if (value != null && !(key.equals("STTID") && value.equals("null"))) profile.put(key, value);
            }
            int images = 0;
            for (String key : new String[]{"PANIF", "ADRFRTIF", "ADRBCKIF", "SHPIF"}) {
                String image = request.getOrDefault(key, "").replaceAll("\\s", "");
                if (!image.isEmpty()) {
                    java.util.Base64.getDecoder().decode(image);
                    profile.put(key, image);
                    images++;
                }
            }
            profile.put("KYCST", "2").put("KYCSTMSG", "Your KYC documents are under review");
            StandInServer.log("agent " + agent.getString("MEMBERID") + " updated the profile with " + images + " KYC image(s)");
            return ok().put("STCODE", "0").put("STMSG", "Profile updated. KYC documents received: " + images);
        });
        put(server, "NPWA_SessionClose", (agent, session, request) -> {
            session.put("OPEN", false);
            return ok().put("STMSG", "Session closed");
        });
    }

    static void put(StandInServer server, String name, AgentOperation operation) {
        JSONObject state = server.state;
        server.operations.put(name, request -> {
            synchronized (state) {
                JSONObject sessions = state.optJSONObject("sessions");
                JSONObject session = sessions == null ? null : sessions.optJSONObject(String.valueOf(request.get("SSNID")));
                if (session == null || !session.getBoolean("OPEN") || !session.getString("ACCESSKEY").equals(request.get("ASKEY"))) {
                    return refusal("Invalid or expired session. Please sign in again.");
                }
                for (JSONObject member : HostOperations.each(state.getJSONArray("members"))) {
                    if (member.getString("MEMBERID").equals(session.getString("MEMBERID"))) {
                        return operation.handle(member, session, request);
                    }
                }
                return refusal("Unknown agent");
            }
        });
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("STCODE", 0);
    }

    static JSONObject refusal(String message) throws Exception {
        return new JSONObject().put("STCODE", 1).put("STMSG", message);
    }
}
