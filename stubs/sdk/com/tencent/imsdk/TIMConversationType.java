// Stand-in for the IM SDK's conversation types (the relay carries one-to-one conversations).
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C, Group
}
