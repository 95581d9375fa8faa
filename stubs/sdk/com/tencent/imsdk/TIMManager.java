// Stand-in for the IM SDK's entry point: login/logout against the stand-in server's IM relay, the conversations
// of the logged-in user, and a background poll of the relay whose new messages and revokes reach the listeners on
// the main thread.
package com.tencent.imsdk;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;
import com.tencent.qalsdk.service.QalService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final String TAG = "TIMManager";
    private static final long POLL_MS = 500;
    private static final TIMManager INSTANCE = new TIMManager();

    private final Map<String, TIMConversation> conversations = new HashMap<>();
    private final Map<String, TIMMessage> messages = new HashMap<>();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private TIMOfflinePushListener offlinePushListener;
    private TIMMessageRevokedListener revokedListener;
    private TIMLogLevel logLevel = TIMLogLevel.DEBUG;
    private volatile String loginUser;
    private volatile int generation;
    private volatile long seq;

    public static TIMManager getInstance() { return INSTANCE; }

    /**
     * Only stores the application context in QalService and always returns true; nothing else is
     * set up here, whereas the IM SDK's init prepares its own engine.
     */
    public boolean init(Context context) {
        QalService.context = context.getApplicationContext();
        return true;
    }

    public void setLogLevel(TIMLogLevel level) { logLevel = level; }

    /** Logs in with the signature the server issued for this identifier, then starts polling for messages. */
    public void login(String identifier, String userSig, TIMCallBack cb) {
        JsonObject b = new JsonObject();
        b.addProperty("identifier", identifier);
        b.addProperty("userSig", userSig);
        ImClient.async(() -> {
            JsonObject r = ImClient.call("login", b);
            int gen;
            synchronized (this) {
                gen = ++generation;
                ImClient.session = ImClient.str(r, "session");
                loginUser = identifier;
                seq = ImClient.num(r, "seq");
                conversations.clear();
                messages.clear();
                for (JsonElement e : r.getAsJsonArray("conversations")) {
                    JsonObject c = e.getAsJsonObject();
                    TIMConversation conv = getConversation(TIMConversationType.C2C, ImClient.str(c, "peer"));
                    conv.last = message(c.getAsJsonObject("last"), null);
                    conv.unread = ImClient.num(c, "unread");
                }
            }
            startPoll(gen);
            return r;
        }, ImClient.plain(cb, () -> log("login " + identifier)));
    }

    public void logout(TIMCallBack cb) {
        ImClient.async(() -> {
            try {
                return ImClient.call("logout", new JsonObject());
            } finally {
                synchronized (this) {
                    generation++;
                    ImClient.session = null;
                    loginUser = null;
                    conversations.clear();
                    messages.clear();
                }
            }
        }, ImClient.plain(cb, () -> log("logout")));
    }

    /** The logged-in identifier, or null. */
    public String getLoginUser() { return loginUser; }

    /**
     * A conversation of any type can be made here, but the relay only feeds C2C ones, unlike the
     * IM SDK, which also carries group conversations and their messages.
     */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation c = conversations.get(key);
        if (c == null) conversations.put(key, c = new TIMConversation(type, peer));
        return c;
    }

    /** Conversations that have messages, the latest first. */
    public synchronized List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        for (TIMConversation c : conversations.values()) if (c.last != null) list.add(c);
        Collections.sort(list, (a, b) -> Long.compare(b.last.seq(), a.last.seq()));
        return list;
    }

    public void addMessageListener(TIMMessageListener listener) { listeners.add(listener); }

    public void removeMessageListener(TIMMessageListener listener) { listeners.remove(listener); }

    /**
     * The listener is kept but never called here, as there is no push channel, while the IM SDK
     * calls it for messages that arrive while the app is in the background.
     */
    public void setOfflinePushListener(TIMOfflinePushListener listener) { offlinePushListener = listener; }

    public void setMessageRevokedListener(TIMMessageRevokedListener listener) { revokedListener = listener; }

    /** The one instance for a stored message (new, or {@code into} when given), updated from the relay's JSON. */
    synchronized TIMMessage message(JsonObject j, TIMMessage into) {
        String id = ImClient.str(j, "id");
        TIMMessage m = messages.get(id);
        if (m == null) {
            m = into != null ? into : new TIMMessage(j);
            messages.put(id, m);
        }
        String from = ImClient.str(j, "from");
        m.update(j, getConversation(TIMConversationType.C2C, from.equals(loginUser) ? ImClient.str(j, "to") : from));
        return m;
    }

    /**
     * New messages and revokes arrive only by asking the relay every POLL_MS for events after seq,
     * whereas the IM SDK has them pushed to it over its own long-lived connection.
     */
    private void startPoll(int gen) {
        Thread t = new Thread(() -> {
            while (gen == generation) {
                try {
                    JsonObject b = new JsonObject();
                    b.addProperty("after", seq);
                    JsonObject r = ImClient.call("sync", b);
                    if (gen != generation) break;
                    seq = ImClient.num(r, "seq");
                    JsonArray events = r.getAsJsonArray("events");
                    if (events.size() > 0) ImClient.main(() -> deliver(events, gen));
                } catch (ImClient.ImException e) {
                    if (e.code == ImClient.ERR_NOT_LOGGED_IN) break;
                    log("sync: " + e.getMessage());
                } catch (IOException | RuntimeException e) {
                    log("sync: " + e);
                }
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }, "im-poll");
        t.setDaemon(true);
        t.start();
    }

    private void deliver(JsonArray events, int gen) {
        if (gen != generation) return;
        List<TIMMessage> news = new ArrayList<>();
        for (JsonElement e : events) {
            JsonObject ev = e.getAsJsonObject();
            TIMMessage m = message(ev.getAsJsonObject("msg"), null);
            if ("revoke".equals(ImClient.str(ev, "kind"))) {
                if (revokedListener != null) revokedListener.onMessageRevoked(new TIMMessageExt(m).getMessageLocator());
                continue;
            }
            if (!m.isOnline()) {
                m.getConversation().last = m;
                m.getConversation().unread++;
            }
            news.add(m);
        }
        if (news.isEmpty()) return;
        for (TIMMessageListener l : listeners) if (l.onNewMessages(news)) break;
    }

    private void log(String msg) {
        if (logLevel.compareTo(TIMLogLevel.INFO) >= 0) Log.i(TAG, msg);
    }
}
