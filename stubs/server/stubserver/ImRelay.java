// Stand-in for the IM service's servers: the relay the IM SDK stand-in talks to, mounted at "/im/".
// JSON over HTTP; every reply is {code, msg?, ...} with code 0 for success. Calls after login carry the header
// "Im-Session". Data lives in memory.
//   POST login {identifier, userSig}      -> {session, seq, conversations:[{peer, unread, last}]} (signature checked)
//   POST logout
//   POST send {peer, online, uid, elems, push} -> {msg}  stored for both parties (online: passed on only, not kept)
//   POST sync {after}                    -> {seq, events:[{kind: "msg"|"revoke", msg}]} new for the logged-in user
//   POST history {peer, count, before}   -> {msgs} newest first, older than sequence "before" (0: the newest)
//   POST revoke {peer, id}               marks the sender's message revoked for both; the peer gets a "revoke" event
//   POST delete {peer, id}               hides a message from the caller's history
//   POST read {peer}                     read mark: the conversation's unread count drops to 0
//   POST profiles {ids}                  -> {profiles:[{identifier, nickname, avatar}]} of known users
//   POST upload (raw bytes)              -> {uuid, size};  GET file/{uuid} -> the bytes
// A message is {id, seq, uid, from, to, time (s), elems, push, revoked, online, profile (the sender's)}.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Function;

public class ImRelay implements HttpHandler {
    static final int ERR_NOT_LOGGED_IN = 6014, ERR_BAD_SIGNATURE = 70001, ERR_UNKNOWN_PEER = 20003,
            ERR_BAD_REQUEST = 20001, ERR_NOT_ALLOWED = 20002;

    private final BiPredicate<String, String> checkSignature;
    private final Function<String, Map<String, String>> profile;
    private final Map<String, String> sessions = new HashMap<>();
    private final List<JsonObject> stored = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<String, Set<String>> deleted = new HashMap<>();
    private final Map<String, Long> readMarks = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long seq;

