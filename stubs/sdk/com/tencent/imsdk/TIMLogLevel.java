// Stand-in for the IM SDK's log levels (TIMManager.setLogLevel).
package com.tencent.imsdk;

public enum TIMLogLevel {
    OFF, ERROR, WARN, INFO, DEBUG
}
