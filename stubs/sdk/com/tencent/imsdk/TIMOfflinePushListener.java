// Stand-in for the IM SDK's offline-push listener (kept by TIMManager; the stand-in has no push channel to raise it).
package com.tencent.imsdk;

public interface TIMOfflinePushListener {
    void handleNotify(TIMOfflinePushNotification notification);
}
