// Stand-in for the IM SDK's cover picture of a video element, kept in the relay's file store.
package com.tencent.imsdk;

import com.google.gson.JsonObject;

public class TIMSnapshot {
    private String type = "", uuid = "";
    private long width, height, size;

    /** File type, e.g. "jpg". */
    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public long getWidth() { return width; }

    public void setWidth(long width) { this.width = width; }

    public long getHeight() { return height; }

    public void setHeight(long height) { this.height = height; }

    public String getUuid() { return uuid; }

    public long getSize() { return size; }

    /** Downloads the picture to {@code path}. */
    public void getImage(String path, TIMCallBack cb) { ImClient.download(uuid, path, cb); }

    void uploaded(JsonObject file) {
        uuid = ImClient.str(file, "uuid");
        size = ImClient.num(file, "size");
    }
}
