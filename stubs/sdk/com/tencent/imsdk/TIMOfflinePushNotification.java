// Stand-in for the IM SDK's offline-push notification (type only: the stand-in has no push channel that makes one).
package com.tencent.imsdk;

import android.net.Uri;

public class TIMOfflinePushNotification {
    private TIMGroupReceiveMessageOpt groupReceiveMsgOpt = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    private String senderNickName = "";
    private String content = "";
    private Uri sound;

    public TIMGroupReceiveMessageOpt getGroupReceiveMsgOpt() { return groupReceiveMsgOpt; }

    public String getSenderNickName() { return senderNickName; }

    public String getContent() { return content; }

    public Uri getSound() { return sound; }
}
