// Stand-in for the IM SDK's message extension: locating a message and deleting it.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;

public class TIMMessageExt {
    private final TIMMessage msg;

    public TIMMessageExt(TIMMessage msg) {
        this.msg = msg;
    }

    /** Null for a message the relay has not stored. */
    public TIMMessageLocator getMessageLocator() {
        TIMConversation c = msg.getConversation();
        return c == null || msg.getMsgId().isEmpty() ? null : new TIMMessageLocator(c.getType(), c.getPeer(), msg.getMsgId());
    }

    public boolean checkEquals(TIMMessageLocator locator) {
        TIMMessageLocator mine = getMessageLocator();
        return mine != null && locator != null && mine.type == locator.type && mine.peer.equals(locator.peer)
                && mine.msgId.equals(locator.msgId);
    }

    /** Deletes the message for the logged-in user. */
    public boolean remove() { return msg.remove(); }
}
