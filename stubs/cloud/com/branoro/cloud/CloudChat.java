package com.branoro.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the cloud stand-in for tests (see CloudServer).
 * The voice assistant's chat server (com.branoro.ac.meisdk: RequestUtils, ChatManager). Each
 * request is a POST JSON body {reqId, stamp, userId, familyId, city, sessionId, sdkVersion, ...};
 * each answer is {"errorCode":"0","msg":"ok","result":{...}}.
 * <ul>
 * <li>/v1/plugin2base/session/getSessionId: opens a chat session for a user the cloud knows;
 * result {"sessionId"}.</li>
 * <li>/v1/plugin2base/dialog/text {"text"}: answers in the session (errorCode "5002" when the
 * session is unknown, and the module asks for a new one); result {"text", "silent", "graphic"?}.
 * The answer is made from what was said in the session and what the cloud stores for the user:
 * the appliances in the user's homes (a question naming one gets a card that links to its model's
 * help page), or what the user asked before.</li>
 * </ul>
 */
public final class CloudChat {

    static final String PATH_SESSION = "v1/plugin2base/session/getSessionId";
    static final String PATH_DIALOG = "v1/plugin2base/dialog/text";
    static final String SESSION_EXPIRED = "5002";
    static final String UNKNOWN_USER = "5001";

    /** One turn of a conversation: what the user said and the text answered. */
    public static final class Turn {
        public final String question;
        public final String answer;

        Turn(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }
    }

    private static final class Conversation {
        final String userId;
        final List<Turn> turns = new ArrayList<Turn>();

        Conversation(String userId) {
            this.userId = userId;
        }
    }

    private final CloudServer server;
    private final CloudStore store;
    /** session id → conversation. */
    private final Map<String, Conversation> sessions = new LinkedHashMap<String, Conversation>();

    CloudChat(CloudServer server, CloudStore store) {
        this.server = server;
        this.store = store;
    }

    // ------------------------------------------------------------------ test hooks

    /** The turns of every chat session of the account, oldest first. */
    public List<Turn> turnsOf(String email) {
        synchronized (store) {
            CloudStore.Account a = store.accountByEmail(email);
            List<Turn> list = new ArrayList<Turn>();
            for (Conversation c : sessions.values()) {
                if (a != null && a.userId.equals(c.userId)) {
                    list.addAll(c.turns);
                }
            }
            return list;
        }
    }

    /** Ends every chat session (as an expiry would): the next sentence gets errorCode 5002. */
    public void expireSessions() {
        synchronized (store) {
            sessions.clear();
        }
    }

    // ------------------------------------------------------------------ HTTP

    boolean serves(CloudRequest r) {
        return "POST".equals(r.method) && (r.path.equals(PATH_SESSION) || r.path.equals(PATH_DIALOG));
    }

    void serve(HttpExchange ex, CloudRequest r) throws IOException {
        JSONObject o = new JSONObject();
        try {
            JSONObject body;
            try {
                body = JSON.parseObject(r.text());
            } catch (RuntimeException e) {
                body = null;
            }
            if (body == null) {
                throw new ChatError(String.valueOf(CloudError.BAD_PARAM), "Body is not JSON");
            }
            Object result;
            synchronized (store) {
                result = r.path.equals(PATH_SESSION) ? openSession(body) : dialog(body);
            }
            o.put("errorCode", "0");
            o.put("msg", "ok");
            o.put("result", result);
        } catch (ChatError e) {
            o.put("errorCode", e.code);
            o.put("msg", e.getMessage());
        }
        CloudServer.sendJson(ex, 200, o);
    }

    private JSONObject openSession(JSONObject body) {
        CloudStore.Account a = account(body);
        String id = CloudCrypto.randomHex(16);
        sessions.put(id, new Conversation(a.userId));
        JSONObject o = new JSONObject();
        o.put("sessionId", id);
        return o;
    }

