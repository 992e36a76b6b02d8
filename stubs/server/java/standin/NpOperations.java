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
