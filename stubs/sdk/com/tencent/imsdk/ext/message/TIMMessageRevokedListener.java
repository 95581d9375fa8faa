// Stand-in for the IM SDK's revoke listener: told on the main thread when the peer revokes a message.
package com.tencent.imsdk.ext.message;

public interface TIMMessageRevokedListener {
    void onMessageRevoked(TIMMessageLocator locator);
}
