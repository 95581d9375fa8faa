// Stand-in for the IM SDK's message: its elements plus what the relay assigned when it stored it (id, sequence,
// time, sender). The same instance is updated when its state changes (sent, failed, revoked, deleted).
package com.tencent.imsdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    private final long uniqueId;
    private TIMConversation conversation;
    private TIMMessageOfflinePushSettings offlinePushSettings;
    private TIMUserProfile senderProfile;
    private String sender, msgId = "";
    private long seq, time = System.currentTimeMillis() / 1000;
    private boolean online;
    TIMMessageStatus status = TIMMessageStatus.Sending;

    public TIMMessage() {
        uniqueId = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
    }

    TIMMessage(JsonObject j) {
        uniqueId = ImClient.num(j, "uid");
        for (JsonElement e : j.getAsJsonArray("elems")) elems.add(TIMElem.fromJson(e.getAsJsonObject()));
        if (j.has("profile")) senderProfile = new TIMUserProfile(j.getAsJsonObject("profile"));
    }

    public int addElement(TIMElem elem) {
        if (elem == null) return 1;
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) { return elems.get(i); }

    public long getElementCount() { return elems.size(); }

    public TIMConversation getConversation() { return conversation; }

    /** The sender's identifier; the logged-in user for a message not sent yet. */
    public String getSender() { return sender != null ? sender : TIMManager.getInstance().getLoginUser(); }

    public boolean isSelf() {
        return sender == null || sender.equals(TIMManager.getInstance().getLoginUser());
    }

    /** Seconds since the epoch: when the relay stored it, or when it was made. */
    public long timestamp() { return time; }

    public TIMMessageStatus status() { return status; }

    /** The relay's id, empty until sent. */
    public String getMsgId() { return msgId; }

    public long getMsgUniqueId() { return uniqueId; }

    public TIMMessageOfflinePushSettings getOfflinePushSettings() { return offlinePushSettings; }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) { offlinePushSettings = settings; }

    public TIMGroupReceiveMessageOpt getRecvFlag() { return TIMGroupReceiveMessageOpt.ReceiveAndNotify; }

    /** The sender's profile as the relay knew it, or null. */
    public TIMUserProfile getSenderProfile() { return senderProfile; }

    /** Always null: the relay carries no group messages. */
    public TIMGroupMemberInfo getSenderGroupMemberProfile() { return null; }

    /** Deletes the message for the logged-in user (also on the relay, so history no longer returns it). */
    public boolean remove() {
        status = TIMMessageStatus.HasDeleted;
        if (!msgId.isEmpty() && conversation != null && ImClient.session != null) {
            JsonObject b = new JsonObject();
            b.addProperty("peer", conversation.getPeer());
            b.addProperty("id", msgId);
            ImClient.async(() -> ImClient.call("delete", b), ImClient.plain(null, null));
        }
        return true;
    }

    boolean isOnline() { return online; }

    long seq() { return seq; }

    JsonObject toJson(boolean online) {
        JsonObject j = new JsonObject();
        j.addProperty("peer", conversation.getPeer());
        j.addProperty("uid", uniqueId);
        j.addProperty("online", online);
        JsonArray a = new JsonArray();
        for (TIMElem e : elems) a.add(e.toJson());
        j.add("elems", a);
        if (offlinePushSettings != null) j.add("push", TIMElem.toJson(offlinePushSettings));
        return j;
    }

    /** Takes the relay's view of this message. */
    void update(JsonObject j, TIMConversation conv) {
        conversation = conv;
        msgId = ImClient.str(j, "id");
        seq = ImClient.num(j, "seq");
        sender = ImClient.str(j, "from");
        time = ImClient.num(j, "time");
        online = j.has("online") && j.get("online").getAsBoolean();
        if (j.has("revoked") && j.get("revoked").getAsBoolean()) status = TIMMessageStatus.HasRevoked;
        else if (status != TIMMessageStatus.HasDeleted) status = TIMMessageStatus.SendSucc;
    }

    void sending(TIMConversation conv, String loginUser) {
        conversation = conv;
        sender = loginUser;
        status = TIMMessageStatus.Sending;
    }
}
