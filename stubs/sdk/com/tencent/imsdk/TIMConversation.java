// Stand-in for the IM SDK's conversation with one peer: sending through the relay, plus the conversation state
// TIMConversationExt works on (history, draft, read mark, unread count, last message).
package com.tencent.imsdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.ext.message.TIMMessageDraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private TIMMessageDraft draft;
    TIMMessage last;
    long unread;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() { return peer; }

    public TIMConversationType getType() { return type; }

    /** Stores the message on the relay for both parties. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) { send(msg, false, cb); }

    /** Passes the message to the peer if logged in now; it is not kept in the history. */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) { send(msg, true, cb); }

    private void send(TIMMessage msg, boolean online, TIMValueCallBack<TIMMessage> cb) {
        msg.sending(this, TIMManager.getInstance().getLoginUser());
        ImClient.async(() -> {
            for (int i = 0; i < msg.getElementCount(); i++) msg.getElement(i).upload();
            return ImClient.call("send", msg.toJson(online)).getAsJsonObject("msg");
        }, new TIMValueCallBack<JsonObject>() {
            @Override public void onError(int code, String desc) {
                msg.status = TIMMessageStatus.SendFail;
                if (cb != null) cb.onError(code, desc);
            }

            @Override public void onSuccess(JsonObject j) {
                TIMManager.getInstance().message(j, msg);
                if (!online) last = msg;
                if (cb != null) cb.onSuccess(msg);
            }
        });
    }

    /** Up to {@code count} stored messages older than {@code from} (the newest when null), newest first. */
    public void getMessage(int count, TIMMessage from, TIMValueCallBack<List<TIMMessage>> cb) {
        JsonObject b = body();
        b.addProperty("count", count);
        b.addProperty("before", from == null ? 0 : from.seq());
        ImClient.async(() -> ImClient.call("history", b).getAsJsonArray("msgs"), new TIMValueCallBack<JsonArray>() {
            @Override public void onError(int code, String desc) { cb.onError(code, desc); }

            @Override public void onSuccess(JsonArray msgs) {
                List<TIMMessage> list = new ArrayList<>();
                for (JsonElement e : msgs) list.add(TIMManager.getInstance().message(e.getAsJsonObject(), null));
                cb.onSuccess(list);
            }
        });
    }

    /** Marks one of my messages revoked for both parties. */
    public void revokeMessage(TIMMessage msg, TIMCallBack cb) {
        JsonObject b = body();
        b.addProperty("id", msg.getMsgId());
        ImClient.async(() -> ImClient.call("revoke", b), ImClient.plain(cb, () -> msg.status = TIMMessageStatus.HasRevoked));
    }

    /**
     * Marks everything received in this conversation so far as read (the relay needs no message to mark up to);
     * the local unread count is zeroed at once, as the conversation list reads it straight after.
     */
    public void setReadMessage(TIMCallBack cb) {
        unread = 0;
        ImClient.async(() -> ImClient.call("read", body()), ImClient.plain(cb, null));
    }

    public long getUnreadMessageNum() { return unread; }

    public List<TIMMessage> getLastMsgs(long count) {
        return last == null || count < 1 ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(last));
    }

    /** The draft, kept for this run of the app. */
    public TIMMessageDraft getDraft() { return draft; }

    public void setDraft(TIMMessageDraft draft) { this.draft = draft; }

    private JsonObject body() {
        JsonObject b = new JsonObject();
        b.addProperty("peer", peer);
        return b;
    }
}
