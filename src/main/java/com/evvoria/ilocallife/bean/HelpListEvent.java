/*
 * Holds one list of help requests; the reference is stored and returned as given, not copied.
 */
package com.evvoria.ilocallife.bean;

import java.util.List;

/**
 * Help requests found, for the map.
 */
public class HelpListEvent {

    private final List<HelpInfo> helpList;

    public HelpListEvent(List<HelpInfo> helpList) {
        this.helpList = helpList;
    }

    public List<HelpInfo> getHelpList() {
        return helpList;
    }
}
