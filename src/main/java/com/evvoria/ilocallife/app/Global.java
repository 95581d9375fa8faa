/*
 * Holds two process-wide lists created when the class loads; each getter returns the same live
 * list, so every caller shares and mutates it directly.
 */
package com.evvoria.ilocallife.app;

import com.evvoria.ilocallife.bean.HelpInfo;
import com.evvoria.ilocallife.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class Global {

    private static List<HelpInfo> sHelpInfoList = new ArrayList<>();
    private static List<UserInfo> sUserInfoList = new ArrayList<>();

    public static List<HelpInfo> getHelpInfoList() {
        return sHelpInfoList;
    }

    public static List<UserInfo> getUserInfoList() {
        return sUserInfoList;
    }
}
