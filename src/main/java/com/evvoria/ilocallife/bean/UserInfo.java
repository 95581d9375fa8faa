/*
 * Carries a user's profile, IM identity, session token and coordinates; only the user id, IM id,
 * IM sign and token have setters, so those are the only fields changed after the object is made.
 */
package com.evvoria.ilocallife.bean;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

/**
 * A user as the server sends it. Serializable only: screens pass it as an extra.
 */
public class UserInfo implements Serializable {

    /**
     * Fixed version of the serialized form; change it and instances written with the old value no
     * longer read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A long that stays 0 until it is set or filled in.
     */
    private long userId;
    private String name;
    private String avatar;
    private String selfSign;
    /**
     * 0 unset, 1 male, 2 female.
     */
    private byte gender;
    private String homeBackground;
    private String imId;
    private String imSign;
    private String token;
    /**
     * Plain degrees; getLocationLatLng pairs them latitude first.
     */
    private double lat;
    private double lng;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSelfSign() {
        return selfSign;
    }

    public byte getGender() {
        return gender;
    }

    public String getHomeBackground() {
        return homeBackground;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getImSign() {
        return imSign;
    }

    public void setImSign(String imSign) {
        this.imSign = imSign;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Made from lat/lng on each call; a LatLng field would not serialize.
     */
    public LatLng getLocationLatLng() {
        return new LatLng(lat, lng);
    }
}
