/*
 * Carries an unread message count that is set once at construction and has no setter, so it never
 * changes afterward.
 */
package com.evvoria.ilocallife.bean.event;

/**
 * @name UnreadMessageEvent
 * @describe 未读消息事件
 */

public class UnreadMessageEvent {

    private long unreadCount;                                   //  未读消息数目

    public UnreadMessageEvent(long _unreadCount) {
        this.unreadCount = _unreadCount;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

}