    private JSONObject dialog(JSONObject body) {
        CloudStore.Account a = account(body);
        Conversation c = sessions.get(body.getString("sessionId"));
        if (c == null || !c.userId.equals(a.userId)) {
            throw new ChatError(SESSION_EXPIRED, "Session expired");
        }
        String text = body.getString("text");
        if (text == null || text.trim().isEmpty()) {
            throw new ChatError(String.valueOf(CloudError.BAD_PARAM), "Missing parameter: text");
        }
        JSONObject answer = answer(a, c, text.trim());
        c.turns.add(new Turn(text.trim(), answer.getString("text")));
        return answer;
    }

    private CloudStore.Account account(JSONObject body) {
        String userId = body.getString("userId");
        CloudStore.Account a = userId == null ? null : store.accounts.get(userId);
        if (a == null) {
            throw new ChatError(UNKNOWN_USER, "Unknown user");
        }
        return a;
    }

    /** The answer to one sentence, from the conversation and what is stored for the user. */
    private JSONObject answer(CloudStore.Account a, Conversation c, String text) {
        String q = text.toLowerCase(Locale.US);
        JSONObject o = new JSONObject();
        o.put("silent", false);
        List<CloudStore.Appliance> mine = new ArrayList<CloudStore.Appliance>();
        for (CloudStore.Home h : store.homesOf(a.userId)) {
            mine.addAll(store.appliancesOf(h.id));
        }
        CloudStore.Appliance named = null;
        for (CloudStore.Appliance ap : mine) {
            if (ap.name != null && !ap.name.isEmpty() && q.contains(ap.name.toLowerCase(Locale.US))) {
                named = ap;
                break;
            }
        }
        if (named != null) {
            CloudStore.Home h = store.homes.get(named.homeId);
            o.put("text", named.name + " is your " + typeName(named) + " (model " + named.modelNumber + ") in "
                    + (h == null ? "your home" : h.name) + ". It is " + (server.isOnline(named) ? "online" : "offline") + ".");
            JSONObject card = new JSONObject();
            card.put("size", "small");
            card.put("title", named.name + ": help for " + typeName(named) + " " + named.modelNumber);
            card.put("content", "Questions and answers for model " + named.modelNumber);
            card.put("url", server.getBaseUrl() + "/faq/page?appId=" + CloudServer.enc(server.appId) + "&lang=en&model="
                    + CloudServer.enc(named.modelNumber == null ? "" : named.modelNumber));
            o.put("graphic", card);
        } else if (q.contains("appliance") || q.contains("device") || mentionsType(q) != null) {
            String type = mentionsType(q);
            List<String> rows = new ArrayList<String>();
            for (CloudStore.Appliance ap : mine) {
                if (type == null || type.equals(ap.type)) {
                    rows.add(ap.name + " (" + typeName(ap) + ", " + (server.isOnline(ap) ? "online" : "offline") + ")");
                }
            }
            String what = type == null ? "appliance" : server.deviceTypes.get(type).toLowerCase(Locale.US);
            if (rows.isEmpty()) {
                o.put("text", "You have no " + what + " yet.");
            } else {
                o.put("text", "You have " + rows.size() + " " + what + (rows.size() == 1 ? "" : "s") + ": "
                        + join(rows) + ".");
            }
        } else if (q.contains("what did i") && !c.turns.isEmpty()) {
            List<String> asked = new ArrayList<String>();
            for (Turn t : c.turns) {
                asked.add("\"" + t.question + "\"");
            }
            o.put("text", "You asked " + join(asked) + ".");
        } else {
            o.put("text", "I cannot answer \"" + text + "\" yet. Ask me about your appliances.");
        }
        return o;
    }

    private String mentionsType(String q) {
        for (Map.Entry<String, String> t : server.deviceTypes.entrySet()) {
            String name = t.getValue().toLowerCase(Locale.US);
            if (q.contains(name)) {
                return t.getKey();
            }
        }
        return null;
    }

    private String typeName(CloudStore.Appliance ap) {
        String n = server.deviceTypes.get(ap.type);
        return n == null ? ap.type : n.toLowerCase(Locale.US);
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                sb.append(i == parts.size() - 1 ? " and " : ", ");
            }
            sb.append(parts.get(i));
        }
        return sb.toString();
    }

    /** A refusal with the chat server's own (text) error code. */
    private static final class ChatError extends RuntimeException {
        final String code;

        ChatError(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
