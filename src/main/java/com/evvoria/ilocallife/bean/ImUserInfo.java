package com.evvoria.ilocallife.bean;

/**
 * The IM identity signed in on this device; id is null while nobody is.
 */
public class ImUserInfo {

    private static final ImUserInfo sInstance = new ImUserInfo();

    private String id;

    public static ImUserInfo getInstance() {
        return sInstance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
