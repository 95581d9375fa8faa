// Stand-in for the IM SDK's image of an image element: one size of a picture kept in the relay's file store.
package com.tencent.imsdk;

import com.google.gson.JsonObject;

public class TIMImage {
    private final TIMImageType type;
    private final String uuid;
    private final long size, width, height;

    TIMImage(TIMImageType type, JsonObject file, int[] wh) {
        this.type = type;
        uuid = ImClient.str(file, "uuid");
        size = ImClient.num(file, "size");
        width = wh[0];
        height = wh[1];
    }

    public TIMImageType getType() { return type; }

    public String getUuid() { return uuid; }

    public long getSize() { return size; }

    public long getWidth() { return width; }

    public long getHeight() { return height; }

    /** Address of the picture on the relay, for image loaders. */
    public String getUrl() { return ImClient.url("file/" + uuid); }

    /** Downloads the picture to {@code path}. */
    public void getImage(String path, TIMCallBack cb) { ImClient.download(uuid, path, cb); }
}
