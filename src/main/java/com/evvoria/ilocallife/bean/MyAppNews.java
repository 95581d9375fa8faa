/*
 * Groups two lists of AppNews, one for the banner and one for the main list; the setters keep the
 * passed references without copying or null checks.
 */
package com.evvoria.ilocallife.bean;

import java.util.List;

public class MyAppNews {

    private List<AppNews> banner;
    private List<AppNews> list;

    public List<AppNews> getBanner() {
        return banner;
    }

    public void setBanner(List<AppNews> banner) {
        this.banner = banner;
    }

    public List<AppNews> getList() {
        return list;
    }

    public void setList(List<AppNews> list) {
        this.list = list;
    }
}
