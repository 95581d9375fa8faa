/*
 * Carries one help request's creator, text, reward, images, position, status and current order,
 * read only through getters; getLatLng turns the stored coordinates into a map LatLng.
 */
package com.evvoria.ilocallife.bean;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

/**
 * A help request. Serializable only: screens pass it as an extra.
 */
public class HelpInfo implements Serializable {

    /**
     * Fixed so a serialized instance still reads back after compatible field changes; changing it
     * makes data written with the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private long creatorId;
    private String creatorName;
    private String creatorAvatar;
    private String title;
    private String content;
    /**
     * In fen.
     */
    private long reward;
    /**
     * Image paths joined by "|".
     */
    private String images;
    /**
     * Kept as plain doubles rather than a LatLng so the object stays serializable.
     */
    private double lat;
    private double lng;
    /**
     * 0 open, 1 taken, 2 and 4 invalid, 3 ended.
     */
    private int status;
    /**
     * The order in progress (status 1), else 0.
     */
    private long orderId;

    public long getId() {
        return id;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorAvatar() {
        return creatorAvatar;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getReward() {
        return reward;
    }

    public String getImages() {
        return images;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getStatus() {
        return status;
    }

    public long getOrderId() {
        return orderId;
    }

    /**
     * A new LatLng on each call, so changes to the returned object do not reach this bean.
     */
    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }
}
