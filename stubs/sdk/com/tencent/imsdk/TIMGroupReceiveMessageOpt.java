// Stand-in for the IM SDK's receive options (one-to-one messages are always ReceiveAndNotify).
package com.tencent.imsdk;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify, NotReceive, ReceiveNotNotify
}
