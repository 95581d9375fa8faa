/*
 * Holds one list of nearby users; the reference is stored and returned as given, so sender and
 * readers share it.
 */
package com.evvoria.ilocallife.bean;

import java.util.List;

/**
 * Nearby users found, for the map.
 */
public class UserListEvent {

    private final List<UserInfo> userList;

    public UserListEvent(List<UserInfo> userList) {
        this.userList = userList;
    }

    public List<UserInfo> getUserList() {
        return userList;
    }
}
