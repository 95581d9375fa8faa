/*
 * Holds one news item's text, source, comment count, publish time and images; it has only getters,
 * so nothing in this class sets the fields.
 */
package com.evvoria.ilocallife.bean.news;

import java.util.List;

/**
 * 新闻 bean; publishTime is in seconds.
 */
public class News {

    private String title;
    private String articleAbstract;
    private String displayUrl;
    private String mediaName;
    private int commentCount;
    private long publishTime;
    /**
     * A single middle image next to a list of images; either stays null when not filled in.
     */
    private Image middleImage;
    private List<Image> imageList;

    public String getTitle() {
        return title;
    }

    public String getArticleAbstract() {
        return articleAbstract;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public String getMediaName() {
        return mediaName;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public Image getMiddleImage() {
        return middleImage;
    }

    public List<Image> getImageList() {
        return imageList;
    }

    /**
     * One image, known only by its URL.
     */
    public static class Image {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
