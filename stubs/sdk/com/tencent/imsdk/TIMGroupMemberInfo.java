// Stand-in for the IM SDK's group member profile (type only: the relay carries no groups, so messages have none).
package com.tencent.imsdk;

public class TIMGroupMemberInfo {
    private String user;

    public String getUser() {
        return user;
    }
}
