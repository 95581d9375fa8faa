// Stand-in for the IM SDK's conversation extension: history paged backwards, drafts, read marks, revoke and the
// unread count of a conversation (the state lives in the TIMConversation, the work is done by the relay).
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        conversation.getMessage(count, last, cb);
    }

    public List<TIMMessage> getLastMsgs(long count) { return conversation.getLastMsgs(count); }

    public void revokeMessage(TIMMessage msg, TIMCallBack cb) { conversation.revokeMessage(msg, cb); }

    public void setReadMessage(TIMMessage last, TIMCallBack cb) { conversation.setReadMessage(cb); }

    public long getUnreadMessageNum() { return conversation.getUnreadMessageNum(); }

    public boolean hasDraft() { return conversation.getDraft() != null; }

    public TIMMessageDraft getDraft() { return conversation.getDraft(); }

    public void setDraft(TIMMessageDraft draft) { conversation.setDraft(draft); }
}
