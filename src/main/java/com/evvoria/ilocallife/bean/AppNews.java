package com.evvoria.ilocallife.bean;

/**
 * A news item of the More tab: banner or list row opening contentUrl.
 */
public class AppNews {

    private String title;
    private String summary;
    private String summaryImage;
    private String contentUrl;
    private long gmtCreate;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getSummaryImage() {
        return summaryImage;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }
}