    public ImRelay(BiPredicate<String, String> checkSignature, Function<String, Map<String, String>> profile) {
        this.checkSignature = checkSignature;
        this.profile = profile;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String op = ex.getRequestURI().getPath().replaceFirst("^/im/", "");
            byte[] body = readAll(ex.getRequestBody());
            if (op.startsWith("file/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(op.substring(5));
                }
                reply(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                return;
            }
            JsonObject r;
            synchronized (this) {
                r = answer(op, ex.getRequestHeaders().getFirst("Im-Session"), body);
            }
            if (r == null) reply(ex, 404, "text/plain", ("no IM operation " + op).getBytes(StandardCharsets.UTF_8));
            else reply(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(String op, String session, byte[] body) {
        JsonObject in = new JsonObject();
        if (!op.equals("upload") && body.length > 0) {
            try {
                in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                return error(ERR_BAD_REQUEST, "not a JSON object");
            }
        }
        if (op.equals("login")) return login(str(in, "identifier"), str(in, "userSig"));
        String me = session == null ? null : sessions.get(session);
        if (me == null) return op.matches("logout|send|sync|history|revoke|delete|read|profiles|upload")
                ? error(ERR_NOT_LOGGED_IN, "not logged in") : null;
        String peer = str(in, "peer");
        JsonObject r = ok();
        switch (op) {
            case "logout":
                sessions.remove(session);
                return r;
            case "send":
                return send(me, peer, in);
            case "sync":
                long after = in.has("after") ? in.get("after").getAsLong() : 0;
                JsonArray list = new JsonArray();
                for (JsonObject ev : events) {
                    if (ev.get("seq").getAsLong() > after && ev.get("to").getAsString().equals(me)) {
                        JsonObject e = new JsonObject();
                        e.addProperty("kind", ev.get("kind").getAsString());
                        e.add("msg", view(ev.getAsJsonObject("msg")));
                        list.add(e);
                    }
                }
                r.addProperty("seq", seq);
                r.add("events", list);
                return r;
            case "history":
                long before = in.has("before") ? in.get("before").getAsLong() : 0;
                int count = Math.max(1, Math.min(100, in.has("count") ? in.get("count").getAsInt() : 20));
                JsonArray msgs = new JsonArray();
                for (int i = stored.size() - 1; i >= 0 && msgs.size() < count; i--) {
                    JsonObject m = stored.get(i);
                    if (between(m, me, peer) && (before <= 0 || m.get("seq").getAsLong() < before) && !isDeleted(me, m))
                        msgs.add(view(m));
                }
                r.add("msgs", msgs);
                return r;
            // The sender may revoke a message of any age here, while the IM service by default
            // only allows a revoke within a limited time after sending.
            case "revoke":
                JsonObject m = find(str(in, "id"), me, peer);
                if (m == null) return error(ERR_BAD_REQUEST, "no such message");
                if (!m.get("from").getAsString().equals(me)) return error(ERR_NOT_ALLOWED, "only the sender can revoke");
                m.addProperty("revoked", true);
                event(peer, "revoke", m);
                return r;
            case "delete":
                m = find(str(in, "id"), me, peer);
                if (m == null) return error(ERR_BAD_REQUEST, "no such message");
                deleted.computeIfAbsent(me, k -> new HashSet<>()).add(m.get("id").getAsString());
                return r;
            case "read":
                readMarks.put(me + "|" + peer, seq);
                return r;
            case "profiles":
                JsonArray profiles = new JsonArray();
                if (in.has("ids")) in.getAsJsonArray("ids").forEach(id -> {
                    JsonObject p = profileOf(id.getAsString());
                    if (p != null) profiles.add(p);
                });
                r.add("profiles", profiles);
                return r;
            case "upload":
                String uuid = UUID.randomUUID().toString().replace("-", "");
                files.put(uuid, body);
                r.addProperty("uuid", uuid);
                r.addProperty("size", body.length);
                return r;
            default:
                return null;
        }
    }

    /**
     * Only the given checkSignature predicate decides, whereas the IM service also rejects a
     * UserSig whose validity period has ended.
     */
    private JsonObject login(String identifier, String userSig) {
        if (identifier.isEmpty() || !checkSignature.test(identifier, userSig))
            return error(ERR_BAD_SIGNATURE, "the IM signature does not match " + identifier);
        String session = UUID.randomUUID().toString();
        // Each login adds a session and leaves earlier sessions of the same identifier working,
        // while the IM service can force an earlier login of that identifier offline.
        sessions.put(session, identifier);
        Map<String, JsonObject> last = new HashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        for (JsonObject m : stored) {
            String from = m.get("from").getAsString(), to = m.get("to").getAsString();
            if (!(from.equals(identifier) || to.equals(identifier)) || isDeleted(identifier, m)) continue;
            String peer = from.equals(identifier) ? to : from;
            last.put(peer, m);
            Long mark = readMarks.get(identifier + "|" + peer);
            if (to.equals(identifier) && (mark == null || m.get("seq").getAsLong() > mark)) unread.merge(peer, 1, Integer::sum);
        }
        JsonArray conversations = new JsonArray();
        last.forEach((peer, m) -> {
            JsonObject c = new JsonObject();
            c.addProperty("peer", peer);
            c.addProperty("unread", unread.getOrDefault(peer, 0));
            c.add("last", view(m));
            conversations.add(c);
        });
        JsonObject r = ok();
        r.addProperty("session", session);
        r.addProperty("seq", seq);
        r.add("conversations", conversations);
        return r;
    }

    private JsonObject send(String me, String peer, JsonObject in) {
        if (profileOf(peer) == null) return error(ERR_UNKNOWN_PEER, "no user " + peer);
        if (!in.has("elems") || !in.get("elems").isJsonArray() || in.getAsJsonArray("elems").size() == 0)
            return error(ERR_BAD_REQUEST, "a message needs elements");
        boolean online = in.has("online") && in.get("online").getAsBoolean();
        JsonObject m = new JsonObject();
        m.addProperty("seq", ++seq);
        m.addProperty("id", "m" + seq);
        m.addProperty("uid", in.has("uid") ? in.get("uid").getAsLong() : seq);
        m.addProperty("from", me);
        m.addProperty("to", peer);
        m.addProperty("time", System.currentTimeMillis() / 1000);
        m.add("elems", in.getAsJsonArray("elems"));
        if (in.has("push")) m.add("push", in.get("push"));
        m.addProperty("revoked", false);
        m.addProperty("online", online);
        if (!online) stored.add(m);
        if (!online || sessions.containsValue(peer)) event(peer, "msg", m);
        JsonObject r = ok();
        r.add("msg", view(m));
        return r;
    }

    private void event(String to, String kind, JsonObject msg) {
        JsonObject ev = new JsonObject();
        ev.addProperty("seq", ++seq);
        ev.addProperty("to", to);
        ev.addProperty("kind", kind);
        ev.add("msg", msg);
        events.add(ev);
    }

    private JsonObject view(JsonObject m) {
        JsonObject v = m.deepCopy();
        JsonObject p = profileOf(m.get("from").getAsString());
        if (p != null) v.add("profile", p);
        return v;
    }

    private JsonObject profileOf(String id) {
        Map<String, String> p = profile.apply(id);
        if (p == null) return null;
        JsonObject j = new JsonObject();
        j.addProperty("identifier", id);
        j.addProperty("nickname", p.get("nickname"));
        j.addProperty("avatar", p.get("avatar"));
        return j;
    }

    private JsonObject find(String id, String me, String peer) {
        for (JsonObject m : stored) if (m.get("id").getAsString().equals(id) && between(m, me, peer)) return m;
        return null;
    }

    private static boolean between(JsonObject m, String a, String b) {
        String from = m.get("from").getAsString(), to = m.get("to").getAsString();
        return from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a);
    }

    private boolean isDeleted(String me, JsonObject m) {
        Set<String> d = deleted.get(me);
        return d != null && d.contains(m.get("id").getAsString());
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        return r;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }

    private static String str(JsonObject j, String key) {
        return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
