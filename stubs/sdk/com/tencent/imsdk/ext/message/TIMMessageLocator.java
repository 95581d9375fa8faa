// Stand-in for the IM SDK's message locator: names one stored message (conversation and relay id).
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversationType;

public class TIMMessageLocator {
    final String peer, msgId;
    final TIMConversationType type;

    TIMMessageLocator(TIMConversationType type, String peer, String msgId) {
        this.type = type;
        this.peer = peer;
        this.msgId = msgId;
    }
}
