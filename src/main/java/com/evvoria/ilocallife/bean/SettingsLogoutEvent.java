package com.evvoria.ilocallife.bean;

/**
 * @name SettingsLogoutEvent
 * @describe 退出的事件
 */

public class SettingsLogoutEvent {

    /**
     * Carries no data. The event's type alone signals the logout.
     */
    public SettingsLogoutEvent() {

    }
}
